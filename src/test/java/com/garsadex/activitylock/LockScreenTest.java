/*
 * Runs a real login for alice against a local GatewayServer with the pattern lock enabled, then
 * drives LockActivity through each of its cases. setUp points the injected config and ConfigStore
 * at the server's port and clears the saved session; tearDown clears the client state and stops
 * the server. loginAndSetLock waits for the saved-session login to fail, submits alice's form,
 * sets the pattern to 2580 twice and returns the launcher's next intent. showLock enters the app
 * and then stays in the background past a minute, so the monitor starts the lock.
 * assertLoggedOutToLogin checks that every exit path ends the session both at the gateway and in
 * the client.
 */
package com.garsadex.activitylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.activitylock.view.LockPageView;
import com.garsadex.auth.AuthCallback;
import com.garsadex.auth.AuthManager;
import com.garsadex.auth.SessionUtil;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;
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

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

/**
 * The pattern lock around a real log-in (alice, no second step) against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Per-test state: the server started in setUp, the launcher and user-activity controllers kept
     * so their lifecycles can be stepped, and the session id captured after login.
     */
    private GatewayServer gateway;
    private ActivityController<EasyappUtil> easyapp;
    private ActivityController<EmptyActivity> user;
    private String twfId;

    @Before
    public void setUp() {
        // Port 0 lets the server pick a free port. Its URL and port are then written into both the
        // injected config and ConfigStore.
        gateway = GatewayServer.start(0);
        EasyappConfig config = InjectManager.getInstance().getConfig();
        config.vpnAddress = gateway.getBaseUrl();
        config.vpnUrl = gateway.getBaseUrl();
        config.patternLockEnabled = true;
        // the manifest's inject time ages; this run was injected today
        config.injectTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ConfigStore.getInstance().put("Settings_SelectedVpnAddr", InetAddress.getLoopbackAddress());
        ConfigStore.getInstance().put("Settings_SelectedVpnPort", gateway.getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // With no saved session, the launcher's saved-session attempt fails, and loginAndSetLock
        // waits for that failure.
        SessionUtil.clearSessionFile();
    }

    /**
     * Records whether a failure with reason 19, the saved-session login, was reported. The field
     * is volatile because the test thread polls it while the callback sets it.
     */
    static class SessionLoginWatch extends AuthCallback {
        volatile boolean sessionLoginFailed;

        @Override
        public boolean onAuthFailed(int reason, String detail, AuthManager authManager) {
            // |= keeps the flag set once seen, so later failures with other reasons cannot clear
            // it.
            sessionLoginFailed |= reason == 19;
            return false;
        }
    }

    @After
    public void tearDown() {
        // no logged-in client left behind for the next test in this process
        AuthManager.getInstance().getVpnClient().clearState();
        gateway.stop();
    }

    @Test
    public void loginWithPatternLockSetsTheLockPassword() {
        // Once the lock is set, the reloaded PatternLockManager store holds the pattern and a zero
        // failure count, and the monitor reports the user as logged in.
        Intent next = loginAndSetLock();
        assertEquals(EmptyActivity.class.getName(), next.getComponent().getClassName());
        PatternLockManager lock = PatternLockManager.getInstance();
        lock.load();
        assertEquals("2580", lock.getString("LockPassword", null));
        assertEquals("0", lock.getString("AuthFailedTimes", null));
        assertTrue(ActivityMonitor.getInstance().isLoggedIn());
    }

    @Test
    public void returnFromBackgroundShowsTheLock() {
        enterApp(loginAndSetLock());
        // a short absence does not lock
        user.pause().stop().restart().start().resume();
        // A stop and restart with no time passed starts nothing; only the 61-second gap in
        // backgroundAndReturn brings the lock.
        assertNull(shadowOf(user.get()).getNextStartedActivity());

        Intent lock = backgroundAndReturn();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        // Auth type 0 here, unlike the 1 sent when the lock was being set.
        assertEquals(0, lock.getIntExtra("EasyApp.Lock.AuthType", -1));
    }

    @Test
    public void rightPasswordUnlocks() {
        // The right pattern finishes the lock with RESULT_OK, clears the monitor's lockLaunched
        // flag and leaves the gateway session valid.
        LockActivity lock = showLock();
        submit(lock, "2580");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertFalse(ActivityMonitor.getInstance().lockLaunched);
        assertTrue(gateway.isSessionValid(twfId));
    }

    @Test
    public void fifthWrongPasswordLogsOut() {
        LockActivity lock = showLock();
        // Each of the first four wrong tries shows the hint with the tries left: 4, 3, 2, 1. The
        // fifth raises the logout dialog, whose negative button logs out.
        for (int i = 1; i <= 4; i++) {
            submit(lock, "1111");
            assertEquals(String.format(LocaleStrings.strings.wrongTimesHint, 5 - i), message(lock));
        }
        assertFalse(lock.isFinishing());
        submit(lock, "1111");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LocaleStrings.strings.failedLogoutTitle, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertLoggedOutToLogin(lock);
    }

    @Test
    public void forgotPasswordClearsTheLockAndReturnsToLogin() {
        LockActivity lock = showLock();
        // Forgetting the password asks for confirmation and then removes the stored lock password;
        // switching user below keeps it.
        click(lock, LocaleStrings.strings.forgetPassword);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        PatternLockManager store = PatternLockManager.getInstance();
        store.load();
        assertFalse(store.hasLockPassword());
        assertLoggedOutToLogin(lock);
    }

    @Test
    public void switchUserLogsOutToLogin() {
        LockActivity lock = showLock();
        click(lock, LocaleStrings.strings.logoutChangeUser);
        assertLoggedOutToLogin(lock);
        PatternLockManager store = PatternLockManager.getInstance();
        store.load();
        assertTrue(store.hasLockPassword());
    }

    @Test
    public void lostSessionShowsTheReloginDialog() {
        LockActivity lock = showLock();
        // The session is ended directly at the gateway, and the client's status query must then
        // report -100.
        endSessionAtGateway();
        // the client's periodic check finds the session gone; its lock hook starts the relogin
        assertEquals(-100, AuthManager.getInstance().getVpnClient().vpnQueryStatus());
        // Polls up to 100 idle rounds, about 5 s of looper time, until the latest showing alert
        // has the relogin title; the title check skips any other alert.
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing()
                    && LocaleStrings.strings.reloginTitle.equals(shadowOf(latest).getTitle().toString())) {
                dialog = latest;
            }
        }
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertLoggedOutToLogin(lock);
    }

    // --- the flow ---

    private Intent loginAndSetLock() {
        // The watch is registered before the launcher is built so the saved-session failure is not
        // missed, and removed afterwards so it sees no later failures.
        SessionLoginWatch watch = new SessionLoginWatch();
        AuthManager.getInstance().addCallback(watch);
        easyapp = Robolectric.buildActivity(EasyappUtil.class).setup();
        EasyappUtil activity = easyapp.get();
        // the saved-session login (type 19) fails first, then the form is up
        for (int i = 0; i < 200 && !watch.sessionLoginFailed; i++) {
            idle();
        }
        AuthManager.getInstance().removeCallback(watch);
        assertTrue(watch.sessionLoginFailed);
        activity.onSubmit("alice", "alice-pw1", false, false, false);
        Intent setLock = null;
        // For an account without a second step, the next start is the lock setter, with auth type
        // 1.
        for (int i = 0; i < 200 && setLock == null; i++) {
            idle();
            setLock = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(setLock);
        assertEquals(LockActivity.class.getName(), setLock.getComponent().getClassName());
        assertEquals(1, setLock.getIntExtra("EasyApp.Lock.AuthType", -1));
        // The session id is captured right after login so later checks can ask the gateway about
        // this exact session.
        twfId = SSLHttpRequest.getTwfId();

        ActivityController<LockActivity> setter = Robolectric.buildActivity(LockActivity.class, setLock).setup();
        LockActivity lock = setter.get();
        // The first entry of the pattern brings the draw-again prompt; entering it again finishes
        // the setter.
        submit(lock, "2580");
        assertEquals(LocaleStrings.strings.drawPatternAgain, message(lock));
        submit(lock, "2580");
        assertTrue(lock.isFinishing());
        // The setter's result is handed to the launcher by hand, and the launcher then starts the
        // app, whose intent is returned. The setter is destroyed and the launcher stopped, leaving
        // the user activity as the only running screen.
        shadowOf(activity).receiveResult(setLock, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        setter.pause().stop().destroy();
        Intent next = shadowOf(activity).getNextStartedActivity();
        easyapp.pause().stop();
        return next;
    }

    private void enterApp(Intent next) {
        // Built from the launcher's intent. Right after login, it must not be redirected anywhere.
        user = Robolectric.buildActivity(EmptyActivity.class, next).setup();
        assertNull(shadowOf(user.get()).getNextStartedActivity());
    }

    private Intent backgroundAndReturn() {
        // Stops the user activity, advances the looper clock 61 seconds, then brings the activity
        // back. Whatever the monitor started in response is returned.
        user.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        user.restart().start().resume();
        return shadowOf(user.get()).getNextStartedActivity();
    }

    private LockActivity showLock() {
        enterApp(loginAndSetLock());
        return Robolectric.buildActivity(LockActivity.class, backgroundAndReturn()).setup().get();
    }

    /**
     * Polls up to 100 rounds for the lock to start the launcher with show reason 1. It then checks
     * that the lock finished and the session ended both at the gateway and in the client.
     */
    private void assertLoggedOutToLogin(Activity lock) {
        Intent login = null;
        for (int i = 0; i < 100 && login == null; i++) {
            idle();
            login = shadowOf(lock).getNextStartedActivity();
        }
        assertNotNull(login);
        assertEquals(EasyappUtil.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("EasyApp.ShowMeReason", 0));
        assertTrue(lock.isFinishing());
        assertFalse(gateway.isSessionValid(twfId));
        assertFalse(AuthManager.getInstance().getVpnClient().isAuthenticated());
    }

    // the gateway ends the session (as its administrator or its timeout would)
    private void endSessionAtGateway() {
        // Posts the session id to the server's logout page over HTTPS and expects 200; any I/O
        // failure becomes a test failure.
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL(gateway.getBaseUrl() + "/por/logout.csp").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("twfid=" + twfId).getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        assertFalse(gateway.isSessionValid(twfId));
    }

    /**
     * Sleeps 50 ms of real time before advancing the looper 50 ms, giving the client's network
     * threads a turn on each round.
     */
    private static void idle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Types the pattern into the page's first EditText and presses the visible OK label.
     */
    private static void submit(Activity lock, String password) {
        find(lock.getWindow().getDecorView(), EditText.class).setText(password);
        click(lock, LocaleStrings.strings.ok);
    }

    private static String message(Activity lock) {
        LockPageView page = find(lock.getWindow().getDecorView(), LockPageView.class);
        // The lock page's first child is the message TextView that carries prompts and wrong-try
        // hints.
        return ((TextView) page.getChildAt(0)).getText().toString();
    }

    private static void click(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        // Fails with the searched text as the message when no shown view carries it.
        assertNotNull(text, view);
        view.performClick();
    }

    private static View findText(View view, String text) {
        // Only views that are shown can match, so hidden labels with the same text are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and root included: returns the first view of the type in pre-order, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
