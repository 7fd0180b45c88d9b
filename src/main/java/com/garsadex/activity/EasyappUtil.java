package com.garsadex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.activity.secondauth.SecondAuthView;
import com.garsadex.activity.secondauth.SmsAuthEventListener;
import com.garsadex.activity.secondauth.SmsAuthView;
import com.garsadex.activity.view.LoginViewInner;
import com.garsadex.activity.view.DisplayUtil;
import com.garsadex.activity.view.LoginCallback;
import com.garsadex.activity.view.LongClickCallback;
import com.garsadex.activitylock.LockActivity;
import com.garsadex.activitylock.LockActivityForWork;
import com.garsadex.activitylock.LockLoginHook;
import com.garsadex.activitylock.LockSession;
import com.garsadex.activitylock.PatternLockManager;
import com.garsadex.auth.AuthManager;
import com.garsadex.auth.AuthNativesManager;
import com.garsadex.auth.AuthResultListener;
import com.garsadex.auth.AuthorManager;
import com.garsadex.auth.SessionUtil;
import com.garsadex.bugreport.CrashReporter;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedActivity;
import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.easyapp.CryptoFilesManager;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.vpn.common.AppContextHolder;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.ssl.vpn.common.CredentialStore;
import com.garsadex.ssl.vpn.common.CryptoUtil;
import com.garsadex.ssl.vpn.common.DeviceIDManager;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.common.Logger;
import com.garsadex.ssl.vpn.common.PreferenceStore;
import com.garsadex.ssl.vpn.common.SignatureUtils;
import com.garsadex.ssl.vpn.lineselect.*;
import com.garsadex.sso.SsoInfoTask;
import com.garsadex.sso.SsoLoginTask;
import com.garsadex.sso.RecordMonitor;
import com.garsadex.sso.SsoResultListener;
import com.garsadex.state.AppState;
import com.garsadex.state.AppStateManager;
import com.garsadex.work.PullAWorkManager;
import com.garsadex.work.PullListener;
import com.garsadex.work.ReloginInfo;
import com.garsadex.work.WorkConfig;
import com.garsadex.work.WorkLoginActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EasyappUtil extends BaseAuthActivity implements
        SmsAuthEventListener, CertSelectListener,
        RandCodeListener, LoginCallback,
        LongClickCallback, AuthResultListener, LineSelectListener,
        SsoResultListener, PullListener {

    private static int networkType;
    private static final String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    EasyappConfig easyappConfig;
    private InjectManager injectManager;
    private EasyappHandler mainHandler;
    private List pendingPermissions;
    private WorkConfig aworkManager;
    private String aworkAddress = null;
    InetAddress vpnAddress = null;
    private int vpnPort = -1;
    private String certPath = null;
    private String certPassword = null;
    private String username = null;
    private String password = null;
    private String randCode = "";
    private boolean rememberPassword = false;
    private boolean autoLogin = false;
    /**
     * 0 and 1 log in automatically with the configured credentials. Any other value shows the
     * login form.
     */
    private int loginMode = 2;
    LoginViewInner authView = null;
    /**
     * -1 means no login has been attempted yet, and showAuthError handles it like modes 0 and 1.
     */
    int authType = -1;
    private boolean needRandCode = false;
    /**
     * The initial value 20 matches none of the types 2, 6 or 7, so submit does nothing until a
     * second-auth dialog sets it.
     */
    private int secondAuthType = 20;
    private SecondAuthDialog currentAuthDialog = null;
    SmsAuthDialog smsDialog = null;
    private String smsCode = null;
    TokenAuthDialog tokenDialog = null;
    private String tokenCode = null;
    ChallengeAuthDialog challengeDialog = null;
    private String challengeReply = null;
    private int showReason = 0;
    private PatternLockManager lockManager = null;
    private ConfigStore settingsStore = null;
    private boolean ssoMode = false;
    private boolean ssoLoginDone = false;
    private boolean needSsoRedirect = false;
    boolean ssoFinished = false;
    ArrayList pendingSsoItems = null;
    private Intent launchIntent = null;
    private boolean awaitingAworkWakeup = false;
    private final DialogActionListener authErrorCallback = new AuthErrorCallback(this);

    /**
     * Static bridges that let helper classes reach these private methods. Keep their signatures in
     * step with the private methods they forward to.
     */
    public static void reportNetworkType(EasyappUtil activity, int type) {
        activity.applyNetworkType(type);
    }

    static void reportAuthError(EasyappUtil activity, int isFail, String title, String detail) {
        activity.showAuthError(isFail, title, detail);
    }

    static void reselectServerAddress(EasyappUtil activity, String url) {
        activity.selectServerAddress(url);
    }

    static void repeatVpnLogin(EasyappUtil activity, int authType) {
        activity.doVpnLogin(authType);
    }

    /**
     * Login type 1 never needs VPN auth here, and a login already in progress is not treated as
     * pending.
     */
    private boolean isVpnAuthPending() {
        return easyappConfig.vpnEnabled
                && aworkManager.getLoginType() != 1
                && (!vpnClient.isAuthenticated() && !authManager.isLoginInProgress());
    }

    /**
     * Loads the lock manager as a side effect before checking for a lock password.
     */
    private boolean needsLockPasswordSetup() {
        if (easyappConfig.patternLockEnabled
                && aworkManager.getLoginType() == 0 && !ssoMode) {
            lockManager.load();
            if (!lockManager.hasLockPassword()) {
                return true;
            }
        }

        return false;
    }

    private boolean needsSsoPrompt() {
        return easyappConfig.ssoEnabled
                && aworkManager.getLoginType() == 0 && ssoMode
                && !ssoLoginDone;
    }

    private boolean needsSsoWaiting() {
        return easyappConfig.ssoEnabled
                && showReason == 0 && !ssoFinished
                && aworkManager.getLoginType() != 0;
    }

    private boolean needDeviceAuthorization() {
        android.util.Log.w("aaa", "needDeviceAuthorization");
        // Counts as needing authorization until the preference is stored as true.
        return !(Boolean) PreferenceStore.get("IS_AUTHORED_BOO1L", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.info("EasyappUtil", "Easyapp onCreate...");
        super.onCreate(savedInstanceState);
        if (!HookedActivity.hookReady) {
            initWindow();
        }
        DisplayUtil.setOrientationForDevice(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LocaleStrings.applyLocale();
        this.showReason = getIntent().getIntExtra(
                "EasyApp.ShowMeReason", 0);
        Log.info("EasyappUtil", "mShowEasyAppReason: " + this.showReason);
        this.injectManager = InjectManager.getInstance();
        this.easyappConfig = this.injectManager.getConfig();
        this.launchIntent = getIntent();
        this.aworkManager = WorkConfig.getInstance();
        this.mainHandler = new EasyappHandler(this);
        this.lockManager = PatternLockManager.getInstance();
        this.settingsStore = ConfigStore.getInstance();
        AppContextHolder.getInstance().init(
                getApplication());
        // A nonzero showReason with nothing left pending means this screen has no work, so it
        // hands over at once without loading config or SSO.
        if (this.showReason != 0 && !isVpnAuthPending()
                && !needsLockPasswordSetup() && !needsSsoPrompt()
                && !needsSsoWaiting() && !needDeviceAuthorization()) {
            Log.info("EasyappUtil", "All tasks of EasyappUtil finish, goto user Activity");
            enterUserActivity();
        } else {
            loadConfigFields();
            com.garsadex.sso.ConfigStore.init(this);
            if (com.garsadex.sso.ConfigStore.isSsoEnabled()) {
                RecordMonitor.getInstance().init(getApplication());
            }
            sessionGuard.start(getApplication());
            AuthorManager.getInstance().reset();
            PullAWorkManager pullManager = PullAWorkManager.getInstance();

            pullManager.registerStartedReceiver(this);
            pullManager.setListener(this);

            // showReason 0 is the first-launch path. If the work app is installed but has supplied
            // no bundle yet, dispatch waits for onAWorkStarted after the pull.
            if (this.showReason == 0) {
                boolean installed = pullManager.isAWorkInstalled(this);
                Bundle aworkBundle = aworkManager.queryVpnUrls();
                Log.info("EasyappUtil", "check app is Installed : " + installed);

                if (!installed || aworkBundle != null) {
                    aworkManager.initLoginType(true);
                    dispatchAworkState();
                } else {
                    Log.info("EasyappUtil", "app installed and bundle is null!");
                    this.awaitingAworkWakeup = true;
                    pullManager.pullAWork(this);
                }
            } else {
                dispatchAworkState();
            }
        }
    }

    @Override
    public void onAWorkStarted() {
        Log.debug("EasyappUtil", "aWork has been pulled up!");
        aworkManager.initLoginType(true);
        dispatchAworkState();
    }

    private void dispatchAworkState() {
        // With hideIconEnabled, the login type is reset before the switch, so it normally falls to
        // the default branch.
        if (easyappConfig.hideIconEnabled) {
            aworkManager.resetLoginType();
        }

        switch (aworkManager.getLoginType()) {
            case 1: {
                if (easyappConfig.vpnEnabled) {
                    aworkManager.resetLoginType();
                }
                startSsoAuth(aworkManager.getSelectedVpnUrl(),
                        aworkManager.getTwfId());
            }
            break;
            // When the VPN is enabled, this case resets the login type, keeps the selected URL for
            // selectServerAddress and falls through to the network check. Without the VPN it runs
            // the SSO flow like case 1.
            case 2: {
                if (!easyappConfig.vpnEnabled) {
                    startSsoAuth(aworkManager.getSelectedVpnUrl(),
                            aworkManager.getTwfId());
                    break;
                }
                aworkManager.resetLoginType();
                aworkAddress = aworkManager.getSelectedVpnUrl();
            }
            // falls through to the network type check
            default:
                // Skipping the LAN check counts as type 2, the internet path. networkType is
                // static, so a type detected once is reused by later instances, and 0 means not
                // yet detected.
                if (!easyappConfig.lancheckEnabled
                        || easyappConfig.lancheckHost == null
                        || !easyappConfig.vpnEnabled) {
                    applyNetworkType(2);
                } else if (networkType == 0) {
                    startNetworkDetection();
                } else {
                    applyNetworkType(networkType);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PullAWorkManager.getInstance().unregisterStartedReceiver(this);
    }

    /**
     * Requires authView to exist, because the button text changes with the mode.
     */
    private void applySsoMode(boolean enabled) {
        this.ssoMode = enabled;
        if (this.ssoMode) {
            this.authView.setLoginText(LocaleStrings.strings.ssoLoginText);
        } else {
            this.authView.setLoginText(LocaleStrings.strings.loginText);
        }
    }

    @Override
    public void onLongClick() {
        // Long click can only switch into SSO mode. applySsoMode(false) happens elsewhere, after
        // an SSO failure.
        if (com.garsadex.sso.ConfigStore.isSsoEnabled() && this.easyappConfig.vpnEnabled) {
            if (!com.garsadex.sso.ConfigStore.isInitialized()) {
                Log.error("EasyappUtil", "sso config init fail");
                ToastHelper.getInstance().show(this, LocaleStrings.strings.ssoInitFailed, 2000L);
            } else {
                applySsoMode(true);
            }
        }
    }

    private void startNetworkDetection() {
        Log.debug("EasyappUtil", "Detecting network type...");
        ensureAuthView();
        showProgress(LocaleStrings.strings.progressTitle,
                LocaleStrings.strings.detectingNetwork);
        new NetworkDetectThread(this,
                this.easyappConfig.lancheckHost,
                (short) this.easyappConfig.lancheckPort, System.currentTimeMillis(),
                new NetworkDetectCallback(this)).start();
    }

    private void applyNetworkType(int type) {
        networkType = type;
        // Type 1 goes straight to the user activity without any VPN login. Any other type needs
        // permissions and then VPN authentication.
        if (type == 1) {
            Log.info("EasyappUtil", "sNetworkType = NETWORK_TYPE_INTRANET");
            Logger.logEvent(6922, "intranet detected");
            enterUserActivity();
        } else {
            Log.info("EasyappUtil", "sNetworkType = NETWORK_TYPE_INTERNET");
            Logger.logEvent(6925, "internet detected");
            if (needsRuntimePermissions()) {
                Log.info("EasyappUtil", "shouldRequestPermissions: true");
                beginPermissionRequest();
            } else {
                startVpnAuth();
            }
        }
    }

    private void startVpnAuth() {
        CrashReporter.init(this);
        DeviceIDManager.getInstance().init(this);
        if (this.easyappConfig.fileSeparateEnabled) {
            CryptoFilesManager.getInstance().initRedirectPath();
        }

        // The rank check runs after crash reporting and device ID setup but before any VPN or lock
        // work, so a failing rank stops the whole flow.
        if (!isAuthRankAllowed(AuthorManager.getInstance().getAuthRank())) {
            showAuthError(0, LocaleStrings.strings.authFailedTitle,
                    LocaleStrings.strings.authRankNotFit);
            return;
        }

        if (this.easyappConfig.vpnEnabled) {
            initVpnSession();
            return;
        }

        this.lockManager.init(this, CryptoUtil.normalizeAddress(this.easyappConfig.vpnAddress),
                this.easyappConfig.shareLoginEnabled,
                this.easyappConfig.vpnEnabled, vpnClient);
        // Device authorization and lock password setup both need the VPN login screen, so either
        // one routes into initVpnSession even with the VPN disabled.
        if (needDeviceAuthorization() || needsLockPasswordSetup()) {
            android.util.Log.w("aaa", "needDeviceAuthorization == false");
            Log.debug("EasyappUtil", "needDeviceAuthorization: "
                    + needDeviceAuthorization() + ", needRecordLockPassword: "
                    + needsLockPasswordSetup());
            initVpnSession();
            return;
        }

        if (this.easyappConfig.patternLockEnabled) {
            checkSessionFile(null, false);
            return;
        }

        enterUserActivity();
    }


    private void checkSessionFile(File sessionFile, boolean isNeedShow) {
        this.lockManager.load();

        boolean needShowPatternLock = false;
        // When isNeedShow is false the condition short-circuits before sessionFile is touched.
        // That is why startVpnAuth can pass null here.
        if (!isNeedShow || (!this.lockManager.isSessionExpired() && sessionFile.exists())) {
            needShowPatternLock = true;
        }
        boolean hasLock = this.lockManager.hasLockPassword();
        // Without shared login, a missing lock password rules out showing the lock even when the
        // session file is still valid.
        if (isNeedShow) {
            if (!this.easyappConfig.shareLoginEnabled) {
                if (!hasLock) {
                    needShowPatternLock = false;
                }
            }
        }

        // The session file is cleared whenever the lock will not be shown or there is no lock
        // password to show it with.
        if (!needShowPatternLock || (needShowPatternLock && !hasLock)) {
            Log.debug("EasyappUtil", "session invalid");
            SessionUtil.clearSessionFile();
        }

        // A nonzero showReason skips the lock screen entirely and goes straight to VPN init, or to
        // address selection if none is known yet.
        if (this.showReason != 0) {
            if (this.vpnAddress != null) {
                startVpnInit();
            } else {
                initVpnSession();
            }
        } else if (hasLock && needShowPatternLock) {
            startupLockAuth();
        } else if (this.easyappConfig.vpnEnabled || this.vpnAddress != null) {
            startVpnInit();
        } else {
            initVpnSession();
        }
    }

    /**
     * Safe to call repeatedly. The view is built and set only once.
     */
    private void ensureAuthView() {
        if (this.authView == null) {
            initWindow();
            this.authView = new LoginViewInner(this, this.easyappConfig);
            setContentView(this.authView);
            this.authView.clearViews();
        }
    }

    private void initVpnSession() {
        Log.info("EasyappUtil", "enter");
        ensureAuthView();
        if (vpnClient.isAuthenticated() && this.showReason == 0) {
            enterUserActivity();
            return;
        }
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            GarsadexAuthForward.setLanguage("zh_CN");
        } else {
            GarsadexAuthForward.setLanguage("en_US");
        }

        GarsadexAuthForward.vpnSetUserType(2);
        // The shared directory goes on external storage only when shared login is on and storage
        // is mounted. Otherwise it stays in the private files dir.
        if (this.easyappConfig.shareLoginEnabled
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.settingsStore.put("Settings_SharedDir", new File(
                    Environment.getExternalStorageDirectory(),
                    ".easyapp_directory").getAbsolutePath());
        } else {
            this.settingsStore.put("Settings_SharedDir",
                    new File(getFilesDir(), ".easyapp_directory").getAbsolutePath());
        }
        vpnClient.resetLogin();
        authManager.prepare();
        authManager.setAuthListener(this);
        if (this.easyappConfig.vpnEnabled) {
            vpnClient.setLockHook(new LockLoginHook());
        }
        // Restores the address and port saved by prepareLoginSession. A saved address with login
        // type 0 shows the login form and posts message 291 after 500 ms instead of selecting a
        // line again.
        this.vpnAddress = ((InetAddress) this.settingsStore.get("Settings_SelectedVpnAddr", null));
        this.vpnPort = ((Integer) this.settingsStore.get("Settings_SelectedVpnPort", -1));
        // With the pattern lock on, stored credentials are cleared when a saved address exists but
        // no lock password has been set.
        if (isPatternLockEnabled()) {
            LockSession.start();
            this.lockManager.refresh();
            if ((this.vpnAddress != null)
                    && (!this.lockManager.hasLockPassword())) {
                CredentialStore.clear(this);
            }
        }
        if ((this.vpnAddress != null)
                && (this.aworkManager.getLoginType() == 0)) {
            showLoginForm();
            new DelayedLoginHandler(this)
                    .sendEmptyMessageDelayed(291,
                            500L);
        } else {
            selectServerAddress(this.easyappConfig.vpnAddress);
        }
    }

    /**
     * Below API 23, or with a lower target SDK, permissions are granted at install and no request
     * is made.
     */
    private boolean needsRuntimePermissions() {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || (getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M)) {
            return false;
        }
        if (this.pendingPermissions == null) {
            this.pendingPermissions = new ArrayList();
        }
        // The list is rebuilt on each call. requestMissingPermissions sends whatever the last call
        // left in it.
        this.pendingPermissions.clear();

        for (int idx = 0; idx < requiredPermissions.length; idx++) {
            if (checkSelfPermission(requiredPermissions[idx]) != PackageManager.PERMISSION_GRANTED) {
                this.pendingPermissions.add(requiredPermissions[idx]);
            }
        }
        return !this.pendingPermissions.isEmpty();
    }

    private void beginPermissionRequest() {
        Log.info("EasyappUtil", "requestPermissions");
        ensureAuthView();
        showPermissionRationale();
    }

    private void showPermissionRationale() {
        new AlertDialog.Builder(this)
                .setTitle(LocaleStrings.strings.permissionTitle)
                .setMessage(LocaleStrings.strings.permissionRationale)
                .setPositiveButton(LocaleStrings.strings.permissionConfirm, new PermissionConfirmListener(this))
                .setCancelable(false).show();
    }

    final void requestMissingPermissions() {
        String[] requestArray = new String[this.pendingPermissions.size()];
        this.pendingPermissions.toArray(requestArray);
        requestPermissions(requestArray, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            boolean allGranted = true;
            // An empty grantResults array leaves allGranted true and rechecks the cached network
            // type.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                applyNetworkType(networkType);
            } else {
                showPermissionDeniedDialog();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(LocaleStrings.strings.permissionTitle)
                .setMessage(LocaleStrings.strings.permissionDenied)
                .setPositiveButton(LocaleStrings.strings.openSettings, new OpenSettingsListener(this))
                .setNegativeButton(LocaleStrings.strings.cancel, new PermissionCancelListener(this))
                .setCancelable(false).show();
    }

    final void openAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Needs the pattern lock, VPN login type 2 and work login type 0 all at once.
     */
    private boolean isPatternLockEnabled() {
        return (this.easyappConfig.patternLockEnabled)
                && (this.easyappConfig.vpnLoginType == 2)
                && (this.aworkManager.getLoginType() == 0);
    }

    private void launchWorkLogin() {
        Intent intent;

        if (HookedActivity.targetIntent != null) {
            intent = new Intent(HookedActivity.targetIntent);
        } else {
            intent = new Intent();
        }

        intent.setClass(this, WorkLoginActivity.class);
        intent.putExtra("extra_start_easyapp_if_awork_loggedin", true);
        intent.putExtra("EasyApp.ShowMeReason", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Any login type other than 0 combined with the pattern lock needs the work lock screen.
     */
    private boolean requiresAworkLogin() {
        return aworkManager.getLoginType() != 0 && easyappConfig.patternLockEnabled;
    }

    private void launchLockForWork() {
        // Without a hidden timeout, result 6 is reported as OK at once and no lock screen is
        // shown.
        if (!aworkManager.isHiddenTimeout()) {
            onActivityResult(6, RESULT_OK, null);
            return;
        }

        Intent intent = new Intent(this, LockActivityForWork.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EasyApp.Lock.AuthType", 0);
        intent.putExtra("EasyApp.Lock.StartupAuth", true);
        startActivityForResult(intent, 6);
    }


    /**
     * needSsoRedirect stays false while the work lock is pending. finishSsoIfReady proceeds only
     * once both it and ssoFinished are true, so either side can complete first.
     */
    private void startSsoAuth(String user, String password) {
        this.needSsoRedirect = false;
        this.ssoFinished = false;
        this.pendingSsoItems = null;

        sessionGuard.start(getApplication());
        LockSession.start();
        if ((showReason == 0) && this.requiresAworkLogin()) {
            launchLockForWork();
        } else {
            this.needSsoRedirect = true;
        }

        SsoInfoTask task = new SsoInfoTask(user,
                password, new SsoInfoCallback(this));
        task.execute();
    }

    final void finishSsoIfReady() {
        // Pending SSO items are applied before the user activity starts, so they are in place when
        // it launches.
        if ((this.needSsoRedirect) && (this.ssoFinished)) {
            if (this.pendingSsoItems != null) {
                RecordMonitor.getInstance().replacePages(this.pendingSsoItems);
            }
            enterUserActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((this.showReason == 0) || isVpnAuthPending()
                || needsLockPasswordSetup() || needsSsoPrompt()
                || needsSsoWaiting() || needDeviceAuthorization()) {
            // While waiting for the work app to start, lock state is not refreshed, so an
            // unfinished pull does not touch the lock.
            if ((!this.awaitingAworkWakeup)
                    || (PullAWorkManager.getInstance().isAWorkStarted())) {
                if (this.lockManager != null) {
                    this.lockManager.refresh();
                }
            }
        } else {
            Log.info("EasyappUtil", "All tasks of EasyappUtil finish, goto user Activity");
            enterUserActivity();
        }
    }

    public boolean startVpnInit() {
        Log.info("EasyappUtil", "startVpnAddrInit...");
        // A failed init shows an error and returns false, so resumeStartup skips its progress
        // message.
        if (!authManager.startVpnInit(this.vpnAddress, this.vpnPort)) {
            Log.debug("EasyappUtil", "startVpnInit failed: " + vpnClient.vpnGeterr());
            showAuthError(1, LocaleStrings.strings.noticeTitle,
                    LocaleStrings.strings.vpnInitFailed);
            return false;
        }
        return true;
    }

    private void selectServerAddress(String url) {
        Log.info("EasyappUtil", "startSelectAddress!");
        showProgress(LocaleStrings.strings.progressTitle,
                LocaleStrings.strings.selectingLine);
        if (!TextUtils.isEmpty(this.aworkAddress)) {
            new Thread(new AworkAddressTask(this, this.aworkAddress)).start();
        } else {
            new Thread(new SelectLineTask(this, url)).start();
        }
    }

    final void prepareLoginSession() {
        // Requires vpnAddress to be set. The session file name depends on both the address and the
        // app's public key, so each server and signing key gets its own file.
        String addr = CryptoUtil.joinAddress(this.vpnAddress.getHostAddress(),
                this.vpnPort);
        String filename = GarsadexAuthForward.generateFileName(addr,
                SignatureUtils.getPublicKeyHex(this));
        String dir = (String) this.settingsStore.get("Settings_SharedDir", null);
        File sessionFile = new File(dir, filename);
        this.settingsStore.put("Settings_SessionFile", sessionFile.getAbsolutePath());
        this.settingsStore.put("Settings_SelectedVpnAddr", this.vpnAddress);
        this.settingsStore.put("Settings_SelectedVpnPort", Integer.valueOf(this.vpnPort));

        if (sessionFile.exists()) {
            Logger.logEvent(6930,
                    "session file exist");
        } else {
            Logger.logEvent(6929,
                    "session file not exist");
        }
        int loginType = this.aworkManager.getLoginType();
        switch (loginType) {
            case 0: {
                if (isPatternLockEnabled()) {
                    if (this.easyappConfig.vpnEnabled) {
                        this.lockManager.init(this, addr,
                                this.easyappConfig.shareLoginEnabled,
                                this.easyappConfig.vpnEnabled, vpnClient);
                    }
                    checkSessionFile(sessionFile, true);
                } else {
                    if (!this.easyappConfig.shareLoginEnabled) {
                        SessionUtil.clearSessionFile();
                    }
                    startVpnInit();
                }
                break;
            }
            case 2: {
                if ((this.showReason == 0) && this.requiresAworkLogin()) {
                    launchLockForWork();
                } else {
                    startVpnInit();
                }
                break;
            }
            // Login type 1 never reaches this method. If it does, the state is treated as invalid.
            case 1: {
                throw new IllegalStateException(
                        "L3VPN mode not need to login");
            }
            default: {
                throw new IllegalArgumentException("unknown loginType: "
                        + loginType);
            }
        }
    }

    @Override
    public boolean onVpnInitFail(AuthManager rslt) {
        showAuthError(1, LocaleStrings.strings.noticeTitle,
                LocaleStrings.strings.vpnInitFailed);
        Log.info("EasyappUtil", "RESULT_VPN_INIT_FAIL, error is " + vpnClient.vpnGeterr());
        return false;
    }

    public static boolean isAuthRankAllowed(int loginAuthRank) {
        // Without relogin info or an expected rank, any rank is accepted. An expected rank that
        // does not parse becomes -1 and is always rejected.
        ReloginInfo reloginInfo = WorkConfig.getInstance().getReloginInfo();
        if (reloginInfo != null && !TextUtils.isEmpty(reloginInfo.authorResult)) {
            int expectAuthRank;
            try {
                expectAuthRank = Integer.parseInt(reloginInfo.authorResult);
            } catch (NumberFormatException e) {
                Log.errorThrowable("EasyappUtil", "", e);
                expectAuthRank = -1;
            }
            if (expectAuthRank == -1 || (!AuthNativesManager.nIsFitAuth(loginAuthRank, expectAuthRank))) {
                Log.warn("EasyappUtil", "authrank:" + reloginInfo.authorResult);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onVpnLoginRetry(AuthManager rslt) {
        if (WorkConfig.getInstance().getLoginType() == 2) {
            rslt.setReloginInfo(aworkManager.getReloginInfo());
        }
        doVpnLogin(19);
        return false;
    }

    @Override
    public boolean onVpnAuthFailure(int reason, String msg, AuthManager rslt) {
        // Reason 1 turns off remember-password and auto-login, so onAuthPassed clears stored
        // credentials after the next success.
        if (reason == 1) {
            autoLogin = false;
            rememberPassword = false;
        }
        // Error type 1 falls through to 2, so both log or mark the need for a random code.
        switch (parseErrorType(msg)) {
            case 1:
                Logger.logEvent(6911,
                        "evil login detected");
                // falls through
            case 2:
                needRandCode = true;
                if ((loginMode == 0) || (1 == loginMode)) {
                    showAuthError(1, LocaleStrings.strings.authFailedTitle,
                            LocaleStrings.strings.randCodeRequired);
                } else {
                    showAuthError(0, LocaleStrings.strings.authFailedTitle,
                            vpnClient.vpnGeterr());
                }
                break;
            case 4:
                openAuthPage(msg);
                break;
            default:
                // Reason 19 under login type 2 passes the relogin info back to the work login
                // screen and finishes this activity.
                if (reason == 19) {
                    if (this.aworkManager.getLoginType() == 2) {
                        this.aworkManager.markSessionInvalid(rslt.getReloginInfo());
                        launchWorkLogin();
                        break;
                    }
                    showLoginForm();
                    break;
                }
                if (reason == 2) {
                    dismissProgress();
                    handleSmsAuthError(vpnClient.vpnGeterr());
                    break;
                }
                if (reason == 7) {
                    dismissProgress();
                    handleTokenAuthError(vpnClient.vpnGeterr());
                    break;
                }
                if (reason == 6) {
                    dismissProgress();
                    handleChallengeAuthError(vpnClient.vpnGeterr());
                    break;
                }
                if ((loginMode == 0) || (1 == loginMode)) {
                    showAuthError(1,
                            LocaleStrings.strings.authFailedTitle, vpnClient.vpnGeterr());
                } else {
                    showAuthError(0,
                            LocaleStrings.strings.authFailedTitle, vpnClient.vpnGeterr());
                }
                Log.info("EasyappUtil", "RESULT_VPN_AUTH_FAIL, error is " + vpnClient.vpnGeterr());
                break;
        }

        return false;
    }

    @Override
    public boolean onSecondAuthStep(int action, String url,
                                    AuthManager rslt) {
        // Action 20 is the success path. The inject-expired dialog only blocks it when MAM is not
        // 1.
        if (action == 20) {
            int enableMam = vpnClient.getEnableMam();//Mam状态
            Log.debug("EasyappUtil", "enableMam ==" + enableMam);
            if ((enableMam != 1) && (isInjectExpired())) {
                showDialog(0, LocaleStrings.strings.noticeTitle,
                        LocaleStrings.strings.injectExpired, new InjectExpiredCallback(this));
            } else {
                Log.info("EasyappUtil", "Ssl vpn auth success!");
                onAuthPassed();
            }
        } else {
            switch (action) {
                case 0:
                    dismissProgress();
                    // Modes 0 and 1 use configured credentials, so a certificate request cannot be
                    // met and is reported as a failure.
                    if (this.loginMode != 2) {
                        if (this.loginMode == 0) {
                            Logger.logEvent(6902,
                                    "anonymous-user auth failed");
                        } else {
                            Logger.logEvent(6904,
                                    "public-user auth failed");
                        }
                        showAuthError(0, LocaleStrings.strings.authFailedTitle,
                                LocaleStrings.strings.publicUserAuthFailed);
                        break;
                    }
                    if (DisplayUtil.isTablet(this)) {
                        new CertSelectDialog(this, null, true).show();
                    } else {//电话界面
                        Intent intent = new Intent(this, CertManageActivity.class);
                        intent.putExtra("NextAuth.Cert", true);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    dismissProgress();
                    if (DisplayUtil.isTablet(this)) {
                        new NextPassDialog(this, this).show();
                    } else {//电话界面
                        Intent intent = new Intent(this, NextPassAuthActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 2:
                    if (this.loginMode != 2) {
                        if (this.loginMode == 0) {
                            Logger.logEvent(6902,
                                    "anonymous-user auth failed");
                        } else {
                            Logger.logEvent(6904,
                                    "public-user auth failed");
                        }
                        showAuthError(0, LocaleStrings.strings.authFailedTitle,
                                LocaleStrings.strings.publicUserAuthFailed);
                        break;
                    }
                    // secondAuthType must be set before the dialog is shown, because
                    // onSecondAuthSubmit picks the code field from it.
                    secondAuthType = 2;
                    this.smsDialog = new SmsAuthDialog(this, vpnClient.getSmsCountdown());
                    this.currentAuthDialog = smsDialog;
                    this.smsDialog.setListener(this);
                    if (vpnClient.getSmsIsStillValid()) {
                        this.smsDialog.getAuthView().setTips(LocaleStrings.strings.smsStillValid);
                    } else {
                        this.smsDialog.getAuthView().setTips(String.format(
                                LocaleStrings.strings.smsSentFormat, vpnClient.getPhoneNumber()));
                    }

                    dismissProgress();
                    this.smsDialog.show();
                    break;
                case 6:
                    this.secondAuthType = 6;
                    this.challengeDialog = new ChallengeAuthDialog(this, LocaleStrings.strings.challengePrompt
                            + vpnClient.getChallengeMsg());
                    this.currentAuthDialog = challengeDialog;
                    this.challengeDialog.setListener(this);
                    if (this.loginMode != 2) {
                        this.challengeDialog.getAuthView().setCancelCaption(LocaleStrings.strings.cancel);
                    }
                    dismissProgress();
                    this.challengeDialog.show();
                    break;
                case 7:
                    this.secondAuthType = 7;
                    this.tokenDialog = new TokenAuthDialog(this);
                    this.currentAuthDialog = tokenDialog;
                    this.tokenDialog.setListener(this);
                    if (this.loginMode != 2) {
                        this.tokenDialog.getAuthView().setCancelCaption(LocaleStrings.strings.cancel);
                    }
                    dismissProgress();
                    this.tokenDialog.show();
                    break;
                default:
                    Log.info("EasyappUtil", "Ssl vpn second auth not support.");
                    showAuthError(0, LocaleStrings.strings.authFailedTitle,
                            LocaleStrings.strings.authTypeUnsupported);
                    break;
            }
        }

        return false;
    }

    @Override
    public boolean onLogoutSuccess(AuthManager rslt) {
        clearLoginInfo();
        return true;
    }

    @Override
    public boolean onLogoutFailure(AuthManager rslt) {
        clearLoginInfo();
        return true;
    }

    private void doVpnLogin(int authType) {
        boolean authResult = false;
        Log.debug("EasyappUtil", "doVpnLogin authType " + authType);
        this.authType = authType;
        // All shared parameters are set before the type-specific ones and the login call. An
        // unknown authType sets them but makes no login call.
        vpnClient.setLoginParam("GarsadexSdk.AutoLogin.Off.Key", "false");
        vpnClient.setLoginParam("InjectConfig.vpnEnabled",
                String.valueOf(this.easyappConfig.vpnEnabled));
        vpnClient.setLoginParam("Inject.Sdk.Version",
                authManager.getSdkVersion());
        switch (authType) {
            case 1: {
                vpnClient.setLoginParam("NamePasswordAuth.name", this.username);
                vpnClient.setLoginParam("NamePasswordAuth.password", this.password);
                vpnClient.setLoginParam("NamePasswordAuth.svpn_rand_code", this.randCode);
                authResult = vpnClient.vpnLogin(1);
                break;
            }
            case 0: {
                vpnClient.setLoginParam("CertAuth.Certs.P12File", this.certPath);
                vpnClient.setLoginParam("CertAuth.Certs.PassWord", this.certPassword);
                authResult = vpnClient.vpnLogin(0);
                break;
            }
            case 2: {
                vpnClient.setLoginParam("Message.Auth.Code", this.smsCode);
                authResult = vpnClient.vpnLogin(2);
                break;
            }
            case 7: {
                vpnClient.setLoginParam("Token.Auth.Code", this.tokenCode);
                authResult = vpnClient.vpnLogin(7);
                break;
            }
            case 6: {
                vpnClient.setLoginParam("Challenge.Auth.Reply", this.challengeReply);
                authResult = vpnClient.vpnLogin(6);
                break;
            }
            case 19: {
                authResult = vpnClient.vpnLogin(19);
                break;
            }
            default: {
                Log.warn("EasyappUtil", "default authType " + authType);
            }
        }
        if (authResult) {
            Log.info("EasyappUtil", "success to call login method");
        } else {
            Log.info("EasyappUtil", "fail to call login method");
        }
    }

    private void showLoginForm() {
        // Modes 0 and 1 never show the form and log in at once with the configured name and
        // password.
        if ((1 == this.loginMode) || (this.loginMode == 0)) {
            doVpnLogin(1);
        } else {
            this.authView.setOnLoginLongClickListener(this);
            this.authView.setOnLoginListener(this);
            dismissProgress();
            this.authView.showSwitch();
        }
    }

    private void loadConfigFields() {
        // Copies mode and credentials from config, so showLoginForm in modes 0 and 1 uses these
        // values.
        this.loginMode = this.easyappConfig.vpnLoginType;
        this.username = this.easyappConfig.vpnUsername;
        this.password = this.easyappConfig.vpnPassword;
    }

    private void clearLockIfNeeded() {
        // In SSO mode the lock session is left running.
        if (!this.ssoMode) {
            if ((isPatternLockEnabled()) || (this.requiresAworkLogin())) {
                LockSession.end();
            }
        }
    }

    private void enterUserActivity() {
        // A disallowed auth type logs out and shows the form instead of leaving.
        if (AuthorManager.getInstance().isLoginDisallowed(this.authType)) {
            disallowLogin();
        } else {
            Log.info("EasyappUtil", "enterUserActivity");
            clearLockIfNeeded();

            // A nonzero showReason means this screen was opened over the user app, so finishing
            // returns to it.
            if (showReason == 0) {
                startUserActivity();
            } else {
                finish();
            }
        }
    }

    private void disallowLogin() {
        if (this.authView != null) {
            showLoginForm();
        }
        vpnClient.vpnLogout();
        Log.info("EasyappUtil", "disallow login in");
    }

    private void startUserActivity() {
        Intent intent = new Intent();
        if (this.injectManager.isInjected()) {
            intent.setClass(this, EasyappUtil.class);
        } else {
            intent.setClass(this, SSOVerifyCodeActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (this.injectManager.isInjected()) {
            if ((this.injectManager.getSolution() == 1)
                    || (this.injectManager.getSolution() == 2)) {
                // The hooked target intent is consumed and cleared here, so it is launched only
                // once. Otherwise the launch intent is reused with its component replaced.
                if (HookedActivity.targetIntent != null) {
                    intent = HookedActivity.targetIntent;
                    HookedActivity.targetIntent = null;
                    if (HookedActivity.fromHook) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }

                } else {
                    intent = this.launchIntent;
                    intent.setComponent(this.injectManager.getLauncher());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EasyApp.LaunchFromEasyApp", true);
        // The auth-pending flag and hooked app state are updated before the start call, so the
        // started activity sees them as authenticated.
        HookedApplication.getInstance().setAuthPending(false);
        if (HookedActivity.fromHook) {
            AppState info = HookedApplication.getInstance().getAppState();
            info.setAuthed(true);
            AppStateManager.getInstance().update(info);
        }

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onSsoResult(boolean result) {
        if (result) {
            this.ssoLoginDone = true;
            RecordMonitor.getInstance().setMode(2);
            enterUserActivity();
        } else {
            this.ssoLoginDone = false;
            applySsoMode(false);
            showProgress(LocaleStrings.strings.progressTitle,
                    LocaleStrings.strings.ssoLoginFailed);
            vpnClient.vpnLogout();
        }
    }

    private void onAuthPassed() {
        vpnClient.saveSession();
        // Type 19 relogins carry no typed credentials, so the stored ones are left as they are.
        if (this.authType != 19) {
            if (this.rememberPassword) {
                CredentialStore.save(this, this.autoLogin, this.username, this.password);
            } else {
                CredentialStore.clear(this);
            }
        }
        if (this.ssoMode) {
            if (!AuthorManager.getInstance().isSsoAllowed()) {
                applySsoMode(false);
                disallowLogin();
            } else {
                dismissProgress();
                new SsoLoginTask(this, this).start();
            }
        } else {
            dismissProgress();
            ToastHelper.getInstance().show(this, LocaleStrings.strings.loginSucceeded, 2000L);
            Log.debug("EasyappUtil", "PatternLockEnabled = "
                    + this.isPatternLockEnabled() + ", LockPassword = "
                    + "***" + ", Reason = " + this.showReason);
            if (this.isPatternLockEnabled()) {
                this.lockManager.markLoggedIn();
                // This returns before resetting AuthFailedTimes. onLockPasswordEntered resets it
                // once result 4 comes back.
                if (this.needsLockPasswordSetup()) {
                    Intent localIntent = new Intent(this, LockActivity.class);
                    localIntent.putExtra("EasyApp.Lock.AuthType", 1);
                    startActivityForResult(localIntent, 4);
                    return;
                }
                this.lockManager.put("AuthFailedTimes", "0");
                this.lockManager.save();
            }
            if (this.loginMode == 0) {
                Logger.logEvent(6901,
                        "anonymous-user auth passed");
            } else if (this.loginMode == 1) {
                Logger.logEvent(6903,
                        "public-user auth passed");
            }
            Logger.logEvent(6928,
                    "all auth passed");
            enterUserActivity();
        }
    }

    private void clearLoginInfo() {
        Log.debug("EasyappUtil", "onLogoutSucess  clearLoginInfo==================");
        dismissProgress();
        vpnClient.resetLogin();
        vpnClient.clearSession();
        // The logout toast is shown unless the inject has expired without MAM being 1.
        if ((!isInjectExpired()) || (vpnClient.getEnableMam() == 1)) {
            ToastHelper.getInstance().show(this, LocaleStrings.strings.logoutSucceeded, 2000L);
        }
    }

    private void showAuthError(int isFail, String title, String detail) {
        int type;
        dismissProgress();
        // Dialog type: a failure gives 6 for modes 0 and 1 or no attempt yet, and 5 otherwise. A
        // non-failure gives 1 or 0 under the same split.
        if (1 == isFail) {
            if ((this.loginMode == 0) || (1 == this.loginMode)
                    || (this.authType == -1)) {
                type = 6;
            } else {
                type = 5;
            }
        } else if ((this.loginMode == 0) || (1 == this.loginMode)
                || (this.authType == -1)) {
            type = 1;
        } else {
            type = 0;
        }
        showDialog(type, title, detail, this.authErrorCallback);
    }

    private void openAuthPage(String url) {
        dismissProgress();
        handleAuthMessage(url);
    }

    @Override
    public void onBackPressed() {
        // With a nonzero showReason, back is swallowed because super is never called.
        if (this.showReason == 0) {
            System.exit(0);
        }
    }

    @Override
    public void onSubmit(String userName, String password, boolean rememberPassword,
                         boolean autoLogin, boolean bFirstLogin) {
        if (bFirstLogin) {
            vpnClient.resetLogin();
        }
        showProgress(LocaleStrings.strings.progressTitle,
                LocaleStrings.strings.loggingIn);
        this.username = userName;
        this.password = password;
        this.rememberPassword = rememberPassword;
        this.autoLogin = autoLogin;
        if (this.needRandCode) {
            startRandCodeInput();
            return;
        }
        doVpnLogin(1);
    }

    @Override
    public void onCertLogin() {
        vpnClient.resetLogin();
        this.autoLogin = false;
        this.rememberPassword = false;
        showProgress(LocaleStrings.strings.progressTitle,
                LocaleStrings.strings.loggingIn);
        doVpnLogin(0);
    }

    @Override
    public void onChooseCert() {
        if (!DisplayUtil.isTablet(this)) {
            Intent intent = new Intent(this,
                    CertManageActivity.class);
            startActivityForResult(intent, 1);
        } else {
            (new CertSelectDialog(this, this, false)).show();
        }
    }

    @Override
    public void onCertSelected(String certPath, String certPassword) {
        this.certPath = certPath;
        this.certPassword = certPassword;
        this.authView.setCertPath(this.certPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // Assumes data and its extras are present whenever the result is OK.
                    this.certPath = data.getExtras().getString("pathname");
                    this.certPassword = data.getExtras().getString("password");
                    this.authView.setCertPath(this.certPath);
                }
                break;
            }
            case 2: {
                if (resultCode == RESULT_OK) {
                    this.randCode = data.getExtras().getString("randcode");
                    showProgress(LocaleStrings.strings.progressTitle,
                            LocaleStrings.strings.loggingIn);
                    doVpnLogin(1);
                }
                break;
            }
            case 3: {
                // RESULT_CANCELED from the startup lock leads to the login form or session init.
                // OK resumes startup directly.
                if (resultCode == RESULT_CANCELED) {
                    startupLockCancelled();
                } else {
                    resumeStartup();
                }
                break;
            }
            case 4: {
                if (resultCode == RESULT_OK) {
                    onLockPasswordEntered(data
                            .getStringExtra("EasyApp.Lock.AuthPassword"));
                }
                break;
            }
            case 6: {
                // Only VPN login type 2 resumes VPN init here. Other cases mark the SSO redirect
                // as ready and need the SSO info result too.
                if ((this.easyappConfig.vpnEnabled)
                        && (this.aworkManager.getLoginType() == 2)) {
                    if (resultCode == RESULT_OK) {
                        resumeStartup();
                    } else {
                        exitApp();
                    }
                } else {
                    if (resultCode == RESULT_OK) {
                        this.needSsoRedirect = true;
                        finishSsoIfReady();
                    } else {
                        exitApp();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void startRandCodeInput() {
        dismissProgress();
        if (!DisplayUtil.isTablet(this)) {
            Intent intent = new Intent(this,
                    RandCodeActivity.class);
            startActivityForResult(intent, 2);
        } else {
            new RandCodeDialog(this, this).show();
        }
    }

    @Override
    public void onRandCodeInput(String randCode) {
        this.randCode = randCode;
        showProgress(LocaleStrings.strings.progressTitle,
                LocaleStrings.strings.loggingIn);
        doVpnLogin(1);
    }

    @Override
    public void onAddressSelected(String addr) {
        // A null or empty address is only logged. No handler message is sent, so the progress
        // dialog stays up.
        if (addr != null && !addr.equals("")) {
            String tmpUrl = addr.substring(8).trim();
            if (!tmpUrl.equals("")) {
                String[] items = tmpUrl.split(":");
                if (items.length > 1) {
                    this.vpnPort = Integer.parseInt(items[1]);
                }

                // Without a port in the string, vpnPort keeps whatever it held before. It only
                // falls back to 443 while it is still negative, for example the initial -1.
                if (this.vpnPort < 0) {
                    this.vpnPort = 443;
                }

                try {
                    this.vpnAddress = InetAddress.getByName(items[0]);
                } catch (UnknownHostException e) {
                    this.mainHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                    return;
                }

                ConnectivityManager conn = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                // With no active, available network the just-resolved address is dropped and the
                // handler gets message 2 instead of 1.
                if ((conn == null) || (conn.getActiveNetworkInfo() == null)
                        || (!conn.getActiveNetworkInfo().isAvailable())) {
                    this.vpnAddress = null;
                    this.mainHandler.sendEmptyMessage(2);
                } else {
                    this.mainHandler.sendEmptyMessage(1);
                }
            }
        } else {
            Log.info("EasyappUtil", "select line success,but the addr is empty");
        }
    }

    @Override
    public void onAddressSelectError(int errorId) {
        this.mainHandler.sendEmptyMessage(2);
    }

    public boolean isInjectExpired() {
        try {
            boolean flag = true;
            String timeExpire = this.injectManager.getInjectTime();
            Log.debug("EasyappUtil", "inject time -->" + timeExpire);
            if (timeExpire != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date beginTime = sdf.parse(timeExpire);
                Date currentTime = new Date();
                // Counts whole days since the inject time. For example, 29 days back gives day 29
                // and is not expired, while 30 days back is expired.
                long diff = currentTime.getTime() - beginTime.getTime();
                // An inject time in the future, a null inject time, or one that fails to parse all
                // return true.
                if (diff >= 0L) {
                    long day = diff / (long) (24 * 60 * 60 * 1000);
                    Log.debug("EasyappUtil", "up to date =============" + day);
                    if (day < 30L) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                }
            }

            return flag;
        } catch (Exception e) {
            // an unreadable inject time counts as expired
        }
        return true;
    }

    @Override
    public void onSmsRegetRequested(SmsAuthView view) {
        view.hideKeyboard();
        this.smsDialog.hide();

        showProgress(LocaleStrings.strings.progressTitle,
                LocaleStrings.strings.requestingSms);
        vpnClient.regetSmsCode();
    }

    @Override
    public boolean onRegetCodeResult(int errorId) {
        dismissProgress();

        boolean needHideDialog = true;
        // Indexed by errorId, so its order must match cases 0 to 4.
        String[] tips = new String[] { LocaleStrings.strings.smsResentFormat, LocaleStrings.strings.smsRegetFailed,
                LocaleStrings.strings.smsRegetRetry, LocaleStrings.strings.smsRegetRejected,
                LocaleStrings.strings.smsRegetUnavailable, };

        SmsAuthView smsAuthView = this.smsDialog.getAuthView();
        switch (errorId) {
            case 0: {
                smsAuthView.setTips(String.format(tips[errorId], vpnClient.getPhoneNumber()));
                smsAuthView.setRegetTimeout(vpnClient.getSmsCountdown());
                needHideDialog = false;
                break;
            }
            case 1:
                showDialog(0, LocaleStrings.strings.smsTitle,
                        tips[errorId], null);
                break;
            case 2:
                smsAuthView.setTips(tips[errorId]);
                smsAuthView.setRegetEnabled(true);
                needHideDialog = false;
                break;
            case 3:
                showDialog(0, LocaleStrings.strings.smsTitle,
                        tips[errorId], null);
                break;
            case 4:
                showDialog(0, LocaleStrings.strings.smsTitle,
                        tips[errorId], null);
                break;
            default:
                showDialog(0, LocaleStrings.strings.smsTitle,
                        LocaleStrings.strings.smsRegetUnknownError, null);
        }
        // Only results 0 and 2 keep the SMS dialog open. Every other result drops it and resets
        // the login, so a new SMS step starts from scratch.
        if (!needHideDialog) {
            this.smsDialog.show();
        } else {
            this.smsDialog.dismiss();
            this.smsDialog = null;
            vpnClient.resetLogin();
        }
        return false;
    }

    @Override
    public void onSecondAuthCancel(SecondAuthView secondView) {
        secondView.hideKeyboard();
        // Modes 0 and 1 cannot return to a login form, so cancelling exits the process.
        this.currentAuthDialog.dismiss();
        if (this.loginMode != 2) {
            System.exit(0);
        }
    }

    @Override
    public void onSecondAuthSubmit(SecondAuthView secondView) {
        String secondAuthInputContent = secondView.getInputText();
        if (this.secondAuthType == 2) {
            // Only the SMS code is checked for empty input. Token and challenge replies are sent
            // as entered.
            if ((secondAuthInputContent == null) || (secondAuthInputContent.trim().length() == 0)) {
                showDialog(0, LocaleStrings.strings.smsTitle,
                        LocaleStrings.strings.smsCodeEmpty, null);
                return;
            }
            this.smsCode = secondAuthInputContent;
            secondView.hideKeyboard();
            this.smsDialog.hide();

            showProgress(LocaleStrings.strings.progressTitle, LocaleStrings.strings.loggingIn);
            doVpnLogin(2);
        } else if (this.secondAuthType == 7) {
            this.tokenCode = secondAuthInputContent;
            secondView.hideKeyboard();
            this.tokenDialog.hide();
            showProgress(LocaleStrings.strings.progressTitle, LocaleStrings.strings.loggingIn);
            doVpnLogin(7);
        } else if (this.secondAuthType == 6) {
            this.challengeReply = secondAuthInputContent;
            secondView.hideKeyboard();
            this.challengeDialog.hide();
            showProgress(LocaleStrings.strings.progressTitle, LocaleStrings.strings.loggingIn);
            doVpnLogin(6);
        }
    }

    private void handleSmsAuthError(String error) {
        // An error that mentions SMS in English or Chinese keeps the dialog for another try. Any
        // other error drops it and resets the login.
        if ((!error.toLowerCase().contains("sms")) && (!error.contains("短信"))) {
            vpnClient.resetLogin();
            this.smsDialog.dismiss();
            this.smsDialog = null;

            showDialog(0, LocaleStrings.strings.authFailedTitle,
                    error, null);
        } else {
            showDialog(0, LocaleStrings.strings.authFailedTitle,
                    error, new SmsErrorCallback(this));
        }
    }

    private void handleTokenAuthError(String error) {
        showDialog(0, LocaleStrings.strings.authFailedTitle,
                error, new TokenErrorCallback(this));
    }

    private void handleChallengeAuthError(String error) {
        showDialog(0, LocaleStrings.strings.authFailedTitle,
                error, new ChallengeErrorCallback(this));
    }

    private void startupLockAuth() {
        // With the startup lock off, result OK is delivered synchronously as if the lock had
        // passed.
        if (!this.lockManager.isStartupLockEnabled()) {
            onActivityResult(3, RESULT_OK, null);
            return;
        }
        Intent localIntent = new Intent(this, LockActivity.class);
        localIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        localIntent.putExtra("EasyApp.Lock.AuthType", 0);
        localIntent.putExtra("EasyApp.Lock.StartupAuth", true);
        startActivityForResult(localIntent, 3);
    }

    private void startupLockCancelled() {
        if (this.easyappConfig.vpnEnabled) {
            showLoginForm();
            return;
        }
        initVpnSession();
    }

    private void resumeStartup() {
        Log.debug("EasyappUtil", "startupLockAuthPassed");
        if ((!this.easyappConfig.vpnEnabled)
                && (!needDeviceAuthorization())) {
            enterUserActivity();
            return;
        }
        if (this.startVpnInit()) {
            showProgress(LocaleStrings.strings.progressTitle,
                    LocaleStrings.strings.loggingIn);
        }
    }

    /**
     * Saves the new lock password and resets the failure count in one save before leaving.
     */
    private void onLockPasswordEntered(String inputPwd) {
        this.lockManager.put("LockPassword", inputPwd);
        this.lockManager.put("AuthFailedTimes", "0");
        this.lockManager.save();
        this.enterUserActivity();
    }

    final void exitApp() {
        // Stops the session guard if there is one before exiting the process.
        if (sessionGuard != null) {
            sessionGuard.stop();
        }
        System.exit(0);
    }
}
