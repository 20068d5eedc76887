/*
 * Dialog with layout dialog_privacy2 whose WebView is created in code, added to web_view_container
 * and loads privacy.html from the app's assets. Back presses and outside touches do not close it,
 * so it closes only when dismissed in code.
 */
package com.calrarex.androidLib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class PrivacyDialog extends Dialog {

    private WebView web_view;

    private FrameLayout web_view_container;
    private final String LANGUAGE_CN = "zh-CN";

    public PrivacyDialog(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacy2);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    }

    private void initView() {
        web_view_container = findViewById(R.id.web_view_container);

        web_view = new WebView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(layoutParams);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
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
