/*
 * Eagerly created singleton. init is keyed on the application context: a second call from any
 * context of the same app returns at once, while a different application context reloads
 * everything. Values pass through the value, isOn and toInt helpers into a fresh EasyappConfig,
 * which is published in one assignment at the end; before any init, getConfig returns an
 * all-default config.
 */
package com.garsadex.inject;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garsadex.bugreport.logger.Log;

/**
 * Reads the injection settings from the application's meta-data, keys com.garsadex.easyapp.<name>,
 * where "1" means on. init reads them once per application.
 */
public class InjectManager {
    private static final InjectManager instance = new InjectManager();

    private Context loadedFor = null;
    private EasyappConfig config = new EasyappConfig();
    private boolean injected;
    private int solution;
    private ComponentName launcher;

    public static InjectManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // Identity comparison of application contexts, not equals.
        if (app == loadedFor) {
            return;
        }
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.errorThrowable("InjectManager", "get application info failed", e);
        }
        // Missing meta-data or a failed lookup is treated as an empty bundle, so every flag reads
        // as off, every number as 0 and every string as null.
        if (meta == null) {
            meta = new Bundle();
        }
        loadedFor = app;
        EasyappConfig c = new EasyappConfig();
        injected = isOn(meta, "injected");
        solution = toInt(value(meta, "solution"));
        String launcherName = value(meta, "launcher");
        // The launcher class name is paired with this app's own package; with no launcher key it
        // stays null.
        launcher = launcherName == null ? null : new ComponentName(context.getPackageName(), launcherName);
        c.injectTime = value(meta, "inject_time");
        c.vpnEnabled = isOn(meta, "vpn_enable");
        c.vpnAddress = value(meta, "vpn_address");
        // vpnUrl is the same string as vpnAddress, so readers of either name get the same gateway.
        c.vpnUrl = c.vpnAddress;
        c.vpnLoginType = toInt(value(meta, "vpn_login_type"));
        c.vpnUsername = value(meta, "vpn_username");
        c.vpnPassword = value(meta, "vpn_password");
        c.shareLoginEnabled = isOn(meta, "share_login_enable");
        c.patternLockEnabled = isOn(meta, "pattern_lock_enable");
        c.ssoEnabled = isOn(meta, "sso_enable");
        c.appId = value(meta, "app_id");
        c.hideIconEnabled = isOn(meta, "hide_icon_enable");
        c.lancheckEnabled = isOn(meta, "lancheck_enable");
        c.lancheckHost = value(meta, "lancheck_host");
        c.lancheckPort = toInt(value(meta, "lancheck_port"));
        c.fileSeparateEnabled = isOn(meta, "file_separate_enable");
        c.fileCryptoEnabled = isOn(meta, "file_crypto_enable");
        c.fileCryptoRules = value(meta, "file_crypto_rules");
        c.vpnPadBackground = value(meta, "vpn_pad_background");
        c.vpnPhoneBackground = value(meta, "vpn_phone_background");
        c.savePasswordAvailable = isOn(meta, "save_password_available");
        c.autoLoginAvailable = isOn(meta, "auto_login_available");
        config = c;
        Log.info("InjectManager", "config loaded, vpn: " + c.vpnEnabled + ", address: " + c.vpnAddress);
    }

    // A manifest value such as "1" comes back as an Integer, so every value is read as text.
    private static String value(Bundle meta, String name) {
        Object v = meta.get("com.garsadex.easyapp." + name);
        return v == null ? null : String.valueOf(v);
    }

    private static boolean isOn(Bundle meta, String name) {
        // Only the exact text "1" counts; a boolean manifest value reads as "true" and is off.
        return "1".equals(value(meta, name));
    }

    private static int toInt(String v) {
        // An absent key gives 0; non-numeric text throws NumberFormatException out of init.
        return v == null ? 0 : Integer.parseInt(v);
    }

    public EasyappConfig getConfig() {
        return config;
    }

    public boolean isInjected() {
        return injected;
    }

    public int getSolution() {
        return solution;
    }

    public ComponentName getLauncher() {
        return launcher;
    }

    public String getInjectTime() {
        // Read from the current config, so it is null until an init finds inject_time.
        return config.injectTime;
    }
}
