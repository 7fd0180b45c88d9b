// Stand-in for the VPN gateway's SSO part: the SSO set-up answers (/por/mobile_sso.csp, /por/mobile_sso_record.csp,
// from the data file sso.json beside this file) and the SSO record server (appSsoApi.php: init, idle, ui_info) with
// the part of its record web page that an administrator uses (open a record session showing a 4-digit code, ask the
// client for its screen, read what was uploaded).
package com.garsadex.stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class SsoEndpoints implements HttpHandler {
    static final String DATA_FILE = "stubs/com/garsadex/stubs/gateway/sso.json";
    static final String RECORD_API = "/cgi-bin/php-cgi/html/appSsoApi.php";
    /** A record session nobody polled for this long has timed out (result 3). */
    static final long RECORD_TIMEOUT_MS = 5 * 60 * 1000L;
    private static final Map<GatewayServer, SsoEndpoints> ALL = new HashMap<GatewayServer, SsoEndpoints>();

    private final GatewayServer gateway;
    private final Map<String, RecordSession> sessions = new HashMap<String, RecordSession>();
    private final SecureRandom random = new SecureRandom();

    static class RecordSession {
        String appId;
        String user;
        long lastSeen = System.currentTimeMillis();
        int askedMaxLength;
        boolean awaitingUi;
        JSONObject ui;
        byte[] image;
    }

    SsoEndpoints(GatewayServer gateway) {
        this.gateway = gateway;
    }

    public static void register(HttpServer server, GatewayServer gateway) {
        SsoEndpoints endpoints = new SsoEndpoints(gateway);
        synchronized (ALL) {
            ALL.put(gateway, endpoints);
        }
        server.createContext("/por/mobile_sso.csp", endpoints);
        server.createContext("/por/mobile_sso_record.csp", endpoints);
        server.createContext(RECORD_API, endpoints);
    }

    public static SsoEndpoints of(GatewayServer gateway) {
        synchronized (ALL) {
            return ALL.get(gateway);
        }
    }

    /** Record web page: opens a record session for the app and returns the code the page shows. */
    public synchronized String openRecord(String appId) {
        String code;
        do {
            code = String.format("%04d", random.nextInt(10000));
        } while (sessions.containsKey(code));
        RecordSession session = new RecordSession();
        session.appId = appId;
        sessions.put(code, session);
        return code;
    }

    public synchronized void closeRecord(String code) {
        sessions.remove(code);
    }

    /** Record web page's capture button: the next idle poll asks the client for its screen. */
    public synchronized void requestScreen(String code, int maxLength) {
        sessions.get(code).askedMaxLength = maxLength;
    }

    public synchronized JSONObject uploadedUi(String code) {
        return sessions.get(code).ui;
    }

    public synchronized byte[] uploadedImage(String code) {
        return sessions.get(code).image;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String twfId = exchange.getRequestHeaders().getFirst("TWFID");
        byte[] body = readAll(exchange.getRequestBody());
        if (!gateway.isSessionValid(twfId)) {
            reply(exchange, 403, "{\"error\":\"session is invalid\"}");
            return;
        }
        try {
            if (path.equals("/por/mobile_sso.csp")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String type = query.get("type");
                if (!"phone".equals(type) && !"pad".equals(type)) {
                    reply(exchange, 400, "{\"error\":\"bad type\"}");
                    return;
                }
                reply(exchange, 200, ssoInfo(query.get("app_id"), type));
            } else if (path.equals("/por/mobile_sso_record.csp")) {
                String url = readData().getString("record_url").replace("{base}", gateway.getBaseUrl());
                reply(exchange, 200, new JSONObject().put("SSORecord", new JSONObject().put("RecordUrl", url)).toString());
            } else if (path.equals(RECORD_API) && exchange.getRequestMethod().equals("POST")) {
                String jsonLength = exchange.getRequestHeaders().getFirst("X-Json-Length");
                int n = jsonLength == null ? body.length : Integer.parseInt(jsonLength);
                JSONObject message = new JSONObject(new String(body, 0, n, StandardCharsets.UTF_8));
                reply(exchange, 200, recordApi(gateway.userOf(twfId), message, Arrays.copyOfRange(body, n, body.length)));
            } else {
                reply(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private String ssoInfo(String appId, String type) throws IOException, JSONException {
        JSONObject app = readData().getJSONObject("apps").optJSONObject(appId == null ? "" : appId);
        JSONObject sso = new JSONObject().put("enable_sso", "0").put("sso_info", "");
        if (app != null && app.has(type)) {
            byte[] info = app.getJSONArray(type).toString().getBytes(StandardCharsets.UTF_8);
            sso.put("enable_sso", "1").put("sso_info", Base64.getEncoder().encodeToString(info));
        }
        return new JSONObject().put("sso", sso).toString();
    }

    private synchronized String recordApi(String user, JSONObject message, byte[] image) throws JSONException {
        String kind = message.getString("client_msg");
        String code = message.optString("randcode");
        RecordSession session = sessions.get(code);
        if (session == null || !session.appId.equals(message.optString("appid"))) {
            return result(1);
        }
        long now = System.currentTimeMillis();
        if (now - session.lastSeen > RECORD_TIMEOUT_MS) {
            sessions.remove(code);
            return result(3);
        }
        session.lastSeen = now;
        if (kind.equals("init")) {
            session.user = user;
            return result(0);
        }
        if (session.user == null || !session.user.equals(user)) {
            return result(2);
        }
        if (kind.equals("idle")) {
            if (session.askedMaxLength > 0) {
                JSONObject ask = new JSONObject().put("server_msg", "ui_info").put("maxlength", session.askedMaxLength);
                session.askedMaxLength = 0;
                session.awaitingUi = true;
                return ask.toString();
            }
            return new JSONObject().put("server_msg", "idle").toString();
        }
        if (kind.equals("ui_info") && session.awaitingUi) {
            JSONObject ui = message.getJSONObject("ui_info");
            String[] size = ui.getString("size").split("x");
            JSONArray controls = ui.getJSONArray("controls");
            for (int i = 0; i < controls.length(); i++) {
                JSONObject control = controls.getJSONObject(i);
                control.getString("type");
                control.getString("coded_id");
                control.getString("position");
            }
            if (!ui.getString("id").isEmpty() && isPng(image, Integer.parseInt(size[0]), Integer.parseInt(size[1]))) {
                session.ui = ui;
                session.image = image;
                session.awaitingUi = false;
                return result(0);
            }
        }
        return result(4);
    }

    /** PNG signature, then the IHDR chunk's width and height must be the announced size. */
    static boolean isPng(byte[] image, int width, int height) {
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        return image.length > 24 && Arrays.equals(Arrays.copyOf(image, 8), signature)
                && readInt(image, 16) == width && readInt(image, 20) == height;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static String result(int code) {
        return "{\"server_msg\":\"init\",\"result\":" + code + "}";
    }

    private static JSONObject readData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
