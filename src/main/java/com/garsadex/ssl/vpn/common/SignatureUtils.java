/*
 * Derives an identity string from the app's signing certificate: the hex of the certificate's
 * encoded public key, and the first 16 hex characters of the MD5 digest of that hex text.
 * Signatures passed to setSignatures replace the ones read from PackageManager. getPublicKeyHex
 * returns an empty string on any exception, and getSignatureMd5 returns one only when MD5 is
 * unavailable.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class SignatureUtils {

    private static Signature[] signatures = null;
    public static void setSignatures(Signature[] sigs){
        signatures = sigs;
    }
    /**
     * Convert a byte array to its hex string representation.
     *
     * @param bytes a byte array.
     * @return an equivalent hex string.
     */
    private static String toHex(byte[] bytes) {

        final char[] hexArray = "0123456789ABCDEF".toCharArray();

        final int len = bytes.length;

        final StringBuilder sb = new StringBuilder(len * 2);

        for (int j = 0; j < len; j++) {

            // High half of the byte first; masking after the shift drops the sign bits of negative
            // bytes, so 0xF0 (-16) gives 'F' then '0'.
            sb.append(hexArray[(bytes[j] >> 4) & 0x0F]);
            sb.append(hexArray[bytes[j] & 0x0F]);
        }

        return sb.toString();
    }


    public static String getPublicKeyHex(Context context) {

        String rst = "";

        try {

            Signature[] sigs = signatures;
            if(sigs == null){
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(),
                                PackageManager.GET_SIGNATURES);

                sigs = packageInfo.signatures;
            }
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Only the first signature is used; its bytes are parsed as an X.509 certificate to
            // reach the public key.
            Certificate c = cf.generateCertificate(new ByteArrayInputStream(sigs[0].toByteArray()));
            PublicKey key = c.getPublicKey();
            rst = toHex(key.getEncoded());

        } catch (Exception e) {

            e.printStackTrace();
        }

        return rst;
    }
    public static String getSignatureMd5(Context context) {

        String rst = "";

        try {
            String sign = getPublicKeyHex(context);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(sign.getBytes());
            // MD5 yields 16 bytes, which is 32 hex characters; substring keeps the first 16
            // characters, the first 8 bytes of the digest.
            rst = toHex(digest.digest()).substring(0,16);

        } catch (NoSuchAlgorithmException e ) {

            e.printStackTrace();
        }

        return rst;
    }
}
