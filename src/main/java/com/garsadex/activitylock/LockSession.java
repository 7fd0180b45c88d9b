/*
 * start and end switch ActivityMonitor.loggedIn, which is the first condition of needsLockScreen.
 */
package com.garsadex.activitylock;

/**
 * An auth flow disarms the lock when it starts; entering the app after it arms the lock.
 */
public final class LockSession {
    public static void start() {
        ActivityMonitor.getInstance().loggedIn = false;
    }

    public static void end() {
        ActivityMonitor monitor = ActivityMonitor.getInstance();
        monitor.loggedIn = true;
        // Resetting the timeout makes the 60 s lock clock start at login, not at the last hide.
        monitor.resetTimeout();
    }
}
