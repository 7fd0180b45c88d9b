/*
 * Base for the gateway-backed login tests. It starts one GatewayServer per test class. Before each
 * test it points the shared config and ConfigStore at that server, grants the phone and storage
 * permissions, clears the session file and registers a fresh Recorder with AuthManager. tearDown
 * undoes the registration and resets the client and AuthorManager singletons, so no login state
 * passes from one test to the next.
 */
package com.garsadex.auth;

import static org.robolectric.Shadows.shadowOf;

import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.stubs.gateway.GatewayServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the gateway-backed login tests share: the gateway stand-in, the config pointed at it, and a
 * recorder of the VPN events AuthManager dispatches.
 */
public abstract class GatewaySession {

    /**
     * Shared by all tests of a class; each test checks only the session ids it made itself.
     */
    protected static GatewayServer gateway;
    /**
     * JUnit builds a new instance for every test, so each test starts with an empty event list.
     */
    protected final Recorder events = new Recorder();

    /** Sees every VPN event AuthManager dispatches, leaving it to EasyappUtil. */
    protected static class Recorder extends AuthCallback {
        /**
         * Synchronized because callbacks append to it while the test thread polls and trims it in
         * await.
         */
        public final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

        public boolean onVpnInitFail(AuthManager m) { seen.add("initfail"); return false; }
        public boolean onVpnLoginRetry(AuthManager m) { seen.add("init"); return false; }
        /**
         * Each event carries the callback's number; for example, a failure with result 1 is logged
         * as fail:1.
         */
        public boolean onVpnAuthFailure(int r, String msg, AuthManager m) { seen.add("fail:" + r); return false; }
        public boolean onSecondAuthStep(int a, String u, AuthManager m) { seen.add("step:" + a); return false; }
        public boolean onLogoutSuccess(AuthManager m) { seen.add("logout"); return false; }
        public boolean onLogoutFailure(AuthManager m) { seen.add("logoutfail"); return false; }
        public boolean onRegetCodeResult(int e) { seen.add("reget:" + e); return false; }
    }

    @BeforeClass
    public static void startGateway() {
        // The port actually bound is read back with getPort() in setUp.
        gateway = GatewayServer.start(0);
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Before
    public void setUp() throws Exception {
        EasyappConfig config = InjectManager.getInstance().getConfig();
        config.vpnAddress = gateway.getBaseUrl();
        config.vpnUrl = gateway.getBaseUrl();
        config.shareLoginEnabled = false;
        ConfigStore.getInstance().put("Settings_SelectedVpnAddr", InetAddress.getByName("localhost"));
        ConfigStore.getInstance().put("Settings_SelectedVpnPort", gateway.getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // A session file left by an earlier test would let launch log in without the form.
        SessionUtil.clearSessionFile();
        AuthManager.getInstance().addCallback(events);
    }

    @After
    public void tearDown() {
        AuthManager.getInstance().removeCallback(events);
        // Clears the client's in-memory login, the same call the saved-session test uses to act as
        // a new start.
        AuthManager.getInstance().getVpnClient().clearState();
        AuthorManager.getInstance().reset();
    }
}
