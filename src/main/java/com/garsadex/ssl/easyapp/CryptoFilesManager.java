/*
 * Sets up a native file-hooking library so that an app's files are either redirected into sandbox
 * directories or encrypted, and it offers thin wrappers for later native path operations. One
 * lazily created instance caches the package info and an init flag. installFileHook must run
 * first: it derives two MD5 keys, registers redirect or crypto rules, and then calls
 * nativeInitCryptoFiles, so every rule is registered before the native init. clearSecureData
 * deletes the sandbox directories, removes accounts whose authenticator belongs to this package,
 * and broadcasts an exit action back to the package.
 */
package com.garsadex.ssl.easyapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.inject.EasyappConfig;
import com.garsadex.ssl.vpn.common.DeviceInfo;
import com.garsadex.ssl.vpn.common.Logger;
import com.garsadex.ssl.vpn.common.SignatureUtils;

import java.io.FileDescriptor;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * Every native method here is bound to the library that the static block loads, so any failure
 * there surfaces when the class initializes.
 */
public class CryptoFilesManager {
    private static final String TAG = "CryptoFilesManager";

    /**
     * This is assigned on the first getInstance call and is never reset.
     */
    private static CryptoFilesManager sInstance = null;
    /**
     * This flag is guarded by the class lock in installFileHook. It is set whenever package info
     * resolves, even if neither config option is enabled, so later calls return early.
     */
    private boolean mInit = false;

    /**
     * The same relative name is appended to each private and shared-storage root by the redirect
     * rules and by clearSecureData, so these paths stay in step.
     */
    private static final String SANDBOX_NAME = ".garsadex/isofs";

    static {
        System.loadLibrary("auth_forward");
    }

    /**
     * getPackageInfo caches this value. It stays null if the lookup failed, so the lookup is
     * retried on the next call.
     */
    private PackageInfo mPackageInfo = null;

    private CryptoFilesManager() {

    }

    /**
     * Returns the cached instance without locking when it exists. The second null check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static CryptoFilesManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (CryptoFilesManager.class) {
            if (sInstance == null) {
                sInstance = new CryptoFilesManager();
            }
        }

        return sInstance;
    }

    /**
     * fileSeparateEnabled takes precedence over fileCryptoEnabled. If both are false, no rules are
     * added and the native library is never initialized, yet mInit is still set. If the package
     * lookup fails, mInit stays false, so a later call can retry.
     */
    public void installFileHook(Context context, EasyappConfig config) {

        synchronized (CryptoFilesManager.class) {
            if (mInit) {
                Logger.logInfo(TAG, "sandbox already init, nothing to do.");
                return;
            }

            // This call also fills mPackageInfo, which the rule setup methods dereference.
            if (getPackageInfo(context) == null) {
                Logger.logError(TAG, "sandbox init failed, getPackage info failed .");
                return;
            }

            // The device-id-plus-signature key goes in as the first native argument and the
            // unique-id key as the second.
            byte[] mountKey = getUniqueIdKey(context);
            byte[] deviceKey = getDeviceSignatureKey(context);
            if (config.fileSeparateEnabled) {
                setupIORedirectRules();
                setupSpecialRules(mPackageInfo.packageName);
                // The last argument is true only in the redirect mode. The crypto branch passes
                // false.
                nativeInitCryptoFiles(deviceKey, mountKey, Build.VERSION.SDK_INT, true);
            } else if (config.fileCryptoEnabled) {
                setupCryptoRules(config.fileCryptoRules);
                setupSpecialRules(mPackageInfo.packageName);
                nativeInitCryptoFiles(deviceKey, mountKey, Build.VERSION.SDK_INT, false);
            }

            mInit = true;
        }
    }

    public void initRedirectPath() {
        nativeCreateRedirectPath();
    }

    /**
     * Passes separateRun straight to the native side, unrelated to which mode installFileHook
     * chose.
     */
    public void redirectFilepath(String filepath, boolean separateRun) {
        nativeRedirecFilepath(filepath, separateRun);
    }

