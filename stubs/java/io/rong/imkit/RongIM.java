/*
 * Stand-in for RongIM (io.rong.imkit), an IM cloud service that is not rebuilt, written from its
 * callers: init only, and it does nothing.
 */
package io.rong.imkit;

import android.content.Context;

/**
 * Entry point of the IM service.
 */
public class RongIM {

    /** Does nothing: the IM service is not rebuilt. */
    public static void init(Context context) {
    }
}
