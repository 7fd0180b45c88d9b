/*
 * Receives line-selection results, possibly sent from a worker thread, and acts on them on the
 * main looper.
 */
package com.garsadex.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * Line selection results on the UI thread: 1 = the address is resolved and a network is up, 2 = no
 * line, no address or no network.
 */
class EasyappHandler extends Handler {
    private final EasyappUtil activity;

    EasyappHandler(EasyappUtil activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Success moves on to the login session. Failure reports an error of type 1 with the
        // notice title and vpnInitFailed text. Other what values are ignored.
        if (msg.what == 1) {
            this.activity.prepareLoginSession();
        } else if (msg.what == 2) {
            EasyappUtil.reportAuthError(this.activity, 1, LocaleStrings.strings.noticeTitle,
                    LocaleStrings.strings.vpnInitFailed);
        }
    }
}
