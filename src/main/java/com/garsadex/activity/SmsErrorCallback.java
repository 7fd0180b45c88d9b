/*
 * Only the negative button acts: it shows EasyappUtil's smsDialog again, the same instance that
 * was open before.
 */
package com.garsadex.activity;

/**
 * After a SMS error dialog, shows the kept SMS dialog again for another try.
 */
class SmsErrorCallback implements DialogActionListener {
    private final EasyappUtil activity;

    SmsErrorCallback(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int btn) {
    }

    @Override
    public void onNegative(int btn) {
        this.activity.smsDialog.show();
    }
}