    public void redirectFilepathTo(String filepath, String targetPath) {
        nativeRedirectFilepathTo(filepath, targetPath);
    }

    public void makeDirectory(String filepath) {
        nativeMakeDirectory(filepath);
    }

    public void addRemoteDescriptor(FileDescriptor servicefd) {
        nativeAddRemoteDescriptor(servicefd);
    }

    /**
     * Each deletion sits in its own try block, so one failure does not skip the rest. Runtime.exec
     * starts the rm process and returns without waiting for it to finish.
     */
    public void clearSecureData(Context context) {
        Logger.logDebug(TAG, "clearSecureData start .");
        String applicationDataPath = null;
        PackageInfo pkInfo = getPackageInfo(context);
        try {
            // Both the /data/data form and the /data/user/0 form of the private directory are
            // deleted.
            applicationDataPath = String.format("/data/data/%s/%s", pkInfo.packageName,
                SANDBOX_NAME);
            // The single-string form of exec splits the command on whitespace.
            String cmd = String.format("rm -rf %s", applicationDataPath);
            Runtime.getRuntime().exec(cmd);
            Logger.logInfo(TAG, "clearSecureData command " + cmd);
        } catch (Exception e) {
        }

        try {
            applicationDataPath = String.format("/data/user/0/%s/%s", pkInfo.packageName,
                SANDBOX_NAME);
            String cmd = String.format("rm -rf %s", applicationDataPath);
            Runtime.getRuntime().exec(cmd);
            Logger.logInfo(TAG, "clearSecureData command " + cmd);
        } catch (Exception e) {
        }

        // The sandboxes that the redirect rules made on shared storage go too.
        String[] storageRoots = {"/storage/emulated/0", "/sdcard", "/mnt/sdcard", "/storage/sdcard0", "/storage/sdcard1"};
        for (String root : storageRoots) {
            try {
                // The array form passes the whole path as one argument to rm.
                Runtime.getRuntime().exec(new String[]{"rm", "-rf", root + "/" + SANDBOX_NAME});
            } catch (Exception e) {
            }
        }

        try {
            final String pkgName = context.getPackageName();
            AccountManager accountMgr = AccountManager.get(context);
            // A null type asks AccountManager for accounts of every type.
            Account[] all = accountMgr.getAccountsByType(null);
            AuthenticatorDescription[] pattypes = accountMgr.getAuthenticatorTypes();
            // This set collects only the types whose authenticator is declared by this same
            // package, so accounts owned by other apps are left alone.
            Set<String> secureTypes = new HashSet<String>(5);
            if (pattypes != null) {
                for (AuthenticatorDescription pt : pattypes) {
                    if (pkgName.equals(pt.packageName)) {
                        Logger.logInfo(TAG, "secure authtype:" + pt.type);
                        secureTypes.add(pt.type);
                    }
                }
            }
            if (all != null && all.length > 0) {
                for (Account a : all) {
                    if (secureTypes.contains(a.type)) {
                        Logger.logInfo(TAG, "remove secure account:" + a);
                        // The removal is asynchronous, with no callback or handler, so it may
                        // still be pending when this method returns.
                        accountMgr.removeAccount(a, null, null);
                    }
                }
            }
        } catch (SecurityException le) {
            le.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the cleanup attempts, whether or not they succeeded.
        broadcastProcessExit(context);
        Logger.logDebug(TAG, "clearSecureData end .");
    }

    /**
     * Setting the package limits delivery to receivers inside this app.
     */
    private void broadcastProcessExit(Context context) {
        Intent i = new Intent();
        i.setAction("com.garsadex.vpn.ACTION_EXIT_PROCESS");
        i.setPackage(mPackageInfo.packageName);
        context.sendBroadcast(i);
    }

    /**
     * The lookup uses flag 0, so only basic package fields are filled. A successful result is kept
     * for all later calls.
     */
    private PackageInfo getPackageInfo(Context context) {
        if (mPackageInfo != null) {
            return mPackageInfo;
        }
        try {
            String pkgName = context.getPackageName();
            mPackageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, "getPackage info failed, packageinfo is null.");
        }

        return mPackageInfo;
    }

