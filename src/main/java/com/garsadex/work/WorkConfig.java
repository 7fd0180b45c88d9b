/*
 * Reads workspace state from the client's authinfo content provider and keeps a little of it
 * locally. Every query goes through callAuthProviderFull, which calls a named provider method and
 * returns null on any failure. Most public methods first check, through matchesVpnUrl, that the
 * provider's input VPN URL equals this app's configured URL, so a mismatched or absent workspace
 * gives null, zero or false. Local state is the cached login type, one session id marked invalid,
 * the last hidden time, and a receiver for login-state broadcasts. setApplicationContext must run
 * before getInstance, because the shared instance is built on first use and its constructor
 * rejects a missing context.
 */
package com.garsadex.work;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.vpn.common.CryptoUtil;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.sso.AuthInfo;

public class WorkConfig {
    /**
     * Static so it can be set before the shared instance exists; every provider call and receiver
     * registration goes through it.
     */
    private static Context appContext = null;
    private boolean initialized;
    /**
     * 0 means not matched or unknown, 1 means the workspace VPN is enabled so no login is needed,
     * and 2 means a login is needed.
     */
    int loginType;
    /**
     * A shared session id that isAWorkLoggedIn treats as logged out until a state broadcast finds
     * a different, valid session.
     */
    String invalidatedSession;
    /**
     * Milliseconds timestamp, refreshed from the provider once the cached value is more than a
     * minute old.
     */
    private long lastHiddenTime;
    private boolean stateReceiverRegistered;
    private final BroadcastReceiver stateReceiver;

    WorkConfig() {
        initialized = false;
        loginType = 0;
        invalidatedSession = null;
        lastHiddenTime = 0L;
        stateReceiverRegistered = false;
        stateReceiver = new WorkLoginStateReceiver(this);

        // This throw happens during WorkConfigHolder class initialization, so a getInstance call
        // made too early fails with an initializer error, and the holder class stays unusable
        // afterwards.
        if (appContext == null) {
            throw new IllegalStateException("MUST call setApplicationContext() first");
        }
    }

    //设置应用上下文
    public static void setApplicationContext(Context context) {
        appContext = context;
    }

    //通过持有者类延迟创建单例
    public static WorkConfig getInstance() {
        return WorkConfigHolder.instance;
    }


    /**
     * Queries the provider only on the first call or when force is true. Otherwise the cached type
     * stays, even if resetLoginType has set it to 0 in the meantime.
     */
    public void initLoginType(boolean force) {
        if ((!initialized) || (force)) {
            initialized = true;
            loginType = queryLoginType();
            Log.info("WorkConfig", "init login type is " + loginType);
        }
    }

    /**
     * Guarded by a flag so the receiver is registered only once per process, on the application
     * context; nothing here unregisters it.
     */
    public void registerStateReceiver() {
        if (!stateReceiverRegistered) {
            stateReceiverRegistered = true;
            IntentFilter filter = new IntentFilter("com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED");
            appContext.registerReceiver(stateReceiver, filter);
        }
    }

    public int getLoginType() {
        return loginType;
    }

    public void resetLoginType() {
        loginType = 0;
    }

    public boolean isVpnUrlMatched() {
        return matchesVpnUrl(queryVpnUrls());
    }

    //判断工作区是否已登录且会话未被标记失效
    public boolean isAWorkLoggedIn() {
        if (!matchesVpnUrl(queryVpnUrls()))
            return false;
        Bundle bundle = callAuthProvider("get_login_info");
        if (bundle == null)
            return false;

        boolean isLogin = bundle.getBoolean("key.boolean.vpn_logined", false);
        if (!isLogin)
            return false;
        // getTwfId repeats the URL check and returns an empty string when the provider call fails.
        // An empty string differs from any invalidated id, so that case counts as logged in.
        String session = getTwfId();
        return (session != null) && (!(session.equals(invalidatedSession)));
    }

    /**
     * A null info clears the mark, so isAWorkLoggedIn accepts any current session again.
     */
    public void markSessionInvalid(ReloginInfo info) {
        String session = null;
        if (info != null) {
            session = info.sharedSession;
        }
        // 会话号属于凭据，日志中不输出其内容
        Log.info("WorkConfig", "markSessionInvlid: " + (session == null ? "null" : "<hidden>"));
        this.invalidatedSession = session;
    }

