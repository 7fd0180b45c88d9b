/*
 * Full-screen lock screen. For auth type 0 it checks the entry against the password kept in
 * PatternLockManager; for other types it returns the entered password to the caller. onCreate and
 * onResume reload the stored password and failure count, then finish at once, show the lock page,
 * or open a forced-logout or retry dialog. Wrong entries count up to five, after which the session
 * file is deleted and the VPN logged out. Ending the session goes through handleSessionEnd, which
 * exits, restarts VPN init driven by LockAuthCallback, or logs out driven by LogoutCallback before
 * opening the auth screen.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garsadex.activity.BaseAuthActivity;
import com.garsadex.activity.EasyappUtil;
import com.garsadex.activity.view.DisplayUtil;
import com.garsadex.activitylock.view.LockPageView;
import com.garsadex.activitylock.view.OnForgotPasswordListener;
import com.garsadex.activitylock.view.OnSubmitListener;
import com.garsadex.activitylock.view.OnSwitchUserListener;
import com.garsadex.auth.AuthCallback;
import com.garsadex.auth.SessionUtil;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.common.Logger;
import com.garsadex.ssl.vpn.common.VpnLogoutHelper;

import java.io.File;
import java.net.InetAddress;

public class LockActivity extends BaseAuthActivity implements OnSubmitListener, OnForgotPasswordListener,
    OnSwitchUserListener {
    /**
     * Read from the intent's auth-type extra; 0 makes the window full screen and checks the
     * password here, and any other value hands the entry back in the result.
     */
    private int authType = 0;
    private LockPageView lockPageView = null;
    // 锁屏密码
    private String lockPassword = null;
    // 是不是从启动页进来的验证
    private boolean startupAuth = false;
    private EasyappConfig config;
    private ConfigStore settings;
    /**
     * Package-private so ForgotPasswordHandler can clear and save it.
     */
    PatternLockManager lockPrefs;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        DisplayUtil.setOrientationForDevice(this);
        
        Intent intent = getIntent();
        authType = intent.getIntExtra("EasyApp.Lock.AuthType", 0);
        startupAuth = intent.getBooleanExtra("EasyApp.Lock.StartupAuth", false);
        
        lockPrefs = PatternLockManager.getInstance();
        settings = ConfigStore.getInstance();
        config = InjectManager.getInstance().getConfig();
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if (authType == 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        lockPageView = new LockPageView(this, authType, config.vpnEnabled);
        setContentView(lockPageView);
        lockPageView.setOnSubmitListener(this);
        lockPageView.setOnForgotPasswordListener(this);
        lockPageView.setOnSwitchUserListener(this);
        
        Logger.logEvent(6914, "show pattern lock");
        
        // Loaded before the password is read so the value reflects the stored state.
        lockPrefs.load();
        
        lockPassword = lockPrefs.getString("LockPassword", null);
        
        // For auth type 1 the screen finishes at once when a password exists and fewer than five
        // failures are recorded; other types leave when there is neither a startup check nor a
        // logged-in session.
        if (authType == 1) {
            if (this.needsPasswordUnlock()) {
                finish();
            }
        } else {
            if (!(startupAuth || sessionGuard.isLoggedIn())) {
                exitLock();
            }
        }
    }

    private boolean needsPasswordUnlock() {
        String lockPassword = lockPrefs.getString("LockPassword", null);
        // parseInt throws on a stored value that is not a number. Example: with a password set,
        // AuthFailedTimes "3" gives true and "5" gives false; an empty password always gives
        // false.
        int failedTimes = Integer.parseInt(lockPrefs.getString("AuthFailedTimes", "0"));
        return !TextUtils.isEmpty(lockPassword) && failedTimes < 5;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reloaded on every resume because ForgotPasswordHandler and other code can change the
        // stored values while this screen is paused.
        lockPrefs.load();
        lockPassword = lockPrefs.getString("LockPassword", null);
        
        if (authType == 1) {
            if (this.needsPasswordUnlock()) {
                finish();
            }
        } else {
            if (!(startupAuth || sessionGuard.isLoggedIn())) {
                exitLock();
                return;
            }

            sessionGuard.resetTimeout();
            int failedTimes = Integer.parseInt(lockPrefs.getString("AuthFailedTimes", "0"));
            // The session file is checked only when VPN is enabled and the client is connected;
            // otherwise it counts as present. Its path comes from settings, with a fixed fallback
            // name when none is stored.
            boolean sessionFileExists = true;
            if (config.vpnEnabled && vpnClient.isConnected()) {
                sessionFileExists = new File((String) settings.get(
                        "Settings_SessionFile", "com.garsadex.easyapp.no_this_file")).exists();    
            }
            // A missing password or five or more failures takes precedence, and the forced-logout
            // dialog replaces any progress or alert. Only when neither holds does an expired
            // session or a missing file bring up the retry dialog.
            if (lockPassword == null || failedTimes >= 5) {
                this.dismissProgress();
                this.dismissAlertDialog();
                this.showFailedLogout();
            } else if (lockPrefs.isSessionExpired() || !sessionFileExists) {
                this.dismissProgress();
                this.dismissAlertDialog();
                this.showRetryDialog();
            }    
        }
    }
    
    /**
     * Left empty so the back key cannot leave the lock screen.
     */
    @Override
    public void onBackPressed() {
    }
    
    @Override
    public void onSubmit(String password) {
        
        if (authType == 0) {
            // A match resets the stored counter to 0 and finishes with RESULT_OK.
            if (lockPassword.equals(password)) {
                lockPrefs.load();
                lockPrefs.put("AuthFailedTimes", Integer.toString(0));
                lockPrefs.save();
                setResult(Activity.RESULT_OK);

                Logger.logEvent(6918, "pattern-lock auth passed");

                exitLock();
            } else {
                // Failures are counted in the stored prefs, not in a field, so the count survives
                // recreation. Example: stored "4" becomes 5 and leftTimes is 0, which logs out and
                // shows the forced-logout dialog; stored "6" becomes 7, and the leftTimes of -2 is
                // clamped to 0.
                lockPrefs.load();
                int failedTimes = Integer.parseInt(lockPrefs.getString("AuthFailedTimes", "0"));
                failedTimes++;
                int leftTimes = 5 - failedTimes;
                if (leftTimes <= 0)
                    leftTimes = 0;
                String message = String.format(LocaleStrings.strings.wrongTimesHint, leftTimes);
                lockPageView.setDisplayMode(0, message);

                lockPrefs.put("AuthFailedTimes", Integer.toString(failedTimes));
                lockPrefs.save();

                Logger.logEvent(6917, "pattern-lock auth failed");

                if (leftTimes == 0) {
                    // 没错误次数啦，清除所有状态
                    SessionUtil.clearSessionFile();
                    VpnLogoutHelper.logout(this);

                    showFailedLogout();
                }    
            }
        } else {
            // Other auth types do not compare the entry; the password goes back to the caller in
            // the result extra and the screen finishes.
            Intent retData = new Intent();
            retData.putExtra("EasyApp.Lock.AuthPassword", password);
            setResult(Activity.RESULT_OK, retData);
            Toast.makeText(this, LocaleStrings.strings.unlockSuccess, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onSwitchUser() {
        // Switching user logs out and deletes the session file, then takes the same session-end
        // path as a forgotten password.
        Logger.logEvent(6920, "start switching user...");
        VpnLogoutHelper.logout(this);
        SessionUtil.clearSessionFile();
        handleSessionEnd();
    }
    
    /**
     * Public so BackgroundAuthCallback can call it on a LockActivity that is on top; only the
     * negative button of SessionInvalidHandler acts.
     */
    public void showRetryDialog() {
        dismissProgress();
        dismissAlertDialog();
        showDialog(2, LocaleStrings.strings.reloginTitle,
                LocaleStrings.strings.reloginMessage, new SessionInvalidHandler(this));
    }

    private void showFailedLogout() {
        showDialog(2, LocaleStrings.strings.failedLogoutTitle,
                LocaleStrings.strings.failedLogoutMessage, new LogoutHandler(this));
    }

    @Override
    public void onForgotPassword() {
        showDialog(8, LocaleStrings.strings.forgotPasswordTitle,
                LocaleStrings.strings.forgotPasswordMessage, new ForgotPasswordHandler(this));
    }

    final void handleSessionEnd() {
        // There are three paths. A startup check without VPN just cancels and exits. A startup
        // check with VPN registers LockAuthCallback and restarts VPN init on the stored address
        // and port, undoing everything if init cannot start. Otherwise LogoutCallback is
        // registered and a logout is tried, falling back to launchAuthActivity at once when the
        // client is not connected or the logout call fails.
        if (!config.vpnEnabled && startupAuth) {
            setResult(Activity.RESULT_CANCELED);
            exitLock();
        } else if (startupAuth) {// enable vpn
            setResult(Activity.RESULT_CANCELED);
            authManager.addCallback(startupAuthCallback);
            InetAddress vpnIp = (InetAddress)settings.get("Settings_SelectedVpnAddr", null);
            // The stored value must be an Integer, or the cast throws; the default 0 is unboxed
            // when none is stored.
            int vpnPort = (Integer)settings.get("Settings_SelectedVpnPort", 0);
            if (!authManager.startVpnInit(vpnIp, vpnPort)) {
                authManager.removeCallback(startupAuthCallback);
                vpnClient.stopVpn();
                exitLock();
                return;
            } 
            showProgress(LocaleStrings.strings.loggingOutTitle, LocaleStrings.strings.loggingOutMessage);
        } else {
            authManager.addCallback(authCallback);
            showProgress(LocaleStrings.strings.loggingOutTitle, LocaleStrings.strings.loggingOutMessage);
            if (!vpnClient.isConnected() || !vpnClient.vpnLogout()) {
                launchAuthActivity();
            }
        }
    }
    
    /**
     * Field initializers run at construction, before onCreate, so both callbacks exist wherever
     * they are used above, and the same instance that is added can be removed.
     */
    private final AuthCallback authCallback = new LogoutCallback(this);

    private final AuthCallback startupAuthCallback = new LockAuthCallback(this);

    /**
     * Drops the progress dialog and LogoutCallback, stops and clears the VPN client, opens the
     * auth screen with SINGLE_TOP and then leaves the lock.
     */
    final void launchAuthActivity() {
        dismissProgress();
        authManager.removeCallback(authCallback);
        clearSessionData();

        Intent intent = new Intent(this, EasyappUtil.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EasyApp.ShowMeReason", 1);
        startActivity(intent);

        exitLock();
    }
    
    final void clearSessionData() {
        vpnClient.stopVpn();
        vpnClient.clearState();
    }

    /**
     * Clears the session guard before finishing; LockAuthCallback calls this, together with
     * clearSessionData and dismissProgress, from outside.
     */
    final void exitLock() {
        sessionGuard.clear();
        finish();
    }
}
