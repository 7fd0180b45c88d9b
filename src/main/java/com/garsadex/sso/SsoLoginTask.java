package com.garsadex.sso;

import android.app.Activity;

/**
 * After the VPN log-in in SSO mode: asks for the record code, opens the record session and tells
 * the listener whether it is open.
 */
public class SsoLoginTask implements LoginStateCallback {
    private final Activity activity;
    private final SsoResultListener listener;

    public SsoLoginTask(Activity activity, SsoResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        new CaptchaDialog(activity, this).show();
    }

    public void onLoginState(boolean loggedIn) {
        listener.onSsoResult(loggedIn);
    }

    public void onRetryAnswer(boolean retry) {
        listener.onSsoResult(retry);
    }
}
