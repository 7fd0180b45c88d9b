/*
 * Tracks every activity of the app through the lifecycle callbacks and forces re-authentication
 * when a non-auth screen comes to the front. Create and destroy add and remove activities in the
 * shared ActivityMonitor and its per-task tracking. Resume records the top activity and then does
 * one of three things: reorders the task's tracked activities, starts a login or lock screen, or
 * just clears the background flags. Pause clears the top activity and asks the monitor to check
 * for background. All decisions read and write fields of the one ActivityMonitor passed in, which
 * TrimMemoryListener also updates.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.activity.BaseAuthActivity;
import com.garsadex.activity.EasyappUtil;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedActivity;
import com.garsadex.work.WorkConfig;
import com.garsadex.work.WorkLoginActivity;

import java.util.List;

class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    
    
    /**
     * Holds the shared state this callback changes directly: activities, taskActivities,
     * topActivity and the lockLaunched, relaunchPending and inBackground flags.
     */
    final ActivityMonitor activityMonitor;

    ActivityLifecycleMonitor(ActivityMonitor activityMonitor) {
        this.activityMonitor = activityMonitor;
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.debug("ActivityMonitor", "onActivityCreated: "
                + activity.getClass().getName());

        activityMonitor.activities.add(activity);
        activityMonitor.trackTask(activity, true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.debug("ActivityMonitor", "onActivityStarted: "
                + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.debug("ActivityMonitor", "onActivityResumed: "
                + activity.getClass().getName());

        // Set on every resume and cleared in onActivityPaused, so a null value means no activity
        // is resumed between those two points, which TrimMemoryListener relies on.
        activityMonitor.topActivity = activity;
        // LockActivity extends BaseAuthActivity, so a lock screen that fails this test falls into
        // the next branch and clears the background flags; one that passes only sets lockLaunched
        // and leaves relaunchPending and inBackground as they are.
        if ((activity instanceof LockActivity || activity instanceof LockActivityForWork) && activityMonitor.needsLockScreen()
                && !activityMonitor.lockLaunched) {
            activityMonitor.lockLaunched = true;
        } else if (activity instanceof BaseAuthActivity
                || activity instanceof HookedActivity) {
            activityMonitor.relaunchPending = false;
            activityMonitor.inBackground = false;
        } else {
            // The checks go in the same order as startAuthActivity. When this task has tracked
            // activities they are reordered instead, so an auth or lock screen is started here
            // only when the task has nothing tracked.
            if (activityMonitor.needsWorkLogin() || activityMonitor.needsEasyappAuth() || activityMonitor.needsLockScreen()) {
                List<Activity> list = activityMonitor.taskActivities.get(activity.getTaskId());
                Log.debug("ActivityMonitor", "taskId: " + activity.getTaskId());

                if (list != null && !list.isEmpty()) {
                    bringTasksToFront(list, activity);
                } else {
                    startAuthActivity(activity);
                }
            }

            activityMonitor.relaunchPending = false;
            activityMonitor.inBackground = false;
        }
    }

    private void bringTasksToFront(List<Activity> list, Activity activity) {
        for (Activity a : list) {
            Intent intent = a.getIntent();
            // setFlags replaces any flags already on the stored intent. REORDER_TO_FRONT with
            // SINGLE_TOP brings the existing instance forward instead of creating a new one, and
            // because the list is walked in order its last entry ends up on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | 
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
            activity.startActivity(intent);
            Log.info("ActivityMonitor", "bring to front: " + intent.getComponent());
        }
    }

    private void startAuthActivity(Activity activity) {
        // Work login takes priority over the auth screen, which takes priority over the lock
        // screen; with login type 2 two extras are added to the login intent.
        if (activityMonitor.needsWorkLogin()) {
            Intent loginIntent = new Intent(activity, WorkLoginActivity.class);
            WorkConfig config = WorkConfig.getInstance();
            if (config.getLoginType() == 2) {
                loginIntent.putExtra("extra_start_easyapp_if_awork_loggedin", true);
                loginIntent.putExtra("EasyApp.ShowMeReason", 1);
            }
            activity.startActivity(loginIntent);
            Log.debug("ActivityMonitor", "start WorkLoginActivity");
        } else if (activityMonitor.needsEasyappAuth()) {
            Intent intent = new Intent(activity, EasyappUtil.class);
            intent.putExtra("EasyApp.ShowMeReason", 1);
            activity.startActivity(intent);
            Log.debug("ActivityMonitor", "start AuthActivity...");
        } else {
            // Set before the lock screen starts, so its own resume fails the !lockLaunched test
            // and takes the BaseAuthActivity branch instead.
            activityMonitor.lockLaunched = true;
            LockScreenLauncher.startLockScreen(activity);
            Log.debug("ActivityMonitor", "start LockActivity...");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.debug("ActivityMonitor", "onActivityPaused: "
                + activity.getClass().getName());

        activityMonitor.topActivity = null;
        // Only finishing activities leave the task tracking here; onActivityDestroyed calls
        // trackTask(false) again for every destroyed activity.
        if (activity.isFinishing()) {
            activityMonitor.trackTask(activity, false);
        }
        activityMonitor.checkBackground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.debug("ActivityMonitor", "onActivityStopped: "
                + activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
            Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.debug("ActivityMonitor", "onActivityDestroyed: "
                + activity.getClass().getName() + ", isFinishing: "
                + activity.isFinishing());

        activityMonitor.activities.remove(activity);
        activityMonitor.trackTask(activity, false);
    }
}
