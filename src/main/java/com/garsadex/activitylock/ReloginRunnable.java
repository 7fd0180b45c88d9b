/*
 * Lets the relogin check be run as a Runnable: run calls reloginIfNeeded on the callback.
 */
package com.garsadex.activitylock;

class ReloginRunnable implements Runnable {
    final BackgroundAuthCallback callback;

    ReloginRunnable(BackgroundAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.reloginIfNeeded();
    }
}
