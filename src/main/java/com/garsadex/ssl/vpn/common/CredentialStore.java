/*
 * Keeps one saved login as three string entries in a private preferences file. save overwrites
 * them in one edit, clear empties the whole file, and load returns everything the file holds.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The saved login of the password form: private_username, private_password and private_autologin
 * ("1" = on), in the app's private preferences.
 */
public class CredentialStore {
    private static final String FILE = "private_login";

    public static void save(Context context, boolean autoLogin, String user, String pwd) {
        // commit writes synchronously, so the values are stored when save returns.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString("private_username", user)
                .putString("private_password", pwd)
                .putString("private_autologin", autoLogin ? "1" : "0").commit();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Null when nothing is saved.
     */
    public static Map<String, String> load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // Returns every entry in the file, not only the three keys; an empty file gives null
        // rather than an empty map.
        return prefs.getAll().isEmpty() ? null : (Map<String, String>) prefs.getAll();
    }
}
