/*
 * Reacts to the workspace login-state broadcast registered by WorkConfig. It clears the
 * invalidated session once the workspace reports a valid login, then acts on the current top
 * activity. It rechecks an open WorkLoginActivity, starts one over any screen that is not an auth
 * activity, and does nothing when no activity is in front.
 */
package com.garsadex.work;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.activity.BaseAuthActivity;
import com.garsadex.bugreport.logger.Log;

class WorkLoginStateReceiver extends BroadcastReceiver {
    final WorkConfig manager;

    WorkLoginStateReceiver(WorkConfig manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent == null) || (!("com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED".equals(intent.getAction())))) {
            return;
        }
        // isAWorkLoggedIn is true only for a session other than the invalidated one, so the mark
        // is dropped once a new session appears.
        if (this.manager.isAWorkLoggedIn()) {
            this.manager.invalidatedSession = null;
        }
        Activity activity = com.garsadex.activitylock.ActivityMonitor.getInstance().getTopActivity();
        Log.debug("WorkConfig", "topActivity = " + activity);
        if (activity == null) {
            Log.debug("WorkConfig", "wait until go into foreground, then relogin");
            return;
        }
        // WorkLoginActivity is tested first because it is also a BaseAuthActivity, which the next
        // branch skips.
        if ((activity instanceof WorkLoginActivity)) {
            ((WorkLoginActivity) activity).checkLoginAndFinish();
        } else if (!(activity instanceof BaseAuthActivity)) {
            Intent loginIntent = new Intent(activity, WorkLoginActivity.class);
            // Only login type 2 asks the new screen to launch EasyappUtil after login.
            loginIntent.putExtra("extra_start_easyapp_if_awork_loggedin", (this.manager.loginType == 2));
            loginIntent.putExtra("EasyApp.ShowMeReason", 1);
            // SINGLE_TOP reuses an instance already at the top, and FLAG_FROM_BACKGROUND marks the
            // launch as not started by the user.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
            activity.startActivity(loginIntent);
        }
    }
}
