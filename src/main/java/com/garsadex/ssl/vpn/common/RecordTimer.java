/*
 * Runs a repeating TimerListener callback on a daemon java.util.Timer and can pause and resume
 * without losing time already waited. start moves the state from STATE_FRESH to TIMER_STARTED,
 * pause and resume switch between TIMER_STARTED and TIMER_PAUSED, and stop returns it to fresh; a
 * call in the wrong state only logs. RecordTimerTask shares startTime and firstTickDone with this
 * class and resets startTime after each tick, so a pause measures from the last tick or schedule.
 */
package com.garsadex.ssl.vpn.common;

import java.util.Timer;
import java.util.TimerTask;

public class RecordTimer
{

    public final static int STATE_FRESH = 0;
    public final static int TIMER_STARTED = 1;
    public final static int TIMER_PAUSED = 2;

    private Timer timer;
    private TimerTask timerTask;

    private long initialDelay;
    private long period;

    /**
     * Milliseconds from the last schedule or tick until pause(), written by captureElapsed and
     * cleared when setStartTime gets zero.
     */
    private long elapsedWhilePaused = 0l;
    private long startTime = 0l;
    private int state ;

    TimerListener listener;
    boolean firstTickDone;

    public RecordTimer()
    {
        setStartTime(0l);
        state = STATE_FRESH;
    }

    public void start(TimerListener listener, long initialDelay, long period)
    {
        if(state != STATE_FRESH)
        {
            Logger.logError("RecordTimer", "can not start an timer when it at state : " + state);
        }
        else
        {
            this.listener = listener;
            armTimer(initialDelay, period);
        }
    }

    private void armTimer(long initialDelay, long period)
    {
        cancelTimer();
        scheduleTask(initialDelay, period);
        state = TIMER_STARTED;
    }

    public void resume()
    {
        if(state != TIMER_PAUSED)
        {
            Logger.logError("RecordTimer", "can not resume an timer when it at state : " + state);
        }
        else
        {
            // Resumes with what was left of the current wait: with period 1000 and a pause 300 ms
            // after the last tick, the next tick comes 700 ms later and then every 1000 ms.
            scheduleTask(getRemainingTime(), period);
            state = TIMER_STARTED;
        }
    }

    public void pause()
    {
        if(state != TIMER_STARTED)
        {
            Logger.logError("RecordTimer", "can not pause an timer when it at state : " + state);
        }
        else
        {
            // Cancelling first stops further ticks, so the measured time is the time since the
            // last tick or schedule.
            cancelTimer();
            captureElapsed();
            state = TIMER_PAUSED;
        }
    }

    public void stop()
    {
        cancelTimer();
        // Passing zero also clears elapsedWhilePaused, so a later start has no leftover pause
        // time.
        setStartTime(0l);
        state = STATE_FRESH;
    }

    public void restart(long initialDelay, long period)
    {
        // A timer that was never started is left unchanged.
        if(state == STATE_FRESH)
        {
            Logger.logDebug("RecordTimer", "must start timer at first");
        }
        else
        {
            stop();
            armTimer(initialDelay, period);
        }
    }

    private void cancelTimer()
    {
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null)
        {
            // purge drops cancelled tasks from the queue and cancel ends the timer thread; nulling
            // the field makes later calls skip this block.
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    private void scheduleTask(long initialDelay, long period)
    {
        this.initialDelay = initialDelay;
        this.period = period;
        // each schedule waits its initial delay before its first tick
        firstTickDone = false;

        setStartTime(System.currentTimeMillis());
        
        // A fresh Timer each time, because a cancelled Timer can't take new tasks; the daemon
        // thread doesn't keep the process alive.
        timer = new Timer(true);
        timerTask = new RecordTimerTask(this);

        // Timer.scheduleAtFixedRate throws IllegalArgumentException for a negative delay or a
        // period of zero or less, so such values are only logged and nothing is scheduled.
        if(initialDelay < 0 || period <= 0)
        {
            Logger.logError("RecordTimer", "illegal interval time : " + initialDelay + "|" + period);
        }
        else
        {
            // At a fixed rate, each tick is timed from the planned start, so late ticks run closer
            // together to catch up.
            timer.scheduleAtFixedRate(timerTask, initialDelay, period);
            Logger.logInfo("RecordTimer", "set interval time : " + initialDelay + "|" + period);
        }
    }

    /**
     * Synchronized because RecordTimerTask calls it from the timer thread; a positive time sets
     * only startTime, while zero or less resets both fields.
     */
    final synchronized void setStartTime(long startTime) {
        if (startTime > 0L) {
            this.startTime = startTime;
        } else {
            this.elapsedWhilePaused = 0L;
            this.startTime = 0L;
        }
    }

    private synchronized void captureElapsed() {
        elapsedWhilePaused = System.currentTimeMillis() - startTime;
    }

    private synchronized long getRemainingTime()
    {
        // after the first tick the remaining time counts against the period, before it against the initial delay
        long remainingTime = 0l;
        if(firstTickDone)
        {
            remainingTime = period - elapsedWhilePaused;
        }
        else
        {
            remainingTime = initialDelay - elapsedWhilePaused;
        }

        // Clamped to zero: an initialDelay of 500 with 800 already elapsed yields 0, so the tick
        // runs as soon as the timer resumes.
        return remainingTime >= 0 ? remainingTime : 0l;
    }
}
