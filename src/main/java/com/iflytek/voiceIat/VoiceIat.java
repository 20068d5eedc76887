/*
 * Sets up one iFlytek cloud SpeechRecognizer per instance and then starts or cancels listening on
 * it. Recognition results go straight to the RecognizerListener passed to each call. Failures from
 * initialisation and from starting to listen become short Chinese messages for an optional tip
 * callback.
 */
package com.iflytek.voiceIat;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

/**
 * The library's wrapper of the recogniser: one recogniser, set up once for Mandarin dictation with
 * json results, that listens with whatever listener each search gives it.
 */
public class VoiceIat {
    private static final String TAG = VoiceIat.class.getSimpleName();

    public interface IShowTip {
        void Show(String tip);
    }

    private SpeechRecognizer mIat;
    /**
     * This is null until setShowTip is called, and showTip drops messages while it is unset.
     */
    private IShowTip mShowTip;

    private VoiceIat(Context context) {
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=YOUR_APP_ID");
        // The callback exists before setShowTip can run, so an init failure reported during
        // construction reaches no tip.
        mIat = SpeechRecognizer.createRecognizer(context, code -> {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        });
        mIat.setParameter(SpeechConstant.PARAMS, null);
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        mIat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
    }

    /**
     * Each call builds a new wrapper and a new recogniser, so the caller must keep the instance
     * itself.
     */
    public static VoiceIat Init(Context context) {
        return new VoiceIat(context);
    }

    public void setShowTip(IShowTip showTip) {
        mShowTip = showTip;
    }

    public void executeListen(RecognizerListener listener) {
        // The return code only says whether listening started; results and later errors arrive
        // through the listener.
        int ret = mIat.startListening(listener);
        if (ret != ErrorCode.SUCCESS) {
            showTip("听写失败,错误码：" + ret);
        }
    }

    public void Cancel() {
        mIat.cancel();
    }

    private void showTip(String tip) {
        if (mShowTip != null)
            mShowTip.Show(tip);
    }
}
