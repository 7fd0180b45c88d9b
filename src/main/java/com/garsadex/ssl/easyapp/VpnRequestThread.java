/*
 * Holds a client and a request kind. run calls runRequest with that kind, so the whole request and
 * its reports happen on this thread.
 */
package com.garsadex.ssl.easyapp;

/**
 * Runs one gateway request of the VPN client off the caller's thread.
 */
class VpnRequestThread extends Thread {
    final GarsadexAuthForward client;
    final int kind;

    VpnRequestThread(GarsadexAuthForward client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        client.runRequest(kind);
    }
}
