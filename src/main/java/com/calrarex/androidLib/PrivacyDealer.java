/*
 * Shows a privacy-policy dialog unless consent is already stored for the running app version, and
 * reports the outcome to a Listener. checkPrivacy reads the flag "sp_privacy" and the version
 * "sp_version_code" through SPUtil. If the flag is true and the version matches, OnAcceptedYet
 * fires at once; otherwise showPrivacy opens the dialog. Enter stores the current version and the
 * flag, then calls OnAccepted. Exit calls OnRefused and stores nothing, so a new app version asks
 * again.
 */
package com.calrarex.androidLib;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

public class PrivacyDealer {
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    Context m_context;
    Listener m_listener;
    long currentVersionCode;

    public interface Listener {
        void OnRefused();

        void OnAccepted();

        void OnAcceptedYet();
    }

    public PrivacyDealer(Context context, Listener listener) {
        m_context = context;
        m_listener = listener;
    }

    /**
     * Stores version 0 and flag false, so the next checkPrivacy shows the dialog again.
     */
    public void reset() {
        SPUtil.put(m_context, SP_VERSION_CODE, 0L);
        SPUtil.put(m_context, SP_PRIVACY, false);
    }

    public void checkPrivacy() {
        currentVersionCode = AppUtil.getAppVersionCode(m_context);
        long versionCode = (Long)SPUtil.get(m_context, SP_VERSION_CODE, 0L);
        boolean isCheckPrivacy = (boolean)SPUtil.get(m_context, SP_PRIVACY, false);
        if (isCheckPrivacy && versionCode == currentVersionCode)
            m_listener.OnAcceptedYet();
        else
            showPrivacy();
    }

    /**
     * Relies on currentVersionCode set by checkPrivacy, which the enter handler saves.
     */
    void showPrivacy() {
        PrivacyDialog dialog = new PrivacyDialog(m_context);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
        // Context.getDisplay needs API 30 or later; older devices ask the window manager.
        Display display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? m_context.getDisplay() : wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.8); // 宽度为屏幕宽度的80%
        // 90% of the screen height; a 1080×2400 screen gives an 864×2160 dialog.
        lp.height = (int) (height * 0.9);
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        btn_exit.setOnClickListener(v -> {
            dialog.dismiss();
            m_listener.OnRefused();
        });
        btn_enter.setOnClickListener(v -> {
            dialog.dismiss();
            SPUtil.put(m_context, SP_VERSION_CODE, currentVersionCode);
            SPUtil.put(m_context, SP_PRIVACY, true);
            m_listener.OnAccepted();
        });
    }
}