    /**
     * Returns the 16-byte MD5 of the unique id, hashed in the platform default charset. Any
     * exception, including a null id, leaves the 8-byte fallback array in place.
     */
    private byte[] getUniqueIdKey(Context context) {
        // Placeholder fallback key, used when the digest cannot be computed.
        byte[] keys = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        String uniqueId = null;
        try {
            uniqueId = DeviceInfo.getUniqueId(context);

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(uniqueId.getBytes(Charset.defaultCharset()));
            keys = md5.digest();
        } catch (Exception ex) {
        }
        return keys;
    }


    /**
     * Hashes the device id concatenated with the signature MD5 string. On any failure it uses the
     * unique-id key instead, so both native key arguments can then be identical.
     */
    private byte[] getDeviceSignatureKey(Context context) {
        // Placeholder fallback key.
        byte[] keys = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        try {
            String deviceSignature = DeviceInfo.getDeviceId(context) + SignatureUtils.getSignatureMd5(context);

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(deviceSignature.getBytes(Charset.defaultCharset()));
            keys = md5.digest();
        } catch (Exception ex) {
            keys = getUniqueIdKey(context);
        }
        return keys;
    }

    /**
     * For each of the two private-data path forms, lib and code_cache are whitelisted, and the
     * package root is redirected into its sandbox subdirectory. The five shared-storage roots then
     * each get a redirect into their own sandbox, matching the roots that clearSecureData deletes.
     */
    private void setupIORedirectRules() {

        String original = String.format("/data/data/%s", mPackageInfo.packageName);
        String redirectTo = String.format("/data/data/%s/%s", mPackageInfo.packageName, SANDBOX_NAME);
        String libPath = String.format("/data/data/%s/lib", mPackageInfo.packageName);
        String codeCachePath = String
            .format("/data/data/%s/code_cache", mPackageInfo.packageName);
        nativeAddRedirectWhiteRule(libPath);
        nativeAddRedirectWhiteRule(codeCachePath);
        // For package com.example.app, /data/data/com.example.app maps to
        // /data/data/com.example.app/.garsadex/isofs, a directory inside the redirected root.
        nativeAddRedirectRule(original, redirectTo);

        original = String.format("/data/user/0/%s", mPackageInfo.packageName);
        redirectTo = String.format("/data/user/0/%s/%s", mPackageInfo.packageName, SANDBOX_NAME);
        libPath = String.format("/data/user/0/%s/lib", mPackageInfo.packageName);
        codeCachePath = String.format("/data/user/0/%s/code_cache", mPackageInfo.packageName);
        nativeAddRedirectWhiteRule(libPath);
        nativeAddRedirectWhiteRule(codeCachePath);
        nativeAddRedirectRule(original, redirectTo);

        original = "/storage/emulated/0";
        redirectTo = String.format("/storage/emulated/0/%s", SANDBOX_NAME);
        nativeAddRedirectRule(original, redirectTo);

        original = "/sdcard";
        redirectTo = String.format("/sdcard/%s", SANDBOX_NAME);
        nativeAddRedirectRule(original, redirectTo);

        original = "/mnt/sdcard";
        redirectTo = String.format("/mnt/sdcard/%s", SANDBOX_NAME);
        nativeAddRedirectRule(original, redirectTo);

        original = "/storage/sdcard0";
        redirectTo = String.format("/storage/sdcard0/%s", SANDBOX_NAME);
        nativeAddRedirectRule(original, redirectTo);

        original = "/storage/sdcard1";
        redirectTo = String.format("/storage/sdcard1/%s", SANDBOX_NAME);
        nativeAddRedirectRule(original, redirectTo);
    }

