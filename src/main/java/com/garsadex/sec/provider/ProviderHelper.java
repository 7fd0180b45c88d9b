/*
 * Finds which package owns a content provider authority by calling hidden Android framework
 * members through reflection. The static initializer resolves ActivityThread,
 * ActivityManagerNative.getDefault, the IActivityManager.getContentProvider overload for the
 * running API level and the ContentProviderHolder info field once. getPackageFromUri then asks the
 * activity manager for the provider holder and reads packageName from its ProviderInfo. The
 * helpers split authorities of the form userId@authority for the API 17 and later overload.
 */
package com.garsadex.sec.provider;

import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import com.garsadex.bugreport.logger.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ProviderHelper {

    private final static Method currentActivityThreadMethod;
    private final static Method getApplicationThreadMethod;
    private final static Method getContentProviderMethod;
    private final static Field providerInfoField;
    private final static Method getDefaultActivityManagerMethod;

    static {
        Method currentActivityThread = null;
        Method getApplicationThread = null;
        Method getDefaultActivityManager = null;
        Method getContentProvider = null;
        Field infoField = null;
        try {
            Class<?> activityThreadClass = Class
                    .forName("android.app.ActivityThread");
            currentActivityThread = activityThreadClass.getDeclaredMethod(
                    "currentActivityThread", (Class<?>[]) null);
            currentActivityThread.setAccessible(true);
            getApplicationThread = activityThreadClass.getDeclaredMethod(
                    "getApplicationThread", (Class<?>[]) null);
            getApplicationThread.setAccessible(true);

            Class<?> activityManagerNativeClass = Class
                    .forName("android.app.ActivityManagerNative");
            getDefaultActivityManager = activityManagerNativeClass
                    .getDeclaredMethod("getDefault", (Class<?>[]) null);
            getDefaultActivityManager.setAccessible(true);

            Class<?> applicationThreadClass = Class
                    .forName("android.app.IApplicationThread");
            Class<?> activityManagerClass = Class
                    .forName("android.app.IActivityManager");
            // The overload differs by level: API 17 and later take an extra int user id and a
            // boolean, API 16 takes only the boolean, and earlier levels take just the thread and
            // the authority. getPackageFromUri must pass arguments in the same shape.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getContentProvider = activityManagerClass.getDeclaredMethod(
                        "getContentProvider", applicationThreadClass,
                        String.class, int.class, boolean.class);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getContentProvider = activityManagerClass.getDeclaredMethod(
                        "getContentProvider", applicationThreadClass,
                        String.class, boolean.class);
            } else {
                getContentProvider = activityManagerClass.getDeclaredMethod(
                        "getContentProvider", applicationThreadClass,
                        String.class);
            }
            getContentProvider.setAccessible(true);

            Class<?> contentProviderHolderClass = Class
                    .forName("android.app.IActivityManager$ContentProviderHolder");
            infoField = contentProviderHolderClass
                    .getDeclaredField("info");
            infoField.setAccessible(true);
        } catch (Exception ignore) {
            currentActivityThread = null;
            getApplicationThread = null;
            getDefaultActivityManager = null;
            getContentProvider = null;
            infoField = null;
        }
        currentActivityThreadMethod = currentActivityThread;
        getApplicationThreadMethod = getApplicationThread;
        getDefaultActivityManagerMethod = getDefaultActivityManager;
        getContentProviderMethod = getContentProvider;
        providerInfoField = infoField;
    }

    /**
     * Returns null, after logging, when initialization failed, when the activity manager returns
     * no holder, when the holder has no info, or when any reflective call throws.
     */
    public static String getPackageFromUri(Uri uri) {
        String packageName = null;
        if (currentActivityThreadMethod == null) {
            Log.error("ProviderHelper", "Not init yet or init failed");
        } else {
            try {
                Object currentActivityThread = currentActivityThreadMethod
                        .invoke(null);
                Object applicationThreadObj = getApplicationThreadMethod
                        .invoke(currentActivityThread);
                Object defaultActivityManager = getDefaultActivityManagerMethod
                        .invoke(null);
                Object holder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder = getContentProviderMethod.invoke(
                            defaultActivityManager, applicationThreadObj,
                            stripUserPrefix(uri.getAuthority()),
                            getUserId(uri.getAuthority()), false);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder = getContentProviderMethod.invoke(
                            defaultActivityManager, applicationThreadObj,
                            uri.getAuthority(), false);
                } else {
                    holder = getContentProviderMethod.invoke(
                            defaultActivityManager, applicationThreadObj,
                            uri.getAuthority());
                }
                if (holder == null) {
                    Log.error("ProviderHelper", "get ContentProviderHolder failed");
                } else {
                    ProviderInfo info = (ProviderInfo) providerInfoField
                            .get(holder);
                    if (info == null) {
                        Log.error("ProviderHelper", "get info field failed");
                    } else {
                        packageName = info.packageName;
                    }
                }

            } catch (Exception e) {
                Log.errorThrowable("ProviderHelper", "getPackageFromUri failed", e);
            }
        }
        return packageName;
    }

    /**
     * Drops everything up to the last '@'. With no '@', lastIndexOf gives -1, so substring(0)
     * returns the whole authority.
     */
    private static String stripUserPrefix(String auth) {
        if (auth == null)
            return null;
        return auth.substring(auth.lastIndexOf('@') + 1);
    }

    /**
     * The default user id is the hash code of the calling process's user handle, used when the
     * authority has no '@'.
     */
    private static int getUserId(String auth) {
        return parseUserId(auth, Process.myUserHandle().hashCode());
    }

    /**
     * Takes the text before the last '@' as the user id: "10@a" gives 10 and "a" gives def. "x@a"
     * fails to parse, logs a warning and gives -10000. A null authority returns def.
     */
    private static int parseUserId(String auth, int def) {
        if (auth != null) {
            int end = auth.lastIndexOf('@');
            if (end != -1) {
                String userIdString = auth.substring(0, end);
                try {
                    def = Integer.parseInt(userIdString);
                } catch (NumberFormatException e) {
                    Log.warnThrowable("ProviderHelper", "Error parsing userId.", e);
                    def = -10000;
                }
            }
        }
        return def;
    }
}
