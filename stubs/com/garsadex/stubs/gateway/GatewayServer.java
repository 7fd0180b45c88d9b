// Stand-in for the VPN gateway (an outside HTTPS server): accounts from accounts.txt, session ids
// (twfid), the login steps (password, rand code, SMS with re-send, token, challenge, next password,
// certificate), the shared-session login, logout and the authorization check. Its SSO part is
// SsoEndpoints. Wire: form-encoded POST to /por/*.csp, answers as key=value lines
// (result=ok|next|fail, msg=..., step=..., twfid=..., vpnurl=...).
package com.garsadex.stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayServer {

    static final String[] PATHS = {"/por/login_auth.csp", "/por/rand_code.csp", "/por/login_psw.csp",
            "/por/login_sms.csp", "/por/login_sms_reget.csp", "/por/login_token.csp",
            "/por/login_challenge.csp", "/por/login_nextpass.csp", "/por/login_cert.csp",
            "/por/login_session.csp", "/por/logout.csp", "/por/author_check.csp"};

    static class Session {
        String user;
        String step;
        boolean authed;
        String randCode;
        String smsCode;
    }

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> smsSent = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final X509Certificate caCert;

    public static GatewayServer start(int port) {
        try {
            return new GatewayServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("gateway stand-in cannot start", e);
        }
    }

    private GatewayServer(int port) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("gateway.keystore"))) {
            keys.load(in, pass);
        }
        caCert = (X509Certificate) keys.getCertificate(keys.aliases().nextElement());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        initTlsTables(ssl);
        loadAccounts();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        };
        for (String path : PATHS) {
            server.createContext(path, handler);
        }
        SsoEndpoints.register(server, this);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * The JDK's TLS builds its named-group table once per JVM; Robolectric's Conscrypt, when installed
     * as a provider, cannot serve that table (binary-field curves), so it is built without it.
     */
    private static void initTlsTables(SSLContext ssl) {
        int position = 0;
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                position = i + 1;
            }
        }
        if (position > 0) {
            Security.removeProvider("Conscrypt");
        }
        try {
            ssl.createSSLEngine();
        } finally {
            if (position > 0) {
                Security.insertProviderAt(providers[position - 1], position);
            }
        }
    }

    private void loadAccounts() throws Exception {
        InputStream in = GatewayServer.class.getResourceAsStream("accounts.txt");
        List<String> lines = in != null
                ? java.util.Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
                : Files.readAllLines(new File("stubs/com/garsadex/stubs/gateway/accounts.txt").toPath());
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] f = line.trim().split(":", -1);
                accounts.put(f[0], f);
            }
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "https://localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public boolean isSessionValid(String twfId) {
        Session s = twfId == null ? null : sessions.get(twfId);
        return s != null && s.authed;
    }

    public String userOf(String twfId) {
        return isSessionValid(twfId) ? sessions.get(twfId).user : null;
    }

    /** The last SMS code "sent" to a phone number (what the user reads on the phone). */
    public String lastSms(String phone) {
        return smsSent.get(phone);
    }

    /** The code a user's token shows now (time-based, 30 s steps, from the account's token seed). */
    public String tokenCode(String user) {
        return totp(accounts.get(user)[3], System.currentTimeMillis() / 30000L);
    }

    private void serve(HttpExchange ex) {
        String answer;
        try {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(ex.getRequestURI().getPath(), form);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    private String answer(String path, Map<String, String> f) throws Exception {
        Session s = f.get("twfid") == null ? null : sessions.get(f.get("twfid"));
        if (path.equals("/por/login_auth.csp")) {
            String id = newId();
            sessions.put(id, new Session());
            return "result=ok\ntwfid=" + id + "\nvpnurl=" + getBaseUrl() + "\n";
        }
        if (path.equals("/por/author_check.csp")) {
            return "code=" + (s == null || !s.authed ? -100 : rank(s.user) < 1 ? -8 : 1) + "\n";
        }
        if (path.equals("/por/login_session.csp")) {
            return s != null && s.authed ? ok(f.get("twfid"), s) : fail("Session is invalid");
        }
        if (path.equals("/por/logout.csp")) {
            if (s == null || !s.authed) {
                return fail("Session is invalid");
            }
            sessions.remove(f.get("twfid"));
            return "result=ok\n";
        }
        if (s == null || s.authed) {
            return fail("Session is invalid");
        }
        switch (path) {
            case "/por/rand_code.csp":
                s.randCode = String.valueOf(1000 + random.nextInt(9000));
                return "result=ok\nrandcode=" + s.randCode + "\n";
            case "/por/login_psw.csp":
                return password(f.get("twfid"), s, f);
            case "/por/login_sms.csp":
                return "sms".equals(s.step) && s.smsCode != null && s.smsCode.equals(f.get("code"))
                        ? passed(f.get("twfid"), s) : fail("Wrong SMS code");
            case "/por/login_sms_reget.csp":
                if (!"sms".equals(s.step)) {
                    return "code=1\n";
                }
                sendSms(s);
                return "code=0\nphone=" + accounts.get(s.user)[3] + "\ncountdown=60\n";
            case "/por/login_token.csp":
                long now = System.currentTimeMillis() / 30000L;
                String[] acc = accounts.get(s.user);
                return "token".equals(s.step) && (totp(acc[3], now).equals(f.get("code"))
                        || totp(acc[3], now - 1).equals(f.get("code")))
                        ? passed(f.get("twfid"), s) : fail("Wrong token code");
            case "/por/login_challenge.csp":
                return "challenge".equals(s.step) && accounts.get(s.user)[3].split("\\|")[1].equals(f.get("reply"))
                        ? passed(f.get("twfid"), s) : fail("Wrong challenge reply");
            case "/por/login_nextpass.csp":
                return "nextpass".equals(s.step)
                        && (f.get("name") + "|" + f.get("password")).equals(accounts.get(s.user)[3])
                        ? passed(f.get("twfid"), s) : fail("Invalid next user name or password");
            case "/por/login_cert.csp":
                return certificate(f.get("twfid"), s, f);
            default:
                return fail("Unknown request");
        }
    }

    private String password(String id, Session s, Map<String, String> f) {
        String name = f.get("name");
        String[] acc = accounts.get(name);
        int failed = failures.getOrDefault(String.valueOf(name), 0);
        if (acc != null && ("randcode".equals(acc[2]) || failed >= 3)) {
            String expected = s.randCode;
            s.randCode = null;
            String code = f.get("randcode");
            if (code == null || code.isEmpty() || !code.equals(expected)) {
                return fail(failed >= 3 ? "Evil login detected, rand code required"
                        : code == null || code.isEmpty() ? "Rand code required" : "Wrong rand code");
            }
        }
        if (acc == null || !acc[1].equals(f.get("password"))) {
            failures.put(String.valueOf(name), failed + 1);
            return fail("Invalid user name or password");
        }
        failures.remove(name);
        s.user = name;
        s.step = acc[2];
        switch (s.step) {
            case "sms":
                sendSms(s);
                return "result=next\nstep=2\nphone=" + acc[3] + "\ncountdown=60\nstillvalid=0\n";
            case "token":
                return "result=next\nstep=7\n";
            case "challenge":
                return "result=next\nstep=6\nchallenge=" + acc[3].split("\\|")[0] + "\n";
            case "nextpass":
                return "result=next\nstep=1\n";
            case "cert":
                return "result=next\nstep=0\n";
            default:
                return passed(id, s);
        }
    }

    /** The certificate must be issued by the gateway's CA, name the expected subject and sign the twfid. */
    private String certificate(String id, Session s, Map<String, String> f) throws Exception {
        X509Certificate cert;
        try {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(f.get("cert"))));
            cert.checkValidity();
            cert.verify(caCert.getPublicKey());
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(cert.getPublicKey());
            sig.update(id.getBytes(StandardCharsets.UTF_8));
            if (!sig.verify(Base64.getDecoder().decode(f.get("sign")))) {
                return fail("Certificate proof is wrong");
            }
        } catch (Exception e) {
            return fail("Certificate is not accepted");
        }
        String subject = cert.getSubjectX500Principal().getName();
        if (s.user == null) {
            for (String[] acc : accounts.values()) {
                if ("cert".equals(acc[2]) && subject.equals("CN=" + acc[3])) {
                    s.user = acc[0];
                    return passed(id, s);
                }
            }
        } else if ("cert".equals(s.step) && subject.equals("CN=" + accounts.get(s.user)[3])) {
            return passed(id, s);
        }
        return fail("Certificate does not belong to the user");
    }

    private String passed(String oldId, Session s) {
        sessions.remove(oldId);
        String id = newId();
        s.authed = true;
        s.step = null;
        sessions.put(id, s);
        return ok(id, s);
    }

    private String ok(String id, Session s) {
        return "result=ok\ntwfid=" + id + "\nvpnurl=" + getBaseUrl() + "\nuser=" + s.user
                + "\nrank=" + rank(s.user) + "\nmam=0\n";
    }

    private static String fail(String msg) {
        return "result=fail\nmsg=" + msg + "\n";
    }

    private int rank(String user) {
        String[] acc = accounts.get(user);
        return acc == null ? 0 : Integer.parseInt(acc[4]);
    }

    private void sendSms(Session s) {
        s.smsCode = String.valueOf(100000 + random.nextInt(900000));
        smsSent.put(accounts.get(s.user)[3], s.smsCode);
    }

    private String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String totp(String seed, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
