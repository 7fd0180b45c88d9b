package com.garsadex.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * Asked after repeated record failures: Try Again restarts polling, Exit logs the VPN out.
 */
class FailDialog implements DialogInterface.OnClickListener {
    private final LoginStateCallback callback;
    private final AlertDialog dialog;

    FailDialog(Activity activity, LoginStateCallback callback) {
        this.callback = callback;
        dialog = new AlertDialog.Builder(activity)
                .setTitle(LocaleStrings.strings.ssoRecording)
                .setMessage(LocaleStrings.strings.unableToConnectRetry)
                .setPositiveButton(LocaleStrings.strings.tryAgainAlt, this)
                .setNegativeButton(LocaleStrings.strings.exitAlt, this)
                .setCancelable(false)
                .create();
    }

    void show() {
        dialog.show();
    }

    public void onClick(DialogInterface d, int which) {
        callback.onRetryAnswer(which == DialogInterface.BUTTON_POSITIVE);
    }
}
