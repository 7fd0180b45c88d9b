package com.garsadex.sso;

import com.garsadex.bugreport.logger.Log;

/**
 * One idle poll of the record server. An exception would cancel the fixed-delay schedule, so it
 * is logged here.
 */
class RecordPollTask implements Runnable {
    private final RecordMonitor monitor;

    RecordPollTask(RecordMonitor monitor) {
        this.monitor = monitor;
    }

    public void run() {
        try {
            monitor.sendRecordRequest();
        } catch (Exception e) {
            Log.errorThrowable(RecordMonitor.TAG, "record poll fail", e);
        }
    }
}
