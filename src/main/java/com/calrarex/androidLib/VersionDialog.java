/*
 * Builds a themed update dialog that shows the given text and is sized to 80 percent of the screen
 * width. When forced, back and outside touches cannot dismiss it, and its refuse button is
 * relabelled as exit. setupListener must be called after construction to wire both buttons.
 */
package com.calrarex.androidLib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class VersionDialog extends Dialog {
    TextView btn_enter;
    TextView btn_exit;
    private TextView msg_view;
    boolean bforce;
    private final String LANGUAGE_CN     = "zh-CN";

    public VersionDialog(Context context, boolean force, String text) {
        super(context, R.style.VersionThemeDialog);
        setContentView(R.layout.dialog_version);
        // A forced update turns off cancelling, so only the buttons can close the dialog.
        setCancelable(!force);
        setCanceledOnTouchOutside(!force);
        msg_view = findViewById(R.id.version_msg);
        msg_view.setText(text);
        bforce=force;
        WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
        // Context.getDisplay requires API 30 or later; older devices ask the window manager.
        Display d=Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? context.getDisplay() : wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getRealMetrics(dm);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Uses the real display width including system bars; a screen 1080 pixels wide gives a
        // dialog 864 pixels wide.
        lp.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(lp);

    }

    public void setupListener(View.OnClickListener onOkListener,View.OnClickListener onRefuseListener){
        btn_enter = findViewById(R.id.btn_enter);
        // A null listener disables the button instead of leaving it clickable with no effect.
        if (onOkListener!=null)
            btn_enter.setOnClickListener(onOkListener);
        else
            btn_enter.setEnabled(false);
        btn_exit = findViewById(R.id.btn_exit);
        // Only the label changes when forced; the refuse listener still decides what a tap does.
        if (bforce)
            btn_exit.setText(R.string.exit);

        if (onRefuseListener!=null)
            btn_exit.setOnClickListener(onRefuseListener);
        else
            btn_exit.setEnabled(false);

    }

}
