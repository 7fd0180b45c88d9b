// Stands in for libauth_forward's file part (CryptoFilesManager's natives): it keeps the redirect and
// crypto rules, the keys and mode of the init call, makes the redirect target directories and keeps
// the descriptors registered from other apps' providers. The in-process file-IO interception itself
// (libc hooks that redirect and en/decrypt) is not rebuilt.
package com.garsadex.stubs;

import com.garsadex.ssl.easyapp.CryptoFilesManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(CryptoFilesManager.class)
public class ShadowCryptoFilesManager {
    public static final Map<String, String> redirectRules = new LinkedHashMap<String, String>();
    public static final List<String> redirectWhiteRules = new ArrayList<String>();
    public static final List<String> cryptoRules = new ArrayList<String>();
    public static final List<String> cryptoWhiteRules = new ArrayList<String>();
    public static final List<FileDescriptor> remoteDescriptors = new ArrayList<FileDescriptor>();
    public static boolean initialized;
    public static boolean separateRun;
    public static byte[] deviceKeys;
    public static byte[] mountKeys;

    @Resetter
    public static void reset() {
        redirectRules.clear();
        redirectWhiteRules.clear();
        cryptoRules.clear();
        cryptoWhiteRules.clear();
        remoteDescriptors.clear();
        initialized = false;
        separateRun = false;
        deviceKeys = null;
        mountKeys = null;
    }

    /** The real class loads libauth_forward here; there is none on the host. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void nativeInitCryptoFiles(byte[] device_keys, byte[] mount_keys, int platform, boolean sep_run) {
        deviceKeys = device_keys;
        mountKeys = mount_keys;
        separateRun = sep_run;
        initialized = true;
    }

    @Implementation
    protected void nativeAddRedirectRule(String original, String redirectTo) {
        redirectRules.put(original, redirectTo);
    }

    @Implementation
    protected void nativeAddRedirectWhiteRule(String whiteRule) {
        redirectWhiteRules.add(whiteRule);
    }

    @Implementation
    protected void nativeAddCryptoRule(String original) {
        cryptoRules.add(original);
    }

    @Implementation
    protected void nativeAddCryptoWihteRule(String whiteRule) {
        cryptoWhiteRules.add(whiteRule);
    }

    /** Makes the redirect target directories (those the host file system lets it make). */
    @Implementation
    protected void nativeCreateRedirectPath() {
        for (String target : redirectRules.values()) {
            new File(target).mkdirs();
        }
    }

    @Implementation
    protected void nativeRedirecFilepath(String filepath, boolean seperaterun) {
        String target = redirectTarget(filepath);
        if (target != null && seperaterun) {
            redirectRules.put(filepath, target);
        }
    }

    @Implementation
    protected void nativeRedirectFilepathTo(String filepath, String targetPath) {
        redirectRules.put(filepath, targetPath);
    }

    @Implementation
    protected void nativeMakeDirectory(String filepath) {
        String target = redirectTarget(filepath);
        new File(target != null ? target : filepath).mkdirs();
    }

    @Implementation
    protected void nativeRemovePath(String filepath) {
        redirectRules.remove(filepath);
        cryptoRules.remove(filepath);
    }

    @Implementation
    protected void nativeAddRemoteDescriptor(FileDescriptor servicefd) {
        if (!remoteDescriptors.contains(servicefd)) {
            remoteDescriptors.add(servicefd);
        }
    }

    /**
     * A descriptor already registered is in the protected format; otherwise, without the real file
     * hooks, a file from a provider app that writes with crypto or separation on is taken as encrypted.
     */
    @Implementation
    protected static boolean nativeIsRemoteFileEncrypted(FileDescriptor servicefd, boolean fdTo) {
        return remoteDescriptors.contains(servicefd) || (fdTo && servicefd.valid());
    }

    /** Whether a descriptor was registered through addRemoteDescriptor. */
    public static boolean isKnown(FileDescriptor fd) {
        return remoteDescriptors.contains(fd);
    }

    /** Where a path goes under the redirect rules (white rules keep it in place), or null. */
    public static String redirectTarget(String path) {
        for (String white : redirectWhiteRules) {
            if (path.equals(white) || path.startsWith(white + "/")) {
                return null;
            }
        }
        for (Map.Entry<String, String> rule : redirectRules.entrySet()) {
            String from = rule.getKey();
            if (path.startsWith(rule.getValue())) {
                return null;
            }
            if (path.equals(from) || path.startsWith(from + "/")) {
                return rule.getValue() + path.substring(from.length());
            }
        }
        return null;
    }
}
