// Stand-in for the native logging part of libauth_forward (the maker's binary, which cannot be had):
// the native methods of com.garsadex.bugreport.logger.Log under Robolectric. It writes the log file,
// keeps the level and drops the lines below it; before initLogFile the lines go to logcat.
package com.garsadex.stubs;

import com.garsadex.bugreport.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Log.class)
public class ShadowLog {
    private static final String LEVELS = "??VDIWEA";
    private static Writer writer;
    private static int level = android.util.Log.VERBOSE;

    @Implementation
    protected static synchronized boolean initLogFile(String logFilePath, int logMode) {
        File file = new File(logFilePath);
        file.getParentFile().mkdirs();
        closeWriter();
        try {
            // mode 0 appends to the file of an earlier run
            writer = new OutputStreamWriter(new FileOutputStream(file, logMode == 0), "UTF-8");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static synchronized void setLogLevel(int logLevel) {
        level = logLevel;
    }

    @Implementation
    protected static synchronized void nativeLog(int logLevel, String tag, String msg) {
        if (logLevel < level) {
            return;
        }
        if (writer == null) {
            android.util.Log.println(logLevel, tag, msg);
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            writer.write(time + " " + android.os.Process.myPid() + " "
                    + LEVELS.charAt(Math.min(logLevel, android.util.Log.ASSERT)) + "/" + tag + ": " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            android.util.Log.println(logLevel, tag, msg);
        }
    }

    @Implementation
    protected static synchronized void flushLog() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            android.util.Log.e("ShadowLog", "flush failed", e);
        }
    }

    @Resetter
    public static synchronized void reset() {
        closeWriter();
        level = android.util.Log.VERBOSE;
    }

    private static void closeWriter() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            android.util.Log.e("ShadowLog", "close failed", e);
        }
        writer = null;
    }
}
