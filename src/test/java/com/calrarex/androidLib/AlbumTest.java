/*
 * Robolectric tests of AndroidApi.MoveToAlbum. They check the single reply sent to Unity, where
 * each file ended up, the bytes stored, which source files remain and the progress dialog. Replies
 * are captured as object.function:message strings.
 */
package com.calrarex.androidLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    HostActivity activity;
    List<String> toUnity = new ArrayList<>();

    @Before
    public void setUp() {
        activity = HostActivity.startWithAndroidApi();
        // The tests expect the album reply under Recorder.OnAlbum, so that object and function are
        // bound to PuttedAlbum.
        UnityApi.Instance().Init((obj, func, msg) -> toUnity.add(obj + "." + func + ":" + msg));
        UnityApi.Instance().Register("PuttedAlbum", "Recorder", "OnAlbum");
    }

    File file(String name, byte[] bytes) throws IOException {
        // Files go in the app's external files dir, and MoveToAlbum receives their absolute paths
        // as plain strings.
        File file = new File(activity.getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    byte[] stored(String uri) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void clipsGoToTheMediaStoreAndOtherFilesStay() throws IOException {
        File video = file("a.mp4", "video".getBytes());
        File gif = file("b.GIF", "gif".getBytes());
        File text = file("c.txt", "text".getBytes());

        // All paths are joined with | into one argument, and the reply lists the results in the
        // same order.
        AndroidApi.Instance().MoveToAlbum(video + "|" + gif + "|" + text);

        assertEquals(1, toUnity.size());
        String[] uris = toUnity.get(0).substring("Recorder.OnAlbum:".length()).split("\\|");
        assertTrue(uris[0].startsWith("content://media/external/video/"));
        assertTrue(uris[1].startsWith("content://media/external/images/"));
        // A file that is neither a clip nor a GIF comes back as its file: URI and is not moved.
        assertEquals(Uri.fromFile(text).toString(), uris[2]);
        assertArrayEquals("video".getBytes(), stored(uris[0]));
        assertArrayEquals("gif".getBytes(), stored(uris[1]));
        // Moved clips are deleted from their source path, and the upper-case .GIF still counted as
        // an image.
        assertFalse(video.exists() || gif.exists());
        assertTrue(text.exists());
    }

    @Test
    public void largeClipShowsItsProgressAndMissingOneIsLeftOut() throws IOException {
        // 4,000,000 bytes span 62 reads of a 64 KiB buffer, so the progress passes through many
        // steps before reaching 100.
        byte[] bytes = new byte[4_000_000];
        Arrays.fill(bytes, (byte) 7);
        File big = file("big.mp4", bytes);

        // gone.mp4 is never written, so its path is left out of the reply rather than given an
        // empty slot.
        AndroidApi.Instance().MoveToAlbum(big + "|" + new File(big.getParent(), "gone.mp4"));

        ProgressDlg dialog = (ProgressDlg) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDlg).findFirst().get();
        assertEquals(100, dialog.progressBar.getProgress());
        assertEquals(activity.getString(R.string.text_save_album) + "\nbig.mp4:100%", dialog.toast.getText().toString());
        assertFalse(dialog.isShowing());
        String uri = toUnity.get(0).substring("Recorder.OnAlbum:".length());
        assertTrue(uri.startsWith("content://media/external/video/") && !uri.contains("|"));
        assertArrayEquals(bytes, stored(uri));
    }
}
