package com.garsadex.activity;

/**
 * The auth error dialog's buttons. Try Again selects a line again when no login was attempted yet,
 * else repeats the last login; the dialogs of types 1 and 6 have no login form behind them, so
 * closing them ends the app.
 */
class ViewInspector implements DialogActionListener {
    private final EasyappUtil activity;

    ViewInspector(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int btn) {
        if (this.activity.authType == -1) {
            EasyappUtil.access$3700(this.activity, this.activity.easyappConfig.vpnAddress);
        } else {
            EasyappUtil.access$4000(this.activity, this.activity.authType);
        }
    }

    @Override
    public void onNegative(int btn) {
        if (btn == 1 || btn == 6) {
            this.activity.exitApp();
        }
    }
}
