/*
 * Saves files from a '|'-separated path list into the device's media collections and reports the
 * resulting URIs to UnityApi, joined with '|'. An existing file under 4,000,000 bytes is saved
 * directly. Any other file goes through a path that shows a ProgressDlg on the UI thread and
 * updates it from the copy listener. _doMoveToAlbum saves .mp4 through ContentUtils.saveVideo and
 * .gif through ContentUtils.saveImage, then deletes the source. Any other name just yields a file
 * URI, and the file stays where it is.
 */
package com.calrarex.androidLib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class AlbumDealer {
    Activity m_activity;

    public AlbumDealer(Activity activity) {
        m_activity = activity;
    }

    public void MoveToAlbum(String paths) {
        try {
            String[] files = paths.split("\\|");
            String result = null;
            // A path whose URI comes back null is left out. For "a.mp4|b.txt" the report is the
            // URI from saving a.mp4, then '|', then the file URI of b.txt; if no path yields a
            // URI, null is reported.
            for (int i = 0; i < files.length; i++) {
                Uri localUri = MoveToAlbumOne(files[i]);
                if (localUri != null)
                    result = result == null ? localUri.toString() : result + "|" + localUri.toString();
            }
            UnityApi.Instance().OnPuttedAlbum(result);
        } catch (Exception e) {
            // On any exception the unchanged input string is reported instead of URIs.
            UnityApi.Instance().OnPuttedAlbum(paths);
        }
    }

    private Uri MoveToAlbumOne(String path) {
        File file = new File(path);
        Uri localUri;
        // A path that does not exist also takes the progress branch, because exists() is false.
        if (file.exists() && file.length() < 4000000)
            localUri = _doMoveToAlbum(file, null);
        else
            localUri = _MoveToAlbumThrd(file);
        return localUri;
    }

    private Uri _doMoveToAlbum(File file, IOUtils.Listener listener) {
        Uri localUri = null;
        String name = file.getName();
        Log.d("MoveToAlbum", name);
        int dot = name.lastIndexOf('.');
        // The extension keeps its dot, so "clip.MP4" gives ".MP4", which matches
        // case-insensitively; a name without a dot gets a file URI.
        String extension = dot >= 0 ? name.substring(dot) : null;
        try {
            if (extension != null) {
                if (extension.equalsIgnoreCase(".mp4")) {
                    localUri = ContentUtils.saveVideo(m_activity, file, listener);
                    m_activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
                    Log.d("MoveToAlbum", " delete: " + file.getAbsolutePath());
                    file.delete();
                } else if (extension.equalsIgnoreCase(".gif")) {
                    localUri = ContentUtils.saveImage(m_activity, file,listener);
                    Log.d("MoveToAlbum", " delete: " + file.getAbsolutePath());
                    file.delete();
                } else {
                    localUri = Uri.fromFile(file);
                }
            } else
                localUri = Uri.fromFile(file);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        // If a catch ran, the result is whatever was assigned before the failure, or null when the
        // save call itself threw.
        return localUri;
    }

    private Uri _MoveToAlbumThrd(File file) {
        String filename = file.getName();
        // The holder lets the anonymous runnables set and clear the dialog, since captured locals
        // must be effectively final.
        final DlgContainer dlgContainer = new DlgContainer();
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dlgContainer.progressDlg = new ProgressDlg(m_activity, filename);
                dlgContainer.progressDlg.show();
            }
        });
        final long size = file.length();
        Uri localUri = _doMoveToAlbum(file, new IOUtils.Listener() {
            @Override
            public void OnCopy(final long count) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The long product avoids int overflow: 2,500,000 of 10,000,000 bytes
                        // gives 25.
                        int p = (int) (count * 100 / size);
                        if (dlgContainer.progressDlg != null)
                            dlgContainer.progressDlg.setProgress(p);
                    }
                });
            }
        });
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dlgContainer.progressDlg != null) {
                    dlgContainer.progressDlg.dismiss();
                    dlgContainer.progressDlg = null;
                }
            }
        });
        return localUri;
    }

    class DlgContainer {
        public ProgressDlg progressDlg;
    }
}
