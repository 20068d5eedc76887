// Stand-in for the iFlytek speech SDK, which is not served here: only the members this library calls.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    /** Set once created; SpeechRecognizer fails to initialise before that. */
    static SpeechUtility utility;

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
