/*
 * Declares the contract for a VPN client: initialization with context and parameters, server and
 * listener setup, start and stop, login and logout with parameters, and queries for state, errors,
 * traffic and session time.
 */
package com.garsadex.ssl.vpn;

import android.content.Context;

public interface VpnClient {

    void init(Context context, VpnInitParams initParams);
    void release();

    void setServerUrl(String url);

    boolean vpnInit(long timeout, int threadNum);

    String getServerAddress();

    void setDelegateExt(VpnDelegate vpnDelegate);

    void setStateListener(VpnStateListener stateListener);

    void startVpn();

    void stopVpn();

    boolean isConnected();

    int getState();

    boolean setLoginParam(String key, String value);

    String vpnGeterr();

    int vpnGetRndCode();

    boolean getSmsIsStillValid();

    String getChallengeMsg();

    boolean vpnLogin(int loginModelType);

    boolean vpnLogout();

    int vpnQueryStatus();

    boolean vpnReset();

    void clearSession();

    int getRetryCount();

    long getTrafficBytes();

    long getSessionTime();

    String getServerName();

    int getErrorCode();
}
