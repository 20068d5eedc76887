/*
 * Runs a spoken lookup. A prompt sound plays first, then the iFlytek recognizer listens while a
 * volume dialog is shown. The final recognized text is looked up in a XueWeiDictionary, and any
 * match is handed to UnityApi. Init builds one shared instance around VoiceIat. SetupShowTip
 * should be called before listening, because the listeners call showTip without a null check.
 * Partial results are merged in mIatResults by their sn field, only the last one triggers the
 * lookup, and a VoiceTip sound answers success or failure.
 */
package com.calrarex.androidLib;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.voiceIat.VoiceIat;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecorder {
    /**
     * Callback through which the host asks for a runtime permission; in this class only
     * Listener.onError uses it, for RECORD_AUDIO.
     */
    interface IRequestPermission{
        public void request(String permission);
    }

    private static final String TAG = VoiceRecorder.class.getSimpleName();

    IRequestPermission mRequestPermission;
    VoiceIat mIat;
    Context m_context;
    VoiceTip m_Tip;
    XueWeiDictionary m_dictionary;

    /**
     * When true, results go to printTransResult instead of the dictionary lookup, and error code
     * 14002 gets an extra hint.
     */
    private boolean mTranslateEnable = false;

    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();


    /**
     * Private so that Init is the only way to build one; VoiceTip and XueWeiDictionary are created
     * once with the same context.
     */
    private VoiceRecorder(VoiceIat iat, Context context) {
        mIat = iat;
        m_context = context;
        m_Tip = new VoiceTip(context);
        m_dictionary =new XueWeiDictionary(context);
    }

    static VoiceRecorder instance;
    public static VoiceRecorder Instance(){
        return instance;
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context,
     * so Instance returns null until Init has run.
     */
    public static VoiceRecorder Init(Context context) {
        if(instance==null) {
            VoiceIat iat = VoiceIat.Init(context);
            instance = new VoiceRecorder(iat, context);
        }
        return instance;
    }


    VoiceIat.IShowTip showTip;

    /**
     * Also hands the sink to VoiceIat, so recognizer messages and this class's messages end up in
     * the same place.
     */
    void SetupShowTip(VoiceIat.IShowTip tip) {
        mIat.setShowTip(tip);
        this.showTip = tip;
    }

    void SetupPermission(IRequestPermission requester) {
        mRequestPermission = requester;
    }



    /**
     * Listening starts only once the prompt has finished. replacePending is false, so if VoiceTip
     * is still busy with another sound the request is dropped and no listening starts.
     */
    public void StartRecgonize() {
        m_Tip.play(m_Tip.getVoiceChaZhao(), new VoiceTip.Completer() {
            @Override
            public void onComplete() {
                // Chunks of the previous search are cleared before listening again.
                mIatResults.clear();
                mIat.executeListen(new VolumnListener(m_context));
            }
        },false);
    }

    /**
     * Listener that also shows a VolumnDlg for one listen; the dialog appears as soon as
     * StartRecgonize constructs this listener.
     */
    class VolumnListener extends Listener {
        VolumnDlg dlg;
        VolumnListener(Context context) {
            dlg  = new VolumnDlg(context );
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            // Backing out of the dialog also cancels the recognizer, so it ends the listen rather
            // than only hiding the dialog.
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mIat.Cancel();
                    showTip.Show("您已取消");
                }
            });
            dlg.show();

        }
        /**
         * Replaces the base text tip, so volume is shown only as the dialog's circle size.
         */
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            dlg.Volumn(volume);
        }

        /**
         * The dialog closes once end of speech is detected, after the base handling.
         */
        @Override
        public void onEndOfSpeech() {
            super.onEndOfSpeech();
            dlg.dismiss();
        }

        @Override
        public void onError(SpeechError speechError) {
            // The dialog also closes on any error, after the base class has shown or requested
            // what the error code calls for.
            super.onError(speechError);
            dlg.dismiss();
        }
    }

    /**
     * Base listener for one listen session: every partial result is merged, and only the last one
     * triggers the lookup.
     */
    class Listener implements RecognizerListener {
        @Override
        public void onBeginOfSpeech() {
            showTip.Show("请问查找什么穴位？");
        }

        @Override
        public void onError(SpeechError error) {
            // The error code picks the reaction: translation mode with 14002 adds a hint, 20006
            // asks the host for RECORD_AUDIO and shows nothing, and any other code shows the SDK
            // description.
            if(mTranslateEnable && error.getErrorCode() == 14002) {
                showTip.Show(error.getPlainDescription(true)+"\n请确认是否已开通翻译功能");
            } else if(error.getErrorCode()==20006){
                // 录音权限不足，请求录音权限
                if(mRequestPermission!=null){
                    mRequestPermission.request(Manifest.permission.RECORD_AUDIO);
                }
            } else {
                showTip.Show(error.getPlainDescription(true));
            }
            Log.e(TAG,"onError set islistening=false");
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            if (mTranslateEnable) {
                printTransResult(results);
            } else {
                // printResult runs for every chunk, final or not, so by the time isLast is true
                // the map holds the whole utterance; e.g. chunk sn 1 "A" then sn 2 "B" gives "AB"
                // on the last call.
                String text = printResult(results);
                if(!isLast){
                    return;
                }
                if (text != null) {
                    String spokenText = text;
                    // The raw text is kept in spokenText because LookUp returning null replaces text,
                    // and the failure message needs the spoken words.
                    text = m_dictionary.LookUp(text);
                    if (text != null) {
                        // On a hit, the dictionary's value rather than the spoken text goes to
                        // Unity. The yes sound is queued with replacePending true, so it waits if
                        // another sound is still playing.
                        UnityApi.Instance().SelectXueWei(text);
                        m_Tip.play(m_Tip.getvoiceYes(), null, true);
                    } else {
                        VoiceRecorder.this.showTip.Show("对不起,没找到"+spokenText);
                        m_Tip.play(m_Tip.getvoiceNo(), null, true);
                    }
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Each volume change also shows a text tip; VolumnListener overrides this to draw the
            // dialog instead.
            showTip.Show("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length + ":" + volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    }

    /**
     * 听写监听器
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            showTip.Show("请问要查找什么穴位？");
            Log.e(TAG, "onBeginOfSpeech set islistening=true");
        }

        @Override
        public void onError(SpeechError error) {
            // Unlike Listener.onError, no permission is requested here; every code other than the
            // translation case shows the SDK description.
            if(mTranslateEnable && error.getErrorCode() == 14002) {
                showTip.Show(error.getPlainDescription(true)+"\n请确认是否已开通翻译功能");
            } else {
                showTip.Show(error.getPlainDescription(true));
            }
            Log.e(TAG,"onError set islistening=false");
        }

        // Unlike Listener, this one tells the user at end of speech that the search is under way.
        @Override
        public void onEndOfSpeech() {
            showTip.Show("为您查找");
            Log.e(TAG,"onEndOfSpeech set islistening=false");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            if (mTranslateEnable) {
                printTransResult(results);
            } else {
                String text = printResult(results);
                if(!isLast){
                    return;
                }
                if (text != null) {
                    String spokenText = text;
                    // Same lookup as in Listener; only the failure message wording differs.
                    text = m_dictionary.LookUp(text);
                    if (text != null) {
                        UnityApi.Instance().SelectXueWei(text);
                        m_Tip.play(m_Tip.getvoiceYes(), null, true);
                    } else {
                        VoiceRecorder.this.showTip.Show("找不到穴位 "+spokenText);
                        m_Tip.play(m_Tip.getvoiceNo(), null, true);
                    }
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            showTip.Show("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length + ":" + volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 本地回键听写对话框监听类
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Dialog variant: the chunk is merged even when it is not last, and lookup needs both text
        // and the last flag; there is no translation branch.
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = printResult(results);
            if (text != null && isLast){
                Log.d(TAG, "RecognizerDialogListener.onResult" + text);
                String spokenText = text;
                text = m_dictionary.LookUp(text);
                if (text != null) {
                    UnityApi.Instance().SelectXueWei(text);
                    m_Tip.play(m_Tip.getvoiceYes(), null, true);
                } else {
                    VoiceRecorder.this.showTip.Show("找不到穴位 "+spokenText);
                    m_Tip.play(m_Tip.getvoiceNo(), null, true);
                }
            }
        }


        //识别回调错误.
        public void onError(SpeechError error) {
            showTip.Show(error.getPlainDescription(true));
        }
    };


    //将json结果连接转化为字符串
    private String printResult(RecognizerResult results) {
        // Text comes from JsonParser, while the sn key is read separately from the same raw JSON.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If the JSON cannot be parsed, sn stays null and the text is stored under the null
            // key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A chunk arriving again with the same sn replaces its earlier text, while LinkedHashMap
        // keeps first insertion order. Example: put "1"→"A", "2"→"B", then "2"→"C" joins to "AC".
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        // StartRecgonize clears the map, so each call returns the chunks of this search so far.
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        return resultBuffer.toString();
    }

    /**
     * Builds a two-part text from the dst and src fields; when either is empty it shows a hint and
     * returns null.
     */
    private String printTransResult (RecognizerResult results) {
        String trans  = JsonParser.parseTransResult(results.getResultString(),"dst");
        String oris = JsonParser.parseTransResult(results.getResultString(),"src");

        if(TextUtils.isEmpty(trans)||TextUtils.isEmpty(oris)){
            showTip.Show( "解析结果失败，请确认是否已开通翻译功能。" );
            return null;
        }else{
            return "原始语言:\n"+oris+"\n目标语言:\n"+trans;
        }
    }

}
