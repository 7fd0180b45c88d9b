/*
 * The states the VPN client reports; its listeners receive them on the main thread.
 */
package com.garsadex.ssl.vpn;

public interface VpnStateListener {
    int STATE_IDLE = 0;
    int STATE_INITED = 1;
    int STATE_AUTHED = 2;
    int STATE_LOST = 3;

    void onStateChanged(int state);
}
