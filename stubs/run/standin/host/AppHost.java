// Stand-in for the device that hosts the app: Robolectric plays the phone. It starts the stand-in
// server, points the JVM's proxy setting at it, launches the app at SplashActivity and follows it
// to MainActivity, printing what each screen shows.
package standin.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock reads today
        StandInServer server = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                    com.valtaren.littledoctor.activity.SplashActivity.class);
            for (int screen = 0; screen < 2 && intent != null; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                intent = null;
                for (int i = 0; i < 500 && intent == null; i++) {
                    // A phone's main looper runs on its own; here it is drained by hand, up to 500
                    // times 20 ms apart.
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                StringBuilder shown = new StringBuilder();
                collect(activity.getWindow().getDecorView(), shown);
                System.out.println(activity.getClass().getSimpleName() + ": " + shown);
            }
        } finally {
            server.stop();
        }
    }

    private static void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
