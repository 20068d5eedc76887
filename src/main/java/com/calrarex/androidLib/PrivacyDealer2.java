/*
 * Runs the same stored-consent check as PrivacyDealer, keyed by "sp_privacy" and
 * "sp_version_code", but with a PrivacyDialog2, which sizes itself and wires its buttons through
 * setupListener. Enter saves the current version and the flag, then calls OnAccepted. Exit calls
 * OnRefused. reset stores 0 and false, so the dialog shows on the next check.
 */
package com.calrarex.androidLib;

import android.app.Activity;
import android.content.Context;

public class PrivacyDealer2 {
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

    public PrivacyDealer2(Context context, Listener listener) {
        m_context = context;
        m_listener = listener;
    }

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

    void showPrivacy() {
        PrivacyDialog2 dialog = new PrivacyDialog2(m_context);
        dialog.setupListener(v -> {
            dialog.dismiss();
            SPUtil.put(m_context, SP_VERSION_CODE, currentVersionCode);
            SPUtil.put(m_context, SP_PRIVACY, true);
            m_listener.OnAccepted();
        },v -> {
            dialog.dismiss();
            m_listener.OnRefused();
        });
        dialog.show();
    }

    /**
     * Posted to the UI thread, this shows the policy read-only with one closing button and neither
     * reads nor changes stored consent.
     */
    public static void showPrivacyPure(Activity activity) {
        activity.runOnUiThread(() -> {
            PrivacyDialog2 dialog = new PrivacyDialog2(activity);
            dialog.setupListener(v -> {
                dialog.dismiss();
            });
            dialog.show();
        });
    }
}
