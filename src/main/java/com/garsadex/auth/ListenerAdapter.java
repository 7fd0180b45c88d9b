/*
 * Translates AuthResultListener events into AuthListener calls and returns the listener's own
 * consume flag. Four events keep their names; init success becomes onReloginRequired, an auth
 * failure becomes onLoginFailed with reason and message, and a re-get code result becomes
 * onAuthStateChanged with its error id. AuthManager keeps one adapter per listener, so
 * unregisterListener can remove exactly the adapter it added.
 */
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
    public boolean onVpnInitFail(AuthManager authManager) {
        return listener.onVpnInitFail(authManager);
    }

    @Override
    public boolean onVpnLoginRetry(AuthManager authManager) {
        return listener.onReloginRequired(authManager);
    }

    @Override
    public boolean onVpnAuthFailure(int reason, String msg, AuthManager authManager) {
        return listener.onLoginFailed(reason, msg, authManager);
    }

    @Override
    public boolean onSecondAuthStep(int action, String info, AuthManager authManager) {
        return listener.onSecondAuthStep(action, info, authManager);
    }

    @Override
    public boolean onLogoutSuccess(AuthManager authManager) {
        return listener.onLogoutSuccess(authManager);
    }

    @Override
    public boolean onLogoutFailure(AuthManager authManager) {
        return listener.onLogoutFailure(authManager);
    }

    @Override
    public boolean onRegetCodeResult(int errorId) {
        return listener.onAuthStateChanged(errorId);
    }
}
