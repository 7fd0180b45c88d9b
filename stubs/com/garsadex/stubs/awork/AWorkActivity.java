// Stands in for the companion aWork app's entry activity (com.garsadex.vpn.client.awork.AWorkActivity),
// which ACTION_PULL_AWORK resolves to: once up, aWork broadcasts ACTION_AWORK_STARTED. register()
// makes it resolvable through Robolectric's package manager.
package com.garsadex.stubs.awork;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

public class AWorkActivity extends Activity {
    public static final String PACKAGE = "com.garsadex.vpn.client.awork";
    public static final String CLASS = "com.garsadex.vpn.client.awork.AWorkActivity";
    public static final String ACTION_PULL = "com.garsadex.action.ACTION_PULL_AWORK";
    public static final String ACTION_STARTED = "com.garsadex.action.ACTION_AWORK_STARTED";

    /** Installs aWork's activity for ACTION_PULL_AWORK. */
    public static void register(Context context) {
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(PACKAGE, CLASS);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(ACTION_PULL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** What aWork does when it has come up. */
    public static void sendStarted(Context context) {
        context.sendBroadcast(new Intent(ACTION_STARTED));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendStarted(this);
        finish();
    }
}
