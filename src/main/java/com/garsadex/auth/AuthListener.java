package com.garsadex.auth;

/**
 * The same seven events under the work side's names (see ListenerAdapter for the mapping).
 */
public interface AuthListener {
    boolean onAuthStateChanged(int result);

    boolean onReloginRequired(AuthManager authManager);

    boolean onAuthCanceled(AuthManager authManager);

    boolean onLogoutFailed(int errorCode, String result, AuthManager authManager);

    boolean onLogoutSuccess(AuthManager authManager);

    boolean onLoginFailed(int result, String authResult, AuthManager authManager);

    boolean onLoginSuccess(AuthManager authManager);
}
