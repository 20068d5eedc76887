/*
 * Reads the host package's long version code through the PackageManager, returning -1 instead of
 * throwing when the lookup fails.
 */
package com.calrarex.androidLib;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {
    /**
     * The version code of the app that hosts the library, or -1 when the package cannot be read.
     */
    public static long getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Real version codes are positive, so -1 cannot be mistaken for one.
            return -1;
        }
    }
}
