/*
 * Starts the lock screen that matches the login type: LockActivity, with the unlock extras, for
 * type 0 and LockActivityForWork for any other type.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.work.WorkConfig;

final class LockScreenLauncher {
    static void startLockScreen(Activity activity) {
        Intent intent;
        // The extras are set only for LockActivity; the work lock gets a plain intent.
        if (WorkConfig.getInstance().getLoginType() == 0) {
            intent = new Intent(activity, LockActivity.class);
            intent.putExtra("EasyApp.Lock.AuthType", 0);
            intent.putExtra("EasyApp.Lock.StartupAuth", false);
        } else {
            intent = new Intent(activity, LockActivityForWork.class);
        }
        // SINGLE_TOP reuses a lock screen that is already on top instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
