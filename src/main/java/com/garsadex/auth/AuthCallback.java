/*
 * Adapts the AuthResultListener callbacks to five overridable hooks. VPN init failure, login
 * retry, auth failure, second auth step and logout success each forward to a matching method.
 * Logout failure and reget-code results always report false. Subclasses override only the hooks
 * they need, and any hook left alone returns false for its event.
 */
package com.garsadex.auth;

/**
 * Adapter over AuthResultListener with the lock-side names; every event is unconsumed unless
 * overridden.
 */
public abstract class AuthCallback implements AuthResultListener {

    public boolean onInitFailed(AuthManager authSession) {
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
    public boolean onVpnInitFail(AuthManager authManager) {
        return onInitFailed(authManager);
    }

    @Override
    public boolean onVpnLoginRetry(AuthManager authManager) {
        return onShareLogin(authManager);
    }

    @Override
    public boolean onVpnAuthFailure(int reason, String msg, AuthManager authManager) {
        return onAuthFailed(reason, msg, authManager);
    }

    /**
     * The second-step action code and info string reach onAuthSuccess unchanged, as its retries
     * and updateInfo arguments.
     */
    @Override
    public boolean onSecondAuthStep(int action, String info, AuthManager authManager) {
        return onAuthSuccess(action, info, authManager);
    }

    @Override
    public boolean onLogoutSuccess(AuthManager authManager) {
        return onLogout(authManager);
    }

    /**
     * No hook is routed here, so a subclass must override this method itself to handle a failed
     * logout.
     */
    @Override
    public boolean onLogoutFailure(AuthManager authManager) {
        return false;
    }

    @Override
    public boolean onRegetCodeResult(int errorId) {
        return false;
    }
}
