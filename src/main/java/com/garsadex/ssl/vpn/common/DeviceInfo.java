/*
 * getDeviceId runs DeviceIDManager.init on each call and returns the cached ID. getUniqueId
 * prefers the platform ANDROID_ID and falls back to that stored ID when ANDROID_ID is null or
 * empty.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        DeviceIDManager manager = DeviceIDManager.getInstance();
        manager.init(context);
        return manager.deviceId;
    }

    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getDeviceId(context) : id;
    }
}
