/*
 * Keeps one process-wide device ID. init reads it from PreferenceStore under DeviceID, creates and
 * stores a random UUID the first time, and caches the ID in deviceId.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;

import java.util.UUID;

/**
 * The device ID is made once and kept in the app preferences, so it stays the same across runs
 * (the file-crypto keys are derived from it).
 */
public class DeviceIDManager {
    private static final DeviceIDManager instance = new DeviceIDManager();
    /**
     * Null until init runs. It is package-visible so DeviceInfo reads it directly.
     */
    String deviceId;

    public static DeviceIDManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so concurrent calls run one after the other.
     */
    public synchronized void init(Context context) {
        String id = (String) PreferenceStore.get("DeviceID", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            PreferenceStore.put("DeviceID", id);
        }
        deviceId = id;
    }
}
