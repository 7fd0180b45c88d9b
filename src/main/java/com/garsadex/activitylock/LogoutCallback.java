/*
 * Both outcomes of the logout lead to the login screen, so the lock is left even when the logout
 * fails.
 */
package com.garsadex.activitylock;

import com.garsadex.auth.AuthCallback;
import com.garsadex.auth.AuthManager;

/**
 * Waits for the logout that LockActivity.handleSessionEnd started, then opens the login.
 */
class LogoutCallback extends AuthCallback {
    final LockActivity activity;

    LogoutCallback(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLogout(AuthManager authManager) {
        // Any logout success reported to this callback opens the login screen.
        activity.launchAuthActivity();
        return true;
    }

    @Override
    public boolean onLogoutFailure(AuthManager authManager) {
        // A failed logout still opens the login screen.
        activity.launchAuthActivity();
        return true;
    }
}
