/*
 * Handles the forced-logout dialog LockActivity shows after too many failures or when no password
 * is stored: only the negative button acts, logging out and then ending the session.
 */
package com.garsadex.activitylock;

import com.garsadex.activity.DialogActionListener;
import com.garsadex.ssl.vpn.common.VpnLogoutHelper;

class LogoutHandler implements DialogActionListener {
    final LockActivity activity;
    
    LogoutHandler(LockActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive(int btn) {
    }

    @Override
    public void onNegative(int btn) {
        VpnLogoutHelper.logout(activity);
        activity.handleSessionEnd();
    }
}
