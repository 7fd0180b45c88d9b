/*
 * Timer task that calls the owner's listener, then restarts the owner's tick clock and marks the
 * first tick as done.
 */
package com.garsadex.ssl.vpn.common;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask
{

    final RecordTimer owner;
    RecordTimerTask(RecordTimer recordTimer)
    {
    	owner = recordTimer;
    }

    @Override
    public void run() {
    	owner.listener.onTick();
    	owner.setStartTime(System.currentTimeMillis());
    	owner.firstTickDone = true;
    }
}
