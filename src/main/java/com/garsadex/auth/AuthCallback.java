package com.garsadex.auth;

/**
 * Adapter over AuthResultListener with the lock-side names; every event is unconsumed unless
 * overridden.
 */
public abstract class AuthCallback implements AuthResultListener {

    public boolean onInitDone(AuthManager authSession) {
        return false;
    }

    public boolean onShareLogin(AuthManager authSession) {
        return false;
    }

    public boolean onAuthFailed(int errCode, String errMsg, AuthManager authSession) {
        return false;
    }

    public boolean onAuthSuccess(int retries, String updateInfo, AuthManager authSession) {
        return false;
    }

    public boolean onLogout(AuthManager authSession) {
        return false;
    }

    @Override
    public boolean onVpnInitFail(AuthManager rslt) {
        return onInitDone(rslt);
    }

    @Override
    public boolean onVpnLoginRetry(AuthManager rslt) {
        return onShareLogin(rslt);
    }

    @Override
    public boolean onVpnAuthFailure(int reason, String msg, AuthManager rslt) {
        return onAuthFailed(reason, msg, rslt);
    }

    @Override
    public boolean onSecondAuthStep(int action, String url, AuthManager rslt) {
        return onAuthSuccess(action, url, rslt);
    }

    @Override
    public boolean onLogoutSuccess(AuthManager rslt) {
        return onLogout(rslt);
    }

    @Override
    public boolean onLogoutFailure(AuthManager rslt) {
        return false;
    }

    @Override
    public boolean onRegetCodeResult(int errorId) {
        return false;
    }
}
