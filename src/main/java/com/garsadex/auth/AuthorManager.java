/*
 * Singleton that, once AuthManager reports all auth steps passed, stores the gateway's rank,
 * remembers the selected line and runs a RecordTimer every 300 s. Each tick queries the VPN status
 * and posts the code to AuthorHandler as message 0. A code of -4 also posts message 1 with arg1 1
 * and starts a background SelectLineTask; the selecting flag keeps a second selection from
 * starting. onAddressSelected stores the new line and posts message 1 with arg1 0, while reconnect
 * initialises the VPN on the stored line and resetAuthor stops the check and logs out.
 */
package com.garsadex.auth;

import android.content.Context;
import android.os.Looper;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.common.PreferenceStore;
import com.garsadex.ssl.vpn.common.RecordTimer;
import com.garsadex.ssl.vpn.common.TimerListener;
import com.garsadex.ssl.vpn.lineselect.LineSelectListener;
import com.garsadex.ssl.vpn.lineselect.SelectLineTask;

import java.net.InetAddress;

/**
 * Authorization of the logged-in account: its rank (from the gateway at login; 0 allows no login,
 * 2 and up allow SSO) and the periodic check that drives AuthorHandler. A check that cannot reach
 * the gateway selects the line again.
 */
public class AuthorManager implements TimerListener, LineSelectListener {

    private static AuthorManager instance;

    final AuthManager vpnSource = AuthManager.getInstance();
    final EasyappConfig settings = InjectManager.getInstance().getConfig();
    final Context context = HookedApplication.getInstance();
    final RecordTimer authorTimer = new RecordTimer();
    final AuthorHandler handler = new AuthorHandler(this, Looper.getMainLooper());
    /**
     * Check period in ms (300000 = 5 minutes), used both as the first delay and as the repeat
     * interval.
     */
    long defaultInterval = 300000L;
    boolean timerShortened;
    /**
     * volatile so a change made on one thread is seen on the others; the tick, the selection
     * result and SelectLineTimeoutTask all read or clear it.
     */
    volatile boolean selecting;
    /**
     * The line reconnect uses: read from the config store at start, then replaced by each selected
     * address.
     */
    String selectAddr;
    int selectPort;

    public static synchronized AuthorManager getInstance() {
        if (instance == null) {
            instance = new AuthorManager();
        }
        return instance;
    }

    /**
     * Stops the check when an auth flow starts or ends.
     */
    public void reset() {
        authorTimer.stop();
        // Clearing selecting here makes a pending SelectLineTimeoutTask do nothing and stops a
        // late selection result from posting its end message.
        timerShortened = false;
        selecting = false;
    }

    /**
     * Keeps the rank the gateway gave at login and starts the periodic check on the selected line.
     */
    void start(String rank) {
        int value;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both give rank 0, which isLoginDisallowed treats as no login.
            value = Integer.parseInt(rank);
        } catch (NumberFormatException e) {
            value = 0;
        }
        PreferenceStore.put("Author.Rank", Integer.valueOf(value));
        InetAddress addr = (InetAddress) ConfigStore.getInstance().get("Settings_SelectedVpnAddr", null);
        selectAddr = addr == null ? null : addr.getHostAddress();
        // -1 when no port is stored; reconnect with -1 then gets false from startVpnInit, which
        // rejects ports of 0 or below.
        selectPort = (Integer) ConfigStore.getInstance().get("Settings_SelectedVpnPort", -1);
        // Stops any earlier timer first so two periodic checks never run at once.
        reset();
        authorTimer.start(this, defaultInterval, defaultInterval);
    }

    public int getAuthRank() {
        return (Integer) PreferenceStore.get("Author.Rank", 0);
    }

    /**
     * authType -1 means no VPN login took place.
     */
    public boolean isLoginDisallowed(int authType) {
        // With authType -1 the result is always false; otherwise a rank below 1 disallows, e.g.
        // authType 2 with a stored rank of 0 gives true.
        return authType != -1 && getAuthRank() < 1;
    }

    public boolean isSsoAllowed() {
        return getAuthRank() >= 2;
    }

    @Override
    public void onTick() {
        // Every tick posts its code as message 0, including the -4 that starts a selection.
        int code = vpnSource.getVpnClient().vpnQueryStatus();
        // Only the first -4 starts a selection; while selecting stays set, later -4 ticks only
        // report their code.
        if (code == -4 && !selecting) {
            selecting = true;
            handler.obtainMessage(1, 1, 0).sendToTarget();
            new Thread(new SelectLineTask(this, settings.vpnAddress)).start();
        }
        handler.obtainMessage(0, code, 0).sendToTarget();
    }

    @Override
    public void onAddressSelected(String addr) {
        String[] items = addr.substring(8).split(":");
        selectAddr = items[0];
        selectPort = Integer.parseInt(items[1]);
        // The line is stored either way, but the end message is posted only if no reset or timeout
        // cleared selecting first.
        if (selecting) {
            selecting = false;
            handler.obtainMessage(1, 0, 0).sendToTarget();
        }
    }

    @Override
    public void onAddressSelectError(int errorId) {
        // The error is only logged; selecting stays set, so no new selection starts until a reset
        // or the timeout clears it.
        Log.error("AuthorManager", "select line failed: " + errorId);
    }

    /**
     * Initialises the VPN again on the selected line.
     */
    void reconnect() {
        try {
            // startVpnInit's false return is not checked; only an exception, such as an
            // unresolvable host, is logged.
            vpnSource.startVpnInit(InetAddress.getByName(selectAddr), selectPort);
        } catch (Exception e) {
            Log.errorThrowable("AuthorManager", "reconnect failed", e);
        }
    }

    String getAuthorMessage(int code) {
        // Codes 1, -4, -5 and -100 map to an empty string, i.e. no message to show; any code not
        // listed gets the unknown-result text.
        switch (code) {
            case 1:
            case -4:
            case -5:
            case -100:
                return "";
            case -1:
                return LocaleStrings.strings.authCheckFailed;
            case -2:
                return LocaleStrings.strings.authFrozen;
            case -3:
                return LocaleStrings.strings.authCheckParamError;
            case -6:
                return LocaleStrings.strings.authNeedHigherRank;
            case -7:
                return LocaleStrings.strings.authResultIllegal;
            case -8:
                return LocaleStrings.strings.deviceNotAuthorized;
            case -9:
                return LocaleStrings.strings.authCheckRandomError;
            case -10:
                return LocaleStrings.strings.authCheckNetError;
            default:
                return LocaleStrings.strings.authCheckUnknown;
        }
    }

    /**
     * The authorization ended: stop checking and log the account out.
     */
    void resetAuthor() {
        // Stops the check before logging out, so no tick runs against the session being closed.
        reset();
        vpnSource.getVpnClient().vpnLogout();
    }
}
