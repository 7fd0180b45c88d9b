/*
 * Stores the SSO result on EasyappUtil, marks the SSO side finished and lets finishSsoIfReady
 * decide whether to continue.
 */
package com.garsadex.activity;

import com.garsadex.callback.ResultCallback;

import java.util.ArrayList;

/**
 * Keeps the fetched SSO items (null when none) and enters the app once the lock side is done too.
 */
class SsoInfoCallback implements ResultCallback {
    private final EasyappUtil activity;

    SsoInfoCallback(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList result) {
        this.activity.pendingSsoItems = result;
        // Set before the check, so finishSsoIfReady already sees this side as done.
        this.activity.ssoFinished = true;
        this.activity.finishSsoIfReady();
    }
}
