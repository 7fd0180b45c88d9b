// Stands in for the companion aWork app's account provider (content://com.garsadex.vpn.client.authinfo):
// it answers the call() methods WorkConfig uses from its own state (VPN URLs, login, account, author
// rank, work-area lock, session id, hidden time) and sends aWork's login-state broadcast when its
// login changes. Its VPN password goes out as Base64 of CryptoUtil's AES form under aWork's shared key.
package com.garsadex.stubs.awork;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.garsadex.ssl.vpn.common.CryptoUtil;

public class AWorkProvider extends ContentProvider {
    public static final String AUTHORITY = "com.garsadex.vpn.client.authinfo";
    public static final String ACTION_LOGIN_STATE = "com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED";
    private static final String SHARED_KEY = "com.garsadex.vpn.client.authinfo";

    public String vpnUrl;
    public String selectedVpnUrl;
    public boolean l3vpnEnabled;
    public String user = "";
    public String password = "";
    public String cert = "";
    public String authorRank = "";
    public boolean inWorkArea = true;
    public String lockPassword = "";
    public int maxWrongTimes = 5;
    public int wrongTimes;
    public long lastHiddenTime;
    private String twfId;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** aWork's own login: it keeps the session and tells the apps of the work area. */
    public void login(String user, String password, String twfId) {
        this.user = user;
        this.password = password;
        this.twfId = twfId;
        getContext().sendBroadcast(new Intent(ACTION_LOGIN_STATE));
    }

    public void logout() {
        this.twfId = null;
        getContext().sendBroadcast(new Intent(ACTION_LOGIN_STATE));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle b = new Bundle();
        if ("get_all_vpn_url".equals(method)) {
            if (vpnUrl == null) {
                return null;
            }
            b.putString("key.string.input_vpn_url", vpnUrl);
            b.putString("key.string.selected_vpn_url", selectedVpnUrl != null ? selectedVpnUrl : vpnUrl);
        } else if ("get_login_info".equals(method)) {
            b.putBoolean("key.boolean.vpn_logined", twfId != null);
            b.putBoolean("key.boolean.l3vpn_enable", l3vpnEnabled);
        } else if ("get_vpn_account".equals(method)) {
            b.putString("key.string.vpn_user", user);
            b.putString("key.string.vpn_password", encrypt(password));
            b.putString("key.string.vpn_cert", cert);
        } else if ("get_author_info".equals(method)) {
            b.putString("key.int.author.rank", authorRank);
        } else if ("get_lock_info".equals(method)) {
            b.putBoolean("key.boolean.in_workarea", inWorkArea);
            b.putString("key.string.lock_password", lockPassword);
            b.putInt("key.int.max_unlock_wrong_times", maxWrongTimes);
            b.putInt("key.int.unlock_wrong_times", wrongTimes);
        } else if ("get_twf_id".equals(method)) {
            b.putString("key.string.twf_id", twfId != null ? twfId : "");
        } else if ("inc_unlock_wrong_times".equals(method)) {
            wrongTimes++;
            b.putInt("key.int.result", 0);
        } else if ("reset_unlock_wrong_times".equals(method)) {
            wrongTimes = 0;
            b.putInt("key.int.result", 0);
        } else if ("get_last_hidden_time".equals(method)) {
            b.putLong("key.long.last_hidden_time", lastHiddenTime);
        } else if ("update_last_hidden_time".equals(method)) {
            lastHiddenTime = System.currentTimeMillis();
            b.putInt("key.int.result", 0);
        } else {
            return null;
        }
        return b;
    }

    private static String encrypt(String text) {
        if (text.length() == 0) {
            return "";
        }
        try {
            return Base64.encodeToString(CryptoUtil.encrypt(text.getBytes("UTF-8"), SHARED_KEY), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
