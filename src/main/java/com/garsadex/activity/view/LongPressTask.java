/*
 * Deferred long-press check for FlatButton.
 */
package com.garsadex.activity.view;

import android.os.IBinder;

/**
 * Posted on ACTION_DOWN; 3 seconds later, if the button is still pressed in the same window, it
 * marks the long press (so ACTION_UP does not click) and performs the long click.
 */
class LongPressTask implements Runnable {

    final FlatButton button;
    private IBinder windowToken;

    LongPressTask(FlatButton button) {
        this.button = button;
    }

    void prepare() {
        // Snapshot of the window token at ACTION_DOWN. If the button is detached or moves to
        // another window before run, the token differs and the task does nothing.
        windowToken = button.getWindowToken();
    }

    @Override
    public void run() {
        // A button released in time is no longer pressed, so it gets no long click.
        if (button.isPressed() && windowToken == button.getWindowToken()) {
            button.longPressTriggered = true;
            button.performLongClick();
        }
    }
}
