/*
 * Counts the re-send button down on the UI thread.
 */
package com.garsadex.activity.view;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the re-send countdown on the UI thread: one second per message; at 0 the timer stops and
 * the button is enabled again.
 */
class RegetHandler extends Handler {

    final SmsAuthViewImpl view;

    RegetHandler(SmsAuthViewImpl view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Decrements before redrawing: with regetTimeout 60, the first tick shows 59 and the 60th
        // shows 0 and stops the timer.
        view.regetTimeout--;
        view.updateRegetButton(view.regetTimeout);
        // The null check means the timer is cancelled only once, even if another tick was already
        // queued.
        if (view.regetTimeout <= 0 && view.regetTimer != null) {
            view.regetTimer.cancel();
            view.regetTimer = null;
        }
    }
}
