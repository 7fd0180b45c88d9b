package com.garsadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.ssl.vpn.common.CredentialStore;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.stubs.gateway.GatewayServer;
import com.garsadex.test.EmptyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's login screen against the gateway stand-in: the form and its tabs, the empty user
 * name, the saved login, the permission dialogs and the auth error dialog.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EasyappUtilTest {
    private static final String[] PERMISSIONS = {
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /** One gateway for the class: the SDK keeps the selected line in memory across launches. */
    private static GatewayServer gateway;
    private Application app;
    private EasyappUtil launchedLast;

    @Before
    public void setUp() {
        // Each test starts like a new process: the line that an earlier launch selected is only
        // kept in memory.
        ((Map) field(ConfigStore.getInstance(), "values")).clear();
        if (gateway == null) {
            gateway = GatewayServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        EasyappConfig config = InjectManager.getInstance().getConfig();
        config.vpnAddress = gateway.getBaseUrl();
        config.vpnUrl = gateway.getBaseUrl();
        config.injectTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @After
    public void tearDown() {
        final EasyappUtil activity = launchedLast;
        if (activity != null && activity.vpnClient.isAuthenticated()) {
            activity.vpnClient.vpnLogout();
            await(new Condition() {
                public boolean holds() {
                    return !activity.vpnClient.isAuthenticated();
                }
            });
        }
    }

    @Test
    public void loginFormShowsPasswordAndCertificateTabs() {
        EasyappUtil activity = launchToForm();
        List<String> texts = texts(activity);
        assertTrue(texts.contains(LocaleStrings.strings.passwordTab));
        assertTrue(texts.contains(LocaleStrings.strings.rememberPassword));
        assertTrue(texts.contains(LocaleStrings.strings.autoLogin));
        assertFalse(texts.contains(LocaleStrings.strings.certLabel));
        // The login button is green while enabled, gray while disabled.
        TextView login = find(activity, LocaleStrings.strings.login);
        assertEquals(ColorPalette.green, ((ColorDrawable) login.getBackground().getCurrent()).getColor());
        login.setEnabled(false);
        assertEquals(Color.GRAY, ((ColorDrawable) login.getBackground().getCurrent()).getColor());
        login.setEnabled(true);

        find(activity, LocaleStrings.strings.certificateTab).performClick();
        idle();
        texts = texts(activity);
        assertTrue(texts.contains(LocaleStrings.strings.certLabel));
        assertFalse(texts.contains(LocaleStrings.strings.rememberPassword));
    }

    @Test
    public void emptyUserNameShowsToast() {
        EasyappUtil activity = launchToForm();
        find(activity, LocaleStrings.strings.login).performClick();
        idle();
        assertEquals(LocaleStrings.strings.usernameEmpty, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedLoginIsSavedThenRestoredAndUsedByAutoLogin() {
        EasyappUtil activity = launchToForm();
        // Checking auto-login checks remember-password too.
        views(activity.getWindow().getDecorView(), CheckBox.class).get(1).setChecked(true);
        logIn(activity, "alice", "alice-pw1");
        Intent started = awaitStarted(activity);
        assertEquals(EmptyActivity.class.getName(), started.getComponent().getClassName());
        Map<String, String> saved = CredentialStore.load(app);
        assertEquals("alice", saved.get("private_username"));
        assertEquals("1", saved.get("private_autologin"));

        // A new launch restores the saved login and logs in without a tap.
        tearDown();
        ((Map) field(ConfigStore.getInstance(), "values")).clear();
        EasyappUtil again = launch();
        started = awaitStarted(again);
        assertEquals(EmptyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("alice", views(again.getWindow().getDecorView(), EditText.class).get(0).getText().toString());
        assertEquals(LocaleStrings.strings.loginSucceeded, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionRationaleRequestAndDenialDialogs() {
        EasyappUtil activity = launch();
        idle();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LocaleStrings.strings.permissionRationale, shadowOf(rationale).getMessage());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();

        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LocaleStrings.strings.permissionDenied, shadowOf(denied).getMessage());
        assertEquals(LocaleStrings.strings.cancel, denied.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Granted later, the same flow goes on to the login form.
        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        awaitText(activity, LocaleStrings.strings.passwordTab);
    }

    @Test
    public void authErrorDialogRetriesAndReturnsToForm() {
        // No gateway at the configured address: the line cannot be selected.
        InjectManager.getInstance().getConfig().vpnAddress = "https://localhost:1";
        shadowOf(app).grantPermissions(PERMISSIONS);
        EasyappUtil activity = launch();
        AlertDialog error = awaitDialog(LocaleStrings.strings.noticeTitle);
        assertEquals(LocaleStrings.strings.exit, error.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // A line whose host name does not resolve gives the notice again, and no session set-up.
        activity.onAddressSelected("https://no-such-host.invalid:4443");
        idle();
        error = awaitDialog(LocaleStrings.strings.noticeTitle);
        InjectManager.getInstance().getConfig().vpnAddress = gateway.getBaseUrl();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitText(activity, LocaleStrings.strings.passwordTab);

        // A wrong password: one OK button that leaves the form in place.
        logIn(activity, "alice", "wrong");
        AlertDialog failed = awaitDialog(LocaleStrings.strings.authFailedTitle);
        assertEquals(LocaleStrings.strings.ok, failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals(View.GONE, failed.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(failed.isShowing());
        assertTrue(texts(activity).contains(LocaleStrings.strings.passwordTab));
    }

    @Test
    public void expiredInjectTimeLogsOutInsteadOfEnteringTheApp() {
        InjectManager.getInstance().getConfig().injectTime = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
        EasyappUtil activity = launchToForm();
        logIn(activity, "alice", "alice-pw1");
        AlertDialog expired = awaitDialog(LocaleStrings.strings.noticeTitle);
        assertEquals(LocaleStrings.strings.injectExpired, shadowOf(expired).getMessage());
        assertTrue(activity.vpnClient.isAuthenticated());
        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        final EasyappUtil shown = activity;
        await(new Condition() {
            public boolean holds() {
                return !shown.vpnClient.isAuthenticated();
            }
        });
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void randCodeErrorAsksForTheCodeOnTheNextLogin() {
        EasyappUtil activity = launchToForm();
        logIn(activity, "bob", "bob-pw1");
        awaitDialog(LocaleStrings.strings.authFailedTitle).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        find(activity, LocaleStrings.strings.login).performClick();
        idle();
        assertEquals(RandCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static void logIn(EasyappUtil activity, String user, String password) {
        List<EditText> edits = views(activity.getWindow().getDecorView(), EditText.class);
        edits.get(0).setText(user);
        edits.get(1).setText(password);
        find(activity, LocaleStrings.strings.login).performClick();
    }

    private EasyappUtil launchToForm() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        EasyappUtil activity = launch();
        awaitText(activity, LocaleStrings.strings.passwordTab);
        return activity;
    }

    private EasyappUtil launch() {
        launchedLast = Robolectric.buildActivity(EasyappUtil.class).setup().get();
        return launchedLast;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static void await(Condition condition) {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.holds());
    }

    private static void awaitText(final EasyappUtil activity, final String text) {
        await(new Condition() {
            public boolean holds() {
                return texts(activity).contains(text);
            }
        });
    }

    private static AlertDialog awaitDialog(final String title) {
        await(new Condition() {
            public boolean holds() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest.isShowing() && title.equals(shadowOf(latest).getTitle());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent awaitStarted(final EasyappUtil activity) {
        final Intent[] started = new Intent[1];
        await(new Condition() {
            public boolean holds() {
                if (started[0] == null) {
                    started[0] = shadowOf(activity).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static TextView find(EasyappUtil activity, String text) {
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static List<String> texts(EasyappUtil activity) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
            if (view.getHint() != null) {
                texts.add(view.getHint().toString());
            }
        }
        return texts;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (root.getVisibility() == View.VISIBLE && root.isShown() && type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds();
    }
}
