/*
 * Process-wide singleton that start() hooks into an Application's lifecycle and trim-memory
 * callbacks. It hands itself to the ActivityLifecycleMonitor and TrimMemoryListener it registers.
 * From its shared flags it answers three questions when the user returns: is the lock screen
 * needed, is an aWork login needed, and is the SDK's own VPN login needed. LockSession switches
 * loggedIn around auth flows, and checkBackground records when the app was hidden.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.garsadex.activity.BaseAuthActivity;
import com.garsadex.auth.AuthManager;
import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.work.WorkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the app's activities: the top one, the live ones per task, whether the app went to the
 * background, and whether the lock, the work login or the SDK login is needed on return.
 */
public class ActivityMonitor {
    // the lock is shown when the app comes back after this long in the background
    static final long LOCK_TIMEOUT = 60000L;

    /**
     * Eagerly created singleton; every caller of getInstance shares the state below.
     */
    private static final ActivityMonitor instance = new ActivityMonitor();

    /**
     * Live activities of the app; finishAll iterates over a copy of this list.
     */
    final List<Activity> activities = new ArrayList<Activity>();
    // task id -> the live auth and lock activities of that task
    final Map<Integer, List<Activity>> taskActivities = new HashMap<Integer, List<Activity>>();
    Activity topActivity = null;
    boolean lockLaunched = false;
    boolean relaunchPending = false;
    boolean inBackground = false;
    // a completed login has armed the lock (LockSession)
    boolean loggedIn = false;
    /**
     * elapsedRealtime of the last hide or timeout reset; needsLockScreen measures against it.
     */
    private long hiddenAt = 0L;

    private Application application = null;
    private ActivityLifecycleMonitor lifecycleMonitor;
    private TrimMemoryListener trimMemoryListener;

    public static ActivityMonitor getInstance() {
        return instance;
    }

    public synchronized void start(Application app) {
        // Starting again with the same Application does nothing, so callers need not track whether
        // start already ran.
        if (application == app) {
            return;
        }
        // A different Application replaces the old one. Its callbacks are unregistered first, then
        // all tracking state is reset so that nothing recorded for the old app carries over.
        stop();
        activities.clear();
        taskActivities.clear();
        topActivity = null;
        loggedIn = false;
        // Resets the lock flags and restarts the lock clock from now.
        clear();
        application = app;
        lifecycleMonitor = new ActivityLifecycleMonitor(this);
        trimMemoryListener = new TrimMemoryListener(this);
        // app must be a HookedApplication, or the trim-memory registration on the next line fails.
        app.registerActivityLifecycleCallbacks(lifecycleMonitor);
        ((HookedApplication) app).addTrimMemoryCallback(trimMemoryListener);
    }

    /**
     * Unregisters from the current Application; with none it does nothing. Tracking state is kept
     * until the next start.
     */
    public synchronized void stop() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleMonitor);
            ((HookedApplication) application).removeTrimMemoryCallback(trimMemoryListener);
            application = null;
        }
    }

    final void trackTask(Activity activity, boolean alive) {
        // Only BaseAuthActivity instances are grouped by task; other activities are ignored here.
        if (!(activity instanceof BaseAuthActivity)) {
            return;
        }
        List<Activity> list = taskActivities.get(activity.getTaskId());
        // The list for a task is created on first use and is kept even after it becomes empty.
        if (list == null) {
            list = new ArrayList<Activity>();
            taskActivities.put(activity.getTaskId(), list);
        }
        if (alive) {
            list.add(activity);
        } else {
            // Removing an activity that was never added does nothing.
            list.remove(activity);
        }
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public void finishAll() {
        // Iterates over a copy, so changes to the list made while activities finish do not break
        // the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    final boolean needsLockScreen() {
        // First gate: the lock applies only after a completed login, when no lock screen has been
        // launched, and after the app was hidden or a relaunch is pending.
        if (!loggedIn || lockLaunched || !(inBackground || relaunchPending)) {
            return false;
        }
        // Pattern lock switched off in the injected config turns the lock off entirely.
        if (!InjectManager.getInstance().getConfig().patternLockEnabled) {
            return false;
        }
        WorkConfig workConfig = WorkConfig.getInstance();
        // For an aWork login type (anything other than 0), WorkConfig decides the timeout.
        // Otherwise the local store is read again, and it must hold a lock password.
        if (workConfig.getLoginType() != 0) {
            return workConfig.isHiddenTimeout();
        }
        PatternLockManager lockManager = PatternLockManager.getInstance();
        lockManager.load();
        // Example: hidden at 100000 ms of elapsedRealtime and resumed at 170000 ms gives 70000 >
        // 60000, so the lock shows; resumed at 150000 ms it does not. Exactly 60000 ms is not
        // enough.
        return lockManager.hasLockPassword()
                && SystemClock.elapsedRealtime() - hiddenAt > LOCK_TIMEOUT;
    }

    final boolean needsWorkLogin() {
        WorkConfig workConfig = WorkConfig.getInstance();
        // True only when an aWork login type is configured and aWork reports no logged-in user.
        return workConfig.getLoginType() != 0 && !workConfig.isAWorkLoggedIn();
    }

    /**
     * Once the app is entered, aWork's L3VPN to this gateway stands for the SDK's VPN login, also
     * after EasyappUtil has reset login type 1.
     */
    final boolean needsEasyappAuth() {
        EasyappConfig config = InjectManager.getInstance().getConfig();
        AuthManager authManager = AuthManager.getInstance();
        // Either branch requires the SDK login. The first needs all of these: VPN on, login type
        // not 1, client not authenticated, no login running and aWork's L3VPN not up. The second
        // is a pending auth flagged by the HookedApplication.
        return (config.vpnEnabled && WorkConfig.getInstance().getLoginType() != 1
                && !authManager.getVpnClient().isAuthenticated() && !authManager.isLoginInProgress()
                && !isAWorkL3vpnOn())
                || HookedApplication.getInstance().isAuthPending();
    }

    private static boolean isAWorkL3vpnOn() {
        WorkConfig workConfig = WorkConfig.getInstance();
        // aWork's provider is asked only when the configured VPN address matches; otherwise, or
        // when no bundle comes back, L3VPN counts as off.
        Bundle info = workConfig.isVpnUrlMatched() ? workConfig.callAuthProvider("get_login_info") : null;
        return info != null && info.getBoolean("key.boolean.l3vpn_enable", false);
    }

    /**
     * Runs after every pause. The time of the last pause counts as the time the app was hidden:
     * the next resume of a user activity decides whether that was long enough for the lock.
     */
    final void checkBackground() {
        // A null topActivity is taken as the app being hidden: the hide time is stamped, and
        // relaunchPending lets needsLockScreen consider the lock.
        if (topActivity == null) {
            hiddenAt = SystemClock.elapsedRealtime();
            relaunchPending = true;
            if (WorkConfig.getInstance().getLoginType() != 0) {
                // For aWork login types the hide is also recorded in WorkConfig, because
                // needsLockScreen then relies on WorkConfig.isHiddenTimeout.
                WorkConfig.getInstance().updateLastHiddenTime();
            }
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void resetTimeout() {
        // Restarts the 60 s lock clock from now.
        hiddenAt = SystemClock.elapsedRealtime();
    }

    public void clear() {
        // Resets the lock flags and the clock but leaves loggedIn unchanged.
        lockLaunched = false;
        inBackground = false;
        relaunchPending = false;
        resetTimeout();
    }
}
