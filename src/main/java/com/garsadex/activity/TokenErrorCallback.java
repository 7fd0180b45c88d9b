/*
 * Only the negative button acts, reshowing EasyappUtil's tokenDialog instance; the positive button
 * does nothing.
 */
package com.garsadex.activity;

/**
 * After a token error dialog, shows the kept token dialog again for another try.
 */
class TokenErrorCallback implements DialogActionListener {
    private final EasyappUtil activity;

    TokenErrorCallback(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int btn) {
    }

    @Override
    public void onNegative(int btn) {
        this.activity.tokenDialog.show();
    }
}
