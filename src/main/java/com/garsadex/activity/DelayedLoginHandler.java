/*
 * Runs on the main looper, so prepareLoginSession executes on the UI thread whichever thread sends
 * message 291.
 */
package com.garsadex.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 291: goes on with the saved line instead of selecting one again.
 */
class DelayedLoginHandler extends Handler {
    private final EasyappUtil activity;

    DelayedLoginHandler(EasyappUtil activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        if (msg.what == 291) {
            this.activity.prepareLoginSession();
        }
    }
}
