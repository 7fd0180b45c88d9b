/*
 * Exercises SSO replay and recording against a GatewayServer started for each test, with
 * SsoEndpoints opening and closing record pages and asking for screens on it. setUp points the
 * injected config and ConfigStore at the gateway and signs the app's package with the gateway
 * keystore's certificate. It also resets the process-wide RecordMonitor and ConfigStore state that
 * earlier tests leave behind. tearDown switches the monitor off, clears the VPN client and stops
 * the gateway. Logins, polls and uploads run on other threads, so the tests wait with waitFor,
 * which runs the main looper while it polls a condition. The monitor's mode and dialogState fields
 * are read directly to see which stage a flow has reached.
 */
package com.garsadex.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.activity.view.DisplayUtil;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;
import com.garsadex.stubs.awork.AWorkProvider;
import com.garsadex.stubs.gateway.GatewayServer;
import com.garsadex.stubs.gateway.SsoEndpoints;
import com.garsadex.test.EmptyActivity;
import com.garsadex.test.ProcessActivity;
import com.rt.wgwwwdj.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * SSO against the gateway stand-in: replay after the VPN log-in, recording with the record
 * page's code, the screen upload, and the code and failure dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoTest {
    /**
     * The app's own package: its package info gets the signature, and record pages are opened for
     * it.
     */
    static final String APP_ID = "com.rt.wgwwwdj";
    /**
     * A new gateway per test, unlike GatewaySession's one per class, so record pages and sessions
     * never carry over.
     */
    private GatewayServer gateway;
    private SsoEndpoints records;
    /**
     * The process-wide monitor; it outlives each test, hence the resets in setUp and tearDown.
     */
    private final RecordMonitor monitor = RecordMonitor.getInstance();

    /**
     * The test's own screen, only for the value the user types once: the app has no such field, so
     * this screen's SSO steps are the test's too.
     */
    public static class AppLoginActivity extends Activity {
        /**
         * Counts sign-in clicks, which is how the test sees whether the replay pressed the button.
         */
        int signIns;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout form = new LinearLayout(this);
            EditText employee = new EditText(this);
            employee.setHint("Employee no.");
            form.addView(employee);
            Button signIn = new Button(this);
            signIn.setText("Sign in");
            signIn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    signIns++;
                }
            });
            form.addView(signIn);
            setContentView(form);
        }
    }

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.start(0);
        records = SsoEndpoints.of(gateway);
        // The injected config must exist before its fields are set below.
        InjectManager.getInstance().init(RuntimeEnvironment.getApplication());
        EasyappConfig config = InjectManager.getInstance().getConfig();
        config.vpnAddress = gateway.getBaseUrl();
        config.vpnUrl = gateway.getBaseUrl();
        config.ssoEnabled = true;
        // Initialized after the config is set, so the store is built from these values.
        ConfigStore.init(RuntimeEnvironment.getApplication());
        // As after the launcher (a BaseAuthActivity) ran in this process.
        DisplayUtil.initDisplayMetrics(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The app is signed (the custom values' key comes from its certificate).
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The keystore path comes from the gateway.keystore system property; the certificate under
        // its first alias becomes the package's only signature.
        FileInputStream in = new FileInputStream(System.getProperty("gateway.keystore"));
        keys.load(in, "changeit".toCharArray());
        in.close();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(APP_ID).signatures =
                new Signature[] {new Signature(keys.getCertificate(keys.aliases().nextElement()).getEncoded())};
        // The monitor is one per process; each test has a new Application to watch.
        Field initialized = RecordMonitor.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Clearing the flag lets init attach to this test's Application again.
        initialized.set(monitor, false);
        // As in a new process: no line selected by an earlier test's launch (kept in memory only).
        ((Map) ReflectionHelpers.getField(com.garsadex.ssl.vpn.common.ConfigStore.getInstance(), "values")).clear();
    }

    @After
    public void tearDown() {
        // Mode 0 stops recording and replay, so no poll or step runs on into the next test.
        monitor.setMode(0);
        // no logged-in client left behind for the next test in this process
        com.garsadex.auth.AuthManager.getInstance().getVpnClient().clearState();
        gateway.stop();
    }

    @Test
    public void ssoInfoAfterAWorkLoginIsReplayedOnTheAppsScreen() throws Exception {
        startAppThroughLauncher();
        EmptyActivity app = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Replaying the fetched steps on EmptyActivity starts ProcessActivity, which shows that
        // the replay ran.
        assertEquals(ProcessActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void valueTypedOnceIsKeptEncryptedAndReplayed() throws Exception {
        monitor.init(RuntimeEnvironment.getApplication());
        // replacePages gives the monitor the steps to watch for; the employee field is required,
        // so nothing is clicked yet.
        monitor.replacePages(appLoginPages());
        ActivityController<AppLoginActivity> first = Robolectric.buildActivity(AppLoginActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Until the employee number is known the button is left alone.
        assertEquals(0, first.get().signIns);
        ((EditText) find(first.get().findViewById(android.R.id.content), EditText.class, "Employee no.")).setText("4711");
        // The pause stores the typed value, which the file checks right after depend on.
        first.pause();

        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                ".easyapp_sso/" + RuntimeEnvironment.getApplication().getPackageName() + "_custom.sso");
        // The kept value must not appear as plain bytes in the saved file, while a fresh
        // CustomValue reads it back decrypted.
        assertFalse(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("4711"));
        CustomValue stored = new CustomValue();
        stored.load(RuntimeEnvironment.getApplication());
        // The key holds the screen's class name, the control type and the hint.
        assertEquals("4711", stored.getValue("<AppLoginActivity,edittext,null-null-Employee no.>"));

        // The next start of the app: the replay types the kept value and signs in.
        first.stop().destroy();
        monitor.setMode(0);
        // Clearing the mode and the remembered activity, then loading the steps again, acts as a
        // new start of the process.
        monitor.activityRef = new WeakReference(null);
        monitor.replacePages(appLoginPages());
        ActivityController<AppLoginActivity> next = Robolectric.buildActivity(AppLoginActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("4711", ((EditText) find(next.get().findViewById(android.R.id.content), EditText.class,
                "Employee no.")).getText().toString());
        // One click: the replay typed the kept value and then pressed Sign in.
        assertEquals(1, next.get().signIns);

        // New steps while the replay is on get the kept value too, and sign in again.
        EditText employee = (EditText) find(next.get().findViewById(android.R.id.content), EditText.class, "Employee no.");
        employee.setText("");
        // Reloading the steps while replay is on runs them again on the same screen, so the empty
        // field is filled and the button is pressed a second time.
        monitor.replacePages(appLoginPages());
        ShadowLooper.idleMainLooper();
        assertEquals("4711", employee.getText().toString());
        assertEquals(2, next.get().signIns);
    }

    /** The SSO steps of the test's own screen, as SsoInfoFetcher makes them of value types 3 and "". */
    private static ArrayList appLoginPages() {
        ControlMatcher employee = new ControlMatcher("AppLoginActivity", "edittext", 0);
        employee.addTextMatch("Employee no.");
        // Marked required, so the steps wait until a kept value exists, which is why the first
        // start leaves the button alone.
        employee.markRequired();
        ControlMatcher signIn = new ControlMatcher("AppLoginActivity", "button", 0);
        signIn.addTextMatch("Sign in");
        ArrayList pages = new ArrayList();
        // One page for the screen, with the field before the button so the value is typed before
        // the click.
        pages.add(new PageSequence("AppLoginActivity", new ArrayList(Arrays.asList(employee, signIn))));
        return pages;
    }

    /** aWork has logged in to the VPN; the launcher fetches the SSO info and hands over to the app. */
    private void startAppThroughLauncher() throws Exception {
        // The session id from the native login is handed to the aWork provider, so the launcher
        // starts from that session.
        String twfId = vpnLogin("alice", "alice-pw1");
        AWorkProvider aWork = Robolectric.setupContentProvider(AWorkProvider.class, AWorkProvider.AUTHORITY);
        aWork.vpnUrl = gateway.getBaseUrl();
        aWork.l3vpnEnabled = true;
        aWork.login("alice", "alice-pw1", twfId);
        Robolectric.buildActivity(EasyappUtil.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The launcher has fetched the SSO info and set the monitor to mode 1 before it
                // hands over.
                return monitor.mode == 1;
            }
        });
    }

    @Test
    public void longPressOnLoginSwitchesToSsoAndVpnLoginOpensRecordSessionWithCode() throws Exception {
        // The record page is opened first, so its code exists before the launcher asks for it.
        String code = records.openRecord(APP_ID);
        EasyappUtil launcher = Robolectric.buildActivity(EasyappUtil.class).setup().get();
        final View root = launcher.getWindow().getDecorView();
        // The login button exists only once the launcher has built its form, hence the wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(root, Button.class, LocaleStrings.strings.login) != null;
            }
        });
        Button login = (Button) find(root, Button.class, LocaleStrings.strings.login);
        // A long press switches the button from login to SSO login, as its new label shows.
        assertTrue(login.performLongClick());
        assertEquals(LocaleStrings.strings.ssoLoginText, login.getText().toString());
        ((EditText) find(root, EditText.class, LocaleStrings.strings.userName)).setText("ivy");
        ((EditText) find(root, EditText.class, LocaleStrings.strings.password)).setText("ivy-pw1");
        login.performClick();
        // After the VPN login, the launcher asks for the record code in an alert dialog that has
        // the code field.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(),
                        EditText.class, LocaleStrings.strings.verifyCodeHint) != null;
            }
        });
        submitCode(ShadowAlertDialog.getLatestAlertDialog(), code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return monitor.mode == 2;
            }
        });
        // The code typed and the record API URL under the gateway are kept in ConfigStore for the
        // recording.
        assertEquals(code, ConfigStore.getParam("rand_code"));
        assertEquals(gateway.getBaseUrl() + "/cgi-bin/php-cgi/html/appSsoApi.php", ConfigStore.getParam("record_url"));
        assertEquals(EmptyActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordPollUploadsScreenAndControlsWhenServerAsks() throws Exception {
        // Logged in natively, so the record session can be opened without the launcher.
        vpnLogin("alice", "alice-pw1");
        monitor.init(RuntimeEnvironment.getApplication());
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        final String code = records.openRecord(APP_ID);
        openRecordSession(activity, code);
        // In mode 2 the monitor polls the record page and answers the server's requests.
        monitor.setMode(2);
        // a button in a hidden container is no control of the screen
        LinearLayout hidden = new LinearLayout(activity);
        hidden.setVisibility(View.GONE);
        Button inner = new Button(activity);
        inner.setText("Hidden");
        hidden.addView(inner);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(hidden);

        // Asks for a screen no larger than 400 on its longer side.
        records.requestScreen(code, 400);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return records.uploadedUi(code) != null;
            }
        });
        JSONObject ui = records.uploadedUi(code);
        assertEquals("EmptyActivity", ui.getString("id"));
        // The size is width x height; for example, 240x400 gives a longer side of 400, which
        // passes.
        String[] size = ui.getString("size").split("x");
        assertTrue(Math.max(Integer.parseInt(size[0]), Integer.parseInt(size[1])) <= 400);
        // One line per control as type|id|coded_id|text, so the contains checks match whole
        // fields.
        String controls = describe(ui.getJSONArray("controls"));
        assertTrue(controls, controls.contains("button|" + R.style.RtlOverlay_Widget_AppCompat_ActionButton_Overflow + "|0-0-0|Process"));
        // The button inside the hidden container must not be sent.
        assertFalse(controls, controls.contains("Hidden"));
    }

    @Test
    public void wrongCodeGivesCaptchaDialogAndRepeatedFailuresFailDialog() throws Exception {
        String twfId = vpnLogin("alice", "alice-pw1");
        monitor.init(RuntimeEnvironment.getApplication());
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        String code = records.openRecord(APP_ID);
        openRecordSession(activity, code);
        monitor.setMode(2);

        // The record page is closed: the code the client polls with is now wrong.
        records.closeRecord(code);
        // dialogState 1 is the code dialog shown after the poll fails with the closed page's code.
        waitFor(dialogState(1));
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(captcha.isShowing());
        // The closed page's code is refused again: a toast starting with initRecordFailed appears
        // and the dialog stays open.
        submitCode(captcha, code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.startsWith(LocaleStrings.strings.initRecordFailed);
            }
        });
        assertTrue(captcha.isShowing());
        // A newly opened page's code is accepted, dialogState returns to 0 and the dialog closes.
        submitCode(captcha, records.openRecord(APP_ID));
        waitFor(dialogState(0));
        assertFalse(captcha.isShowing());

        // The VPN session ends: every poll goes unanswered, and the fourth failure asks what to do.
        SSLHttpRequest.send(gateway.getBaseUrl() + "/por/logout.csp", "twfid=" + twfId, null);
        // dialogState 2 is the failure dialog with the retry message.
        waitFor(dialogState(2));
        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fail.isShowing());
        assertEquals(LocaleStrings.strings.unableToConnectRetry,
                ((TextView) fail.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void noSsoInfoWithoutValidSessionOrForAnAppWithoutSso() throws Exception {
        String twfId = vpnLogin("alice", "alice-pw1");
        // A valid session yields one SSO entry for this app; an unknown session id yields null.
        assertEquals(1, new SsoInfoFetcher(gateway.getBaseUrl(), twfId).fetchSsoInfo(null).size());
        assertNull(new SsoInfoFetcher(gateway.getBaseUrl(), "no-such-session").fetchSsoInfo(null));
        InjectManager.getInstance().getConfig().appId = "com.example.other";
        // Re-read after the appId change, so the fetch asks for an app the gateway keeps no SSO
        // info for.
        ConfigStore.init(RuntimeEnvironment.getApplication());
        assertNull(new SsoInfoFetcher(gateway.getBaseUrl(), twfId).fetchSsoInfo(null));
        // Restored because the injected config is shared with later tests.
        InjectManager.getInstance().getConfig().appId = APP_ID;
    }

    @Test
    public void recordModeIsLeftOnlyForOff() {
        monitor.init(RuntimeEnvironment.getApplication());
        monitor.setMode(2);
        // Replacing the pages, even with none, leaves record mode on; only setMode(0) ends it.
        monitor.replacePages(new ArrayList());
        assertEquals(2, monitor.mode);
        monitor.setMode(0);
        assertEquals(0, monitor.mode);
    }

    private Callable<Boolean> dialogState(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return monitor.dialogState == state;
            }
        };
    }

    /** The VPN log-in on the gateway through the native channel; returns the session id. */
    private String vpnLogin(String user, String password) {
        // The first request opens a session on the gateway, and SSLHttpRequest keeps its id.
        SSLHttpRequest.send(gateway.getBaseUrl() + "/por/login_auth.csp", "", null);
        String twfId = SSLHttpRequest.getTwfId();
        // The credentials go unencoded in the form body, which works for these plain values.
        SSLHttpRequest.send(gateway.getBaseUrl() + "/por/login_psw.csp",
                "twfid=" + twfId + "&name=" + user + "&password=" + password, null);
        // Read again after the password step; this id is the one checked and returned.
        twfId = SSLHttpRequest.getTwfId();
        assertTrue(gateway.isSessionValid(twfId));
        return twfId;
    }

    /** The user types the record page's code into the code dialog; waits for the result. */
    private void openRecordSession(Activity activity, String code) throws Exception {
        // result[0] says the listener ran and result[1] holds its outcome; it is an array because
        // the listener is an anonymous class.
        final boolean[] result = new boolean[2];
        new SsoLoginTask(activity, new SsoResultListener() {
            public void onSsoResult(boolean ok) {
                result[0] = true;
                result[1] = ok;
            }
        }).start();
        // The task shows the code dialog, and the code is typed into it as the user would.
        submitCode(ShadowAlertDialog.getLatestAlertDialog(), code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0];
            }
        });
        assertTrue(result[1]);
    }

    private static void submitCode(AlertDialog dialog, String code) {
        View root = dialog.getWindow().getDecorView();
        ((EditText) find(root, EditText.class, LocaleStrings.strings.verifyCodeHint)).setText(code);
        // The submit button is found by its label, since a Button is a TextView.
        find(root, Button.class, LocaleStrings.strings.verifyCodeSubmit).performClick();
    }

    static View find(View view, Class type, String text) {
        // Matches views that are both of the asked type and TextViews, by text or hint. The first
        // match in depth-first child order wins, and null means none was found.
        if (type.isInstance(view) && view instanceof TextView) {
            TextView tv = (TextView) view;
            if (text.equals(tv.getText().toString()) || (tv.getHint() != null && text.equals(tv.getHint().toString()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String describe(JSONArray controls) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < controls.length(); i++) {
            JSONObject c = controls.getJSONObject(i);
            sb.append(c.getString("type")).append('|').append(c.getString("id")).append('|')
                    .append(c.getString("coded_id")).append('|').append(c.getString("text")).append('\n');
        }
        return sb.toString();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 600 rounds of a 20 ms sleep plus 50 ms of looper time, so at least 12 s of real
        // time. The final assert checks again, so a condition that is still false fails the test.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }
}
