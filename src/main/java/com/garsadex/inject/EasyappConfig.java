/*
 * Plain holder with public fields and no logic. InjectManager.init fills a fresh instance and then
 * replaces the whole object, so a reference held earlier keeps the old values. Unset booleans are
 * false, ints 0 and strings null.
 */
package com.garsadex.inject;

/**
 * The settings fixed when the SDK was injected, from the application's meta-data
 * (com.garsadex.easyapp.*).
 */
public class EasyappConfig {
    public boolean vpnEnabled;
    // the gateway URL, under both names the tree reads
    public String vpnAddress;
    public String vpnUrl;
    // 0 anonymous, 1 public user (both log in with vpnUsername/vpnPassword), 2 login form
    public int vpnLoginType;
    public String vpnUsername;
    public String vpnPassword;
    public boolean shareLoginEnabled;
    public boolean patternLockEnabled;
    public boolean ssoEnabled;
    public String appId;
    public boolean hideIconEnabled;
    public boolean lancheckEnabled;
    public String lancheckHost;
    /**
     * 0 when the key is absent.
     */
    public int lancheckPort;
    public boolean fileSeparateEnabled;
    public boolean fileCryptoEnabled;
    public String fileCryptoRules;
    // asset paths
    public String vpnPadBackground;
    public String vpnPhoneBackground;
    public boolean savePasswordAvailable;
    public boolean autoLoginAvailable;
    // "yyyy-MM-dd"
    public String injectTime;
}
