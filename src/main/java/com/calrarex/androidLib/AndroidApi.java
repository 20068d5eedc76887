/*
 * Single shared entry point that ties an Activity to a VoiceRecorder, an AlbumDealer and
 * runtime-permission handling. Init must run first, because the other methods use the activity,
 * recorder and albumDealer it sets. Most permission requests first pass through a PrivacyDealer3
 * consent check, and only after the policy is accepted is the system prompt started.
 * requestPermissions is the exception: it asks directly. GetSizeRange reports H.264 encoder size
 * limits as a comma-separated string.
 */
package com.calrarex.androidLib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Range;
import android.widget.Toast;

public class AndroidApi {
    private static AndroidApi instance = null;
    Activity activity;
    VoiceRecorder recorder;
    AlbumDealer albumDealer;
    private final String TAG = AndroidApi.class.getSimpleName();

    /**
     * Created on the first call and returned for every later call.
     */
    public static AndroidApi Instance() {
        if (instance == null) {
            instance = new AndroidApi();
        }
        return instance;
    }

    /**
     * The recorder's tips become short toasts, and its permission needs go through
     * requestPermission.
     */
    public void Init(Activity activity) {
        this.activity = activity;
        recorder = VoiceRecorder.Init(activity);
        recorder.SetupShowTip((String tip) -> {
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        });
        recorder.SetupPermission((String permission) -> {
            requestPermission(permission);
        });
        albumDealer = new AlbumDealer(activity);
    }

    /**
     * A new PrivacyDealer3 checks stored consent. The permission is requested only once the policy
     * is accepted, now or earlier; a refusal requests nothing.
     */
    private void requestPermission(String permission) {
        PrivacyDealer3 privacyDealer3 = new PrivacyDealer3(activity);
        privacyDealer3.checkPrivacy(new PrivacyDealer3.Listener() {
            @Override
            public void OnRefused() {

            }

            @Override
            public void OnAccepted() {
                doRequestPermission(permission);
            }

            @Override
            public void OnAcceptedYet() {
                doRequestPermission(permission);
            }
        });
    }

    /**
     * Returns true if the permission is already granted. Otherwise it starts the system prompt
     * with request code 1 and returns false without waiting for the answer.
     */
    private boolean doRequestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            return false;
        }
        return true;
    }

    /**
     * Same check as doRequestPermission, but it never prompts.
     */
    private boolean testRequestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

            return false;
        }
        return true;
    }


    /**
     * 6.0才用动态权限
     */
    public void requestPermissions() {
        try {
            // The five permissions are requested together, under request code 16, only when
            // write-storage access is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    //没有写文件的权限，去申请读写文件的权限，系统会弹出权限许可对话框
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_SETTINGS,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_CONTACTS}, 16);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the first H.264 encoder's limits as
     * "minWidth,minHeight,maxWidth,maxHeight,alignment". For example, widths 64–1920, heights
     * 64–1080 and alignments 2 and 16 give "64,64,1920,1080,16". With no matching encoder,
     * selectCodec returns null, indexing it throws, and the catch returns null.
     */
    public String GetSizeRange() {
        try {
            MediaCodecInfo.CodecCapabilities[] capabilities = selectCodec("video/avc");
            MediaCodecInfo.VideoCapabilities videoCaps = capabilities[0].getVideoCapabilities();

            Range<Integer> heightRange = videoCaps.getSupportedHeights();
            Range<Integer> widthRange = videoCaps.getSupportedWidths();
            Log.d(TAG, "Height range " + heightRange.toString() + " Width range " + widthRange.toString());
            int alignment = Math.max(videoCaps.getHeightAlignment(), videoCaps.getWidthAlignment());
            return String.valueOf(widthRange.getLower()) + "," + String.valueOf(heightRange.getLower()) + "," + String.valueOf(widthRange.getUpper()) + "," + String.valueOf(heightRange.getUpper()) + "," + String.valueOf(alignment);
        } catch (Exception e) {
            Log.d(TAG, "GetSizeRange " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the capabilities of up to 30 encoders supporting the specified MIME type, or null if no
     * match was found.
     */
    private static MediaCodecInfo.CodecCapabilities[] selectCodec(String mimeType) {
        // Capacity is fixed at 30. Slots past the last match stay null, and once all slots are
        // filled the search returns early.
        MediaCodecInfo.CodecCapabilities[] ret = new MediaCodecInfo.CodecCapabilities[30];
        int idx = 0;
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            // Decoders are skipped, and MIME types compare case-insensitively.
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    if (idx >= ret.length) {
                        return ret;
                    }
                    ret[idx++] = codecInfo.getCapabilitiesForType(types[j]);
                }
            }
        }
        return idx > 0 ? ret : null;
    }

    /**
     * Without the recording permission nothing is recorded: consent and the permission are
     * requested, and a toast asks the user to try again.
     */
    public void BeginVoiceInput(String unityObject) {
        if (testRequestPermission(Manifest.permission.RECORD_AUDIO)) {
            recorder.StartRecgonize();
        } else {
            requestPermission(Manifest.permission.RECORD_AUDIO);
            Toast.makeText(activity, R.string.retry_recorde, Toast.LENGTH_SHORT).show();
        }
    }

    public void MoveToAlbum(String paths) {
        // The move starts at once and does not wait for the consent dialog or permission prompt
        // that this opens.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        albumDealer.MoveToAlbum(paths);
    }

}
