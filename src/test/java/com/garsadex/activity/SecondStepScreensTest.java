/*
 * Drives each second-step login screen end to end under Robolectric. loginUntil builds the
 * launcher, waits for the event showing its form is ready, submits an account's credentials and
 * waits for the event naming the step that account triggers. Each test then finds that step's
 * dialog or started activity and works its widgets through find. Where the step succeeds, the test
 * waits for step:20 and checks through assertInApp that EmptyActivity was started. await consumes
 * the inherited event list from the front, so events must be awaited in the order they arrive; the
 * static helpers only walk view trees and pump the main looper.
 */
package com.garsadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.auth.AuthManager;
import com.garsadex.auth.GatewaySession;
import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.CryptoUtil;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.common.StringResources;
import com.garsadex.test.EmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The second-step screens (rand code, SMS, token, challenge, next password, certificate), each
 * opened by EasyappUtil for a gateway account that demands that step and used through its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondStepScreensTest extends GatewaySession {

    /**
     * Tests match widgets by the exact text these strings hold, so a changed string changes which
     * view is found.
     */
    static final StringResources S = LocaleStrings.strings;
    /**
     * The launcher built by the latest loginUntil; tests read its started intents from it and feed
     * step results back into it.
     */
    EasyappUtil activity;

    /** Starts the launcher, then logs in with the form's callback until the gateway asks for the step. */
    private void loginUntil(String user, String password, String until) {
        // setup() runs the launcher through create, start and resume. It first tries a
        // saved-session login, and that attempt's failure event, fail:19, means the form is ready
        // for onSubmit.
        activity = Robolectric.buildActivity(EasyappUtil.class).setup().get();
        await("fail:19");
        activity.onSubmit(user, password, false, false, false);
        await(until);
    }

    /**
     * Polls for up to 20 seconds, advancing the main looper in 50 ms steps, until event is in the
     * shared seen list. If the deadline passes, it fails and reports the list.
     */
    private void await(String event) {
        long end = System.currentTimeMillis() + 20000;
        while (!events.seen.contains(event)) {
            assertTrue("waiting for " + event + ", saw " + events.seen, System.currentTimeMillis() < end);
            idle(50);
        }
        // Drops the event and everything before it, so a later await for the same name needs a new
        // occurrence. For example, with seen [fail:19, step:2], awaiting step:2 empties the list,
        // while awaiting fail:19 leaves [step:2].
        events.seen.subList(0, events.seen.indexOf(event) + 1).clear();
        // Runs whatever the event's handler posted to the main thread, so dialogs and started
        // activities exist before the caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances Robolectric's main-looper clock by ms, then sleeps 10 ms of real time so work on
     * other threads can progress between looper turns; an interrupt becomes an unchecked
     * exception.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void assertInApp() {
        // getNextStartedActivity also removes the intent it returns, so a second call sees only
        // later starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The first view under v of the given class, or with the given text when text is not null. */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Pre-order search: the root is tested before its children and children go in index order,
        // so the first match is the topmost, leftmost one. The text test casts to TextView, so
        // text may only be given for TextView types.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        // The loop condition also guards the cast, so a leaf view that does not match ends this
        // branch with null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Both dialog and activity trees hang off their window's decor view, which is where find
     * starts.
     */
    private static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void randCodeScreenStaysOnTopTakesTheCodeAndPassesItBack() {
        // After bob's first attempt brings fail:1, submitting the same credentials again makes the
        // launcher start the rand-code activity. Its intent is kept so the result can be sent back
        // with it.
        loginUntil("bob", "bob-pw1", "fail:1");
        activity.onSubmit("bob", "bob-pw1", false, false, false);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Built from the launcher's own intent, so the screen gets whatever extras the launcher
        // put there.
        RandCodeActivity screen = Robolectric.buildActivity(RandCodeActivity.class, request).setup().get();
        // the monitor takes the step screen for the SDK's own and brings no login over it
        assertNull(shadowOf(screen).getNextStartedActivity());
        ImageView picture = find(root(screen), ImageView.class, null);
        // The picture arrives asynchronously; this polls up to 200 times at 50 ms, about 10 s of
        // looper time, until a drawable is set.
        for (int i = 0; i < 200 && picture.getDrawable() == null; i++) {
            idle(50);
        }
        assertNotNull("the gateway's code is drawn", picture.getDrawable());

        // Confirming with the field still empty must only toast the empty-code message and leave
        // the screen open.
        find(root(screen), TextView.class, S.randCodeConfirm).performClick();
        assertEquals(S.randCodeEmpty, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The expected code is read back from the client, so the test does not depend on what the
        // image shows.
        String code = String.valueOf(AuthManager.getInstance().getVpnClient().vpnGetRndCode());
        find(root(screen), EditText.class, null).setText(code);
        find(root(screen), TextView.class, S.randCodeConfirm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(code, shadowOf(screen).getResultIntent().getStringExtra("randcode"));

        // Robolectric does not route results between activities, so the screen's result is
        // delivered to the launcher by hand. That resumes the login, which must reach step:20 and
        // start the app.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        await("step:20");
        assertInApp();
    }

    @Test
    public void smsDialogCountsDownResendsAndRefusesAnEmptyCode() {
        // carol's login stops at step:2, which shows the SMS dialog over the launcher.
        loginUntil("carol", "carol-pw1", "step:2");
        SmsAuthDialog dialog = (SmsAuthDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The resend label carries the client's countdown in brackets, so finding it by that text
        // also checks the label format. While counting down, it is disabled and drawn in
        // lightGrayAlt.
        TextView resend = find(root(dialog), TextView.class,
                S.regetSms + "(" + AuthManager.getInstance().getVpnClient().getSmsCountdown() + ")");
        assertFalse(resend.isEnabled());
        assertEquals(ColorPalette.lightGrayAlt, ((ColorDrawable) resend.getBackground().getCurrent()).getColor());

        // A one-second timeout relabels the button at once. The loop then waits up to 500 × 50 ms
        // for the countdown to end, which enables the button, restores paleGray and drops the
        // brackets.
        dialog.getAuthView().setRegetTimeout(1);
        assertEquals(S.regetSms + "(1)", resend.getText().toString());
        for (int i = 0; i < 500 && !resend.isEnabled(); i++) {
            idle(50);
        }
        assertTrue(resend.isEnabled());
        assertEquals(ColorPalette.paleGray, ((ColorDrawable) resend.getBackground().getCurrent()).getColor());
        assertEquals(S.regetSms, resend.getText().toString());

        // The last SMS sent to this number is kept so the test can show that resending produces a
        // different one.
        String first = gateway.lastSms("13800001111");
        resend.performClick();
        // After reget:0 the dialog stays open and the button is disabled again for a fresh
        // countdown.
        await("reget:0");
        assertFalse(first.equals(gateway.lastSms("13800001111")));
        assertTrue(dialog.isShowing());
        assertFalse(resend.isEnabled());

        // Confirming with no code typed raises an alert carrying the empty-code message.
        find(root(dialog), TextView.class, S.confirmText).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(S.smsCodeEmpty, String.valueOf(shadowOf(alert).getMessage()));
    }

    @Test
    public void tokenDialogSubmitsTheTypedCode() {
        // dave's login stops at step:7 with the token dialog. The code is obtained from the test
        // gateway for that user, typed and confirmed, after which the login completes.
        loginUntil("dave", "dave-pw1", "step:7");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TokenAuthDialog);
        assertNotNull(find(root(dialog), TextView.class, S.token));
        find(root(dialog), EditText.class, null).setText(gateway.tokenCode("dave"));
        find(root(dialog), TextView.class, S.confirmText).performClick();
        await("step:20");
        assertInApp();
    }

    @Test
    public void challengeDialogShowsTheQuestionAndCancels() {
        // erin's step:6 dialog labels its question as the prompt string followed by the gateway's
        // text. Cancelling closes it and starts no activity from the launcher.
        loginUntil("erin", "erin-pw1", "step:6");
        ChallengeAuthDialog dialog = (ChallengeAuthDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(root(dialog), TextView.class, S.challengePrompt + "Name of your first pet?"));
        find(root(dialog), TextView.class, S.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nextPasswordScreenLogsInWithTheSecondAccount() {
        // frank's step:1 makes the launcher start the next-password screen. Within its
        // NextPassAuthView form, the first two edit fields in tree order take the second account's
        // name and password.
        loginUntil("frank", "frank-pw1", "step:1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        NextPassAuthActivity screen = Robolectric.buildActivity(NextPassAuthActivity.class, next).setup().get();
        ViewGroup form = find(root(screen), com.garsadex.activity.view.NextPassAuthView.class, null);
        List<EditText> edits = new ArrayList<EditText>();
        collectEdits(form, edits);
        edits.get(0).setText("frank2");
        edits.get(1).setText("frank-pw2");
        find(form, TextView.class, S.done).performClick();
        assertTrue(screen.isFinishing());
        await("step:20");
        assertInApp();
    }

    /**
     * Gathers every EditText under v in pre-order, the same order find uses; the test relies on
     * this order for its field indexes.
     */
    private static void collectEdits(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collectEdits(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void certificateScreenImportsChoosesAndLogsIn() throws Exception {
        // Marks external storage as mounted so the file browser can list it, then copies the
        // keystore named by the gateway.keystore system property to gina.p12 at its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Files.copy throws if gina.p12 already exists there, so the storage directory must not
        // already hold it.
        copy(new File(System.getProperty("gateway.keystore")), new File(Environment.getExternalStorageDirectory(), "gina.p12"));
        loginUntil("gina", "gina-pw1", "step:0");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // gina's step:0 starts the certificate screen with NextAuth.Cert set to true.
        assertTrue(next.getBooleanExtra("NextAuth.Cert", false));
        CertManageActivity screen = Robolectric.buildActivity(CertManageActivity.class, next).setup().get();

        // the list holds only the import row; its action opens the file browser on the storage
        ListView list = find(root(screen), ListView.class, null);
        assertEquals(1, list.getAdapter().getCount());
        // Selecting row 0 and pressing the action label opens the file browser, whose rows are
        // File objects. The scan below has no bound and relies on the copied gina.p12 being
        // listed.
        list.performItemClick(null, 0, 0);
        find(root(screen), TextView.class, S.actionLabel).performClick();
        ListView files = find(root(screen), ListView.class, null);
        int row = 0;
        while (!((File) files.getAdapter().getItem(row)).getName().equals("gina.p12")) {
            row++;
        }
        files.performItemClick(null, row, row);

        // back on the list: the imported certificate, opened with its password
        list = find(root(screen), ListView.class, null);
        // The imported certificate now sits at row 0. Its action asks for the password: a wrong
        // one gives the invalid-password toast, and changeit loads the certificate into
        // CryptoUtil.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        find(root(screen), TextView.class, S.actionLabel).performClick();
        enterPassword("wrong");
        assertEquals(S.certificatePasswordInvalid, ShadowToast.getTextOfLatestToast());
        find(root(screen), TextView.class, S.actionLabel).performClick();
        enterPassword("changeit");
        assertNotNull(CryptoUtil.getCertificate());

        // Next finishes the screen with the copied file's path under certs/ and the password as
        // extras. This result is not handed to the launcher here, yet the test still awaits
        // step:20.
        find(root(screen), TextView.class, S.nextLabel).performClick();
        assertTrue(screen.isFinishing());
        String path = shadowOf(screen).getResultIntent().getStringExtra("pathname");
        assertTrue(path, path.endsWith("certs/gina.p12") && new File(path).exists());
        assertEquals("changeit", shadowOf(screen).getResultIntent().getStringExtra("password"));
        await("step:20");
        assertInApp();
    }

    /**
     * Types into the latest alert's edit field, confirms with the positive button and runs the
     * main looper, so the toast or loaded certificate is in place before the caller asserts.
     */
    private static void enterPassword(String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        find(root(prompt), EditText.class, null).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void copy(File from, File to) throws Exception {
        // Creates the destination's folders first, since the external storage root may not exist
        // yet.
        to.getParentFile().mkdirs();
        java.nio.file.Files.copy(from.toPath(), to.toPath());
    }
}
