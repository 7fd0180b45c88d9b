package com.garsadex.work;

import com.garsadex.auth.AuthListener;
import com.garsadex.auth.AuthManager;

class AuthCallback implements AuthListener {
    final WorkLoginActivity activity;

    AuthCallback(WorkLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onAuthStateChanged(int result) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onReloginRequired(AuthManager authCallback) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onAuthCanceled(AuthManager authCallback) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onLogoutFailed(int errorCode, String result, AuthManager paramAuth) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onLogoutSuccess(AuthManager paramAuth) {
        activity.dismissProgress();
        activity.authManager.unregisterListener(this);
        activity.loggingOut = false;
        activity.vpnClient.clearState();
        activity.checkLoginAndFinish();
        return true;
    }

    @Override
    public boolean onLoginFailed(int result, String authResult, AuthManager paramAuth) {
        activity.authManager.unregisterListener(this);
        return true;
    }

    @Override
    public boolean onLoginSuccess(AuthManager paramAuth) {
        activity.authManager.unregisterListener(this);
        return true;
    }
}
