/*
 * Only the positive button acts, by sending the unlock broadcast through the activity; the
 * negative button does nothing here.
 */
package com.garsadex.activitylock;

import com.garsadex.activity.DialogActionListener;

/**
 * Forgot-password dialog of the work lock: the unlock is handed to aWork.
 */
class WorkForgotPasswordHandler implements DialogActionListener {
    final LockActivityForWork activity;

    WorkForgotPasswordHandler(LockActivityForWork activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int btn) {
        activity.sendUnlockBroadcast();
    }

    @Override
    public void onNegative(int btn) {
    }
}
