/*
 * Streams bytes from one stream to another in 64 KiB chunks, reporting progress after each chunk.
 */
package com.calrarex.androidLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    public interface Listener {
        /**
         * @param count bytes copied so far
         */
        void OnCopy(long count);
    }

    /**
     * Copies all of in to out, telling the listener, when there is one, the running byte count.
     */
    public static long copy(InputStream in, OutputStream out, Listener listener) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
            // The count is cumulative: a 100,000-byte input read in full chunks reports 65,536 and
            // then 100,000.
            if (listener != null)
                listener.OnCopy(count);
        }
        // The method only flushes, so closing both streams stays with the caller.
        out.flush();
        return count;
    }
}
