/*
 * One process-wide holder of the application context. init stores the context and sets up
 * PreferenceStore; getContext returns null until init has run.
 */
package com.garsadex.ssl.vpn.common;

import android.app.Application;
import android.content.Context;

public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();
    private Context context;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.context = application;
        PreferenceStore.init(application);
    }

    public Context getContext() {
        return context;
    }
}
