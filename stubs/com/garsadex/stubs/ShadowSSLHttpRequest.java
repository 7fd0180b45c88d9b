// Stand-in for the native channel of libauth_forward (SSLHttpRequest's natives): it POSTs over HTTPS
// (the JVM's default trust store, which the build points at the gateway's key) with the session id it
// keeps as header TWFID, and keeps the session id (twfid=) and the base URL (vpnurl=) that the
// gateway's answers carry. With data, the body's byte count goes in header X-Json-Length.
package com.garsadex.stubs;

import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

@Implements(SSLHttpRequest.class)
public class ShadowSSLHttpRequest {

    private static String twfId;
    private static String vpnUrl;

    @Implementation
    protected static String nGetTwfId() {
        return twfId;
    }

    @Implementation
    protected static String nGetVpnUrl() {
        return vpnUrl;
    }

    @Implementation
    protected static String nSendRequest(String url, String body, byte[] data) {
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] text = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            if (twfId != null) {
                conn.setRequestProperty("TWFID", twfId);
            }
            if (data != null) {
                conn.setRequestProperty("X-Json-Length", String.valueOf(text.length));
            }
            OutputStream out = conn.getOutputStream();
            out.write(text);
            if (data != null) {
                out.write(data);
            }
            out.close();
            if (conn.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            String answer = buf.toString("UTF-8");
            for (String line : answer.split("\n")) {
                if (line.startsWith("twfid=")) {
                    twfId = line.substring(6).trim();
                } else if (line.startsWith("vpnurl=")) {
                    vpnUrl = line.substring(7).trim();
                }
            }
            return answer;
        } catch (Exception e) {
            return null;
        }
    }

    @Resetter
    public static void reset() {
        twfId = null;
        vpnUrl = null;
    }
}
