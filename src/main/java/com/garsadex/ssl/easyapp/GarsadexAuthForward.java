/*
 * The public calls either set fields or start a VpnRequestThread, which calls runRequest.
 * runRequest sends init, logout, SMS re-send or one login type through post. It updates twfId,
 * baseUrl, pendingStep and authenticated from the parsed answer and ends in report to the
 * delegate. State changes go through setState, which posts a StateNotice to the main looper. The
 * calls must come in order: setServerUrl, then vpnInit (whose success sets baseUrl and twfId),
 * then setLoginParam calls and vpnLogin. vpnRetRndCode and vpnQueryStatus instead run post
 * directly on the caller's thread.
 */
package com.garsadex.ssl.easyapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.auth.SessionUtil;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.VpnDelegate;
import com.garsadex.ssl.vpn.VpnInitParams;
import com.garsadex.ssl.vpn.VpnStateListener;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashMap;

/**
 * The VPN client. It talks to the gateway only through SSLHttpRequest (the native channel): each
 * request is a form-encoded POST to /por/*.csp and each answer is key=value lines (result=ok|next|fail,
 * msg, step, ...). Requests run on their own thread; results go to the VpnDelegate.
 */
public class GarsadexAuthForward implements VpnClient {

    private static final String TAG = "GarsadexAuthForward";
    /**
     * The request kinds are negative so they never match the login types 0 to 19, which travel to
     * runRequest in the same int.
     */
    static final int REQ_INIT = -1;
    static final int REQ_LOGOUT = -2;
    static final int REQ_REGET = -3;

    /**
     * These are static, so every instance shares them; openSession sends both in each session
     * request.
     */
    static String language = "en_US";
    static int userType = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds login form values by key. setLoginParam stores null as "", and param returns "" for a
     * missing key, so a body never carries a null.
     */
    private final HashMap loginParams = new HashMap();
    private VpnInitParams initParams = new VpnInitParams();
    private String serverUrl;
    private String baseUrl;
    private VpnDelegate delegate;
    private VpnStateListener stateListener;
    private VpnStateListener lockHook;
    /**
     * The session id read from SSLHttpRequest after a session opens or a login succeeds. Null
     * means no session: login then opens one first, and vpnLogout returns false.
     */
    private String twfId;
    private String userName;
    private String error = "";
    private int errorCode;
    private int state = VpnStateListener.STATE_IDLE;
    private boolean authenticated;
    /**
     * -1 means no step is pending. The value 1 sends the next type-1 login to the nextpass
     * endpoint and keeps the first step's userName.
     */
    private int pendingStep = -1;
    private int smsCountdown;
    private String phoneNumber = "";
    private boolean smsStillValid;
    private String challengeMsg = "";
    private int enableMam;
    private int retryCount;
    /**
     * Grows by the body length plus the answer length, in chars, for each answered post; a post
     * with no answer adds nothing.
     */
    private long trafficBytes;
    private long loginTime;

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static void vpnSetUserType(int type) {
        userType = type;
    }

    /**
     * The session file name: one per gateway address and signing key.
     */
    public static String generateFileName(String addr, String pubKeyHex) {
        // The two values are joined with '|' before hashing, and toHexString reads a negative hash
        // as unsigned. Different pairs can still share a name when their hashes are equal.
        return "session_" + Integer.toHexString((addr + "|" + pubKeyHex).hashCode());
    }

    @Override
    public void init(Context context, VpnInitParams initParams) {
        this.initParams = initParams;
    }

    @Override
    public void release() {
        stopVpn();
        delegate = null;
        stateListener = null;
    }

    @Override
    public void setServerUrl(String url) {
        serverUrl = url;
    }

