package com.garsadex.auth;

/**
 * Lets AuthManager deliver to a registered AuthListener through its one callback list.
 */
class ListenerAdapter extends AuthCallback {
    final AuthListener listener;

    ListenerAdapter(AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onVpnInitFail(AuthManager rslt) {
        return listener.onAuthCanceled(rslt);
    }

    @Override
    public boolean onVpnLoginRetry(AuthManager rslt) {
        return listener.onReloginRequired(rslt);
    }

    @Override
    public boolean onVpnAuthFailure(int reason, String msg, AuthManager rslt) {
        return listener.onLoginFailed(reason, msg, rslt);
    }

    @Override
    public boolean onSecondAuthStep(int action, String url, AuthManager rslt) {
        return listener.onLogoutFailed(action, url, rslt);
    }

    @Override
    public boolean onLogoutSuccess(AuthManager rslt) {
        return listener.onLogoutSuccess(rslt);
    }

    @Override
    public boolean onLogoutFailure(AuthManager rslt) {
        return listener.onLoginSuccess(rslt);
    }

    @Override
    public boolean onRegetCodeResult(int errorId) {
        return listener.onAuthStateChanged(errorId);
    }
}
