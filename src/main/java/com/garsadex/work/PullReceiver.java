/*
 * Receives the started broadcast registered by PullAWorkManager and updates that manager's shared
 * state.
 */
package com.garsadex.work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.bugreport.logger.Log;

/**
 * 启动工作区后会发广播过来
 */
class PullReceiver extends BroadcastReceiver {
    final PullAWorkManager manager;

    PullReceiver(PullAWorkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.info("PullAWorkManager", "Get pull receiver.");
        // The flag is set before the listener runs, so the listener already sees isAWorkStarted()
        // as true.
        this.manager.aworkStarted = true;
        this.manager.listener.onAWorkStarted();
    }
}
