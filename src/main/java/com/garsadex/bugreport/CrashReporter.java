/*
 * Starts logging for the given context and makes sure the crash log directory exists; a null
 * directory skips the creation.
 */
package com.garsadex.bugreport;

import android.content.Context;

import com.garsadex.bugreport.logger.Log;

import java.io.File;

public class CrashReporter {
    public static void init(Context context) {
        Log.init(context);
        // the crash handler writes its logs there but never creates it
        if (Log.getCrashLogDir() != null) {
            new File(Log.getCrashLogDir()).mkdirs();
        }
    }
}
