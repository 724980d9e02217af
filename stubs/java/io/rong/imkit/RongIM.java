/*
 * Stand-in for RongIM (io.rong.imkit), an IM cloud service that is not rebuilt, written from its
 * callers: init only records the context and does nothing else.
 */
package io.rong.imkit;

import android.content.Context;

/**
 * Entry point of the IM service.
 */
public class RongIM {
    private static Context context;

    /** Records the application context of the caller. */
    public static void init(Context context) {
        RongIM.context = context.getApplicationContext();
    }
}
