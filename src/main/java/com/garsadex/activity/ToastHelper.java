/*
 * One shared instance. Any duration is reduced to Android's two toast lengths; for example, 1500
 * ms shows short and 3000 ms shows long.
 */
package com.garsadex.activity;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages; a duration above 2 s shows the long toast.
 */
public class ToastHelper {
    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void show(Context context, String msg, long durationMs) {
        Toast.makeText(context, msg, durationMs > 2000L ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
