package com.garsadex.ssl.vpn.lineselect;

import com.garsadex.bugreport.logger.Log;

/**
 * Picks the first reachable line among the gateway addresses in url (separated by ';' or ',') and
 * reports it as https://host:port, or error 1 when none answers.
 */
public class SelectLineTask implements Runnable {

    private final LineSelectListener listener;
    private final String url;

    public SelectLineTask(LineSelectListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        String[] lines = url == null ? new String[0] : url.split("[;,]");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim().replaceFirst("^https?://", "");
            int slash = line.indexOf('/');
            if (slash >= 0) {
                line = line.substring(0, slash);
            }
            if (line.length() == 0) {
                continue;
            }
            int colon = line.lastIndexOf(':');
            String host = colon > 0 ? line.substring(0, colon) : line;
            int port = colon > 0 ? Integer.parseInt(line.substring(colon + 1)) : 443;
            if (NetworkDetectThread.isReachable(host, port, 3000)) {
                listener.onAddressSelected("https://" + host + ":" + port);
                return;
            }
            Log.info("SelectLineTask", "line not reachable: " + host + ":" + port);
        }
        listener.onAddressSelectError(1);
    }
}
