package com.garsadex.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.activitylock.LockActivityForWork;
import com.garsadex.activitylock.view.PersonalAreaWarnView;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.stubs.awork.AWorkActivity;
import com.garsadex.stubs.awork.AWorkProvider;
import com.garsadex.stubs.gateway.GatewayServer;
import com.garsadex.test.EmptyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The link to the companion aWork app through its provider and broadcasts (aWork stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class AWorkTest {
    private GatewayServer gateway;
    private AWorkProvider awork;
    private String url;

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port, so tests do not clash with each other or with
        // the fixed 4443 used by Start.
        gateway = GatewayServer.start(0);
        url = gateway.getBaseUrl();
        EasyappConfig config = InjectManager.getInstance().getConfig();
        config.vpnAddress = url;
        config.vpnUrl = url;
        config.injectTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // the process-wide singletons outlive the test's application: start them afresh
        WorkConfig work = WorkConfig.getInstance();
        // Without clearing these flags, registering the state receiver or initializing would be
        // skipped, because a previous test's discarded application already set them.
        ReflectionHelpers.setField(work, "stateReceiverRegistered", false);
        ReflectionHelpers.setField(work, "initialized", false);
        work.invalidatedSession = null;
        work.loginType = 0;
        PullAWorkManager pull = PullAWorkManager.getInstance();
        ReflectionHelpers.setField(pull, "receiver", null);
        ReflectionHelpers.setField(pull, "receiverRegistered", false);
        pull.aworkStarted = false;
        // The provider is created and registered under AUTHORITY, so the app's queries to that
        // authority reach this object; tests then edit its fields before triggering a read.
        awork = Robolectric.setupContentProvider(AWorkProvider.class, AWorkProvider.AUTHORITY);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including delivered broadcasts and posted
        // callbacks, so their effects are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EasyappUtil startEasyapp() {
        // Runs create, start and resume, then drains the looper once so work posted during startup
        // has run before fields are read.
        EasyappUtil activity = Robolectric.buildActivity(EasyappUtil.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void loginTypeComesFromAWorkAndPicksTheBranch() {
        // A URL on port 1, unlike the gateway's, yields login type 0; the launcher then has no
        // aWork address and needs no SSO redirect.
        awork.vpnUrl = "https://localhost:1";
        WorkConfig.getInstance().initLoginType(true);
        assertEquals(0, WorkConfig.getInstance().getLoginType());
        EasyappUtil own = startEasyapp();
        assertNull(ReflectionHelpers.getField(own, "aworkAddress"));
        assertFalse((Boolean) ReflectionHelpers.getField(own, "needSsoRedirect"));

        // Even with a trailing slash added, this URL with l3vpn on yields type 1, where the
        // launcher asks for an SSO redirect instead of taking an aWork address.
        awork.vpnUrl = url + "/";
        awork.l3vpnEnabled = true;
        WorkConfig.getInstance().initLoginType(true);
        assertEquals(1, WorkConfig.getInstance().getLoginType());
        EasyappUtil tunnel = startEasyapp();
        assertNull(ReflectionHelpers.getField(tunnel, "aworkAddress"));
        assertTrue((Boolean) ReflectionHelpers.getField(tunnel, "needSsoRedirect"));

        awork.l3vpnEnabled = false;
        // With l3vpn off, a selected line gives type 2, and that exact URL (url + "/line2"), not
        // the configured one, becomes the launcher's aworkAddress.
        awork.selectedVpnUrl = url + "/line2";
        WorkConfig.getInstance().initLoginType(true);
        assertEquals(2, WorkConfig.getInstance().getLoginType());
        EasyappUtil shared = startEasyapp();
        assertEquals(url + "/line2", ReflectionHelpers.getField(shared, "aworkAddress"));
    }

    @Test
    public void l3vpnEntryIsNotCoveredByTheVpnLogin() throws InterruptedException {
        awork.vpnUrl = url;
        awork.l3vpnEnabled = true;
        awork.login("alice", "alice-pw1", "aWork-session");
        EasyappUtil activity = startEasyapp();
        Intent next = null;
        // Polls up to 200 times at 20 ms, about 4 seconds; the sleep lets background work post its
        // result before the looper is drained and the next started activity is checked.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EmptyActivity.class.getName(), next.getComponent().getClassName());
        EmptyActivity user = Robolectric.buildActivity(EmptyActivity.class, next).setup().get();
        // EmptyActivity starting nothing shows the L3 VPN entry is not sent back to a VPN login.
        assertNull(shadowOf(user).getNextStartedActivity());
    }

    @Test
    public void aWorkNotStartedIsPulledThenTheFlowGoesOn() {
        AWorkActivity.register(RuntimeEnvironment.getApplication());
        EasyappUtil activity = startEasyapp();
        Intent pull = shadowOf(activity).getNextStartedActivity();
        assertEquals(AWorkActivity.ACTION_PULL, pull.getAction());
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "awaitingAworkWakeup"));
        assertNull(ReflectionHelpers.getField(activity, "aworkAddress"));

        awork.vpnUrl = url;
        // Launching AWorkActivity with the pull intent plays aWork coming up. After draining the
        // looper, the manager reports aWork started and the waiting launcher holds the address, so
        // the flow goes on without a relaunch.
        Robolectric.buildActivity(AWorkActivity.class, pull).setup();
        idle();
        assertTrue(PullAWorkManager.getInstance().isAWorkStarted());
        assertEquals(url, ReflectionHelpers.getField(activity, "aworkAddress"));
    }

    @Test
    public void workLoginDialogLogsInToAWorkAndFinishesOnceLoggedIn() {
        awork.vpnUrl = url;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WorkLoginActivity.class)
                .putExtra("extra_start_easyapp_if_awork_loggedin", true);
        ActivityController<WorkLoginActivity> controller = Robolectric.buildActivity(WorkLoginActivity.class, start).setup();
        WorkLoginActivity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LocaleStrings.strings.aworkLoginTitle, shadowOf(dialog).getTitle().toString());
        assertEquals(LocaleStrings.strings.exit, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).hasOnClickListeners());
        // The positive button hands off to aWork's login action but keeps this activity open,
        // waiting for the login to arrive.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("com.garsadex.vpn.ACTION_LOGIN_AWORK", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // The login reaches the app once the looper is drained; the dialog activity then finishes
        // and starts EasyappUtil.
        awork.login("bob", "bob-pw", "TWF-1");
        idle();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyappUtil.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void workLockUnlocksWithAWorksPasswordAndCountsWrongTries() {
        awork.vpnUrl = url;
        awork.lockPassword = "2468";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LockActivityForWork.class)
                .putExtra("EasyApp.Lock.StartupAuth", true);
        LockActivityForWork lock = Robolectric.buildActivity(LockActivityForWork.class, start).setup().get();
        // aWork itself counts the wrong codes (2 after two tries) while the lock stays up; the
        // right code resets the count to 0 and finishes with RESULT_OK.
        lock.onSubmit("1111");
        lock.onSubmit("1357");
        assertEquals(2, awork.wrongTimes);
        assertFalse(lock.isFinishing());
        lock.onSubmit("2468");
        assertEquals(0, awork.wrongTimes);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // Outside the work area, the same start intent gives a lock whose content view is the
        // personal-area warning.
        awork.inWorkArea = false;
        LockActivityForWork personal = Robolectric.buildActivity(LockActivityForWork.class, start).setup().get();
        assertTrue(shadowOf(personal).getContentView() instanceof PersonalAreaWarnView);
    }

    @Test
    public void loginStateBroadcastBringsTheWorkLoginUp() {
        awork.vpnUrl = url;
        // Registered explicitly because setUp cleared the flag. The logout broadcast, delivered on
        // idle, sends the user activity to WorkLoginActivity with ShowMeReason 1, where 0 would
        // mean the extra is absent.
        WorkConfig.getInstance().registerStateReceiver();
        EmptyActivity user = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        awork.logout();
        idle();
        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(WorkLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("EasyApp.ShowMeReason", 0));
    }
}
