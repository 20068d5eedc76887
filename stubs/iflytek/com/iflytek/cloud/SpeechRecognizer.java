// Stand-in for the iFlytek speech SDK, which is not served here: only the members this library calls.
// A cloud recogniser can't be had, so what the microphone hears is taken as text from the system
// property iat.speech, and the listener gets on the main looper what the service would send.
package com.iflytek.cloud;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    private static final long STEP_MS = 200;
    private final Context context;
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object pending = new Object();

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    /**
     * Fails to initialise, as the service does, when SpeechUtility was not created first.
     */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        int code = SpeechUtility.utility == null ? ErrorCode.ERROR_INVALID_PARAM : ErrorCode.SUCCESS;
        if (listener != null)
            recognizer.handler.post(() -> listener.onInit(code));
        return recognizer;
    }

    /**
     * Keeps the value; PARAMS with null clears every value kept.
     */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null)
            params.clear();
        else
            params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            post(0, () -> listener.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音权限被拒绝")));
            return ErrorCode.SUCCESS;
        }
        String heard = System.getProperty("iat.speech", "").trim();
        post(0, listener::onBeginOfSpeech);
        if (heard.isEmpty()) {
            post(STEP_MS, () -> listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦")));
            return ErrorCode.SUCCESS;
        }
        String[] words = heard.split("\\s+");
        for (int i = 0; i < words.length; i++) {
            int volume = Math.min(30, words[i].length() * 5);
            post(STEP_MS * (i + 1), () -> listener.onVolumeChanged(volume, new byte[1280]));
        }
        post(STEP_MS * (words.length + 1), listener::onEndOfSpeech);
        List<String> chunks = new ArrayList<>(Arrays.asList(words));
        if ("1".equals(params.get(SpeechConstant.ASR_PTT)))
            chunks.add("。");
        for (int i = 0; i < chunks.size(); i++) {
            boolean last = i == chunks.size() - 1;
            String json = resultJson(i + 1, chunks.get(i), last);
            post(STEP_MS * (words.length + 2 + i), () -> listener.onResult(new RecognizerResult(json), last));
        }
        return ErrorCode.SUCCESS;
    }

    /**
     * Drops whatever this session still had to report.
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(pending);
    }

    /**
     * The user words must be the service's JSON list: {"userword":[{"name":..,"words":[..]}]}.
     */
    public int updateLexicon(String lexiconId, String contents, LexiconListener listener) {
        SpeechError error = null;
        try {
            new JSONObject(contents).getJSONArray("userword").getJSONObject(0).getJSONArray("words");
        } catch (JSONException | NullPointerException e) {
            error = new SpeechError(ErrorCode.ERROR_INVALID_PARAM, "热词格式错误");
        }
        SpeechError result = error;
        handler.post(() -> listener.onLexiconUpdated(lexiconId, result));
        return ErrorCode.SUCCESS;
    }

    private void post(long delay, Runnable r) {
        handler.postAtTime(r, pending, android.os.SystemClock.uptimeMillis() + delay);
    }

    /**
     * Result number sn of a session, one word each, as the service sends them; the full stop that
     * it adds when punctuation (ASR_PTT "1") is asked for comes last, in a result of its own.
     */
    private static String resultJson(int sn, String word, boolean last) {
        try {
            JSONArray ws = new JSONArray().put(wordEntry(word));
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0)
                    .put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject wordEntry(String word) throws JSONException {
        JSONArray cw = new JSONArray().put(new JSONObject().put("w", word).put("sc", 0));
        return new JSONObject().put("bg", 0).put("cw", cw);
    }
}
