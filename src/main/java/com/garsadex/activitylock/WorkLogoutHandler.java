/*
 * Only the negative button acts, by sending the unlock broadcast through the activity; the
 * positive button does nothing here.
 */
package com.garsadex.activitylock;

import com.garsadex.activity.DialogActionListener;

/**
 * Too-many-failures prompt of the work lock: the unlock is handed to aWork.
 */
class WorkLogoutHandler implements DialogActionListener {
    final LockActivityForWork activity;

    WorkLogoutHandler(LockActivityForWork activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int btn) {
    }

    @Override
    public void onNegative(int btn) {
        activity.sendUnlockBroadcast();
    }
}
