/*
 * Drives each login path of the launcher activity, EasyappUtil, against the gateway that
 * GatewaySession starts, and checks where each path ends. A test launches the activity and waits
 * for the Recorder to log an event string. It then answers the step through the activity's own
 * callbacks (onSubmit, onSecondAuthSubmit, onCertSelected and the like) and waits for the next
 * event. await removes every event up to the one it found, so the waits in a test must follow the
 * order in which the flow raises them. assertInApp is the shared success check: the app's first
 * activity started, the launcher finishing, and the session still valid on the gateway.
 */
package com.garsadex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsadex.activity.CertManageActivity;
import com.garsadex.activity.EasyappUtil;
import com.garsadex.activity.NextPassAuthActivity;
import com.garsadex.activity.secondauth.SecondAuthView;
import com.garsadex.activity.SecondAuthDialog;
import com.garsadex.activity.SmsAuthDialog;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;
import com.garsadex.stubs.awork.AWorkProvider;
import com.garsadex.test.EmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The login flows, each through EasyappUtil against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest extends GatewaySession {

    /**
     * Set by launch, or directly by a test that expects no event, and used by every helper below.
     */
    EasyappUtil activity;

    /** Starts the launcher and waits until the shared-session login ends in the given event. */
    private void launch(String until) {
        // setup() takes the activity through create, start and resume; the login it begins keeps
        // running while await polls.
        activity = Robolectric.buildActivity(EasyappUtil.class).setup().get();
        await(until);
    }

    /**
     * Polls for up to 20 seconds. Each round advances the paused main looper by 50 ms so posted
     * and delayed work runs, then sleeps 10 ms so other threads can progress.
     */
    private void await(String event) {
        long end = System.currentTimeMillis() + 20000;
        while (!events.seen.contains(event)) {
            // On timeout the message lists every event still recorded, which shows where the flow
            // went instead.
            assertTrue("waiting for " + event + ", saw " + events.seen, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // drop what came up to it; later events stay for the next wait
        events.seen.subList(0, events.seen.indexOf(event) + 1).clear();
        // Runs what the callback posted to the main thread, such as a dialog or an activity start,
        // before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login(String user, String password, String until) {
        // Submits as the form's button would, then waits for the event that ends this step.
        activity.onSubmit(user, password, false, false, false);
        await(until);
    }

    private void assertInApp() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be checked only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EmptyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The id that SSLHttpRequest holds must name a live session on the gateway, not just a
        // local flag.
        assertTrue(gateway.isSessionValid(SSLHttpRequest.getTwfId()));
    }

    private void submit(SecondAuthView view, String input) {
        // Fills the first EditText of the step's view, then hands the view to the activity the way
        // its submit would.
        findEdit((View) view).setText(input);
        activity.onSecondAuthSubmit(view);
    }

    /**
     * Depth-first: returns the view itself if it is an EditText, else the first match among its
     * children in order, or null when there is none. A view that is not a ViewGroup ends the loop
     * at once.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = findEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static String dialogMessage() {
        // Takes the latest alert dialog Robolectric saw; asserting that it still shows rules out
        // an earlier, dismissed one. String.valueOf still yields a string to compare when the
        // dialog has no message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void passwordLoginReachesTheFirstActivity() {
        // With the session file cleared in setUp, a fresh launch is expected to end in fail:19
        // before the form is used.
        launch("fail:19");
        login("alice", "alice-pw1", "step:20");
        assertInApp();
        // The gateway maps the session id to the user who logged in with it.
        assertEquals("alice", gateway.userOf(SSLHttpRequest.getTwfId()));
    }

    @Test
    public void wrongPasswordShowsTheFailureDialog() {
        launch("fail:19");
        login("alice", "wrong", "fail:1");
        assertEquals("Invalid user name or password", dialogMessage());
        // A failed login leaves no intent queued and the client unauthenticated, so the user stays
        // on the form.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AuthManager.getInstance().getVpnClient().isAuthenticated());
    }

    @Test
    public void randCodeDemandedThenAccepted() {
        launch("fail:19");
        login("bob", "bob-pw1", "fail:1");
        assertEquals("Rand code required", dialogMessage());
        // the next submit asks for the code; the picture shows what the gateway drew
        activity.onSubmit("bob", "bob-pw1", false, false, false);
        // The client's copy of the drawn code is typed back, as the user would after reading the
        // picture.
        int code = AuthManager.getInstance().getVpnClient().vpnGetRndCode();
        activity.onRandCodeInput(String.valueOf(code));
        await("step:20");
        assertInApp();
    }

    @Test
    public void smsStepWithResendAndWrongThenRightCode() {
        launch("fail:19");
        login("carol", "carol-pw1", "step:2");
        SmsAuthDialog dialog = (SmsAuthDialog) ShadowDialog.getLatestDialog();
        String first = gateway.lastSms("13800001111");
        // A resend reports reget:0 and makes the gateway send a new code to the same number.
        activity.onSmsRegetRequested(dialog.getAuthView());
        await("reget:0");
        String second = gateway.lastSms("13800001111");
        assertFalse(first.equals(second));
        // The code sent first is refused after the resend, so only the newest code counts.
        submit(dialog.getAuthView(), first);
        await("fail:2");
        assertEquals("Wrong SMS code", dialogMessage());
        submit(dialog.getAuthView(), second);
        await("step:20");
        assertInApp();
    }

    @Test
    public void tokenStep() {
        launch("fail:19");
        login("dave", "dave-pw1", "step:7");
        SecondAuthDialog dialog = (SecondAuthDialog) ShadowDialog.getLatestDialog();
        // Picks a code sure to differ from the current token: 000000, or 111111 when the token
        // happens to be 000000.
        submit(dialog.getAuthView(), "000000".equals(gateway.tokenCode("dave")) ? "111111" : "000000");
        await("fail:7");
        submit(dialog.getAuthView(), gateway.tokenCode("dave"));
        await("step:20");
        assertInApp();
    }

    @Test
    public void challengeStep() {
        launch("fail:19");
        login("erin", "erin-pw1", "step:6");
        assertEquals("Name of your first pet?", AuthManager.getInstance().getVpnClient().getChallengeMsg());
        SecondAuthDialog dialog = (SecondAuthDialog) ShadowDialog.getLatestDialog();
        submit(dialog.getAuthView(), "rex");
        await("step:20");
        assertInApp();
    }

    @Test
    public void nextPasswordStep() {
        launch("fail:19");
        login("frank", "frank-pw1", "step:1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NextPassAuthActivity.class.getName(), next.getComponent().getClassName());
        // Builds the form from the very intent the launcher queued, as the system would.
        NextPassAuthActivity form = Robolectric.buildActivity(NextPassAuthActivity.class, next).setup().get();
        // A submit whose second value equals the password just used is refused with fail:1; a
        // different one lets the flow finish.
        form.onNextPassSubmit("frank2", "frank-pw1");
        await("fail:1");
        form.onNextPassSubmit("frank2", "frank-pw2");
        await("step:20");
        assertInApp();
    }

    @Test
    public void certificateStep() {
        launch("fail:19");
        login("gina", "gina-pw1", "step:0");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertManageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("NextAuth.Cert", false));
        // the user's certificate: one the gateway's CA issued, subject CN=localhost
        activity.onCertSelected(System.getProperty("gateway.keystore"), "changeit");
        activity.onCertLogin();
        await("step:20");
        assertInApp();
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheSessionFile() {
        // Set before launch so the login writes the session file; setUp sets it back to false for
        // every test.
        InjectManager.getInstance().getConfig().shareLoginEnabled = true;
        launch("fail:19");
        login("alice", "alice-pw1", "step:20");
        // Kept before logout, so the gateway check below is on the session that existed.
        String twfId = SSLHttpRequest.getTwfId();
        File sessionFile = new File((String) ConfigStore.getInstance().get("Settings_SessionFile", null));
        assertTrue(sessionFile.exists());
        GarsadexAuthForward client = AuthManager.getInstance().getVpnClient();
        assertTrue(client.vpnLogout());
        await("logout");
        assertFalse(gateway.isSessionValid(twfId));
        assertFalse(sessionFile.exists());
        assertFalse(client.isAuthenticated());
    }

    @Test
    public void reloginWithTheSavedSession() {
        InjectManager.getInstance().getConfig().shareLoginEnabled = true;
        launch("fail:19");
        login("alice", "alice-pw1", "step:20");
        String twfId = SSLHttpRequest.getTwfId();
        // a new start: nothing in memory, the session file remains
        AuthManager.getInstance().getVpnClient().clearState();
        // With the file left in place, the launch logs in without the form, and the unchanged id
        // shows the gateway session was reused rather than a new one opened.
        launch("step:20");
        assertInApp();
        assertEquals(twfId, SSLHttpRequest.getTwfId());
    }

    @Test
    public void authRankThatDoesNotFitStopsTheFlow() {
        // aWork is logged in to the same gateway and expects rank 2 of this app's authorization
        AWorkProvider aWork = Robolectric.setupContentProvider(AWorkProvider.class, AWorkProvider.AUTHORITY);
        aWork.vpnUrl = gateway.getBaseUrl();
        aWork.authorRank = "2";
        aWork.login("alice", "alice-pw1", "aWork-session");
        // Built directly rather than through launch, since this path raises no event to wait for.
        activity = Robolectric.buildActivity(EasyappUtil.class).setup().get();
        // Runs the posted work that shows the rank dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocaleStrings.strings.authRankNotFit, dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No VPN event at all: the flow stopped before any login was tried.
        assertTrue(events.seen.isEmpty());
    }

    @Test
    public void rankThatAllowsNoLoginEndsTheSessionAndTheFormLogsInAgain() {
        launch("fail:19");
        login("hank", "hank-pw1", "step:20");
        // The logout follows step:20 with no further input. The earlier await removed events only
        // up to step:20, so this wait can find it.
        await("logout");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The launcher neither starts the app nor finishes, so its form stays in use for the next
        // login.
        assertFalse(activity.isFinishing());
        assertFalse(AuthManager.getInstance().getVpnClient().isAuthenticated());
        // the same form, with no new launch, logs in on a new gateway session
        login("alice", "alice-pw1", "step:20");
        assertInApp();
    }
}
