/*
 * Each method returns true to consume the event, which stops AuthManager.dispatch from offering it
 * to later callbacks or to the fallback listener; onAuthStateChanged receives the error id of a
 * re-get code result.
 */
package com.garsadex.auth;

/**
 * The same seven events for the work side (see ListenerAdapter for the mapping).
 */
public interface AuthListener {
    boolean onAuthStateChanged(int result);

    boolean onReloginRequired(AuthManager authManager);

    boolean onVpnInitFail(AuthManager authManager);

    boolean onSecondAuthStep(int action, String info, AuthManager authManager);

    boolean onLogoutSuccess(AuthManager authManager);

    boolean onLoginFailed(int result, String authResult, AuthManager authManager);

    boolean onLogoutFailure(AuthManager authManager);
}
