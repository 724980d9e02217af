/*
 * Stand-in for Umeng's WBShareCallBackActivity (com.umeng.socialize.media), the callback activity
 * of a share service that is not rebuilt, written from its callers: it finishes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the share service's callback and closes at once.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
