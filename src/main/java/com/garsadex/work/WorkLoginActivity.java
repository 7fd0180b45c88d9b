/*
 * Blocking screen that requires a workspace login before the app continues. onCreate shows a
 * non-cancelable dialog whose buttons either exit the process or open the workspace login. It also
 * registers WorkConfig's state receiver and logs out any active VPN session first, tracking that
 * through loggingOut and a LogoutListener. Each resume and each state broadcast runs
 * checkLoginAndFinish. Once the workspace reports a valid login and no logout is pending, that
 * method can forward to EasyappUtil and then finishes the screen.
 */
package com.garsadex.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.garsadex.activity.BaseAuthActivity;
import com.garsadex.activity.EasyappUtil;
import com.garsadex.auth.AuthListener;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedActivity;
import com.garsadex.ssl.vpn.common.LocaleStrings;

public class WorkLoginActivity extends BaseAuthActivity {
    private WorkConfig config;
    /**
     * Set from the launch extra; WorkLoginStateReceiver passes true when the login type is 2.
     */
    private boolean startEasyAppIfLoggedIn = false;
    /**
     * Passed unchanged to EasyappUtil; defaults to 0.
     */
    private int showReason;

    /**
     * Package-private so classes in the package, such as LogoutListener, can reach it; while it is
     * true, checkLoginAndFinish does nothing.
     */
    boolean loggingOut = false;
    private final AuthListener authListener = new LogoutListener(this);

    private AlertDialog loginDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LocaleStrings.applyLocale();

        showLoginDialog();

        config = WorkConfig.getInstance();
        config.registerStateReceiver();

        Intent i = getIntent();
        startEasyAppIfLoggedIn = i.getBooleanExtra("extra_start_easyapp_if_awork_loggedin", false);
        showReason = i.getIntExtra("EasyApp.ShowMeReason", 0);

        // An authenticated VPN session is logged out before the workspace login is checked. The
        // listener is registered before vpnLogout so that an early callback is not missed.
        boolean l3vpnLoggedIn = vpnClient.isAuthenticated();
        if (l3vpnLoggedIn) {
            authManager.registerListener(authListener);

            boolean logoutInvoked = vpnClient.vpnLogout();
            if (logoutInvoked) {
                loggingOut = true;
                showProgress(LocaleStrings.strings.logoutTitle, LocaleStrings.strings.logoutMessage);
            } else {
                Log.debug("WorkLoginActivity", "invoke logout method failed.");
                loggingOut = false;
                // If the logout cannot even start, local state is cleared and the listener
                // removed, so loggingOut stays false and the next resume can finish the screen.
                vpnClient.clearState();
                authManager.unregisterListener(authListener);
            }
        }
    }

    private void showLoginDialog() {
        Context ctx = new com.garsadex.sso.ThemeContextWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        DialogClickListener listener = new DialogClickListener(this);
        loginDialog = new AlertDialog.Builder(ctx)
                .setTitle(LocaleStrings.strings.aworkLoginTitle)
                .setMessage(LocaleStrings.strings.aworkLoginMessage)
                .setNegativeButton(LocaleStrings.strings.exit, listener)
                .setPositiveButton(LocaleStrings.strings.loginAWork, listener)
                .setCancelable(false)
                .create();
        // The buttons exist only after show(), so the real handlers are attached afterwards. They
        // replace the builder's no-op listener, and the dialog stays open when a button is
        // clicked.
        loginDialog.show();

        Button exitButton = loginDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        exitButton.setOnClickListener(new ExitClickListener(this));
        Button loginButton = loginDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        loginButton.setOnClickListener(new LoginClickListener(this));
    }

    private void dismissLoginDialog() {
        if (null != loginDialog) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    /**
     * Public so that WorkLoginStateReceiver can call it on the activity currently on top.
     */
    public void checkLoginAndFinish() {
        if (!this.loggingOut) {
            if (this.config.isAWorkLoggedIn()) {
                if (startEasyAppIfLoggedIn) {
                    Intent i;
                    // Copying HookedActivity.launchIntent carries over its action, data and
                    // extras, and setClass then redirects the copy to EasyappUtil.
                    if (HookedActivity.launchIntent != null) {
                        i = new Intent(HookedActivity.launchIntent);
                    } else {
                        i = new Intent();
                    }
                    i.setClass(this, EasyappUtil.class);
                    i.putExtra("EasyApp.ShowMeReason", showReason);
                    // FORWARD_RESULT passes this activity's result target on to EasyappUtil,
                    // because this screen finishes right away.
                    i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    this.startActivity(i);
                }
                finish();
            }
        }
    }

    /**
     * Back is ignored, so the user must either log in or exit.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!this.loggingOut) {
            checkLoginAndFinish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog from outliving the activity window.
        dismissLoginDialog();
    }

    /**
     * finishAll closes the tracked activities before System.exit ends the process with status 1.
     */
    final void exitApp() {
        com.garsadex.activitylock.ActivityMonitor.getInstance().finishAll();
        System.exit(1);
    }
}
