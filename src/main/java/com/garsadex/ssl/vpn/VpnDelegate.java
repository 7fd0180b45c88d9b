/*
 * Result kinds the VPN client passes to onVpnResult. Calls come from the client's request thread,
 * not from the main thread.
 */
package com.garsadex.ssl.vpn;

/**
 * Sink of the VPN client's asynchronous results. code is the auth type (auth failure), the step
 * (auth step, 20 = all passed) or the SMS re-send result; info is the error text or step info.
 */
public interface VpnDelegate {
    int RESULT_INIT_FAIL = 1;
    int RESULT_INIT_OK = 2;
    int RESULT_AUTH_FAIL = 3;
    int RESULT_AUTH_STEP = 4;
    int RESULT_LOGOUT_OK = 5;
    int RESULT_LOGOUT_FAIL = 6;
    int RESULT_REGET_SMS = 7;

    void onVpnResult(int result, int code, String info);
}
