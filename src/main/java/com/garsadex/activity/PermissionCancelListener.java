/*
 * Ignores which button was tapped and calls exitApp on the EasyappUtil it was built with.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

/**
 * The denial dialog's Cancel button: without the permissions there is no VPN, so the app ends.
 */
class PermissionCancelListener implements DialogInterface.OnClickListener {
    private final EasyappUtil activity;

    PermissionCancelListener(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.exitApp();
    }
}
