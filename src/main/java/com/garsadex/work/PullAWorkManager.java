/*
 * Detects, launches and watches the workspace client. isAWorkInstalled resolves the pull action to
 * a known activity, and pullAWork starts it. A broadcast receiver registered on the application
 * context sets aworkStarted and notifies the PullListener once the client announces it has
 * started. One shared instance comes from PullAWorkManagerHolder, so the started flag, the
 * listener and the receiver registration are process-wide; set the listener before registering,
 * because the receiver calls it without a check.
 */
package com.garsadex.work;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class PullAWorkManager {
    private static final String ACTION_PULL_AWORK = "com.garsadex.action.ACTION_PULL_AWORK";

    private static final String AWORK_PACKAGE = "com.garsadex.vpn.client.awork";
    private static final String AWORK_STD_PACKAGE = "com.garsadex.vpn.client.awork.std";
    private static final String AWORK_ACTIVITY = "com.garsadex.vpn.client.awork.AWorkActivity";

    private static final String ACTION_AWORK_STARTED = "com.garsadex.action.ACTION_AWORK_STARTED";

    private PullReceiver receiver = null;
    private boolean receiverRegistered = false;


    private String aworkPackageName = "";

    boolean aworkStarted = false; //是否目前是开启状态
    PullListener listener;

    //通过持有者类延迟创建单例
    public static PullAWorkManager getInstance() {
        return PullAWorkManagerHolder.instance;
    }

    PullAWorkManager() {
    }

    public boolean isAWorkStarted() {
        return this.aworkStarted;
    }

    /**
     * Succeeds only for an activity named AWORK_ACTIVITY inside either the regular or the std
     * package. Other handlers of the same action are ignored, and the matching package name is
     * kept.
     */
    public boolean isAWorkInstalled(Context context) {
        Intent intent = new Intent(ACTION_PULL_AWORK);
        // The flags limit results to activities that accept the default category, and also include
        // packages uninstalled with their data retained.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.MATCH_UNINSTALLED_PACKAGES);
        for (ResolveInfo info : resolveInfos) {
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;

            if (TextUtils.equals(AWORK_ACTIVITY, className)) {
                if (AWORK_PACKAGE.equals(packageName) || AWORK_STD_PACKAGE.equals(packageName)) {
                    this.aworkPackageName = packageName;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * NEW_TASK lets this start from a non-activity context. If no activity handles the action,
     * startActivity throws and nothing here catches it.
     */
    public void pullAWork(Context context) {
        Intent intent = new Intent(ACTION_PULL_AWORK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    /**
     * Registers once, on the application context, so the registration outlives the caller's
     * context; repeat calls do nothing while the receiver is registered.
     */
    public void registerStartedReceiver(Context context) {
        if (null == this.receiver && !receiverRegistered) {
            this.receiver = new PullReceiver(this);
            IntentFilter filter = new IntentFilter(ACTION_AWORK_STARTED);
            context.getApplicationContext().registerReceiver(this.receiver, filter);
            this.receiverRegistered = true;
        }
    }

    /**
     * Uses the same application context as registerStartedReceiver. Clearing both fields lets a
     * later register call create a fresh receiver.
     */
    public void unregisterStartedReceiver(Context context) {
        if (null != this.receiver && this.receiverRegistered) {
            context.getApplicationContext().unregisterReceiver(this.receiver);
            this.receiver = null;
            this.receiverRegistered = false;
        }
    }

    public void setListener(PullListener listener) {
        this.listener = listener;
    }
}
