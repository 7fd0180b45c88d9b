/*
 * install first hands SecureProviderManager, with the context set, to ContentUriRedirects. It then
 * replaces the object held by the activity manager's Singleton with a dynamic IActivityManager
 * proxy whose handler holds the real service. wrap builds an IContentProvider proxy around one
 * provider, for the handler to use on providers it intercepts. A failure anywhere in install is
 * only logged, and the activity manager stays unwrapped.
 */
package com.garsadex.sec.provider;

import android.content.Context;

import com.garsadex.bugreport.logger.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Puts ActivityManagerHookHandler in front of the activity manager, so every content provider this
 * process acquires from then on comes wrapped in a ContentProviderHookHandler.
 */
public final class ProviderHookInstaller {
    private ProviderHookInstaller() {
    }

    public static void install(Context context) {
        // This is set before the hook goes in, so the redirects already have the manager when the
        // first proxied call can reach them.
        ContentUriRedirects.secureProviderManager = SecureProviderManager.getInstance().setContext(context);
        try {
            Class<?> amClass = Class.forName("android.app.ActivityManager");
            // The real service is fetched before the swap, so the handler delegates to it and not
            // to its own proxy.
            Object activityManager = amClass.getMethod("getService").invoke(null);
            Field singletonField = amClass.getDeclaredField("IActivityManagerSingleton");
            singletonField.setAccessible(true);
            Object singleton = singletonField.get(null);
            Field instanceField = Class.forName("android.util.Singleton").getDeclaredField("mInstance");
            instanceField.setAccessible(true);
            // After mInstance is replaced, reads of this Singleton in the process get the proxy
            // instead of the real service.
            instanceField.set(singleton, Proxy.newProxyInstance(ProviderHookInstaller.class.getClassLoader(),
                    new Class[]{Class.forName("android.app.IActivityManager")},
                    new ActivityManagerHookHandler(activityManager)));
            Log.info("ProviderHookInstaller", "provider hook installed");
        } catch (Exception e) {
            Log.errorThrowable("ProviderHookInstaller", "install provider hook failed", e);
        }
    }

    /** The provider (an IContentProvider) behind a proxy; media's calls may go to mediaProvider. */
    public static Object wrap(String authority, Object provider, Object mediaProvider) throws ClassNotFoundException {
        // Each call makes a new proxy and handler. The ClassNotFoundException from the interface
        // lookup reaches the caller, unlike install, which catches everything.
        return Proxy.newProxyInstance(ProviderHookInstaller.class.getClassLoader(),
                new Class[]{Class.forName("android.content.IContentProvider")},
                new ContentProviderHookHandler(authority, provider, mediaProvider));
    }
}
