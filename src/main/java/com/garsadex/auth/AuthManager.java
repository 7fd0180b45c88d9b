/*
 * Process-wide singleton around the VPN client. Client results arrive through onVpnResult, are
 * posted to the main looper as EventDispatch objects, and dispatch then updates loginInProgress,
 * starts or resets AuthorManager's periodic check, and offers the event to a copy of the callback
 * list in insertion order before the fallback listener. registerListener wraps each AuthListener
 * in a ListenerAdapter so both kinds of receiver share one list. prepare initialises the client
 * with the application and registers this object as delegate and state listener, so it has to run
 * before the first startVpnInit.
 */
package com.garsadex.auth;

import android.os.Handler;
import android.os.Looper;

import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.vpn.VpnDelegate;
import com.garsadex.ssl.vpn.VpnInitParams;
import com.garsadex.ssl.vpn.VpnStateListener;
import com.garsadex.work.ReloginInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The session manager: owns the VPN client and hands each of its results, on the main thread, to
 * the added callbacks and registered listeners (first that consumes it wins), else to the listener
 * set with setAuthListener.
 */
public class AuthManager implements VpnDelegate, VpnStateListener {

    private static final String SDK_VERSION = "1.0.0";
    private static AuthManager instance;

    private final GarsadexAuthForward vpnClient = new GarsadexAuthForward();
    private final VpnInitParams initParams = new VpnInitParams();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * AuthCallback objects and ListenerAdapters in registration order; dispatch casts each one to
     * AuthResultListener and walks a copy, never this list itself.
     */
    private final ArrayList callbacks = new ArrayList();
    /**
     * Maps each registered AuthListener to its own adapter, so unregisterListener can remove
     * exactly that adapter from callbacks; registering the same listener twice adds nothing.
     */
    private final HashMap adapters = new HashMap();
    private AuthResultListener authListener;
    private ReloginInfo reloginInfo;
    private boolean autoRelogin;
    private boolean loginInProgress;

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public GarsadexAuthForward getVpnClient() {
        return vpnClient;
    }

    /**
     * Readies the VPN client for a new session.
     */
    public void prepare() {
        vpnClient.init(HookedApplication.getInstance(), initParams);
        vpnClient.setDelegateExt(this);
        vpnClient.setStateListener(this);
        // Drops relogin info and the in-progress flag left over from an earlier session.
        reloginInfo = null;
        loginInProgress = false;
    }

    public void setAuthListener(AuthResultListener listener) {
        authListener = listener;
    }

    public void addCallback(AuthCallback callback) {
        // The contains check keeps one callback from being listed, and so notified, twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(AuthCallback callback) {
        callbacks.remove(callback);
    }

    public void registerListener(AuthListener listener) {
        if (!adapters.containsKey(listener)) {
            ListenerAdapter adapter = new ListenerAdapter(listener);
            adapters.put(listener, adapter);
            callbacks.add(adapter);
        }
    }

    public void unregisterListener(AuthListener listener) {
        Object adapter = adapters.remove(listener);
        if (adapter != null) {
            callbacks.remove(adapter);
        }
    }

    /**
     * Keeps the relogin info and applies it as login parameters of the next session (type 19) login.
     */
    public void setReloginInfo(ReloginInfo info) {
        reloginInfo = info;
        if (info == null) {
            return;
        }
        // The info's text form is CRLF-separated key=value lines; each is split at its first '=',
        // so "a=b=c" sets key "a" to "b=c". A line with no '=' or starting with '=' gives eq <= 0
        // and is skipped.
        String[] lines = info.toString().split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                vpnClient.setLoginParam(lines[i].substring(0, eq), lines[i].substring(eq + 1));
            }
        }
    }

    public ReloginInfo getReloginInfo() {
        return reloginInfo;
    }

    /**
     * While on, a session the gateway reports lost is initialised again at once; the added callbacks
     * then run the session login.
     */
    public void setAutoRelogin(boolean autoRelogin) {
        this.autoRelogin = autoRelogin;
    }

    public String getUsername() {
        return vpnClient.getUserName();
    }

    /**
     * Starts the VPN init on the given line; false on immediate failure. Then either the init
     * failure or the session-login request follows.
     */
    public boolean startVpnInit(InetAddress addr, int port) {
        // Rejects a null address or a port of 0 or below without touching the client, so
        // loginInProgress keeps its previous value.
        if (addr == null || port <= 0) {
            return false;
        }
        // Registers this manager as delegate again before each init rather than relying on prepare
        // alone.
        vpnClient.setDelegateExt(this);
        vpnClient.setServerUrl("https://" + addr.getHostAddress() + ":" + port);
        // This holds only the client's immediate answer; the real outcome arrives later through
        // onVpnResult.
        loginInProgress = vpnClient.vpnInit(initParams.timeout, initParams.threadNum);
        return loginInProgress;
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public void onVpnResult(int result, int code, String info) {
        // Posting instead of calling dispatch directly means dispatch, the callback list and all
        // listeners always run on the main thread.
        mainHandler.post(new EventDispatch(this, result, code, info));
    }

    @Override
    public void onStateChanged(int state) {
        // Only a lost state with auto relogin on starts a new init; every other state change is
        // ignored. The init's own result then reaches the callbacks through onVpnResult.
        if (state == VpnStateListener.STATE_LOST && autoRelogin) {
            loginInProgress = vpnClient.vpnInit(initParams.timeout, initParams.threadNum);
        }
    }

    final void dispatch(int result, int code, String info) {
        // Login stays in progress only while more input is awaited: init ok, an SMS re-get, or an
        // auth step other than 20. Every failure, logout and the final step 20 clear it, e.g.
        // AUTH_STEP with code 2 keeps it true.
        loginInProgress = result == RESULT_INIT_OK || result == RESULT_REGET_SMS
                || (result == RESULT_AUTH_STEP && code != 20);
        if (result == RESULT_AUTH_STEP && code == 20) {
            // On step 20 the info string carries the rank; AuthorManager.start stores it
            // (non-numeric becomes 0) and starts the periodic check.
            AuthorManager.getInstance().start(info);
        } else if (result == RESULT_LOGOUT_OK) {
            AuthorManager.getInstance().reset();
        }
        // a snapshot: callbacks remove themselves while they run
        ArrayList snapshot = new ArrayList(callbacks);
        for (int i = 0; i < snapshot.size(); i++) {
            // The first callback that returns true ends delivery, so authListener only sees events
            // no callback consumed.
            if (deliver((AuthResultListener) snapshot.get(i), result, code, info)) {
                return;
            }
        }
        if (authListener != null) {
            deliver(authListener, result, code, info);
        }
    }

    /**
     * Maps a result code onto the one listener method for it and returns that method's consume
     * flag.
     */
    private boolean deliver(AuthResultListener listener, int result, int code, String info) {
        switch (result) {
            case RESULT_INIT_FAIL:
                return listener.onVpnInitFail(this);
            case RESULT_INIT_OK:
                return listener.onVpnLoginRetry(this);
            case RESULT_AUTH_FAIL:
                return listener.onVpnAuthFailure(code, info, this);
            case RESULT_AUTH_STEP:
                return listener.onSecondAuthStep(code, info, this);
            case RESULT_LOGOUT_OK:
                return listener.onLogoutSuccess(this);
            case RESULT_LOGOUT_FAIL:
                return listener.onLogoutFailure(this);
            default:
                // Any result not named above, including RESULT_REGET_SMS, lands here with only its
                // code; the info string is dropped.
                return listener.onRegetCodeResult(code);
        }
    }
}
