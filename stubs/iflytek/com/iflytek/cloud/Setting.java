// Stand-in for the iFlytek speech SDK, which is not served here: only the members this library calls.
package com.iflytek.cloud;

public class Setting {
    /** The stand-in writes no log of its own, so there is nothing to switch. */
    public static void setShowLog(boolean show) {
    }
}
