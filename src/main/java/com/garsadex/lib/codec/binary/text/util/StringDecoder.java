package com.garsadex.lib.codec.binary.text.util;

import android.util.Base64;

/**
 * Decodes the Base64 text the gateway uses for binary fields such as sso_info.
 */
public class StringDecoder {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
