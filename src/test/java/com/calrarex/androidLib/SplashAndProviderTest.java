/*
 * Tests that SplashWin keeps the game's view inside its own container until it is cleared, and
 * that a delay set before clearing postpones the move. A third test checks that the app's
 * FileProvider serves a file from internal storage as a readable content URI.
 */
package com.calrarex.androidLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SplashAndProviderTest {
    @Test
    public void splashHoldsTheGameViewUntilCleared() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SplashWin splash = new SplashWin(activity);
        View gameView = new View(activity);
        splash.ShowSplash();
        splash.addView(gameView);
        assertSame(activity.findViewById(R.id.mainContainer), gameView.getParent());

        splash.ClearSplash();
        // Idling the main looper lets the clear finish before the view's new parent is checked.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Once the splash is cleared, the game view becomes the first child of the activity's
        // content frame.
        assertSame(gameView, content.getChildAt(0));
    }

    @Test
    public void delayedSplashClearsOnlyWhenTheDelayHasPassed() throws InterruptedException {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SplashWin splash = new SplashWin(activity);
        View gameView = new View(activity);
        splash.ShowSplash();
        splash.addView(gameView);
        splash.DelaySplash(1);
        // Clearing within the delay does not move the view at once.
        splash.ClearSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.findViewById(R.id.mainContainer), gameView.getParent());

        // Polls for at most 300 × 10 ms = 3 s of wall time, idling the main looper each round so
        // that work released by the delay can run.
        for (int i = 0; i < 300 && gameView.getParent() != activity.findViewById(android.R.id.content); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(activity.findViewById(android.R.id.content), gameView.getParent());
    }

    @Test
    public void providerServesAppFilesAsContentUris() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("穴位".getBytes(StandardCharsets.UTF_8));
        }

        // The authority must match a provider declared for the app with a path covering
        // getFilesDir(); otherwise getUriForFile throws instead of returning a URI.
        Uri uri = FileProvider.getUriForFile(context, "com.calrarex.androidLib.fileprovider", file);

        assertEquals("content", uri.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Reading back through the resolver as UTF-8 shows the bytes pass through unchanged.
            assertEquals("穴位", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
