/*
 * Only onNegative acts, so the logout runs from a dialog's negative button through the activity's
 * vpnClient.
 */
package com.garsadex.activity;

/**
 * The inject-expired notice: its OK logs the VPN session out, so the expired app is not entered.
 */
class InjectExpiredCallback implements DialogActionListener {
    private final EasyappUtil activity;

    InjectExpiredCallback(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int btn) {
    }

    @Override
    public void onNegative(int btn) {
        this.activity.vpnClient.vpnLogout();
    }
}
