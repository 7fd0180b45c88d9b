/*
 * Confirm handler for LockActivity's forgot-password dialog. It clears and saves the stored lock
 * settings, logs the VPN out, deletes the session file and then lets LockActivity end the session;
 * the cancel button does nothing.
 */
package com.garsadex.activitylock;

import com.garsadex.activity.DialogActionListener;
import com.garsadex.auth.SessionUtil;
import com.garsadex.ssl.vpn.common.Logger;
import com.garsadex.ssl.vpn.common.VpnLogoutHelper;

class ForgotPasswordHandler implements DialogActionListener {
    final LockActivity activity;
    
    ForgotPasswordHandler(LockActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive(int btn) {
        Logger.logEvent(6919, "start cleaning pattern password...");

        activity.lockPrefs.clear();
        activity.lockPrefs.save();
        VpnLogoutHelper.logout(activity);
        SessionUtil.clearSessionFile();

        activity.handleSessionEnd();
    }

    @Override
    public void onNegative(int btn) {
    }
}