    /**
     * This mirrors the redirect layout with wildcard patterns: package roots and storage roots are
     * encrypted, and lib and code_cache are exempt. Caller rules are only ever added as
     * exemptions.
     */
    private void setupCryptoRules(String rules) {
        String filePath = String.format("/data/data/%s/*", mPackageInfo.packageName);
        String libPath = String.format("/data/data/%s/lib/*", mPackageInfo.packageName);
        String codeCachePath = String
            .format("/data/data/%s/code_cache/*", mPackageInfo.packageName);
        nativeAddCryptoRule(filePath); // add crypto path
        nativeAddCryptoWihteRule(libPath); // add crypto white path
        nativeAddCryptoWihteRule(codeCachePath); // add crypto white path

        filePath = String.format("/data/user/0/%s/*", mPackageInfo.packageName);
        libPath = String.format("/data/user/0/%s/lib/*", mPackageInfo.packageName);
        codeCachePath = String.format("/data/user/0/%s/code_cache/*", mPackageInfo.packageName);
        nativeAddCryptoRule(filePath);
        nativeAddCryptoWihteRule(libPath);
        nativeAddCryptoWihteRule(codeCachePath);

        filePath = "/storage/emulated/0/*";
        nativeAddCryptoRule(filePath);

        filePath = "/sdcard/*";
        nativeAddCryptoRule(filePath);

        filePath = "/mnt/sdcard/*";
        nativeAddCryptoRule(filePath);

        filePath = "/storage/sdcard0/*";
        nativeAddCryptoRule(filePath);

        filePath = "/storage/sdcard1/*";
        nativeAddCryptoRule(filePath);

        if (!TextUtils.isEmpty(rules)) {
            // For example, "a;;b" yields a, an empty string, and b, and the empty segment is
            // skipped below. A trailing semicolon adds nothing, because split drops trailing empty
            // strings.
            String[] rs = rules.split(";");
            for (int i = 0; i < rs.length; ++i) {
                String r = rs[i];
                if (!TextUtils.isEmpty(r)) {
                    nativeAddCryptoWihteRule(r);
                }
            }
        }
    }

    /**
     * Uses exact package-name matches. The first package gets only redirect whitelist entries,
     * while the two browser packages get app_chrome excluded from both redirection and encryption,
     * in both private-path forms.
     */
    private void setupSpecialRules(String packageName) {
        // 钉钉需要特殊处理
        if (packageName.equals("com.alibaba.android.rimet")) {
            String libPath = String.format("/data/data/%s/app_SGLib", packageName);
            nativeAddRedirectWhiteRule(libPath);

            libPath = String.format("/data/user/0/%s/app_SGLib", packageName);
            nativeAddRedirectWhiteRule(libPath);
        }

        if (packageName.equals("org.chromium.chrome") || packageName
            .equals("com.android.chrome")) {
            Logger.logInfo(TAG, "exclude file /data/data/" + packageName + "/app_chrome");
            String libPath = String.format("/data/data/%s/app_chrome", packageName);
            nativeAddRedirectWhiteRule(libPath);
            nativeAddCryptoWihteRule(libPath);

            libPath = String.format("/data/user/0/%s/app_chrome", packageName);
            nativeAddRedirectWhiteRule(libPath);
            nativeAddCryptoWihteRule(libPath);
        }
    }

    // native methods
    private native void nativeInitCryptoFiles(byte[] device_keys, byte[] mount_keys,
        int platform, boolean sep_run);

    private native void nativeAddRedirectRule(String original, String redirectTo);

    private native void nativeAddRedirectWhiteRule(String whiteRule);

    private native void nativeAddCryptoRule(String original);

    private native void nativeAddCryptoWihteRule(String whiteRule);

    private native void nativeCreateRedirectPath();

    private native void nativeRedirecFilepath(String filepath, boolean seperaterun);

    private native void nativeRedirectFilepathTo(String filepath, String targetPath);

    private native void nativeMakeDirectory(String filepath);

    private native void nativeRemovePath(String filepath);

    private native void nativeAddRemoteDescriptor(FileDescriptor servicefd);

    /**
     * This method is static, so it can be called without going through getInstance.
     */
    public static native boolean nativeIsRemoteFileEncrypted(FileDescriptor servicefd,
        boolean fdTo);

}
