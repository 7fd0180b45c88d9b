package com.garsadex.ssl.vpn.lineselect;

import android.content.Context;

import com.garsadex.bugreport.logger.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP probe of the LAN-check host: reachable means intranet (type 1), else internet (type 2).
 */
public class NetworkDetectThread extends Thread {

    private final String host;
    private final int port;
    private final long startMillis;
    private final NetworkDetectCallback callback;

    public NetworkDetectThread(Context context, String host, short port, long startMillis,
                               NetworkDetectCallback callback) {
        this.host = host;
        // the port came as a short: ports above 32767 wrap around
        this.port = port & 0xFFFF;
        this.startMillis = startMillis;
        this.callback = callback;
    }

    @Override
    public void run() {
        int type = isReachable(host, port, 3000) ? 1 : 2;
        Log.info("NetworkDetectThread", "network type " + type + " after "
                + (System.currentTimeMillis() - startMillis) + " ms");
        callback.sendEmptyMessage(type);
    }

    static boolean isReachable(String host, int port, int timeout) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // nothing to close
            }
        }
    }
}
