/*
 * Works out the CryptoConfig for a provider authority from the owning app's manifest meta-data.
 * getCryptoConfig serves from a cache keyed by authority. On a miss it rebuilds the whole map by
 * scanning installed packages, falls back to ProviderHelper's package lookup, and swaps the new
 * map in. The shared singleton needs setContext before its first miss, since both the scan and the
 * fallback use that context.
 */
package com.garsadex.sec.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecureProviderManager {
	private static SecureProviderManager INSTANCE = new SecureProviderManager();

	private Context context = null;
	/**
	 * Replaced wholesale rather than edited, and only read or swapped under this object's lock.
	 */
	private Map<String, CryptoConfig> providerCache = new HashMap<String, CryptoConfig>();

	private SecureProviderManager() {

	}

	public static SecureProviderManager getInstance() {
		return INSTANCE;
	}

	public SecureProviderManager setContext(Context context) {
		this.context = context;
		return this;
	}

	/**
	 * read metadata from all application info
	 */
	public static Map<String, CryptoConfig> loadProviderMap(Context context) {

		List<PackageInfo> installedPackages = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_META_DATA | PackageManager.GET_PROVIDERS);

		Map<String, CryptoConfig> cryptoMap = new HashMap<String, CryptoConfig>();
		// Packages without providers are skipped. Every provider of a package shares one config
		// object, which is null when the app has no meta-data.
		for (int i = 0, sz = installedPackages.size(); i < sz; ++i) {
			ProviderInfo[] providers = installedPackages.get(i).providers;
			if (providers == null || providers.length == 0) {
				continue;
			}
			ApplicationInfo appInfo = installedPackages.get(i).applicationInfo;
			CryptoConfig cryptoConfig = readCryptoConfig(appInfo);

			for (ProviderInfo provider : providers) {
				cryptoMap.put(provider.authority, cryptoConfig);

				// Multi-authority support
				String authority = provider.authority;
				// An authority list such as "a;b" is stored under "a;b" as well as under "a" and
				// "b".
				if (authority != null && authority.contains(";")) {
					String[] authorities = authority.split(";");
					for (String auth : authorities) {
						if (auth != null && auth.length() > 0) {
							cryptoMap.put(auth, cryptoConfig);
						}
					}
				}
			}

		}

		return cryptoMap;

	}

	public static CryptoConfig getCryptoConfigForPackage(Context context, String packageName) {
		CryptoConfig cryptoConfig = null;
		if (context == null || TextUtils.isEmpty(packageName))
			return cryptoConfig;

		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			cryptoConfig = readCryptoConfig(appInfo);
		} catch (PackageManager.NameNotFoundException e) {
			Log.errorThrowable("SecureProviderManager", "get application info failed", e);
		}

		return cryptoConfig;
	}

	/**
	 * The string "1" and the integer 1 both count as enabled, since String.valueOf turns each into
	 * "1". A missing key becomes "null" and a boolean true becomes "true", and both read as
	 * disabled.
	 */
	public static CryptoConfig readCryptoConfig(ApplicationInfo appInfo) {
		if (appInfo == null || appInfo.metaData == null) {
			return null;
		}
		String crypto = String.valueOf(appInfo.metaData.get("com.garsadex.easyapp.file_crypto_enable"));
		String sandbox = String.valueOf(appInfo.metaData.get("com.garsadex.easyapp.file_separate_enable"));
		CryptoConfig cryptoConfig = new CryptoConfig();
		cryptoConfig.fileCryptoEnabled = TextUtils.equals(crypto, "1");
		cryptoConfig.fileSeparateEnabled = TextUtils.equals(sandbox, "1");
		return cryptoConfig;
	}

	public CryptoConfig getCryptoConfig(Uri uri) {
		String authority = uri.getAuthority();
		CryptoConfig localConfig = null;
		synchronized (this) {
			localConfig = providerCache.get(authority);
			// Authorities stored with a null config fall through here as well, so each call for
			// them triggers a fresh scan.
			if (localConfig != null) {
				return localConfig;
			}
		}

		// Always load from application info
		Map<String, CryptoConfig> newMap = loadProviderMap(context);
		localConfig = newMap.get(authority);
		if (localConfig == null) {
			// Only an authority with no usable entry from the scan is resolved through the
			// activity manager, and only a non-null result is added to the new map.
			String packageName = ProviderHelper.getPackageFromUri(uri);
			localConfig = getCryptoConfigForPackage(context, packageName);
			if (localConfig != null) {
				newMap.put(authority, localConfig);
			}
		}

		// The scan runs outside the lock, so two concurrent misses can each build a map, and the
		// later swap wins.
		synchronized (this) {
			providerCache = newMap;
		}

		return localConfig;
	}

}
