// Stand-in for Unity, the library's host, which can't be had here: it does the game's part and no
// more. A player activity shows the splash, asks privacy consent, then joins AndroidApi, UnityApi
// and VersionManger as the game does; the calls given to the run are made by method name with
// string arguments, as the game's scripts make them. Runs under Robolectric (see the README):
//   -Dhost.calls="BeginVoiceInput(XueWei);MoveToAlbum(/tmp/a.mp4|/tmp/b.txt);GetSizeRange()"
//   -Dhost.privacy=accept|refuse  -Dhost.grant=RECORD_AUDIO,WRITE_EXTERNAL_STORAGE
//   -Dhost.versionCode=2  -Dhost.avc=176x144-1920x1088  -Dhost.soundMs=600
//   -Diat.speech=<words the microphone hears>  -Dcalrarex.update.server=<update server base url>
package com.calrarex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrarex.androidLib.AndroidApi;
import com.calrarex.androidLib.PrivacyDealer3;
import com.calrarex.androidLib.R;
import com.calrarex.androidLib.SplashWin;
import com.calrarex.androidLib.UnityApi;
import com.calrarex.androidLib.VersionManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /** The game's player activity. */
    public static class PlayerActivity extends Activity {
        SplashWin splash;
        volatile boolean started;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            splash = new SplashWin(this);
            splash.ShowSplash();
            TextView gameView = new TextView(this);
            gameView.setText("game");
            splash.addView(gameView);
            new PrivacyDealer3(this).checkPrivacy(new PrivacyDealer3.Listener() {
                public void OnRefused() {
                    finish();
                }

                public void OnAccepted() {
                    startGame();
                }

                public void OnAcceptedYet() {
                    startGame();
                }
            });
        }

        void startGame() {
            AndroidApi.Instance().Init(this);
            UnityApi.Instance().Init((gameObject, function, message) ->
                    System.out.println("SendMessage " + gameObject + "." + function + "(" + message + ")"));
            UnityApi.Instance().Register("SelectXueWei", "XueWei", "OnSelectXueWei");
            UnityApi.Instance().Register("PuttedAlbum", "Album", "OnPuttedAlbum");
            new VersionManger(this, () -> {
                System.out.println("update check done, splash cleared");
                splash.ClearSplash();
                started = true;
            }).check(() -> {
                System.out.println("weak update offered");
                started = true;
            });
        }

        /** Robolectric gives an Activity no display of its own; a device's activity has one. */
        @Override
        public Display getDisplay() {
            return getWindowManager().getDefaultDisplay();
        }
    }

    int toastsSeen;
    int dialogsSeen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        runLooper(1);
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            boolean accept = !"refuse".equals(System.getProperty("host.privacy", "accept"));
            System.out.println("privacy " + (accept ? "accepted" : "refused"));
            privacy.findViewById(accept ? R.id.btn_enter : R.id.btn_exit).performClick();
        }
        if (activity.isFinishing()) {
            System.out.println("player activity finished");
            return;
        }
        // The update check answers on okhttp's thread, so real time must pass as well.
        for (int i = 0; i < 250 && !activity.started; i++) {
            Thread.sleep(20);
            runLooper(100);
        }
        View banner = activity.findViewById(R.id.update_weak);
        if (banner != null && banner.getVisibility() == View.VISIBLE)
            System.out.println("update banner: " + texts(banner));

        Matcher call = Pattern.compile("\\s*(\\w+)\\((.*?)\\)\\s*(;|$)").matcher(System.getProperty("host.calls", ""));
        while (call.find()) {
            String[] args = call.group(2).isEmpty() ? new String[0] : call.group(2).split(",");
            Method method = method(call.group(1), args.length);
            Object result = method.invoke(AndroidApi.Instance(), (Object[]) args);
            System.out.println(call.group(1) + "(" + call.group(2) + ")"
                    + (method.getReturnType() == void.class ? " called" : " returned " + result));
            runLooper(10_000);
        }
    }

    /** The device's part: granted permissions, the game's version code, codecs, sound lengths. */
    static void setUpDevice(Application app) {
        for (String grant : System.getProperty("host.grant", "").split(",")) {
            if (!grant.trim().isEmpty())
                shadowOf(app).grantPermissions("android.permission." + grant.trim());
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .setLongVersionCode(Long.parseLong(System.getProperty("host.versionCode", "1")));
        int soundMs = Integer.parseInt(System.getProperty("host.soundMs", "600"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(soundMs, 0));
        Matcher avc = Pattern.compile("(\\d+)x(\\d+)-(\\d+)x(\\d+)").matcher(System.getProperty("host.avc", ""));
        if (avc.matches()) {
            addAvcEncoder(Integer.parseInt(avc.group(1)), Integer.parseInt(avc.group(2)),
                    Integer.parseInt(avc.group(3)), Integer.parseInt(avc.group(4)));
        }
    }

    /** Adds an AVC encoder with the given smallest and largest frame to the device's codec list. */
    public static void addAvcEncoder(int width, int height, int maxWidth, int maxHeight) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_MAX_WIDTH, maxWidth);
        format.setInteger(MediaFormat.KEY_MAX_HEIGHT, maxHeight);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    static Method method(String name, int argCount) throws NoSuchMethodException {
        for (Method method : AndroidApi.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount)
                return method;
        }
        throw new NoSuchMethodException("AndroidApi." + name + " with " + argCount + " string arguments");
    }

    /** Runs the main looper for up to the given time, until it has nothing left to do. */
    void runLooper(long maxMs) {
        for (long ms = 0; ms < maxMs; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            report();
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero())
                break;
        }
    }

    /** Prints each toast and dialog that has shown since the last report. */
    void report() {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            System.out.println("dialog " + dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView()));
        }
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText() + " ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
