/*
 * Handles an uncaught exception once Log.init has installed it: it logs the crash and, when
 * external storage is mounted, saves a crash file in Log.crashLogDir. That file is a logcat dump
 * when one can be written, otherwise the exception's stack trace, and is cut to its last 25 KB.
 * The exception then goes to the handler saved before this one and the process ends. With storage
 * unmounted it only forwards the exception and does not call System.exit.
 */
package com.garsadex.bugreport.logger;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		assert Log.processName != null;
		Log.errorThrowable("Log", Log.processName + " has crashed.", ex);

		String storageState = Environment.getExternalStorageState();
		
		if (!storageState.equals(Environment.MEDIA_MOUNTED)){
			Log.dispatchUncaught(thread,ex);
		} else {
			Log.flushLog();
			BufferedWriter output = null;
	
			try {
				String processNameLog = Log.processName.replace(':', '-');
				String logDir = Log.crashLogDir;
				String createTime = Log.fileTimeFormat.format(new Date());
				// Example: process com.a:push gives crash-com.a-push--<yyyyMMdd-HHmmss>.log, the
				// same prefix trimCrashLogs matches when it removes old files.
				String logFilename = "crash-" + processNameLog.replace(':', '-') + "--" + createTime + ".log";
	
				if (!Log.writeLogcatToDir(logDir, logFilename)) {
					Log.warn("Log", "writeCrashLog failed.");
					File logFile = new File(logDir + logFilename);
					if (!logFile.exists()) {
						if (!logFile.createNewFile()) {
							Log.error("Log", "file " + logFile.getAbsolutePath() + " create failed.");
							Log.dispatchUncaught(thread,ex);
							Log.flushLog();
							System.exit(-1);
							return;
						}
					}
	
					try {
						output = new BufferedWriter(new FileWriter(logFile));
						output.write(Log.stackTraceToString(ex));
						output.flush();
						Log.info("Log", "output.write");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				Log.truncateFile(logDir, logFilename, 25 * 1024);
	
				// Forwarding and flushing must come before System.exit, because exit does not
				// return.
				Log.dispatchUncaught(thread,ex);
				// flush log.
				Log.flushLog();
				System.exit(-1);
	
			} catch (Exception e) {
				Log.errorThrowable("Log", "uncaughtException. ", e);
				Log.dispatchUncaught(thread,ex);
				Log.flushLog();
				System.exit(-1);
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
