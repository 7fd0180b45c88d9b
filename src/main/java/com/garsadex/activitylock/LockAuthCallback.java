/*
 * Drives the VPN re-initialisation that LockActivity.handleSessionEnd starts on a startup check.
 * After share login it calls vpnLogin, after authentication it calls vpnLogout at once, and the
 * logout result stops and clears the VPN client and leaves the lock screen. Every path that ends
 * the flow dismisses progress, unregisters this callback and calls exitLock; a call that succeeds
 * keeps it registered for the next result.
 */
package com.garsadex.activitylock;

import com.garsadex.auth.AuthCallback;
import com.garsadex.auth.AuthManager;

class LockAuthCallback extends AuthCallback {
    final LockActivity activity;
    
    LockAuthCallback(LockActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onInitFailed(AuthManager sess) {
        activity.dismissProgress();

        activity.authManager.removeCallback(this);
        activity.exitLock();
        // This is the only path that returns false; all the others return true.
        return false;
    }

    @Override
    public boolean onShareLogin(AuthManager sess) {
        if (!activity.vpnClient.vpnLogin(19)) {
            activity.dismissProgress();

            activity.vpnClient.stopVpn();
            activity.authManager.removeCallback(this);
            activity.exitLock();
        }
        
        return true;
    }

    @Override
    public boolean onAuthFailed(int reason, String detail, AuthManager sess) {
        activity.dismissProgress();

        activity.clearSessionData();
        activity.authManager.removeCallback(this);
        activity.exitLock();
        return true;
    }

    @Override
    public boolean onAuthSuccess(int retries, String updateInfo,
            AuthManager sess) {

        // A successful logout call waits for onLogout to clean up; a failed one cleans up here.
        if (!activity.vpnClient.vpnLogout()) {
            activity.dismissProgress();

            activity.authManager.removeCallback(this);            
            activity.clearSessionData();
            activity.exitLock();
        }

        return true;
    }

    @Override
    public boolean onLogout(AuthManager sess) {
        activity.dismissProgress();

        activity.authManager.removeCallback(this);
        activity.clearSessionData();
        activity.exitLock();
        return true;
    }
}
