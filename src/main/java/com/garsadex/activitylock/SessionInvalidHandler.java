/*
 * Handles the dialog from LockActivity.showRetryDialog. The positive button does nothing; the
 * negative one logs an event and ends the session through handleSessionEnd, without the explicit
 * logout call that LogoutHandler makes.
 */
package com.garsadex.activitylock;

import com.garsadex.activity.DialogActionListener;
import com.garsadex.ssl.vpn.common.Logger;

class SessionInvalidHandler implements DialogActionListener {
    final LockActivity activity;
    
    SessionInvalidHandler(LockActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive(int btn) {
    }

    @Override
    public void onNegative(int btn) {
        Logger.logEvent(6921, "session invalid, logout");
        
        activity.handleSessionEnd();
    }
}
