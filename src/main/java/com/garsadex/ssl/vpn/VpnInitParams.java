/*
 * Init values; vpnInit overwrites both defaults before queuing its request.
 */
package com.garsadex.ssl.vpn;

public class VpnInitParams {
    public long timeout = 30000L;
    public int threadNum = 1;
}
