package com.garsadex.auth;

/**
 * The VPN events AuthManager delivers on the main thread; true means consumed.
 */
public interface AuthResultListener {
    boolean onVpnInitFail(AuthManager rslt);

    /**
     * Init succeeded: a shared-session (type 19) login is requested.
     */
    boolean onVpnLoginRetry(AuthManager rslt);

    boolean onVpnAuthFailure(int reason, String msg, AuthManager rslt);

    /**
     * action 20 = all steps passed; 0 cert, 1 next password, 2 SMS, 6 challenge, 7 token.
     */
    boolean onSecondAuthStep(int action, String url, AuthManager rslt);

    boolean onLogoutSuccess(AuthManager rslt);

    boolean onLogoutFailure(AuthManager rslt);

    boolean onRegetCodeResult(int errorId);
}
