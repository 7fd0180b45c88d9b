package com.garsadex.sso;

/**
 * Runs the pending replay steps on the main thread; a failed run ends the pending login.
 */
class LoginStepsTask implements Runnable {
    private final RecordMonitor monitor;

    LoginStepsTask(RecordMonitor monitor) {
        this.monitor = monitor;
    }

    public void run() {
        if (monitor.loginPending && !monitor.runLoginSteps()) {
            monitor.cancelLogin();
        }
    }
}
