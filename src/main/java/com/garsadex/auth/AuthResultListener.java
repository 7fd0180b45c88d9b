/*
 * AuthManager.deliver maps each result code to one of these methods; any result outside the six
 * named ones goes to onRegetCodeResult with only its code. Returning false passes the event on to
 * the next listener.
 */
package com.garsadex.auth;

/**
 * The VPN events AuthManager delivers on the main thread; true means consumed.
 */
public interface AuthResultListener {
    boolean onVpnInitFail(AuthManager authManager);

    /**
     * Init succeeded: a shared-session (type 19) login is requested.
     */
    boolean onVpnLoginRetry(AuthManager authManager);

    boolean onVpnAuthFailure(int reason, String msg, AuthManager authManager);

    /**
     * action 20 = all steps passed; 0 cert, 1 next password, 2 SMS, 6 challenge, 7 token.
     */
    boolean onSecondAuthStep(int action, String info, AuthManager authManager);

    boolean onLogoutSuccess(AuthManager authManager);

    boolean onLogoutFailure(AuthManager authManager);

    boolean onRegetCodeResult(int errorId);
}
