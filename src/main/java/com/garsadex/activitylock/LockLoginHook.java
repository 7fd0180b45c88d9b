/*
 * Re-authenticates in the background after the VPN session is lost.
 */
package com.garsadex.activitylock;

import com.garsadex.auth.AuthManager;
import com.garsadex.ssl.vpn.VpnStateListener;

/**
 * Installed on the VPN client: when the logged-in session is lost, it starts the background
 * relogin, whose events BackgroundAuthCallback handles.
 */
public class LockLoginHook implements VpnStateListener {
    @Override
    public void onStateChanged(int state) {
        // Only STATE_LOST acts. A new BackgroundAuthCallback is added on each loss, and it is
        // registered before auto relogin is switched on so that it is already in place for the
        // relogin.
        if (state == STATE_LOST) {
            AuthManager authManager = AuthManager.getInstance();
            authManager.addCallback(new BackgroundAuthCallback(authManager));
            authManager.setAutoRelogin(true);
        }
    }
}
