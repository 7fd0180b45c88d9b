/*
 * Checks the bugreport logger under Robolectric with external storage mounted. The kept level must
 * filter the lines written to the per-process log file. CrashReporter's uncaught-exception handler
 * must leave a crash file and pass the crash on. Starting must trim old crash logs. Every case
 * resets Log's initialized flag so CrashReporter.init runs Log's setup again, and the default
 * uncaught handler is put back afterwards because init replaces it.
 */
package com.garsadex.bugreport.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.garsadex.bugreport.CrashReporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private Application app;
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void mountStorage() {
        app = RuntimeEnvironment.getApplication();
        // Saved before any test's init installs its handler, and put back in restoreHandler.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Mounted so that Log's setup finds external storage this time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the application's start ran Log.init without storage; each case is a fresh start with it
        ReflectionHelpers.setStaticField(Log.class, "initialized", false);
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    private String baseDir() {
        // Root under which the process and crash directories are expected.
        return Environment.getExternalStorageDirectory() + "/garsadex/" + app.getPackageName();
    }

    @Test
    public void linesAtOrAboveTheKeptLevelReachTheLogFile() throws Exception {
        // Applied before init; loadLogLevel below shows the level is stored, not just held in
        // memory.
        Log.applyLogLevel(app, android.util.Log.WARN);
        CrashReporter.init(app);
        Log.info("LogTest", "info below the level");
        Log.warn("LogTest", "warn at the level");
        Log.error("LogTest", "error above the level");

        // A ':' in the process name becomes '-', so a process named pkg:remote writes
        // pkg-remote.log.
        File logFile = new File(baseDir() + "/process/" + Log.getProcessName(app).replace(':', '-') + ".log");
        String text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        // Each line carries the level letter and tag, then a bracketed part before the message.
        assertTrue(text, text.contains("W/LogTest: ") && text.contains("] warn at the level"));
        assertTrue(text, text.contains("E/LogTest: ") && text.contains("] error above the level"));
        assertFalse(text.contains("info below the level"));
        assertEquals(android.util.Log.WARN, Log.loadLogLevel(app));
    }

    @Test
    public void uncaughtExceptionLeavesCrashLog() throws Exception {
        // A one-element array lets the handler below hand the throwable back to the test thread.
        final Throwable[] passedOn = new Throwable[1];
        // the handler before CrashHandler; it ends the crash there, so the test JVM does not exit
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                passedOn[0] = ex;
                throw new Error("stop before System.exit");
            }
        });
        CrashReporter.init(app);
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in worker");
            }
        });
        crashing.start();
        // Waits at most 10 seconds; the crash handlers run on the worker before it ends.
        crashing.join(10000);

        assertEquals("boom in worker", passedOn[0].getMessage());
        String[] names = new File(Log.getCrashLogDir()).list();
        // One crash, one file: nothing else is in the crash directory.
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].startsWith("crash-" + Log.getProcessName(app).replace(':', '-') + "--"));
        String text = new String(Files.readAllBytes(new File(Log.getCrashLogDir(), names[0]).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("IllegalStateException: boom in worker"));
    }

    @Test
    public void initKeepsTheTenNewestCrashLogs() throws Exception {
        File crashDir = new File(baseDir() + "/crash/");
        crashDir.mkdirs();
        String prefix = "crash-" + Log.getProcessName(app).replace(':', '-') + "--";
        // Twelve .log files, day 10 through 21, whose names sort oldest first, plus one .dmp whose
        // name sorts before all of them.
        for (int day = 10; day < 22; day++) {
            new File(crashDir, prefix + "202601" + day + "-120000.log").createNewFile();
        }
        new File(crashDir, prefix + "20260101-120000.dmp").createNewFile();
        CrashReporter.init(app);

        // Polls for up to 5 seconds, because the trim may finish after init returns.
        for (int i = 0; i < 50 && crashDir.list().length > 11; i++) {
            Thread.sleep(100);
        }
        String[] left = crashDir.list();
        Arrays.sort(left);
        // The .dmp stays, and of the twelve logs the two oldest are gone, so the first log left is
        // day 12.
        assertEquals(11, left.length);
        assertEquals(prefix + "20260101-120000.dmp", left[0]);
        assertEquals(prefix + "20260112-120000.log", left[1]);
    }
}
