/*
 * Exercises spoken search end to end under Robolectric. AndroidApi.BeginVoiceInput plays a prompt,
 * shows a volume dialog while listening, looks up the heard words and sends a matching point name
 * to Unity as Body.OnSelect. Sounds, toasts, and permission and consent dialogs are checked along
 * the way. The words the recogniser hears come from the iat.speech property set by speak, and time
 * moves with the looper's clock rather than being waited out.
 */
package com.calrarex.androidLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {
    HostActivity activity;
    List<String> toUnity = new ArrayList<>();

    @Before
    public void setUp() {
        activity = HostActivity.startWithAndroidApi();
        UnityApi.Instance().Init((obj, func, msg) -> toUnity.add(obj + "." + func + "(" + msg + ")"));
        UnityApi.Instance().Register("SelectXueWei", "Body", "OnSelect");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // The property is cleared so that speech set by one test is not heard by the next.
        System.clearProperty("iat.speech");
    }

    static void speak(String words) {
        System.setProperty("iat.speech", words);
    }

    static void waitMs(long ms) {
        // idleFor advances the paused looper's clock by ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ShadowSoundPool tips() {
        // Reaches the prompt SoundPool of the recorder made for this test, since HostActivity
        // cleared the previous instance.
        return shadowOf(VoiceRecorder.instance.m_Tip.soundPool);
    }

    @Test
    public void spokenPointGoesToUnity() {
        speak("请 找 百会穴");
        AndroidApi.Instance().BeginVoiceInput("Body");
        // The chazhao prompt plays at once, and the volume dialog is expected only after its 600
        // ms have passed.
        assertTrue(tips().wasResourcePlayed(R.raw.chazhao));
        waitMs(HostActivity.SOUND_MS);
        Dialog volume = ShadowDialog.getLatestDialog();
        assertTrue(volume instanceof VolumnDlg && volume.isShowing());

        // Another 2500 ms is enough for recognition to finish, the dialog to close and the zdl
        // sound to play.
        waitMs(2500);
        assertFalse(volume.isShowing());
        assertEquals(List.of("Body.OnSelect(百会穴)"), toUnity);
        assertTrue(tips().wasResourcePlayed(R.raw.zdl));

        speak("合谷穴");
        // A second search on the same recorder also works, and its reply follows the first.
        AndroidApi.Instance().BeginVoiceInput("Body");
        waitMs(3000);
        assertEquals(List.of("Body.OnSelect(百会穴)", "Body.OnSelect(合谷穴)"), toUnity);
    }

    @Test
    public void play2PlaysTheQueuedSoundOnTheMediaPlayer() {
        List<Object> opened = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(HostActivity.SOUND_MS, 0);
        });
        VoiceTip tip = new VoiceTip(activity);
        // Sources opened while VoiceTip was being built are dropped, so only the two play2 calls
        // count.
        opened.clear();
        List<String> done = new ArrayList<>();
        tip.play2(R.raw.chazhao, () -> done.add("chazhao"), true);
        tip.play2(R.raw.zdl, () -> done.add("zdl"), true);
        // Three sound lengths cover two 600 ms sounds played one after the other.
        waitMs(HostActivity.SOUND_MS * 3);
        assertEquals(List.of("chazhao", "zdl"), done);
        assertEquals(2, opened.size());
    }

    @Test
    public void volumeDialogShownAgainDrawsAFreshCircle() {
        VolumnDlg dialog = new VolumnDlg(activity);
        dialog.show();
        dialog.dismiss();
        dialog.show();
        // Whatever dismiss did with the first bitmap, the one in place after the second show must
        // not be recycled.
        assertFalse(((RoundedBitmapDrawable) dialog.mImageFull.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void unknownWordsAreToldAndSorry() {
        speak("你好");
        AndroidApi.Instance().BeginVoiceInput("Body");
        waitMs(3000);
        // Words that contain no point name end in an apology toast that quotes them, plus the dbq
        // sound.
        assertEquals("对不起,没找到你好。", ShadowToast.getTextOfLatestToast());
        assertTrue(tips().wasResourcePlayed(R.raw.dbq));
        assertTrue(toUnity.isEmpty());
    }

    @Test
    public void silenceShowsTheRecognisersError() {
        speak("");
        AndroidApi.Instance().BeginVoiceInput("Body");
        waitMs(3000);
        // Empty speech shows the recogniser's code 10118 inside the toast.
        assertEquals("您好像没有说话哦(错误码:10118)", ShadowToast.getTextOfLatestToast());
        assertTrue(toUnity.isEmpty());
    }

    @Test
    public void cancellingTheVolumeDialogStopsListening() {
        speak("百会穴");
        AndroidApi.Instance().BeginVoiceInput("Body");
        waitMs(HostActivity.SOUND_MS);
        // Cancelling the volume dialog stops listening, so nothing reaches Unity even after the
        // speech would have been recognised.
        ShadowDialog.getLatestDialog().cancel();
        waitMs(3000);
        assertEquals("您已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(toUnity.isEmpty());
    }

    @Test
    public void recorderWithoutPermissionAsksForIt() {
        speak("百会穴");
        AndroidApi.Instance().BeginVoiceInput("Body");
        // When the permission is denied after the search has begun, the search leads to the
        // consent dialog and then a permission request.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        waitMs(3000);
        acceptPrivacy();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(toUnity.isEmpty());
    }

    @Test
    public void withoutGrantAsksConsentThenPermission() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        speak("百会穴");
        AndroidApi.Instance().BeginVoiceInput("Body");
        // When the permission is denied beforehand, the search stops at once with a retry toast
        // and never plays the prompt.
        assertEquals(activity.getString(R.string.retry_recorde), ShadowToast.getTextOfLatestToast());
        acceptPrivacy();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        waitMs(3000);
        assertFalse(tips().wasResourcePlayed(R.raw.chazhao));
    }

    private static void acceptPrivacy() {
        // Runs posted work so that the consent dialog is on screen before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog2);
        privacy.findViewById(R.id.btn_enter).performClick();
    }

    @Test
    public void voiceInputUploadsUserWordsAndFindsThePoint() {
        speak("找 合谷穴");
        VoiceInput input = new VoiceInput(activity);
        // waitMs(0) runs only work that is already due, and that work must include the user-words
        // upload logged under VoiceInput.
        waitMs(0);
        assertTrue(ShadowLog.getLogsForTag("VoiceInput").stream()
                .anyMatch(log -> log.msg.equals(activity.getString(R.string.text_upload_success))));

        input.StartRecgonize();
        waitMs(3000);
        assertEquals(List.of("Body.OnSelect(合谷穴)"), toUnity);
    }

    @Test
    public void voiceInputTranslateModeSendsNothing() {
        // commit writes synchronously, so the translate flag is in place before VoiceInput is
        // created.
        activity.getSharedPreferences(VoiceInput.PREFER_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(activity.getString(R.string.pref_key_translate), true).commit();
        speak("合谷穴");
        new VoiceInput(activity).StartRecgonize();
        waitMs(3000);
        // In translate mode a parse-failure log appears and nothing goes to Unity.
        assertTrue(ShadowLog.getLogsForTag("VoiceInput").stream()
                .anyMatch(log -> log.msg.startsWith("解析结果失败")));
        assertTrue(toUnity.isEmpty());
    }
}
