/*
 * Shows a dialog with a transparent window background, a 0 to 100 progress bar and a percentage
 * label for saving to the album. Callers create it, show it, then pass percentages through
 * setProgress.
 */
package com.calrarex.androidLib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

public  class ProgressDlg extends Dialog {
    static final String TAG=ProgressDlg.class.getSimpleName();
    ProgressBar progressBar;
    String prefix;
    TextView toast;
    public ProgressDlg(Context context, String prefix) {
        super(context);
        // The label prefix is the album-saving string, a line break, then the caller's prefix, so
        // later updates read that text, a colon and the percentage.
        this.prefix= context.getString(R.string.text_save_album)+"\n"+prefix;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.copy_progress);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressBar=findViewById(R.id.copyProgress);
        toast=findViewById(R.id.copyToast);
        progressBar.setMin(0);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // The first label shows only the album string and 0%, without the caller's prefix.
        toast.setText(getContext().getString(R.string.text_save_album)+" 0%");

    }

    public void setProgress(int value) {
        Log.e(TAG,"set "+value+"%");
        // Values outside 0 to 100 are dropped, and the null checks skip updates made before
        // onCreate has found the views; setProgress(42) sets the bar to 42 and ends the label with
        // ":42%".
        if (value>=0 && value<=100) {
            if (progressBar!=null)
                progressBar.setProgress(value);
            if (toast!=null)
                toast.setText(prefix+":"+value+"%");
        }
    }
}
