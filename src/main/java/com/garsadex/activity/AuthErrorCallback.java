/*
 * Turns the taps on an auth error dialog into calls on EasyappUtil; btn is the dialog type that
 * BaseAuthActivity.showDialog passed through DialogButtonListener.
 */
package com.garsadex.activity;

/**
 * The auth error dialog's buttons. Try Again selects a line again when no login was attempted yet,
 * else repeats the last login; the dialogs of types 1 and 6 have no login form behind them, so
 * closing them ends the app.
 */
class AuthErrorCallback implements DialogActionListener {
    private final EasyappUtil activity;

    AuthErrorCallback(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int btn) {
        // When no login has run, the line is chosen again from the configured vpnAddress;
        // otherwise authType is handed back so the same kind of login runs again.
        if (this.activity.authType == -1) {
            EasyappUtil.reselectServerAddress(this.activity, this.activity.easyappConfig.vpnAddress);
        } else {
            EasyappUtil.repeatVpnLogin(this.activity, this.activity.authType);
        }
    }

    @Override
    public void onNegative(int btn) {
        if (btn == 1 || btn == 6) {
            this.activity.exitApp();
        }
    }
}
