package com.garsadex.sso;

/**
 * Answers of the SSO dialogs: onLoginState from the code dialog (true: session open again, false:
 * exit), onRetryAnswer from the fail dialog (true: try again, false: exit).
 */
interface LoginStateCallback {
    void onLoginState(boolean loggedIn);

    void onRetryAnswer(boolean retry);
}
