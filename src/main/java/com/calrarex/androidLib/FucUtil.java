/*
 * Loads a text asset whole into memory by copying it into a byte buffer and decoding it with the
 * named charset.
 */
package com.calrarex.androidLib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FucUtil {
    /**
     * Reads a whole asset as text in the given encoding, or null when it cannot be read.
     */
    public static String readFile(Context context, String asset, String encoding) {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out, null);
            // An unknown encoding name throws UnsupportedEncodingException, which is an
            // IOException, so it also yields null.
            return out.toString(encoding);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
