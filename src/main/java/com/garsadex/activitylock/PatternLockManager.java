/*
 * Keeps the lock settings in a Properties file and holds them in memory between load and save.
 * load replaces the in-memory values with the file, put and clear change memory only, and save
 * writes everything back. init picks the file for a gateway address. If init never ran, or the app
 * context has changed since, file() falls back to a default file and treats the VPN as off. The
 * lock and session-expiry checks read only the in-memory values, so callers load first.
 */
package com.garsadex.activitylock;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.common.AppContextHolder;
import com.garsadex.ssl.vpn.common.ConfigStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The lock store: lock password ("LockPassword"), failure count ("AuthFailedTimes") and the last
 * activity time of the saved session ("ActiveTime"), kept in a file per gateway address.
 */
public class PatternLockManager {
    // a saved session idle for longer needs a relogin instead of an unlock
    static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    private static final PatternLockManager instance = new PatternLockManager();

    /**
     * In-memory copy of the store; empty before load and after clear.
     */
    private final Properties values = new Properties();
    private File file = null;
    /**
     * The context the file was chosen for; a different current context makes file() choose again.
     */
    private Context boundTo = null;
    private boolean vpnEnabled = false;

    public static PatternLockManager getInstance() {
        return instance;
    }

    /**
     * With shared login the store lives in the shared directory, so every wrapped app of this
     * gateway uses one lock.
     */
    public void init(Context context, String addr, boolean shareLogin, boolean vpnEnabled, VpnClient vpnClient) {
        // The shared directory is used only when sharing is on and the store holds
        // Settings_SharedDir; otherwise the app's files directory is used.
        String dir = shareLogin ? (String) ConfigStore.getInstance().get("Settings_SharedDir", null) : null;
        File base = dir != null ? new File(dir) : context.getFilesDir();
        base.mkdirs();
        file = new File(base, ".lock_" + String.valueOf(addr).replaceAll("[^0-9A-Za-z.-]", "_"));
        // boundTo is the holder's context, not the argument, so file() keeps this file as long as
        // the holder returns that same context.
        boundTo = AppContextHolder.getInstance().getContext();
        this.vpnEnabled = vpnEnabled;
    }

    private File file() {
        Context context = AppContextHolder.getInstance().getContext();
        if (file == null || boundTo != context) {
            // Fallback when init never ran or the context changed; vpnEnabled is reset, so
            // isSessionExpired then returns false.
            file = new File(context.getFilesDir(), ".lock_default");
            boundTo = context;
            vpnEnabled = false;
        }
        return file;
    }

    public void load() {
        // Cleared first, so a missing file leaves an empty store rather than old values.
        values.clear();
        File f = file();
        if (!f.exists()) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                values.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A read error is logged, not thrown.
            Log.errorThrowable("PatternLockManager", "load failed", e);
        }
    }

    public void save() {
        try {
            // Overwrites the whole file with the in-memory values, so load before put to keep the
            // other keys.
            FileOutputStream out = new FileOutputStream(file());
            try {
                values.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.errorThrowable("PatternLockManager", "save failed", e);
        }
    }

    public String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public void put(String key, String value) {
        values.setProperty(key, value);
    }

    public void clear() {
        values.clear();
    }

    public boolean hasLockPassword() {
        return !TextUtils.isEmpty(values.getProperty("LockPassword"));
    }

    public boolean isSessionExpired() {
        // A missing ActiveTime counts as 0, which means expired whenever the VPN is on.
        long activeTime = Long.parseLong(values.getProperty("ActiveTime", "0"));
        // Without the VPN nothing expires. Example: last active at t and checked at t + 31 min
        // gives 1860000 > 1800000 ms, so the session is expired.
        return vpnEnabled && (activeTime == 0L || System.currentTimeMillis() - activeTime > SESSION_TIMEOUT);
    }

    /**
     * Re-reads the store and, while the saved session is still valid, marks it active now.
     */
    public void refresh() {
        load();
        // An expired session stays expired, because its ActiveTime is not moved forward.
        if (!isSessionExpired()) {
            put("ActiveTime", Long.toString(System.currentTimeMillis()));
            save();
        }
    }

    public void markLoggedIn() {
        // Loads first so that the save keeps the lock password and the failure count.
        load();
        put("ActiveTime", Long.toString(System.currentTimeMillis()));
        save();
    }

    public boolean isStartupLockEnabled() {
        // Same test as hasLockPassword: a stored lock password turns on the startup lock.
        return hasLockPassword();
    }
}
