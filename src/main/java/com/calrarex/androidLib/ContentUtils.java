/*
 * Copies a local video or GIF file into the shared media store and returns the new entry's content
 * URI. saveVideo and saveImage only pick the target collection and a fixed MIME type. save inserts
 * a row named after the file, then streams the bytes into it through IOUtils.copy, handing the
 * caller's listener the running byte count. The source file is left in place.
 */
package com.calrarex.androidLib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentUtils {
    public static Uri saveVideo(Activity activity, File file, IOUtils.Listener listener) throws IOException {
        return save(activity, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", listener);
    }

    public static Uri saveImage(Activity activity, File file, IOUtils.Listener listener) throws IOException {
        return save(activity, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/gif", listener);
    }

    /**
     * Inserts an entry named after the file into the collection and copies the file's bytes into
     * it; a file that cannot be read throws before anything is inserted.
     */
    private static Uri save(Activity activity, File file, Uri collection, String mimeType, IOUtils.Listener listener) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        try (InputStream in = new FileInputStream(file)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            Uri uri = resolver.insert(collection, values);
            // insert returns null when the provider will not create the row, and turning that into
            // an IOException gives callers one failure path.
            if (uri == null)
                throw new IOException("media store refused " + file.getName());
            try (OutputStream out = resolver.openOutputStream(uri)) {
                IOUtils.copy(in, out, listener);
            }
            return uri;
        }
    }
}