    //查询工作区账号 "get_vpn_account"
    public ReloginInfo getReloginInfo() {
        String authorResult = null;
        ReloginInfo reloginInfo = null;
        String sharedSession;
        if (!(matchesVpnUrl(queryVpnUrls())))
            return null;
        // Null means a URL mismatch and an empty string means the provider call failed; in both
        // cases reloginInfo stays null.
        sharedSession = getTwfId();
        if (sharedSession != null) {
            if (!TextUtils.equals(sharedSession, "")) {
                Bundle bundle = callAuthProvider("get_vpn_account");
                if (bundle != null) {
                    String username = bundle.getString("key.string.vpn_user", "");
                    // The provider returns the password encrypted, and CryptoUtil.decrypt turns it
                    // into plain text before it is stored.
                    String password = CryptoUtil.decrypt(bundle.getString("key.string.vpn_password", ""));

                    Bundle authorBundle = callAuthProvider("get_author_info");
                    // A missing author bundle leaves authorResult null, while a bundle without the
                    // rank key gives an empty string; ReloginInfo.toString skips both.
                    if (authorBundle != null)
                        authorResult = authorBundle.getString("key.int.author.rank", "");
                    // The first-login type is always 1 on this path.
                    reloginInfo = new ReloginInfo(sharedSession, 1, username, password, authorResult);
                }
            }
        }
        return reloginInfo;
    }

