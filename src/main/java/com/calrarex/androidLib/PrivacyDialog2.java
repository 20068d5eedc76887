/*
 * Privacy-policy dialog built like PrivacyDialog: non-cancelable, with layout dialog_privacy2 and
 * a code-created WebView loading privacy.html from assets. It also sizes its own window in the
 * constructor from the screen's real metrics. Callers pick a mode with setupListener. The
 * two-argument form wires the enter and exit buttons for accept or refuse. The one-argument form
 * turns the dialog into a read-only view with a single button.
 */
package com.calrarex.androidLib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PrivacyDialog2 extends Dialog {

    private WebView web_view;

    private FrameLayout web_view_container;
    private final String LANGUAGE_CN = "zh-CN";
    TextView btn_enter, btn_exit;

    public PrivacyDialog2(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacy2);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? context.getDisplay() : wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (width * 0.8); // 宽度为屏幕宽度的80%
        // Height is 90% of the real screen height, e.g. 2160 of 2400 pixels.
        lp.height = (int) (height * 0.9);
        getWindow().setAttributes(lp);
    }

    /**
     * A null listener leaves that button's lookup and click handling untouched.
     */
    public void setupListener(View.OnClickListener onOk, View.OnClickListener onRefuse) {
        if (onOk != null) {
            btn_enter = findViewById(R.id.btn_enter);
            btn_enter.setOnClickListener(onOk);
        }
        if (onRefuse != null) {
            btn_exit = findViewById(R.id.btn_exit);
            btn_exit.setOnClickListener(onRefuse);
        }
    }

    /**
     * Shows btn_show with the listener and hides the enter/exit row. INVISIBLE keeps that row's
     * space, and an outside touch now closes the dialog; a null listener changes nothing.
     */
    public void setupListener(View.OnClickListener onOk) {
        if (onOk != null) {
            Button b = findViewById(R.id.btn_show);
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(onOk);
            findViewById(R.id.layout_to_choose).setVisibility(View.INVISIBLE);
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    }

    private void initView() {
        web_view_container = findViewById(R.id.web_view_container);

        web_view = new WebView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(layoutParams);

        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);

        web_view.loadUrl("file:///android_asset/privacy.html");
    }

    /**
     * When the dialog stops, the WebView is detached from its container and then destroyed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        web_view_container.removeAllViews();
        web_view.destroy();
    }
}
