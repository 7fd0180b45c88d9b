/*
 * encrypt and decrypt are a pair: encrypt puts the 16-byte IV in front, and decrypt takes it back
 * from the first 16 bytes. Both get their cipher from the same key derivation. The String form of
 * decrypt Base64-decodes first and uses the fixed key. normalizeAddress builds on normalizeUrl.
 * The certificate is a static slot shared by the whole process.
 */
package com.garsadex.ssl.vpn.common;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with the key MD5(key text) and a random IV ahead of the cipher text; the gateway
 * address forms; the client certificate the user has opened.
 */
public final class CryptoUtil {
    // key aWork's provider encrypts its VPN password with (Base64 of encrypt(bytes, key))
    private static final String AWORK_KEY = "com.garsadex.vpn.client.authinfo";

    /**
     * Shared by the whole process and reached only through the two accessors below, which do no
     * type check.
     */
    private static Object certificate = null;

    private CryptoUtil() {
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the key text.
        SecretKeySpec spec = new SecretKeySpec(md5.digest(key.getBytes("UTF-8")), "AES");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, spec, new IvParameterSpec(iv));
        return c;
    }

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        byte[] iv = new byte[16];
        // A fresh random IV on each call means the same data encrypts differently every time.
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
        // The output is 16 plus the padded length; for example, 5 bytes of data pad to 16, giving
        // 32 bytes in all.
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        byte[] iv = new byte[16];
        System.arraycopy(data, 0, iv, 0, 16);
        // Input shorter than 16 bytes makes arraycopy throw; the String form catches that and
        // returns "".
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, 16, data.length - 16);
    }

    /** aWork's password: "" stays "", and one that cannot be read gives "". */
    public static String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            return new String(decrypt(Base64.decode(text, Base64.NO_WRAP), AWORK_KEY), "UTF-8");
        } catch (Exception e) {
            // Bad Base64, a wrong length and a padding failure all end here, logged without detail
            // and returned as "".
            Logger.logError("CryptoUtil", "decrypt fail");
            return "";
        }
    }

    /** scheme://host[:port][/path]: lower-case scheme and host, https by default, no port 443, no trailing '/'. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String s = url.trim();
        if (s.indexOf("://") < 0) {
            s = "https://" + s;
        }
        int hostStart = s.indexOf("://") + 3;
        int pathStart = s.indexOf('/', hostStart);
        if (pathStart < 0) {
            pathStart = s.length();
        }
        String scheme = s.substring(0, hostStart - 3).toLowerCase();
        String host = s.substring(hostStart, pathStart).toLowerCase();
        String path = s.substring(pathStart);
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (scheme.equals("https") && host.endsWith(":443")) {
            host = host.substring(0, host.length() - 4);
        }
        return scheme + "://" + host + path;
    }

    /** host:port of a gateway URL, port 443 when it names none. */
    public static String normalizeAddress(String vpnAddress) {
        if (vpnAddress == null) {
            return null;
        }
        String s = normalizeUrl(vpnAddress);
        String host = s.substring(s.indexOf("://") + 3);
        if (host.indexOf('/') >= 0) {
            host = host.substring(0, host.indexOf('/'));
        }
        if (host.indexOf(':') < 0) {
            return joinAddress(host, 443);
        }
        return host;
    }

    public static String joinAddress(String host, int port) {
        return host + ":" + port;
    }

    public static Object getCertificate() {
        return certificate;
    }

    public static void setCertificate(Object cert) {
        certificate = cert;
    }
}
