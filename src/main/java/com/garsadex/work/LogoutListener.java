package com.garsadex.work;

import com.garsadex.auth.AuthListener;
import com.garsadex.auth.AuthManager;

class LogoutListener implements AuthListener {
    final WorkLoginActivity activity;

    LogoutListener(WorkLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onAuthStateChanged(int result) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onReloginRequired(AuthManager authManager) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onVpnInitFail(AuthManager authManager) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onSecondAuthStep(int action, String info, AuthManager authManager) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onLogoutSuccess(AuthManager authManager) {
        activity.dismissProgress();
        activity.authManager.unregisterListener(this);
        activity.loggingOut = false;
        activity.vpnClient.clearState();
        activity.checkLoginAndFinish();
        return true;
    }

    @Override
    public boolean onLoginFailed(int result, String authResult, AuthManager authManager) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onLogoutFailure(AuthManager authManager) {
        activity.authManager.unregisterListener(this);
        return true;
    }
}
