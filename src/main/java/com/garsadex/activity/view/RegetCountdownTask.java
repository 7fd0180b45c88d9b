/*
 * Timer threads must not touch views, so the task only posts message 0 to the view's handler,
 * which runs the countdown on its own looper thread.
 */
package com.garsadex.activity.view;

import java.util.TimerTask;

/**
 * Runs on the Timer thread every second and hands the tick to the view's handler.
 */
class RegetCountdownTask extends TimerTask {

    final SmsAuthViewImpl view;

    RegetCountdownTask(SmsAuthViewImpl view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.handler.sendEmptyMessage(0);
    }
}
