package com.garsadex.sso;

import com.garsadex.auth.AuthCallback;
import com.garsadex.auth.AuthManager;

/**
 * Auth listener while the monitor logs the VPN out: on success it returns to the login screen.
 * Either way the monitor becomes the listener again.
 */
class LogoutCallback extends AuthCallback {
    private final RecordMonitor monitor;
    private final AuthManager authManager;

    LogoutCallback(RecordMonitor monitor, AuthManager authManager) {
        this.monitor = monitor;
        this.authManager = authManager;
    }

    @Override
    public boolean onLogoutSuccess(AuthManager manager) {
        authManager.setAuthListener(monitor);
        monitor.dismissProgress();
        monitor.launchLoginScreen();
        return true;
    }

    @Override
    public boolean onLogoutFailure(AuthManager manager) {
        authManager.setAuthListener(monitor);
        monitor.dismissProgress();
        return true;
    }
}
