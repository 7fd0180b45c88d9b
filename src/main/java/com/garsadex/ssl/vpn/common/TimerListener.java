/*
 * Callback that RecordTimerTask invokes on the timer thread at each tick.
 */
package com.garsadex.ssl.vpn.common;

public interface TimerListener
{
    void onTick();
}