    @Override
    public boolean vpnInit(long timeout, int threadNum) {
        // Checked before queuing, so an empty address fails at once with error set and no delegate
        // call.
        if (TextUtils.isEmpty(serverUrl)) {
            error = "No gateway address";
            return false;
        }
        initParams.timeout = timeout;
        initParams.threadNum = threadNum;
        // Returns true as soon as the thread is started; the outcome comes later as RESULT_INIT_OK
        // or RESULT_INIT_FAIL.
        return request(REQ_INIT);
    }

    @Override
    public String getServerAddress() {
        return serverUrl;
    }

    @Override
    public void setDelegateExt(VpnDelegate vpnDelegate) {
        delegate = vpnDelegate;
    }

    @Override
    public void setStateListener(VpnStateListener listener) {
        stateListener = listener;
    }

    public void setLockHook(VpnStateListener hook) {
        lockHook = hook;
    }

    @Override
    public void startVpn() {
        // Only announces AUTHED again and sends nothing to the gateway, so before a successful
        // login it does nothing.
        if (authenticated) {
            setState(VpnStateListener.STATE_AUTHED);
        }
    }

    @Override
    public void stopVpn() {
        // Local only: no logout request is sent, and twfId and baseUrl stay as they are.
        authenticated = false;
        setState(VpnStateListener.STATE_IDLE);
    }

