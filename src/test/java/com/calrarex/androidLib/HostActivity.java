/*
 * Supplies the activity that every Robolectric test here builds, plus a starter that wires it into
 * AndroidApi with fixed-length sounds and a cleared VoiceRecorder singleton.
 */
package com.calrarex.androidLib;

import android.app.Activity;
import android.view.Display;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game's activity as the library sees it. Robolectric gives an Activity no display of its own,
 * so it hands on its window's, as a device's activity does.
 */
public class HostActivity extends Activity {
    /** Every prompt sound lasts 600 ms, as the device's media player would measure it. */
    static final int SOUND_MS = 600;

    @Override
    public Display getDisplay() {
        return getWindowManager().getDefaultDisplay();
    }

    /** Starts the activity and hands it to AndroidApi, as the game does. */
    static HostActivity startWithAndroidApi() {
        // This is set before the activity is built, so every MediaPlayer source reports SOUND_MS
        // of duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Clearing it keeps a recorder made for an earlier test from being reused in this one.
        VoiceRecorder.instance = null;
        AndroidApi.Instance().Init(activity);
        return activity;
    }
}
