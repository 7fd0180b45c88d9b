package com.garsadex.sso;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the monitor's foreground activity. In replay mode a resumed activity runs the replay and a
 * paused one saves the values the user typed.
 */
class LifecycleListener implements Application.ActivityLifecycleCallbacks {
    private final RecordMonitor monitor;

    LifecycleListener(RecordMonitor monitor) {
        this.monitor = monitor;
    }

    public void onActivityResumed(Activity activity) {
        monitor.activityRef = new WeakReference(activity);
        if (monitor.mode == 1 && !monitor.isSplashActivity(activity)) {
            monitor.tryLogin();
        }
    }

    public void onActivityPaused(Activity activity) {
        if (monitor.mode == 1) {
            monitor.saveControlValues(activity);
            monitor.cancelLogin();
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