    /**
     * Non-activity contexts need NEW_TASK to start an activity. Any failure to start, such as
     * having no handler, shows the localized failure toast instead of throwing.
     */
    public static void startAWorkLogin(Context context) {
        Intent intent = new Intent("com.garsadex.vpn.ACTION_LOGIN_AWORK");
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception localException) {
            Toast.makeText(context, LocaleStrings.strings.startAWorkFailed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns 0 on a URL mismatch or a failed query, 1 when the provider reports l3vpn enabled,
     * and 2 otherwise; a bundle without the flag reads as false and gives 2.
     */
    private int queryLoginType() {
        if (!(matchesVpnUrl(queryVpnUrls()))) {
            Log.debug("WorkConfig", "vpn url not same as aWork's VPN url");
            return 0;
        }

        Bundle bundle = callAuthProvider("get_login_info");
        if (bundle == null) {
            Log.error("WorkConfig", "get vpn login info fail");
            return 0;
        }

        if (bundle.getBoolean("key.boolean.l3vpn_enable", false)) {
            Log.debug("WorkConfig", "aWork enable l3vpn, no need login");
            return 1;
        }
        Log.debug("WorkConfig", "aWork not enable l3vpn, need login");
        return 2;
    }

    /**
     * Both URLs are normalized before the comparison. If both normalize to null the result is
     * false, if only one is null TextUtils.equals gives false, and otherwise the two strings must
     * be equal.
     */
    private boolean matchesVpnUrl(Bundle bundle) {
        if ((bundle == null) || (!(bundle.containsKey("key.string.input_vpn_url")))) {
            return false;
        }
        String inputUrl = CryptoUtil.normalizeUrl(bundle.getString("key.string.input_vpn_url"));
        String wrapperUrl = CryptoUtil.normalizeUrl(InjectManager.getInstance().getConfig().vpnUrl);
        if ((inputUrl != null) || (wrapperUrl != null)) {
            return TextUtils.equals(inputUrl, wrapperUrl);
        }
        return false;
    }

    public Bundle queryVpnUrls() {
        return callAuthProvider("get_all_vpn_url");
    }

    /**
     * Returns null on a mismatch; the result can also be null when the bundle has no selected-URL
     * key.
     */
    public String getSelectedVpnUrl() {
        Bundle bundle = queryVpnUrls();
        if (!(matchesVpnUrl(bundle)))
            return null;
        return bundle.getString("key.string.selected_vpn_url");
    }

    //工作区账号密码 "get_vpn_account"
    public AuthInfo getAuthInfo() {
        // Unlike getReloginInfo, this needs no session id and also reads the certificate; a
        // missing key gives an empty string.
        if (!(matchesVpnUrl(queryVpnUrls())))
            return null;
        Bundle bundle = callAuthProvider("get_vpn_account");
        AuthInfo info = null;
        if (bundle != null) {
            String username = bundle.getString("key.string.vpn_user", "");
            String password = CryptoUtil.decrypt(bundle.getString("key.string.vpn_password", ""));
            String cert = bundle.getString("key.string.vpn_cert", "");
            info = AuthInfo.create(username, password, cert);
        }
        return info;
    }

    //工作区的锁屏信息
    public LockState getLockState() {
        if (!(matchesVpnUrl(queryVpnUrls())))
            return null;
        Bundle bundle = callAuthProvider("get_lock_info");
        if (bundle == null) {
            Log.error("WorkConfig", "get lock password fail");
            return null;
        }
        // Lock state is returned only when the provider says the app runs in the work area; a
        // missing flag reads as false and gives null.
        boolean isWorkSpace = bundle.getBoolean("key.boolean.in_workarea");
        if (!(isWorkSpace)) {
            Log.warn("WorkConfig", "EMM APP not allowed in personal area");
            return null;
        }
        String password = bundle.getString("key.string.lock_password", "");
        // When the provider omits these values, the defaults allow 5 wrong attempts with 0 used.
        int maxWrongTimes = bundle.getInt("key.int.max_unlock_wrong_times", 5);
        int wrongTimes = bundle.getInt("key.int.unlock_wrong_times", 0);
        return new LockState(password, maxWrongTimes, wrongTimes);
    }


    /**
     * Returns null on a URL mismatch but an empty string when the provider call fails, and
     * getReloginInfo and isAWorkLoggedIn depend on that difference.
     */
    public String getTwfId() {
        if (!(matchesVpnUrl(queryVpnUrls())))
            return null;
        Bundle bundle = callAuthProvider("get_twf_id");
        if (bundle == null) {
            Log.error("WorkConfig", "get twfid fail");
            return "";
        }
        return bundle.getString("key.string.twf_id", "");
    }

    /**
     * The counter lives in the provider. A nonzero key.int.result is only logged, and a missing
     * key reads as 0, which counts as success.
     */
    public void incUnlockWrongTimes() {
        if (!(matchesVpnUrl(queryVpnUrls())))
            return;
        Bundle bundle = callAuthProvider("inc_unlock_wrong_times");
        if (bundle == null) {
            Log.error("WorkConfig", "unknown error");
            return;
        }
        int code = bundle.getInt("key.int.result");
        if (code != 0)
            Log.errorFormat("WorkConfig", "error code:%d", Integer.valueOf(code));
    }

    /**
     * Same flow as incUnlockWrongTimes, but it resets the provider's counter.
     */
    public void resetUnlockWrongTimes() {
        if (!(matchesVpnUrl(queryVpnUrls())))
            return;
        Bundle bundle = callAuthProvider("reset_unlock_wrong_times");
        if (bundle == null) {
            Log.error("WorkConfig", "unknown error");
            return;
        }
        int code = bundle.getInt("key.int.result");
        if (code != 0)
            Log.errorFormat("WorkConfig", "error code:%d", Integer.valueOf(code));
    }

    /**
     * The timeout is one minute, and the provider is asked only when the cached time looks stale.
     * Example: at start lastHiddenTime is 0, so the gap is huge and the provider is queried. If
     * the provider returns a time 30000 ms ago, the gap is 30000 and the result is false. If it
     * returns 0, or the URL does not match, the result is true.
     */
    public boolean isHiddenTimeout() {
        long now = System.currentTimeMillis();
        if (now - lastHiddenTime > 60000L)
            lastHiddenTime = queryLastHiddenTime();
        return (now - lastHiddenTime > 60000L);
    }

    private long queryLastHiddenTime() {
        if (!(matchesVpnUrl(queryVpnUrls())))
            return 0L;
        Bundle bundle = callAuthProvider("get_last_hidden_time");
        if (bundle == null) {
            Log.error("WorkConfig", "unknown error");
            return 0L;
        }
        return bundle.getLong("key.long.last_hidden_time", 0L);
    }

    /**
     * The local time is set first, so even when the URL mismatches or the provider fails,
     * isHiddenTimeout measures from now for the next minute.
     */
    public void updateLastHiddenTime() {
        lastHiddenTime = System.currentTimeMillis();
        if (!(matchesVpnUrl(queryVpnUrls())))
            return;
        Bundle bundle = callAuthProvider("update_last_hidden_time");
        if (bundle == null) {
            Log.error("WorkConfig", "unknown error");
            return;
        }
        int code = bundle.getInt("key.int.result");
        if (code != 0)
            Log.error("WorkConfig", "error code: " + code);
    }

    /**
     * Calls the named provider method with no argument and no extras.
     */
    public Bundle callAuthProvider(String key) {
        return callAuthProviderFull(key, null, null);
    }

    /**
     * Any exception from the resolver, including a missing provider, is logged and becomes null,
     * so callers treat null as failure. A bundle passed in is changed in place: the version extra
     * is stored in it as the string "2".
     */
    private Bundle callAuthProviderFull(String key, String value, Bundle bundle) {
        Bundle resultBundle = null;
        if (appContext == null) {
            Log.error("WorkConfig", "try get config before init config");
        } else {
            try {
                Uri uri = Uri.parse("content://com.garsadex.vpn.client.authinfo");
                ContentResolver resolver = appContext.getContentResolver();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("key.int.author.version", String.valueOf(2));
                resultBundle = resolver.call(uri, key, value, bundle);
            } catch (Exception localException) {
                Log.error("WorkConfig", "get config fail");
            }
        }
        return resultBundle;
    }
}
