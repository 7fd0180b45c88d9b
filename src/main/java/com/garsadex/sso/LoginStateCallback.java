package com.garsadex.sso;

/**
 * Answers of the SSO dialogs: onLoginState from the code dialog (true: session open again, false:
 * exit), onLogoutState from the fail dialog (true: try again, false: exit).
 */
interface LoginStateCallback {
    void onLoginState(boolean loggedIn);

    void onLogoutState(boolean loggedOut);
}
