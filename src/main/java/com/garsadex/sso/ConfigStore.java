/*
 * Holds process-wide SSO settings in a static map. init fills the map once from the injected app
 * config and the device form factor, and getParam reads it from anywhere. Before init runs, the
 * map is empty and every lookup returns an empty string. The record URL and the rand code are
 * added later through their setters.
 */
package com.garsadex.sso;

import android.content.Context;

import com.garsadex.activity.view.DisplayUtil;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;

import java.io.File;
import java.util.HashMap;

public final class ConfigStore {
	private final static String TAG = ConfigStore.class.getSimpleName();
	
	/**
	 * The keys set here are app_id, platform, back_image, config_dir, record_url and rand_code.
	 * Values are read back only as strings.
	 */
	private static HashMap params = new HashMap();
	private static InjectManager injectManager;
	private static EasyappConfig appConfig;
	private static boolean inited = false;
	private static boolean enabled = false;

	public static void init(Context context) {
		injectManager = InjectManager.getInstance();
		injectManager.init(context);
		appConfig = injectManager.getConfig();
		Log.info(TAG, "appid:" + appConfig.appId);
		if (appConfig.ssoEnabled) {
			enabled = true;
		} else {
			enabled = false;
		}
		Log.info(TAG, "sso enable:" + enabled);
		params.put("app_id", appConfig.appId);
		// Tablets get "pad" and phones get "phone". fetchSsoInfo sends this value as the type
		// query parameter.
		if (DisplayUtil.isTablet(context)) {
			params.put("platform", "pad");
		} else {
			params.put("platform", "phone");
		}

		if (DisplayUtil.isTablet(context)) {
			params.put("back_image", appConfig.vpnPadBackground);
		} else
			params.put("back_image", appConfig.vpnPhoneBackground);

		params.put("config_dir",
				new File(context.getFilesDir(), ".easyapp_sso")
						.getAbsolutePath());
		inited = true;
	}

	public static boolean isInitialized() {
		return inited;
	}

	public static boolean isSsoEnabled() {
		return enabled;
	}

	public static String getParam(String name) {
		Object val = params.get(name);
		// A missing key and a non-String value both come back as an empty string, never null.
		if (val != null && val instanceof String) {
			return (String) val;
		}

		return "";
	}

	public static void setRecordUrl(String url) {
		params.put("record_url", url);
	}

	public static void setRandCode(String code) {
		params.put("rand_code", code);
	}

}
