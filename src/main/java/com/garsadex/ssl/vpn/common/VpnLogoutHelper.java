package com.garsadex.ssl.vpn.common;

import android.content.Context;

/**
 * Local side of a logout: no auto-login with the remembered credentials afterwards. The gateway
 * logout is the caller's next step.
 */
public class VpnLogoutHelper {
    public static void logout(Context context) {
        CredentialStore.clear(context);
    }
}
