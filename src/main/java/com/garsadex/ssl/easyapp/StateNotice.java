/*
 * Carries one listener and one state from setState to the main looper, where run hands the state
 * to onStateChanged.
 */
package com.garsadex.ssl.easyapp;

import com.garsadex.ssl.vpn.VpnStateListener;

/**
 * Tells a state listener of a VPN state change on the main thread.
 */
class StateNotice implements Runnable {
    final VpnStateListener listener;
    final int state;

    StateNotice(VpnStateListener listener, int state) {
        this.listener = listener;
        this.state = state;
    }

    @Override
    public void run() {
        listener.onStateChanged(state);
    }
}
