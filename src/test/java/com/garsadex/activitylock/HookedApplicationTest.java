/*
 * Checks, in one Robolectric test, that the application class named in the test manifest starts
 * the SDK before any activity runs. It covers the singleton and main handler, the injected config
 * read from the manifest, the preference and work stores, and the activity monitor. The monitor is
 * then exercised through a user activity, which it redirects to the login, and through
 * onTrimMemory, which marks the app as in background once no activity is on top.
 */
package com.garsadex.activitylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.vpn.common.PreferenceStore;
import com.garsadex.test.EmptyActivity;
import com.garsadex.work.WorkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HookedApplicationTest {

    @Test
    public void applicationStartsTheSdkFromTheManifest() {
        // Robolectric creates the manifest's application before the test runs, so this cast holds
        // only if that class is HookedApplication.
        HookedApplication app = (HookedApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HookedApplication.getInstance());
        assertSame(Looper.getMainLooper(), app.getMainHandler().getLooper());

        EasyappConfig config = InjectManager.getInstance().getConfig();
        assertTrue(config.vpnEnabled);
        assertEquals("https://localhost:4443", config.vpnAddress);
        // Without a separate URL in the manifest, vpnUrl equals vpnAddress.
        assertEquals(config.vpnAddress, config.vpnUrl);
        assertEquals(2, config.vpnLoginType);
        assertFalse(config.patternLockEnabled);
        assertFalse(config.fileCryptoEnabled);
        assertTrue(InjectManager.getInstance().isInjected());
        assertEquals(new ComponentName(app, EmptyActivity.class), InjectManager.getInstance().getLauncher());
        // Only the yyyy-MM-dd shape is checked, because the date is whatever the manifest was
        // given.
        assertTrue(InjectManager.getInstance().getInjectTime().matches("\\d{4}-\\d{2}-\\d{2}"));

        // the stores work without any activity having run
        PreferenceStore.put("probe", "1");
        assertEquals("1", PreferenceStore.get("probe", ""));
        assertEquals(0, WorkConfig.getInstance().getLoginType());

        // the activity monitor watches the app: a user activity opened before the SDK's login
        // sends the user to the login
        EmptyActivity user = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertSame(user, ActivityMonitor.getInstance().getTopActivity());
        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(EasyappUtil.class.getName(), next.getComponent().getClassName());
        // LockScreenTest expects the same reason extra after a logout sends the user back to the
        // login.
        assertEquals(1, next.getIntExtra("EasyApp.ShowMeReason", 0));

        // the trim-memory registry reaches the monitor once no activity is on top
        ActivityMonitor.getInstance().topActivity = null;
        app.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(ActivityMonitor.getInstance().inBackground);
    }
}
