package com.garsadex.sso;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings the monitor's background results to the main thread: what 1 is a poll result, what 2 an
 * upload failure.
 */
class MonitorHandler extends Handler {
    private final RecordMonitor monitor;

    MonitorHandler(RecordMonitor monitor) {
        super(Looper.getMainLooper());
        this.monitor = monitor;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            monitor.handleMessage(msg);
        } else if (msg.what == 2) {
            monitor.logPostFailure(msg.arg1, (String) msg.obj);
        }
    }
}
