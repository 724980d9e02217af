/*
 * Starts the splash screen and polls until it reports the next activity it launched. The test
 * checks that this is MainActivity, then starts MainActivity from that same intent and prints its
 * screen text.
 */
package com.valtaren.littledoctor;

import android.content.Intent;

import com.valtaren.littledoctor.activity.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void splashWithNetworkOpensMain() {
        SplashActivity splash = start(SplashActivity.class);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next[0]);
        System.out.println(text(main));
    }
}
