/*
 * Handles the results of a background authentication on an AuthManager and, on any failure or
 * logout, schedules a ReloginRunnable. Each failure path first unregisters this callback;
 * retryLater then deletes the session file and posts the runnable on a Handler after a short
 * delay. reloginIfNeeded looks up the top activity through ActivityMonitor and then waits, asks
 * LockActivity for its retry dialog, or starts a login screen. Success marks the VPN client logged
 * in and turns auto relogin off.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.garsadex.activity.BaseAuthActivity;
import com.garsadex.activity.EasyappUtil;
import com.garsadex.auth.AuthCallback;
import com.garsadex.auth.AuthManager;
import com.garsadex.auth.SessionUtil;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.common.Logger;
import com.garsadex.work.WorkConfig;
import com.garsadex.work.WorkLoginActivity;

public class BackgroundAuthCallback extends AuthCallback {

    private final AuthManager authSession;
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * this callback, and that thread must have one.
     */
    private final Handler handler = new Handler();
    private final WorkConfig workManager;

    public BackgroundAuthCallback(AuthManager authSession) {
        this.authSession = authSession;
        this.workManager = WorkConfig.getInstance();
    }

    @Override
    public boolean onInitFailed(final AuthManager authSession) {
        authSession.removeCallback(this);
        retryLater(500);
        return true;
    }

    @Override
    public boolean onShareLogin(AuthManager authSession) {
        if (workManager.getLoginType() == 2) {
            this.authSession.setReloginInfo(workManager.getReloginInfo());
        }

        // Only a call that returns false unregisters and retries here; a successful call keeps
        // this callback registered for the next result.
        if (authSession.getVpnClient().vpnLogin(19)) {
            Log.debug("EasyApp.BgAuth", "call share login success");
        } else {
            Log.debug("EasyApp.BgAuth", "call share login failed");

            authSession.removeCallback(this);
            retryLater(500);
        }
        return true;
    }

    @Override
    public boolean onAuthFailed(int errCode, String errMsg,
            AuthManager authSession) {
        Log.debug("EasyApp.BgAuth", "onAuthFailed");

        authSession.removeCallback(this);
        retryLater(500);
        return true;
    }

    @Override
    public boolean onAuthSuccess(int retries, String updateInfo,
            final AuthManager authSession) {

        Log.debug("EasyApp.BgAuth", "onAuthSuccess");

        authSession.getVpnClient().markLoggedIn();
        authSession.removeCallback(this);
        // Auto relogin is turned off once authentication succeeds, and again at the start of every
        // reloginIfNeeded.
        authSession.setAutoRelogin(false);
        
        // Only login type 0 refreshes the pattern lock state.
        if (workManager.getLoginType() == 0) {
            PatternLockManager.getInstance().refresh();
        }

        Logger.logEvent(6928, "background session auth passed");

        return true;
    }

    @Override
    public boolean onLogout(AuthManager authSession) {
        Log.debug("EasyApp.BgAuth", "Logout success");

        authSession.getVpnClient().clearState();
        authSession.removeCallback(this);
        // A logout retries sooner, after 100 ms instead of the 500 ms the failure paths use.
        retryLater(100);
        return true;
    }

    public void retryLater(int delay) {
        // The session file is deleted on every call, before the delayed retry is posted.
        SessionUtil.clearSessionFile();
        
        handler.postDelayed(new ReloginRunnable(this), delay);
    }

    final void reloginIfNeeded() {
        final ActivityMonitor activityMonitor = ActivityMonitor
                .getInstance();
        Activity top = activityMonitor.getTopActivity();

        authSession.setAutoRelogin(false);

        Log.debug("EasyApp.BgAuth", "topActivity = " + top);

        // With no top activity nothing is started now; the log notes that relogin waits for the
        // foreground.
        if (top == null) {
            Log.debug("EasyApp.BgAuth",
                    "wait until go into foreground, then relogin");

        } else if (top instanceof LockActivity) {
            // 等待LockActivity去显示dialog
            ((LockActivity) top).showRetryDialog();

        } else if (!(top instanceof BaseAuthActivity)) {
            // LockActivity is itself a BaseAuthActivity, so it has to be tested before this
            // branch; any other BaseAuthActivity on top is left alone.
            startLoginForTopActivity(top);
        }
    }

    private void startLoginForTopActivity(Activity top) {
        // Login type 2 passes the current user name to the auth provider and opens
        // WorkLoginActivity; every other type shows the relogin toast and opens the auth screen.
        // SINGLE_TOP stops an instance that is already on top from being created again.
        if (workManager.getLoginType() == 2) {

            String userName = authSession.getUsername();
            workManager.callAuthProvider(userName);

            Intent intent = new Intent(top, WorkLoginActivity.class);
            intent.putExtra("extra_start_easyapp_if_awork_loggedin",
                    true);
            intent.putExtra("EasyApp.ShowMeReason", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_FROM_BACKGROUND);

            top.startActivity(intent);
        } else {
            Toast.makeText(top, LocaleStrings.strings.reloginMessage,
                    Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(top, EasyappUtil.class);
            intent.putExtra("EasyApp.ShowMeReason", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_FROM_BACKGROUND);

            top.startActivity(intent);
        }
    }
}
