/*
 * Sends log lines through native methods, filtering them by a level held in logLevel and saved in
 * SharedPreferences, and prefixes each message with the calling class, method and line. init fills
 * processName, the log directories and the saved level, so it must run before file and crash
 * handling work. It installs CrashHandler in front of the previous default handler, opens a
 * per-process log file under external storage and trims old crash and dump files. CrashHandler
 * uses the package-level members here to write, truncate and forward crash reports. Directory
 * listing, deletion and logcat dumps run as external commands.
 */
package com.garsadex.bugreport.logger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Log {
    /**
     * Calls below this level return before any formatting. It stays INFO until init loads the
     * saved level, which is WARN when none has been saved.
     */
    private static int logLevel = android.util.Log.INFO;
    private static String lineSeparator = "\n";

    /**
     * Read by CrashHandler to name crash files; it is null before init and also when
     * getProcessName finds no matching process.
     */
    static String processName = null;

    private static String packageName = null;
    private static int pid = -1;
    private static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Supplies the timestamp part of crash file names, in the form
     * crash-<process>--yyyyMMdd-HHmmss.log.
     */
    static SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);

    private static String processLogDir = null;
    /**
     * Ends with '/', and CrashHandler appends file names to it directly; it stays null until init
     * reaches mounted storage.
     */
    static String crashLogDir = null;
    private static String baseLogDir = null;

    private static boolean initialized = false;
    /**
     * The handler that was the process default before CrashHandler was installed; crashes are
     * passed on to it.
     */
    private static Thread.UncaughtExceptionHandler defaultCrashHandler = null;

    private static native boolean initLogFile(String logFilePath, int logMode);

    private static native void setLogLevel(int logLevel);

    private static native void nativeLog(int level, String tag, String msg);

    static native void flushLog();

    /**
     * With no earlier handler saved, this does nothing and the exception is not passed on.
     */
    static void dispatchUncaught(Thread thread, Throwable ex) {
        if (defaultCrashHandler != null) {
            defaultCrashHandler.uncaughtException(thread, ex);
        }
    }
    /**
     * initialized is set only when storage is mounted and the setup succeeds. Otherwise a later
     * call runs the whole setup again.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }

        pid = android.os.Process.myPid();
        processName = getProcessName(context);
        packageName = context.getPackageName();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof test stops a repeated init from wrapping CrashHandler around itself,
        // since init runs again while initialized is false. When there is no default handler,
        // nothing is saved and CrashHandler is not installed.
        if (handler != null && !(handler instanceof CrashHandler)) {
            defaultCrashHandler = handler;
            android.util.Log.i("Log", "handler:" + handler + " " + handler.getClass().getName());
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }

        lineSeparator = System.getProperty("line.separator");

        String storageState = Environment.getExternalStorageState();

        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            error("Log", "no sdcard.");
        } else {
            try {
                // getProcessName can return null. The resulting exception is swallowed by the
                // catch below, and init stays uninitialized so a later call runs it again.
                String processNameLog = processName.replace(':', '-');

                baseLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "garsadex" + "/"
                        + packageName;
                processLogDir = baseLogDir + "/process/";
                crashLogDir = baseLogDir + "/crash/";
                // Example: process "com.a:push" gives
                // ".../garsadex/<package>/process/com.a-push.log". Any colon still left in the path
                // becomes '_'.
                String logFile = (processLogDir + processNameLog + ".log").replace(':', '_');
                // The saved level is given to both the Java-side filter and the native logger.
                logLevel = loadLogLevel(context);

                initLogFile(logFile, 0);
                setLogLevel(logLevel);

                // Trimming reads crashLogDir and processName, so it must follow their setup above.
                trimCrashLogs();
                trimDumpFiles();
                logDeviceInfo();
                initialized = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when setup threw, after the exception has been printed.
            info("Log", "log init finish");
        }
    }

    private static void logDeviceInfo() {
        info("Log", "deviceInfo:" + getDeviceInfo());
    }

    // Keeps only the newest maxFiles files in the crash directory that match prefix and suffix.
    private static void trimLogFiles(String prefix, String suffix, int maxFiles) {
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(suffix)) {
            error("Log", "args is null.");
            return;
        }

        File dir = new File(crashLogDir);
        if (!dir.isDirectory()) {
            return;
        }

        Process process = null;
        StringBuilder builder = null;
        // exitValue stays -1 if exec, reading or waitFor throws, so the check below returns before
        // builder, which may then be null, is used.
        int exitValue = -1;
        try {
            String[] cmd = new String[2];
            cmd[0] = "ls";
            cmd[1] = crashLogDir;
            // The listing comes from running ls on crashLogDir and reading all of its standard
            // output, one name per line.
            process = Runtime.getRuntime().exec(cmd);
            builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            char[] buffer = new char[1024];
            try {
                int len;
                while ((len = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, len);
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    errorThrowable("Log", "reader close failed.", e);
                }
            }

            process.waitFor();
            exitValue = process.exitValue();
        } catch (Exception e) {
            errorThrowable("Log", "get " + suffix + " list failed.", e);
        }

        if (exitValue != 0) {
            error("Log", "ls exec failed.exitcode:" + exitValue);
            return;
        }

        String[] names = builder.toString().split("\n");

        if (names == null || names.length < 1) {
            info("Log", "filenames is empty.");
            return;
        }

        List<String> filenames = new ArrayList<String>();

        // Only names with this prefix and suffix are collected, so files of other processes or
        // types are never counted or removed.
        for (String str : names) {
            if (str.startsWith(prefix) && str.endsWith(suffix)) {
                filenames.add(str);
            }
        }

        int fileCount = filenames.size();
        info("Log", suffix + " file list size:" + fileCount);

        // The first deleteCount names in CompareFileName's order are removed. Example: 13 matching
        // files with maxFiles 10 removes the first 3.
        if (fileCount > maxFiles) {
            CompareFileName comparator = new CompareFileName();
            Collections.sort(filenames, comparator);

            int deleteCount = fileCount - maxFiles;
            info("Log", "clear " + deleteCount + " " + suffix + " file.");
            for (int i = 0; i < deleteCount; i++) {
                try {
                    String[] cmd = new String[2];
                    cmd[0] = "rm";
                    cmd[1] = crashLogDir + filenames.get(i);
                    // Each rm is waited on, so its process is released before the next one starts.
                    Runtime.getRuntime().exec(cmd).waitFor();
                } catch (Exception e) {
                    errorThrowable("Log", "delete " + suffix + " file failed.", e);
                }
            }
        }
    }

    /**
     * The prefix matches the crash file names CrashHandler writes, for example crash-com.a-push--
     * for process com.a:push, and at most 10 .log files are kept.
     */
    private static void trimCrashLogs() {
        String processNameLog = processName.replace(':', '-');
        String prefix = "crash-" + processNameLog + "--";
        String suffix = ".log";

        int maxFiles = 10;
        trimLogFiles(prefix, suffix, maxFiles);
    }

    /**
     * Uses the same prefix as trimCrashLogs but applies it to .dmp files, of which at most 5 are
     * kept.
     */
    private static void trimDumpFiles() {
        String processNameLog = processName.replace(':', '-');
        String prefix = "crash-" + processNameLog + "--";
        String suffix = ".dmp";

        int maxFiles = 5;
        trimLogFiles(prefix, suffix, maxFiles);
    }

    /**
     * Dumps the logcat buffer in threadtime format to logcatPath and reports success only if the
     * file then exists and is not empty. Deleting any old file first keeps a stale file from
     * passing that check. A failed command is logged, and the method still falls through to that
     * check.
     */
    private static boolean writeLogcatFile(String logcatPath) {
        try {
            File logcatFile = new File(logcatPath);
            if (logcatFile.exists()) {
                logcatFile.delete();
            }
            String[] cmd = new String[6];
            cmd[0] = "logcat";
            // -d makes logcat write the buffer and exit, so waitFor returns.
            cmd[1] = "-d";
            cmd[2] = "-v";
            cmd[3] = "threadtime";
            cmd[4] = "-f";
            cmd[5] = logcatPath;
            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (Exception e) {
            errorThrowable("Log", "writeLogcat failed.", e);
        }

        File logcatFile = new File(logcatPath);
        return logcatFile.exists() && logcatFile.length() > 0;
    }

    static boolean writeLogcatToDir(String dir, String filename) {
        return writeLogcatFile(dir + "/" + filename);
    }

    // Keeps only the last truncateSize bytes of the file.
    static void truncateFile(String dir, String filename, int truncateSize) throws IOException {
        String path = dir + "/" + filename;
        File file = new File(path);

        // Example: a 40960-byte file with truncateSize 25600 is renamed to tmp_<millis> and a new
        // empty file takes its path. Copying starts at byte 15360, the last 25600 bytes are
        // written back, and then the temp file is deleted. Files no larger than truncateSize are
        // left untouched.
        long length = file.length();
        if (length <= truncateSize)
            return;

        String tmpPath = dir + "/tmp_" + System.currentTimeMillis();
        File tmpFile = new File(tmpPath);

        // Renaming first frees the original path, so the kept tail can be written under the
        // original name.
        file.renameTo(tmpFile);
        file = new File(path);
        if (!file.exists())
            file.createNewFile();

        long seek = tmpFile.length() - truncateSize;
        if (seek < 0) {
            seek = 0;
        }
        RandomAccessFile srcFile = new RandomAccessFile(tmpPath, "r");
        int bytesRead = 0;
        srcFile.seek(seek);
        byte[] buf = new byte[1024];
        FileOutputStream out = new FileOutputStream(file);
        while ((bytesRead = srcFile.read(buf)) != -1) {
            out.write(buf, 0, bytesRead);
        }
        out.flush();
        out.close();
        srcFile.close();

        // delete
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    /**
     * Builds a multi-line summary from android.os.Build that init writes to the log once.
     */
    public static String getDeviceInfo() {
        return String
                .format("Android version: %s(%s), API: %d\nManufacturer:    %s\nModel:           %s\nProduct:         %s\nID:              %s\nBoard/CPU:       %s/%s\n",
                        android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.INCREMENTAL,
                        android.os.Build.VERSION.SDK_INT, android.os.Build.MANUFACTURER, android.os.Build.MODEL,
                        android.os.Build.PRODUCT, android.os.Build.ID, android.os.Build.BOARD, android.os.Build.CPU_ABI);
    }

    private static String formatLogLine(String level, String tag, String msg, StackTraceElement caller) {
        String originalClsName = caller.getClassName();
        String className = originalClsName.substring(originalClsName.lastIndexOf('.') + 1);
        return String
                .format(Locale.CHINA, "[%s:%s:%d] %s", className, caller.getMethodName(), caller.getLineNumber(), msg);
    }

    public static String getCrashLogDir() {
        return crashLogDir;
    }

    /**
     * Finds this process's name by matching its pid among the running app processes, and returns
     * null when no entry matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Clamps the level to VERBOSE..ERROR (2..6), so 7 becomes 6 and 0 becomes 2. It then applies
     * the level to the Java filter and the native logger and saves it for loadLogLevel; apply()
     * writes the preference asynchronously.
     */
    public static void applyLogLevel(Context context,int logLevel) {
        if (logLevel < android.util.Log.VERBOSE) {
            logLevel = android.util.Log.VERBOSE;
        }
        if (logLevel > android.util.Log.ERROR) {
            logLevel = android.util.Log.ERROR;
        }
        Log.logLevel = logLevel;
        Log.setLogLevel(logLevel);
        SharedPreferences sharedPreferences = context.getSharedPreferences("Log.Level", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Log.last.Level", logLevel);
        editor.apply();
    }

    /**
     * Returns the level saved by applyLogLevel, or WARN when none has been saved.
     */
    public static int loadLogLevel(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Log.Level", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("Log.last.Level")) {
            return sharedPreferences.getInt("Log.last.Level", android.util.Log.WARN);
        } else {
            return android.util.Log.WARN;
        }
    }

    /**
     * A null throwable gives the text unknown exception instead of throwing.
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "unknown exception";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * Frame 0 of the new Throwable is this method, so frame 1 is the code that called error; each
     * level method below uses the same index.
     */
    public static void error(String tag, String msg) {
        // A call is written when logLevel is at or below its level: with logLevel WARN (5), error
        // (6) and warn (5) are written, while info (4) and debug (3) are dropped.
        if (logLevel <= android.util.Log.ERROR) {
            nativeLog(android.util.Log.ERROR, tag, formatLogLine("ERROR", tag, msg, new Throwable().getStackTrace()[1]));
        }
    }

    public static void errorFormat(String tag, String format, Object... args) {
        // String.format runs only after the level check, so dropped calls skip formatting.
        if (logLevel <= android.util.Log.ERROR) {
            nativeLog(android.util.Log.ERROR, tag,
                    formatLogLine("ERROR", tag, String.format(format, args), new Throwable().getStackTrace()[1]));
        }
    }

    public static void errorThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel <= android.util.Log.ERROR) {
            // The message and the full stack trace, joined by a newline, form one log entry.
            nativeLog(android.util.Log.ERROR, tag,
                    formatLogLine("ERROR", tag, msg + "\n" + stackTraceToString(throwable), new Throwable().getStackTrace()[1]));
        }
    }

    public static void warn(String tag, String msg) {
        if (logLevel <= android.util.Log.WARN) {
            nativeLog(android.util.Log.WARN, tag, formatLogLine("WARN", tag, msg, new Throwable().getStackTrace()[1]));
        }
    }

    public static void warnThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel <= android.util.Log.WARN) {
            nativeLog(android.util.Log.WARN, tag,
                    formatLogLine("WARN", tag, msg + "\n" + stackTraceToString(throwable), new Throwable().getStackTrace()[1]));
        }
    }

    /**
     * Before init logLevel is INFO, so info calls are written; after init with no saved level it
     * is WARN, and they are dropped.
     */
    public static void info(String tag, String msg) {
        if (logLevel <= android.util.Log.INFO) {
            nativeLog(android.util.Log.INFO, tag, formatLogLine("INFO", tag, msg, new Throwable().getStackTrace()[1]));
        }
    }

    public static void infoFormat(String tag, String format, Object... args) {
        if (logLevel <= android.util.Log.INFO) {
            nativeLog(android.util.Log.INFO, tag,
                    formatLogLine("INFO", tag, String.format(format, args), new Throwable().getStackTrace()[1]));
        }
    }

    public static void infoThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel <= android.util.Log.INFO) {
            nativeLog(android.util.Log.INFO, tag,
                    formatLogLine("INFO", tag, msg + "\n" + stackTraceToString(throwable), new Throwable().getStackTrace()[1]));
        }
    }

    /**
     * Written only when logLevel is DEBUG (3) or VERBOSE (2).
     */
    public static void debug(String tag, String msg) {
        if (logLevel <= android.util.Log.DEBUG) {
            nativeLog(android.util.Log.DEBUG, tag, formatLogLine("DEBUG", tag, msg, new Throwable().getStackTrace()[1]));
        }
    }

    public static void debugThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel <= android.util.Log.DEBUG) {
            nativeLog(android.util.Log.DEBUG, tag,
                    formatLogLine("DEBUG", tag, msg + "\n" + stackTraceToString(throwable), new Throwable().getStackTrace()[1]));
        }
    }
}
