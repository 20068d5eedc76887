// Stand-in for the iFlytek speech SDK, which is not served here: only the members this library calls.
package com.iflytek.cloud;

public class Setting {
    static boolean showLog;

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
