package com.garsadex.activitylock;

import com.garsadex.auth.AuthCallback;
import com.garsadex.auth.AuthManager;

class LockAuthCallback extends AuthCallback {
    final LockActivity activity;
    
    LockAuthCallback(LockActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onInitDone(AuthManager sess) {
        activity.dismissDialogs();

        activity.authSession.removeCallback(this);
        activity.exitLock();
        return false;
    }

    @Override
    public boolean onShareLogin(AuthManager sess) {
        if (!activity.vpnClient.vpnLogin(19)) {
            activity.dismissDialogs();

            activity.vpnClient.disconnect();
            activity.authSession.removeCallback(this);
            activity.exitLock();
        }
        
        return true;
    }

    @Override
    public boolean onAuthFailed(int reason, String detail, AuthManager sess) {
        activity.dismissDialogs();

        activity.clearSessionData();
        activity.authSession.removeCallback(this);
        activity.exitLock();
        return true;
    }

    @Override
    public boolean onAuthSuccess(int retries, String updateInfo,
            AuthManager sess) {

        if (!activity.vpnClient.vpnLogout()) {
            activity.dismissDialogs();

            activity.authSession.removeCallback(this);            
            activity.clearSessionData();
            activity.exitLock();
        }

        return true;
    }

    @Override
    public boolean onLogout(AuthManager sess) {
        activity.dismissDialogs();

        activity.authSession.removeCallback(this);
        activity.clearSessionData();
        activity.exitLock();
        return true;
    }
}
