package com.valtaren.littledoctor.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.valtaren.littledoctor.base.MyBaseActivity;

/**
 * Information about the installed app package.
 */
public class PackageUtils {

    /**
     * The installed versionCode, read through the last created activity; 0 when there is no
     * activity yet, that activity is destroyed, or the package is not found.
     */
    public static int getVersionCode() {
        Activity activity = MyBaseActivity.getForegroundActivity();
        if (activity == null) {
            return 0;
        }
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
