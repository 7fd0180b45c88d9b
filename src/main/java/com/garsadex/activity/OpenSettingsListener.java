/*
 * A dialog click listener that sends the user to the app's settings page through
 * EasyappUtil.openAppSettings. Which button was tapped is not checked.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

/**
 * The denial dialog's Open settings button.
 */
class OpenSettingsListener implements DialogInterface.OnClickListener {
    private final EasyappUtil activity;

    OpenSettingsListener(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.openAppSettings();
    }
}
