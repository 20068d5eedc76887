/*
 * Drives a cloud speech recognizer: it plays a prompt, records one utterance, and joins the
 * partial results into text. It then looks that text up in XueWeiDictionary; on a match it sends
 * the result to Unity through UnityApi.SelectXueWei and plays a confirming tip, and otherwise it
 * plays a refusing tip. The constructor sets up the speech SDK, opens preferences and uploads a
 * user word list. Recognizer parameters are read from preferences once, on the first start. Status
 * messages go only to the debug log through showTip.
 */
package com.calrarex.androidLib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInput {
    // 语音听写对象
    private SpeechRecognizer mIat;
    private static final String TAG = VoiceInput.class.getSimpleName();
    private SharedPreferences mSharedPreferences;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    private String mEngineType = "cloud";
    VoiceTip m_Tip;
    XueWeiDictionary m_dictionary;
    Context m_context;
    private boolean mTranslateEnable = false;

    public static final String PREFER_NAME = "com.calrarex.app.huashentr.setting";
    private String language = "zh_cn";
    void showTip(final String str) {
        Log.d(TAG, str);
    }

    public VoiceInput(Context context) {
        m_context = context;
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=YOUR_APP_ID");

        Setting.setShowLog(true);
        // Recognizer creation reports its outcome later to mInitListener, which only logs a
        // failure.
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        mSharedPreferences = context.getSharedPreferences(PREFER_NAME,
                Activity.MODE_PRIVATE);

        m_dictionary = new XueWeiDictionary(context);
        mIat.setParameter(SpeechConstant.LANGUAGE, language);

        m_Tip = new VoiceTip(context);
        UploadUserWord();
    }

    void UploadUserWord() {

        // The word list is uploaded as the lexicon userword; a non-zero return is only logged, and
        // the upload's outcome arrives later in mLexiconListener.
        String contents = FucUtil.readFile(m_context, "userwords", "utf-8");
        //指定引擎类型
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mIat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
        int ret = mIat.updateLexicon("userword", contents, mLexiconListener);

        if (ret != 0) {
            showTip("上传热词失败," + "错误码：" + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        }
    }

    public void StartRecgonize() {
        // Listening starts in the completion callback, after the prompt has finished playing.
        m_Tip.play(m_Tip.getVoiceChaZhao(), new VoiceTip.Completer() {
            @Override
            public void onComplete() {
                _StartRecgonize();
            }
        }, false);
    }

    public void _StartRecgonize() {
        // Cleared so that text from an earlier session is not joined onto this one.
        mIatResults.clear();
        setParam();
        mIat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            showTip("听写失败,错误码：" + ret);
        }
    }

    /**
     * Once true, later sessions keep the parameters from the first start, so preference changes
     * made afterwards do not apply to this instance.
     */
    boolean m_setParamed = false;

    public void setParam() {
        if (!m_setParamed) {
            _setParam();
            m_setParamed = true;
        }
    }

    void _setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // Translation mode, off by default, adds the translate capability and a language pair that
        // matches the chosen input language.
        mTranslateEnable = mSharedPreferences.getBoolean(m_context.getString(R.string.pref_key_translate), false);
        if (mTranslateEnable) {
            Log.i(TAG, "translate enable");
            mIat.setParameter(SpeechConstant.ASR_SCH, "1");
            mIat.setParameter(SpeechConstant.ADD_CAP, "translate");
            mIat.setParameter(SpeechConstant.TRS_SRC, "its");
        }
        String lang = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        // Any stored language other than en_us, including the default mandarin, is treated as
        // Chinese, with the stored value used as the accent.
        if (lang.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, null);

            if (mTranslateEnable) {
                mIat.setParameter(SpeechConstant.ORI_LANG, "en");
                mIat.setParameter(SpeechConstant.TRANS_LANG, "cn");
            }
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lang);

            if (mTranslateEnable) {
                mIat.setParameter(SpeechConstant.ORI_LANG, "cn");
                mIat.setParameter(SpeechConstant.TRANS_LANG, "en");
            }
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));

        // 设置音频保存路径，保存音频格式支持pcm、wav
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The recording goes to iat.wav in the app-specific external directory named msc.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, m_context.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };


    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        // True from the start of speech until its end or an error; onResult uses it to wait until
        // speech has ended.
        boolean islistening = false;

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showTip("请问要查找什么穴位？");
            islistening = true;
        }

        @Override
        public void onError(SpeechError error) {
            // Error code 14002 during translation adds a hint to check that translation is
            // enabled; every error is only logged.
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                showTip(error.getPlainDescription(true));
            }
            islistening = false;
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            showTip("为您查找");
            islistening = false;
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            // In translation mode the combined text is built and nothing else happens, so no
            // lookup or tip follows.
            if (mTranslateEnable) {
                printTransResult(results);
            } else {
                // printResult runs for every piece, so each one is stored even when the lookup
                // below is skipped.
                String answer = printResult(results);
                // Only the last result after end of speech is looked up, using all the text
                // collected in the session.
                if (islistening || !isLast) return;
                if (answer != null) {
                    String spokenText=answer;
                    // The joined text of the whole session is looked up; a hit goes to Unity with
                    // the yes tip, and a miss logs the spoken text and plays the no tip.
                    answer = m_dictionary.LookUp(answer);
                    if (answer != null) {

                        UnityApi.Instance().SelectXueWei(answer);
                        m_Tip.play(m_Tip.getvoiceYes(), null, true);
                    } else {
                        showTip("找不到穴位 "+spokenText);
                        m_Tip.play(m_Tip.getvoiceNo(), null, true);
                    }
                }

            }

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            showTip("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length + ":" + volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private LexiconListener mLexiconListener = new LexiconListener() {
        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
            if (error != null) {
                showTip(error.toString());
            } else {
                showTip(m_context.getString(R.string.text_upload_success));
            }
        }
    };

    private String printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pieces are keyed by the sn field, and the LinkedHashMap keeps arrival order, so they
        // join in sequence; pieces with sn 1 "ab" and sn 2 "c" give "abc". A missing sn gives an
        // empty key and a parse failure a null key, and a later piece with the same key replaces
        // the earlier text.
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        return resultBuffer.toString();


    }

    private String printTransResult(RecognizerResult results) {
        String trans = JsonParser.parseTransResult(results.getResultString(), "dst");
        String oris = JsonParser.parseTransResult(results.getResultString(), "src");
        // Both the translated and the source text must be present; otherwise a hint is logged and
        // null is returned.
        if (TextUtils.isEmpty(trans) || TextUtils.isEmpty(oris)) {
            showTip("解析结果失败，请确认是否已开通翻译功能。");
        } else {
            return "原始语言:\n" + oris + "\n目标语言:\n" + trans;
        }
        return null;
    }

}
