// Stand-in for the ASDK server, its report endpoint and the web pay page: one loopback HTTPS server (the JVM's proxy for the SDK's host names only, so the names stay as they are) answering from asdk-data.json; it keeps the orders it creates, all unpaid until a test calls markPaid.
package standin;

import com.tencent.beacon.pack.EventRecordV2;
import com.tencent.beacon.pack.RequestPackageV2;
import com.tencent.beacon.pack.a_2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class AsdkServer {
    public static final int ORDER_UNPAID = 1;
    public static final int ORDER_FAILED = 3;
    public static final int ORDER_PAID = 4;

    private static AsdkServer running;

    private final JSONObject apps;
    private final String callbackScheme;
    private final ServerSocket socket;
    private final SSLContext tls;
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final List<EventRecordV2> reports = Collections.synchronizedList(new ArrayList<>());
    /** Web and app logins the player finished on the login page or in the login app, by request (login) id. */
    public final Map<String, String> openLogins = new ConcurrentHashMap<>();
    /** The LINE platform's side: the LINE user each access token it issued belongs to. */
    public final Map<String, String> lineTokens = new ConcurrentHashMap<>();
    private static final int LINE_ACCOUNT = 8;
    /** The login requests received, as sent (account_type, account_id, auth_token, guest fields). */
    public final List<JSONObject> logins = Collections.synchronizedList(new ArrayList<>());

    private AsdkServer(String stubs) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(stubs, "standin", "asdk-data.json")), StandardCharsets.UTF_8));
        apps = data.getJSONObject("apps");
        callbackScheme = data.getString("callback_scheme");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(stubs, "standin", "server.p12").toFile())) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, new SecureRandom());
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "asdk-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the stand-in once per JVM and points the JVM's https/http proxy at it. */
    public static synchronized AsdkServer start() {
        if (running == null) {
            try {
                running = new AsdkServer(System.getProperty("asdk.stubs", "../../stubs"));
            } catch (Exception e) {
                throw new IllegalStateException("ASDK stand-in server failed to start", e);
            }
        }
        // only the ASDK's host names go to this stand-in; every other host keeps its route
        ProxySelector previous = ProxySelector.getDefault();
        if (!(previous instanceof StandInProxySelector)) {
            ProxySelector.setDefault(new StandInProxySelector(previous, running.socket.getLocalPort()));
        }
        // the SDK's HTTPS client is built after this, so it trusts the stand-in's certificate
        String stubs = System.getProperty("asdk.stubs", "../../stubs");
        System.setProperty("javax.net.ssl.trustStore", Paths.get(stubs, "standin", "truststore.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return running;
    }

    private static final class StandInProxySelector extends ProxySelector {
        private static final List<String> HOSTS = List.of("api.sdkhost.example", "api.sdkmirror.example", "api-staging.sdkhost.example",
                "events.sdkhost.example", "events.sdkmirror.example", "pay.sdkhost.example", "open.sdk-host.example");
        private final ProxySelector previous;
        private final Proxy proxy;

        StandInProxySelector(ProxySelector previous, int port) {
            this.previous = previous;
            this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        }

        @Override
        public List<Proxy> select(URI uri) {
            if (uri.getHost() != null && HOSTS.contains(uri.getHost().toLowerCase(Locale.ROOT))) {
                return List.of(proxy);
            }
            return previous != null ? previous.select(uri) : List.of(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            if (previous != null) previous.connectFailed(uri, sa, ioe);
        }
    }

    public static synchronized AsdkServer get() {
        return start();
    }

    /** The test's own call: the order is paid from now on. */
    public void markPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null) throw new IllegalArgumentException("no order " + orderId);
        try {
            order.put("status", ORDER_PAID);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The player's own step: signing in as this account on the login page (or app) opened for this login id. */
    public void completeOpenLogin(String loginId, String account) {
        openLogins.put(loginId, account);
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "asdk-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket raw = s) {
            InputStream in = raw.getInputStream();
            OutputStream out = raw.getOutputStream();
            String[] head = readHead(in);
            if (head == null) return;
            if (head[0].startsWith("CONNECT ")) {
                String target = head[0].split(" ")[1];
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, target.split(":")[0], 443, true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                head = readHead(in);
            }
            while (head != null) {
                handle(head, in, out);
                head = readHead(in);
            }
        } catch (Exception e) {
            if (!(e instanceof java.io.EOFException || e instanceof java.net.SocketException)) {
                System.err.println("asdk stand-in: " + e);
            }
        }
    }

    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        List<String> lines = new ArrayList<>();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                String l = line.toString(StandardCharsets.ISO_8859_1).trim();
                line.reset();
                if (l.isEmpty()) {
                    if (lines.isEmpty()) continue;
                    return lines.toArray(new String[0]);
                }
                lines.add(l);
            } else {
                line.write(c);
            }
        }
        return null;
    }

    private static String header(String[] head, String name) {
        for (int i = 1; i < head.length; i++) {
            int colon = head[i].indexOf(':');
            if (colon > 0 && head[i].substring(0, colon).trim().equalsIgnoreCase(name)) {
                return head[i].substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static byte[] readBody(String[] head, InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(header(head, "Transfer-Encoding"))) {
            while (true) {
                StringBuilder size = new StringBuilder();
                int c;
                while ((c = in.read()) != '\n') {
                    if (c == -1) throw new IOException("eof");
                    if (c != '\r') size.append((char) c);
                }
                int n = Integer.parseInt(size.toString().split(";")[0].trim(), 16);
                if (n == 0) {
                    // trailer lines up to the empty line
                    StringBuilder trailer = new StringBuilder();
                    int c2;
                    while ((c2 = in.read()) != -1) {
                        if (c2 == '\n') {
                            if (trailer.length() == 0) break;
                            trailer.setLength(0);
                        } else if (c2 != '\r') {
                            trailer.append((char) c2);
                        }
                    }
                    break;
                }
                body.write(in.readNBytes(n));
                in.read();
                in.read();
            }
        } else {
            String len = header(head, "Content-Length");
            if (len != null) body.write(in.readNBytes(Integer.parseInt(len)));
        }
        byte[] data = body.toByteArray();
        if ("gzip".equalsIgnoreCase(header(head, "Content-Encoding"))) {
            try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = gz.readAllBytes();
            }
        }
        return data;
    }

    private void handle(String[] head, InputStream in, OutputStream out) throws Exception {
        byte[] body = readBody(head, in);
        String path = head[0].split(" ")[1];
        int slash = path.indexOf("//");
        if (slash >= 0) path = path.substring(path.indexOf('/', slash + 2));
        JSONObject reply;
        int code = 200;
        if (path.startsWith("/pay?") || path.startsWith("/adyen-pay")) {
            page(out);
            return;
        } else if (path.startsWith("/app/report")) {
            reply = report(body);
        } else if (path.startsWith("/api")) {
            reply = api(new String(body, StandardCharsets.UTF_8), header(head, "X-Sign"));
        } else {
            code = 404;
            reply = new JSONObject().put("retcode", 404).put("errmsg", "not found");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
                + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /** The pay page: reads its payment through the app's bridge and returns to the app by the callback scheme. */
    private void page(OutputStream out) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Pay</title></head><body>\n"
                + "<p id=\"info\"></p>\n"
                + "<a id=\"done\" href=\"" + callbackScheme + "://common?status=succeed\">I have paid</a>\n"
                + "<a id=\"cancel\" href=\"" + callbackScheme + "://common?status=canceled\">Cancel</a>\n"
                + "<script>\nif (window.ApJsBridge) {\n"
                + "  var info = JSON.parse(ApJsBridge.invoke('getPayInfo', '{}'));\n"
                + "  document.getElementById('info').textContent = info.result;\n"
                + "  ApJsBridge.invoke('setHeader', JSON.stringify({'X-Pay-Page': location.pathname}));\n"
                + "  ApJsBridge.invoke('toast', JSON.stringify({content: 'Pay page ready'}));\n"
                + "}\n</script>\n</body></html>\n";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + bytes.length + "\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private JSONObject report(byte[] body) throws Exception {
        byte[] plain = com.tencent.beacon.base.util.b_2.a(body, 2, 3, com.tencent.beacon.e.g_2.b().a());
        RequestPackageV2 pack = new RequestPackageV2();
        pack.readFrom(new a_2(plain));
        reports.addAll(pack.events);
        for (EventRecordV2 e : pack.events) calls.add("report " + e.eventCode);
        return new JSONObject().put("serverTime", System.currentTimeMillis());
    }

    private JSONObject api(String content, String sign) throws Exception {
        JSONObject root = new JSONObject(content);
        String method = root.getString("method");
        String key = "init_asdk".equals(method) ? StandInCrypto.INIT_KEY : StandInCrypto.SESSION_KEY;
        byte[] iv = Base64.getDecoder().decode(root.getString("iv"));
        byte[] plain = StandInCrypto.decrypt(key, root.getString("value"), iv);
        JSONObject req = new JSONObject(new String(plain, 8, plain.length - 8, StandardCharsets.UTF_8));
        String appId = "init_asdk".equals(method) ? req.optString("app_id") : root.optString("app_id");
        calls.add(method + " " + appId);
        JSONObject app = apps.optJSONObject(appId);
        if (app == null) {
            return fail(10001, "unknown app id: " + appId);
        }
        // init_asdk comes before the app has its signing key (the init reply carries it)
        if (sign != null && !sign.isEmpty() && !"init_asdk".equals(method)) {
            String expected = Base64.getEncoder().encodeToString(StandInCrypto.sign(content.getBytes(StandardCharsets.UTF_8), app.getString("private_key")));
            if (!expected.equals(sign)) return fail(10002, "bad signature");
        }
        JSONObject rsp = new JSONObject().put("retcode", 0).put("errmsg", "");
        switch (method) {
            case "init_asdk":
                rsp.put("encryption", new JSONObject().put("private_key", app.getString("private_key"))
                        .put("apk_sign", app.optString("apk_sign")).put("debug_apk_sign", app.optString("debug_apk_sign")));
                rsp.put("hosts", new JSONObject().put("biz", new JSONArray().put("api.sdkhost.example")).put("beacon_report", new JSONArray().put("events.sdkhost.example")));
                rsp.put("package_names", app.optJSONArray("package_names") == null ? new JSONArray() : app.getJSONArray("package_names"));
                rsp.put("login_method", app.optJSONArray("login_methods") == null ? new JSONArray() : app.getJSONArray("login_methods"));
                break;
            case "get_config":
                rsp.put("config", app.optJSONObject("config") == null ? new JSONObject() : app.getJSONObject("config"));
                rsp.put("timestamp", (int) (System.currentTimeMillis() / 1000));
                break;
            case "get_pay_list":
                rsp.put("channels", app.getJSONArray("pay_channels"));
                break;
            case "get_product": {
                JSONArray ids = req.optJSONArray("prod_id");
                if (ids == null) return fail(20002, "prod_id is empty");
                JSONObject products = new JSONObject();
                JSONObject all = app.getJSONObject("products");
                // an empty list asks for all of the app's products
                if (ids.length() == 0) ids = all.names() == null ? new JSONArray() : all.names();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject p = all.optJSONObject(ids.getString(i));
                    if (p != null) products.put(ids.getString(i), new JSONObject(p.toString()).put("id", ids.getString(i)));
                }
                rsp.put("products", products);
                break;
            }
            case "create_order": {
                String orderId = req.getString("order_id");
                String prodId = req.getString("prod_id");
                JSONObject product = app.getJSONObject("products").optJSONObject(prodId);
                if (product == null) return fail(20002, "product not found: " + prodId);
                if (orders.containsKey(orderId)) return fail(20001, "order exists: " + orderId);
                JSONObject order = new JSONObject().put("order_id", orderId).put("app_id", appId).put("prod_id", prodId)
                        .put("user_id", req.optString("user_id")).put("pay_channel_id", req.optLong("pay_channel_id"))
                        .put("price", product.optString("price")).put("status", ORDER_UNPAID);
                orders.put(orderId, order);
                String payUrl = payUrl(app, req.optLong("pay_channel_id"), orderId);
                // apps whose pay page takes a JSON payload (opened on the in-app payload page) get the pay data as JSON
                if (app.optBoolean("pay_url_json")) {
                    payUrl = new JSONObject().put("order_id", orderId).put("page", payUrl).toString();
                }
                rsp.put("order_id", orderId).put("price", product.optString("price")).put("prod_id", prodId).put("pay_url", payUrl);
                break;
            }
            case "query_order": {
                JSONArray ids = req.getJSONArray("order_id");
                JSONArray info = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject order = orders.get(ids.getString(i));
                    if (order != null) {
                        // verify_status 1: the server still waits for the purchase's verification
                        info.put(new JSONObject().put("order_id", order.getString("order_id")).put("status", order.getInt("status"))
                                .put("verify_status", order.optBoolean("verified") ? 2 : 1)
                                .put("user_id", order.optString("user_id")).put("prod_id", order.getString("prod_id")));
                    }
                }
                rsp.put("info", info);
                break;
            }
            case "verify": {
                JSONObject order = orders.get(req.getString("order_id"));
                if (order == null) return fail(20003, "order not found");
                order.put("verified", true).put("ch_order_id", req.optString("ch_order_id"));
                // the store's purchase the channel hands over pays the order
                if (!req.optString("in_app_purchase_data").isEmpty()) order.put("status", ORDER_PAID);
                break;
            }
            case "login": {
                String account = req.optString("account_id");
                // a LINE login in token mode: the LINE platform tells whose access token it is
                if (req.optInt("account_type") == LINE_ACCOUNT && "token".equals(req.optString("ext_data"))) {
                    account = lineTokens.get(req.optString("auth_token"));
                    if (account == null) return fail(20010, "LINE access token not valid");
                }
                logins.add(req);
                JSONArray bound = app.optJSONArray("bound_accounts");
                boolean hasData = false;
                for (int i = 0; bound != null && i < bound.length(); i++) hasData |= account.equals(bound.getString(i));
                if (!req.optString("guest_uid").isEmpty() && hasData) {
                    // the account already has game data of its own: the guest can't be bound to it
                    rsp.put("retcode", 20056).put("errmsg", "bind conflict: account already has data");
                    break;
                }
                String openId = "u" + StandInCrypto.sha1Hex((appId + "|" + req.optInt("account_type") + "|" + account).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
                rsp.put("user", new JSONObject().put("open_id", openId).put("name", req.optInt("account_type") == 99 ? "Guest" : account));
                rsp.put("token", StandInCrypto.sha1Hex((openId + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
                break;
            }
            case "get_open_info": {
                // answers only once the player has signed in for this request id
                String account = openLogins.get(req.optString("request_id"));
                if (account == null) break;
                String openId = "u" + StandInCrypto.sha1Hex((appId + "|open|" + account).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
                rsp.put("open_info", new JSONObject().put("open_id", openId).put("expires", 7200)
                        .put("access_token", StandInCrypto.sha1Hex((openId + "|a|" + System.nanoTime()).getBytes(StandardCharsets.UTF_8)))
                        .put("refresh_token", StandInCrypto.sha1Hex((openId + "|r|" + System.nanoTime()).getBytes(StandardCharsets.UTF_8)))
                        .put("union_id", account));
                rsp.put("user_info", new JSONObject().put("open_id", openId).put("name", account));
                break;
            }
            default:
                return fail(10003, "unknown method: " + method);
        }
        byte[] respIv = new byte[16];
        new SecureRandom().nextBytes(respIv);
        String value = StandInCrypto.encrypt(key, rsp.toString().getBytes(StandardCharsets.UTF_8), respIv);
        String data = Base64.getEncoder().encodeToString(new JSONObject().put("iv", Base64.getEncoder().encodeToString(respIv)).put("value", value)
                .toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("retcode", 0).put("errmsg", "").put("data", data);
    }

    /** The web pay page of the order; a store channel whose entry names a "pay_url_prefix" gets the server's own order id instead. */
    private static String payUrl(JSONObject app, long channelId, String orderId) throws Exception {
        JSONArray channels = app.getJSONArray("pay_channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (channel.optLong("id") == channelId && channel.has("pay_url_prefix")) return channel.getString("pay_url_prefix") + orderId;
        }
        return "https://pay.sdkhost.example/pay?order_id=" + orderId + "&channel=" + channelId;
    }

    private static JSONObject fail(int retcode, String errmsg) throws Exception {
        return new JSONObject().put("retcode", retcode).put("errmsg", errmsg).put("data", "");
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "AsdkServer(127.0.0.1:%d)", socket.getLocalPort());
    }
}
