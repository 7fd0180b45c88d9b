/*
 * Application subclass that starts the SDK's services in a fixed order when the process starts,
 * then installs the file and provider hooks if the injected config asks for file separation or
 * encryption. It also serves as a static singleton and holds a main-thread Handler, an AppState,
 * the auth-pending flag, and a list of memory-trim callbacks to which it forwards every
 * onTrimMemory.
 */
package com.garsadex.classloaderhook;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.activitylock.ActivityMonitor;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.sec.provider.ProviderHookInstaller;
import com.garsadex.ssl.easyapp.CryptoFilesManager;
import com.garsadex.ssl.vpn.common.AppContextHolder;
import com.garsadex.ssl.vpn.common.PreferenceStore;
import com.garsadex.state.AppState;
import com.garsadex.work.WorkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The wrapped app's Application: it starts the SDK in the process.
 */
public class HookedApplication extends Application {
    private static HookedApplication instance = null;

    private Handler mainHandler;
    // true until the user has passed the SDK's auth and entered the app
    private boolean authPending = true;
    private final AppState appState = new AppState();
    private final List<TrimMemoryCallback> trimMemoryCallbacks = new ArrayList<TrimMemoryCallback>();

    public static HookedApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate so that code started below, such as AuthManager.prepare,
        // gets this object from getInstance; before this point getInstance returns null.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // Preferences and logging come first so later steps can store and log; InjectManager.init
        // must come before the config is read below.
        PreferenceStore.init(this);
        Log.init(this);
        WorkConfig.setApplicationContext(this);
        InjectManager.getInstance().init(this);
        AppContextHolder.getInstance().init(this);
        ActivityMonitor.getInstance().start(this);

        EasyappConfig config = InjectManager.getInstance().getConfig();
        // Read after InjectManager.init; before it the config is an all-default object with both
        // flags false, so no hook would be installed.
        if (config.fileSeparateEnabled || config.fileCryptoEnabled) {
            CryptoFilesManager.getInstance().installFileHook(this, config);
            ProviderHookInstaller.install(this);
        }
        Log.info("HookedApplication", "sdk started");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TrimMemoryCallback[] callbacks;
        synchronized (trimMemoryCallbacks) {
            // Copies under the lock and calls outside it, so a callback may add or remove itself
            // while running without a ConcurrentModificationException and without holding the
            // lock.
            callbacks = trimMemoryCallbacks.toArray(new TrimMemoryCallback[0]);
        }
        for (TrimMemoryCallback callback : callbacks) {
            callback.onTrimMemory(level);
        }
    }

    public void addTrimMemoryCallback(TrimMemoryCallback callback) {
        synchronized (trimMemoryCallbacks) {
            // Duplicates are allowed: a callback added twice runs twice, and each remove takes out
            // one occurrence.
            trimMemoryCallbacks.add(callback);
        }
    }

    public void removeTrimMemoryCallback(TrimMemoryCallback callback) {
        synchronized (trimMemoryCallbacks) {
            trimMemoryCallbacks.remove(callback);
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setAuthPending(boolean authPending) {
        this.authPending = authPending;
    }

    public boolean isAuthPending() {
        return authPending;
    }

    public AppState getAppState() {
        return appState;
    }
}