    @Override
    public boolean isConnected() {
        return state == VpnStateListener.STATE_AUTHED;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void markLoggedIn() {
        authenticated = true;
        setState(VpnStateListener.STATE_AUTHED);
    }

    public void clearState() {
        authenticated = false;
        // Clearing twfId makes the next login open a fresh session and makes vpnLogout return
        // false.
        twfId = null;
        pendingStep = -1;
        setState(VpnStateListener.STATE_IDLE);
    }

    /**
     * Drops the state of a multi-step login, so the next login starts from the first step.
     */
    public void resetLogin() {
        // Unlike clearState, this keeps twfId and authenticated.
        loginParams.clear();
        pendingStep = -1;
        smsCountdown = 0;
        phoneNumber = "";
        smsStillValid = false;
        challengeMsg = "";
        error = "";
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean setLoginParam(String key, String value) {
        loginParams.put(key, value == null ? "" : value);
        return true;
    }

    @Override
    public String vpnGeterr() {
        return error;
    }

    /**
     * Fetches the rand code picture's content for this pre-auth session (blocking); -1 on error.
     */
    @Override
    public int vpnGetRndCode() {
        HashMap answer = post(baseUrl + "/por/rand_code.csp", "twfid=" + enc(twfId));
        // Blocks the caller's thread. No answer, or a missing or non-numeric randcode, gives -1.
        return answer == null ? -1 : toInt(answer.get("randcode"), -1);
    }

    @Override
    public boolean getSmsIsStillValid() {
        return smsStillValid;
    }

    @Override
    public String getChallengeMsg() {
        return challengeMsg;
    }

    public int getSmsCountdown() {
        return smsCountdown;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getEnableMam() {
        return enableMam;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Types: 0 certificate, 1 password (or the next password while that step is pending), 2 SMS,
     * 6 challenge, 7 token, 19 shared session. The result arrives later through the delegate.
     */
    @Override
    public boolean vpnLogin(int loginModelType) {
        // baseUrl is set only by a successful openSession, so a login before init fails here
        // synchronously with no delegate call.
        if (TextUtils.isEmpty(baseUrl)) {
            error = "VPN is not initialized";
            return false;
        }
        return request(loginModelType);
    }

    @Override
    public boolean vpnLogout() {
        // Needs both a session id and a base URL; otherwise it returns false and the delegate
        // hears nothing.
        if (twfId == null || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        return request(REQ_LOGOUT);
    }

    public void regetSmsCode() {
        request(REQ_REGET);
    }

    /**
     * The gateway's periodic authorization check (blocking): 1 fine, -4 gateway not reachable,
     * -100 session gone (the lock hook then logs in again), other codes end the authorization.
     */
    @Override
    public int vpnQueryStatus() {
        // Runs on the caller's thread. With no session, enc sends the twfid as "".
        HashMap answer = post(baseUrl + "/por/author_check.csp", "twfid=" + enc(twfId));
        if (answer == null) {
            return -4;
        }
        // A missing or non-numeric code becomes 0, which is returned as it is.
        int code = toInt(answer.get("code"), 0);
        // Only -100 changes local state. STATE_LOST reaches the lock hook and then the listener;
        // every other code leaves authenticated untouched.
        if (code == -100) {
            authenticated = false;
            setState(VpnStateListener.STATE_LOST);
        }
        return code;
    }

    @Override
    public boolean vpnReset() {
        resetLogin();
        return true;
    }

    /**
     * Writes the session id to the session file (ConfigStore "Settings_SessionFile") for a later
     * type-19 login.
     */
    public void saveSession() {
        String path = (String) ConfigStore.getInstance().get("Settings_SessionFile", null);
        // Nothing is written without a configured path or a session.
        if (path == null || twfId == null) {
            return;
        }
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Writes two key=value lines in the format parse reads back; sharedSession uses only
            // the twfid line. A null userName is written as the text "null".
            out.write(("twfid=" + twfId + "\nuser=" + userName + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.errorThrowable(TAG, "save session failed", e);
        }
    }

    @Override
    public void clearSession() {
        SessionUtil.clearSessionFile();
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public long getTrafficBytes() {
        return trafficBytes;
    }

    @Override
    public long getSessionTime() {
        // Gives 0 when not authenticated. loginTime is set only by a successful login.
        return authenticated ? System.currentTimeMillis() - loginTime : 0L;
    }

    @Override
    public String getServerName() {
        return serverUrl == null ? null : serverUrl.replaceFirst("^https?://", "");
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    private boolean request(int kind) {
        // Each call gets its own thread, and nothing orders two requests started back to back.
        new VpnRequestThread(this, kind).start();
        return true;
    }

    final void runRequest(int kind) {
        HashMap answer;
        if (kind == REQ_INIT) {
            answer = openSession();
            if (isResult(answer, "ok")) {
                setState(VpnStateListener.STATE_INITED);
                report(VpnDelegate.RESULT_INIT_OK, 0, "");
            } else {
                fail(answer);
                report(VpnDelegate.RESULT_INIT_FAIL, 0, error);
            }
        } else if (kind == REQ_LOGOUT) {
            answer = post(baseUrl + "/por/logout.csp", "twfid=" + enc(twfId));
            if (isResult(answer, "ok")) {
                clearState();
                report(VpnDelegate.RESULT_LOGOUT_OK, 0, "");
            } else {
                fail(answer);
                report(VpnDelegate.RESULT_LOGOUT_FAIL, 0, error);
            }
        } else if (kind == REQ_REGET) {
            answer = post(baseUrl + "/por/login_sms_reget.csp", "twfid=" + enc(twfId));
            // No answer, or no numeric code, counts as 1. Only code 0 reads the new step fields;
            // the code goes to the delegate unchanged.
            int code = answer == null ? 1 : toInt(answer.get("code"), 1);
            if (code == 0) {
                readStep(answer);
            }
            report(VpnDelegate.RESULT_REGET_SMS, code, "");
        } else {
            login(kind);
        }
    }

    /**
     * Asks the gateway for a new session: its id and the base URL of the later requests.
     */
    private HashMap openSession() {
        HashMap answer = post(serverUrl + "/por/login_auth.csp",
                "lang=" + enc(language) + "&usertype=" + userType);
        if (isResult(answer, "ok")) {
            twfId = SSLHttpRequest.getTwfId();
            // Falls back to the address the caller gave when the native layer supplies no VPN URL.
            baseUrl = TextUtils.isEmpty(SSLHttpRequest.getVpnUrl()) ? serverUrl : SSLHttpRequest.getVpnUrl();
        }
        return answer;
    }

    /**
     * A login after a logout starts with a new session, as the init request gets one.
     */
    private void login(int type) {
        // twfId is null after a logout or clearState, so a new session opens first. If that fails,
        // the failure is reported as RESULT_AUTH_FAIL with the login type.
        if (twfId == null) {
            HashMap answer = openSession();
            if (!isResult(answer, "ok")) {
                fail(answer);
                report(VpnDelegate.RESULT_AUTH_FAIL, type, error);
                return;
            }
        }
        // Every body starts with the session id; type 19 replaces the whole body below.
        String body = "twfid=" + enc(twfId);
        String path;
        try {
            switch (type) {
                case 0:
                    path = "/por/login_cert.csp";
                    body += certProof();
                    break;
                case 1:
                    // While step 1 is pending, the same name and password keys go to the nextpass
                    // endpoint, and userName keeps the name from the first step.
                    path = pendingStep == 1 ? "/por/login_nextpass.csp" : "/por/login_psw.csp";
                    if (pendingStep != 1) {
                        userName = param("NamePasswordAuth.name");
                    }
                    body += "&name=" + enc(param("NamePasswordAuth.name"))
                            + "&password=" + enc(param("NamePasswordAuth.password"))
                            + "&randcode=" + enc(param("NamePasswordAuth.svpn_rand_code"));
                    break;
                case 2:
                    path = "/por/login_sms.csp";
                    body += "&code=" + enc(param("Message.Auth.Code"));
                    break;
                case 6:
                    path = "/por/login_challenge.csp";
                    body += "&reply=" + enc(param("Challenge.Auth.Reply"));
                    break;
                case 7:
                    path = "/por/login_token.csp";
                    body += "&code=" + enc(param("Token.Auth.Code"));
                    break;
                case 19:
                    path = "/por/login_session.csp";
                    // Sends the shared session id in place of the current twfId.
                    body = "twfid=" + enc(sharedSession());
                    break;
                default:
                    error = "Unsupported auth type " + type;
                    report(VpnDelegate.RESULT_AUTH_FAIL, type, error);
                    return;
            }
        } catch (Exception e) {
            Log.errorThrowable(TAG, "login parameters", e);
            error = "Certificate cannot be read";
            report(VpnDelegate.RESULT_AUTH_FAIL, type, error);
            return;
        }
        HashMap answer = post(baseUrl + path, body);
        if (isResult(answer, "ok")) {
            // Re-read from the native layer after a successful login, replacing the id of the
            // pre-auth session.
            twfId = SSLHttpRequest.getTwfId();
            if (answer.get("user") != null) {
                userName = (String) answer.get("user");
            }
            authenticated = true;
            pendingStep = -1;
            enableMam = toInt(answer.get("mam"), 0);
            loginTime = System.currentTimeMillis();
            setState(VpnStateListener.STATE_AUTHED);
            // Code 20 means every step has passed. info is the rank field, or null when the answer
            // has none.
            report(VpnDelegate.RESULT_AUTH_STEP, 20, (String) answer.get("rank"));
        } else if (isResult(answer, "next")) {
            // For "next", the step fields are stored and the step number is reported, and
            // authenticated stays false. Setting the form values and calling vpnLogin again
            // continues the login.
            readStep(answer);
            report(VpnDelegate.RESULT_AUTH_STEP, pendingStep, "");
        } else {
            fail(answer);
            // Counts rejected and unanswered logins. Nothing in this class resets it, not even a
            // successful login.
            retryCount++;
            report(VpnDelegate.RESULT_AUTH_FAIL, type, error);
        }
    }

    /**
     * The shared session of the relogin info (aWork), else the one in the saved session file.
     */
    private String sharedSession() throws Exception {
        String shared = param("Auth.Shared.Session");
        // The literal text "null" counts as no shared session.
        if (!TextUtils.isEmpty(shared) && !"null".equals(shared)) {
            return shared;
        }
        // The fallback path is used when no session file is configured; it is not expected to
        // exist, so the result is "".
        File file = new File((String) ConfigStore.getInstance().get("Settings_SessionFile",
                "com.garsadex.easyapp.not_exist"));
        if (!file.exists()) {
            return "";
        }
        // The length is cast to int, and the whole file is read with one read call.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        in.read(data);
        in.close();
        // Reuses parse, so the twfid line written by saveSession is found.
        String saved = (String) parse(new String(data, "UTF-8")).get("twfid");
        return saved == null ? "" : saved;
    }

    /**
     * Proves the certificate: the certificate itself and the session id signed with its key.
     */
    private String certProof() throws Exception {
        // Both values come from the login parameters; missing ones are "", giving an empty
        // password and path.
        char[] password = param("CertAuth.Certs.PassWord").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(param("CertAuth.Certs.P12File"));
        store.load(in, password);
        in.close();
        // Only the first alias in the PKCS12 store is used.
        String alias = store.aliases().nextElement();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign((PrivateKey) store.getKey(alias, password));
        // Signs the current twfId, tying the proof to the session opened just before.
        signature.update(twfId.getBytes("UTF-8"));
        return "&cert=" + enc(Base64.encodeToString(store.getCertificate(alias).getEncoded(), Base64.NO_WRAP))
                + "&sign=" + enc(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }

    private void readStep(HashMap answer) {
        // Missing or non-numeric fields keep their previous values, except stillvalid, which
        // becomes false unless it is "1".
        pendingStep = toInt(answer.get("step"), pendingStep);
        smsCountdown = toInt(answer.get("countdown"), smsCountdown);
        smsStillValid = "1".equals(answer.get("stillvalid"));
        if (answer.get("phone") != null) {
            phoneNumber = (String) answer.get("phone");
        }
        if (answer.get("challenge") != null) {
            challengeMsg = (String) answer.get("challenge");
        }
    }

    private void fail(HashMap answer) {
        // A null answer means no reply: the fixed text and code -4, the same code vpnQueryStatus
        // returns for that case. A reply without msg gives the text "null".
        error = answer == null ? "Cannot reach the VPN gateway" : String.valueOf(answer.get("msg"));
        errorCode = answer == null ? -4 : toInt(answer.get("code"), -1);
    }

    private void report(int result, int code, String info) {
        if (delegate != null) {
            delegate.onVpnResult(result, code, info);
        }
    }

    private void setState(int newState) {
        state = newState;
        // the lock hook first: it arms the background relogin that the state listener then starts
        if (lockHook != null && newState == VpnStateListener.STATE_LOST) {
            mainHandler.post(new StateNotice(lockHook, newState));
        }
        if (stateListener != null) {
            // Posting to the main looper delivers the notices in posting order on the main thread,
            // after this thread has moved on.
            mainHandler.post(new StateNotice(stateListener, newState));
        }
    }

    private String param(String key) {
        String value = (String) loginParams.get(key);
        return value == null ? "" : value;
    }

    private HashMap post(String url, String body) {
        // A null from send means no reply, which every caller treats as the gateway being
        // unreachable.
        String text = SSLHttpRequest.send(url, body, null);
        if (text == null) {
            return null;
        }
        trafficBytes += body.length() + text.length();
        return parse(text);
    }

    private static HashMap parse(String text) {
        HashMap map = new HashMap();
        // Each line is split at its first '=', so "msg=a=b" gives msg "a=b". Lines with no '=' or
        // a leading '=' are dropped, and a later duplicate key overwrites an earlier one.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                map.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
            }
        }
        return map;
    }

    private static boolean isResult(HashMap answer, String result) {
        return answer != null && result.equals(answer.get("result"));
    }

    private static int toInt(Object value, int def) {
        try {
            // Null, a non-String or non-numeric text returns def. The text is not trimmed, so "
            // 12" also returns def.
            return Integer.parseInt((String) value);
        } catch (Exception e) {
            return def;
        }
    }

    private static String enc(String value) {
        try {
            // Null is encoded as "", and spaces become '+', as form encoding expects.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
