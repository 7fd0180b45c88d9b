package com.tencent.mobileqq.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.garsadex.classloaderhook.HookedApplication;

public class SecurityUtile {
    private static final boolean DEBUG = false;
    private static final String TAG = "";
    private static byte[] byteKey = {};
    private static int byteKeyLen = 4;
    private static char[] codeKey = {};
    private static int codeKeyLen = 0;

    public static byte[] xorByteKeyInPlace(byte[] input, int length) {
        if (input != null) {
            for (int index = 0; index < length; index++) {
                input[index] = (byte) (input[index] ^ byteKey[index % byteKeyLen]);
            }
        }
        return input;
    }

    public static void xorByteKey(byte[] target, int targetOffset, int requestedLength, long keyOffset, int availableLength) {
        if (target != null && keyOffset < availableLength) {
            // Never run past the available length, measured from the key offset
            int remaining = ((int) (availableLength - keyOffset)) > requestedLength ? requestedLength : (int) (availableLength - keyOffset);
            for (int index = 0; index < remaining; index++) {
                target[index + targetOffset] = (byte) (target[index + targetOffset] ^ byteKey[(int) ((index + keyOffset) % byteKeyLen)]);
            }
        }
    }

    public static byte[] passThroughBytes(byte[] input) {
        return input;
    }

    public static byte[] xorCodeKeyCopy(byte[] input, int srcOffset) {
        byte[] output = input;
        if (input != null) {
            if (codeKeyLen == 0) {
                initCodeKey(HookedApplication.getInstance().getBaseContext());
            }
            if (codeKeyLen != 0) {
                output = new byte[input.length];
                for (int index = 0; index < input.length; index++) {
                    output[index] = (byte) (input[index] ^ codeKey[(index + srcOffset) % codeKeyLen]);
                }
            }
        }
        return output;
    }

    public static void xorCodeKey(byte[] data, int srcOffset, int dataLen, long dstOffset) {
        if (data != null) {
            if (codeKeyLen == 0) {
                initCodeKey(HookedApplication.getInstance().getBaseContext());
            }
            if (codeKeyLen != 0) {
                for (int index = 0; index < dataLen; index++) {
                    data[index + srcOffset] = (byte) (data[index + srcOffset] ^ codeKey[(int) ((index + dstOffset) % codeKeyLen)]);
                }
            }
        }
    }

    public static String decodeString(String input) {
        return passThroughString(input, false);
    }

    public static String encodeString(String input) {
        return encodeStringMode(input, false);
    }

    public static String encodeStringMode(String input, boolean encode) {
        return passThroughString(input, encode);
    }

    // Builds the code key from the device id, falling back to the Wi-Fi MAC address
    public static void initCodeKey(Context context) {
        String phoneId = null;
        if (0 != 0 && ((String) null).length() >= codeKey.length) {
            phoneId = null;
        } else {
            try {
                phoneId = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (phoneId == null || phoneId.length() < codeKey.length) {
                    phoneId = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                }
            } catch (Exception e) {
            }
            if (phoneId == null || phoneId.length() < codeKey.length) {
                phoneId = "";
            }
        }
        codeKey = phoneId.toCharArray();
        codeKeyLen = codeKey.length;
    }

    private static String passThroughString(String input, boolean encode) {
        return input;
    }
}
