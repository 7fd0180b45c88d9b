/*
 * Passes the tap on to EasyappUtil.requestMissingPermissions, whatever button or dialog triggered
 * it.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

/**
 * The rationale dialog's Request button: asks for the missing permissions.
 */
class PermissionConfirmListener implements DialogInterface.OnClickListener {
    private final EasyappUtil activity;

    PermissionConfirmListener(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.requestMissingPermissions();
    }
}
