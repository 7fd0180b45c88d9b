/*
 * Invocation handler for a dynamic proxy that stands in for the activity manager; every call goes
 * to the real object first. For a non-null getContentProvider result it reads the holder's public
 * provider and info fields by reflection and sets provider to what ProviderHookInstaller.wrap
 * returns. For the media authority it repeats the call with the work media authority swapped into
 * the arguments to get the redirect target.
 */
package com.garsadex.sec.provider;

import android.content.pm.ProviderInfo;

import com.garsadex.reflect.MethodInvoker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Forwards every activity-manager call; a provider holder that getContentProvider hands back gets
 * its provider wrapped, for "media" together with the provider the media URIs are redirected to.
 */
class ActivityManagerHookHandler implements InvocationHandler {
    private final Object activityManager;

    ActivityManagerHookHandler(Object activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object holder = MethodInvoker.invoke(activityManager, method, args);
        if (holder == null || !method.getName().equals("getContentProvider")) {
            return holder;
        }
        Field providerField = holder.getClass().getField("provider");
        Object provider = providerField.get(holder);
        ProviderInfo info = (ProviderInfo) holder.getClass().getField("info").get(holder);
        // A missing provider or info leaves the holder untouched, and so does a provider whose
        // class is already a proxy, so it is not wrapped a second time.
        if (provider == null || info == null || Proxy.isProxyClass(provider.getClass())) {
            return holder;
        }
        Object mediaProvider = null;
        if ("media".equals(info.authority)) {
            // Cloned so the caller's argument array stays as it was; only arguments equal to
            // "media" are replaced.
            Object[] mediaArgs = args.clone();
            for (int i = 0; i < mediaArgs.length; i++) {
                if ("media".equals(mediaArgs[i])) {
                    mediaArgs[i] = ContentUriRedirects.MEDIA_AUTHORITY;
                }
            }
            Object mediaHolder = MethodInvoker.invoke(activityManager, method, mediaArgs);
            // If the second lookup finds nothing, mediaProvider stays null and wrap gets only the
            // original provider.
            if (mediaHolder != null) {
                mediaProvider = providerField.get(mediaHolder);
            }
        }
        providerField.set(holder, ProviderHookInstaller.wrap(info.authority, provider, mediaProvider));
        return holder;
    }
}
