/*
 * Runs the same stored-consent check as PrivacyDealer but takes the Listener per call. Each
 * checkPrivacy wraps it in a new OneCheck, which reads "sp_privacy" and "sp_version_code" through
 * SPUtil. OneCheck then either calls OnAcceptedYet or posts a PrivacyDialog2 to the UI thread.
 * Every OneCheck writes the outer currentVersionCode, which the enter handler saves when consent
 * is given.
 */
package com.calrarex.androidLib;

import android.app.Activity;

public class PrivacyDealer3 {
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    Activity m_activity;
    long currentVersionCode;

    public interface Listener {
        void OnRefused();

        void OnAccepted();

        void OnAcceptedYet();
    }

    public PrivacyDealer3(Activity activity) {
        m_activity = activity;
    }

    public void reset() {
        SPUtil.put(m_activity, SP_VERSION_CODE, 0L);
        SPUtil.put(m_activity, SP_PRIVACY, false);
    }

    public void checkPrivacy(Listener listener) {
        OneCheck one = new OneCheck(listener);
        one.checkPrivacy();
    }

    /**
     * When consent is current, a read-only dialog is shown and OnAcceptedYet still fires.
     * Otherwise the accept/refuse dialog appears and its result is passed through.
     */
    public void showPrivacyPure(Listener listener) {
        m_activity.runOnUiThread(() -> {
            OneCheck one = new OneCheck(new PrivacyDealer3.Listener() {
                @Override
                public void OnRefused() {
                    listener.OnRefused();
                }

                @Override
                public void OnAccepted() {
                    listener.OnAccepted();
                }

                @Override
                public void OnAcceptedYet() {
                    PrivacyDialog2 dialog = new PrivacyDialog2(m_activity);
                    dialog.setupListener(v -> {
                        dialog.dismiss();
                    });
                    dialog.show();
                    listener.OnAcceptedYet();
                }
            });
            one.checkPrivacy();
        });
    }

    /**
     * Pairs one listener with one check, so each check reports to its own caller.
     */
    class OneCheck {
        Listener m_listener;

        public OneCheck(Listener listener) {
            m_listener = listener;
        }

        public void checkPrivacy() {
            currentVersionCode = AppUtil.getAppVersionCode(m_activity);
            long versionCode = (Long) SPUtil.get(m_activity, SP_VERSION_CODE, 0L);
            boolean isCheckPrivacy = (boolean) SPUtil.get(m_activity, SP_PRIVACY, false);
            if (isCheckPrivacy && versionCode == currentVersionCode)
                m_listener.OnAcceptedYet();
            else
                showPrivacy();
        }

        /**
         * The dialog is built on the UI thread even when checkPrivacy runs elsewhere; a refusal
         * stores nothing.
         */
        void showPrivacy() {
            m_activity.runOnUiThread(() -> {
                PrivacyDialog2 dialog = new PrivacyDialog2(m_activity);
                dialog.setupListener(v -> {
                    dialog.dismiss();
                    SPUtil.put(m_activity, SP_VERSION_CODE, currentVersionCode);
                    SPUtil.put(m_activity, SP_PRIVACY, true);
                    m_listener.OnAccepted();
                }, v -> {
                    dialog.dismiss();
                    m_listener.OnRefused();
                });
                dialog.show();
            });
        }
    }
}
