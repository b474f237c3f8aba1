// Stand-in for the app's own REST server (CustomerApi, AppApi) at api_url http://127.0.0.1:8089/api/, for runs and tests here.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: start() brings it up in this JVM, ensureRunning() does so only when nothing listens
 * at 127.0.0.1:8089 yet, stop() ends it. main() runs it until the process is stopped.
 * Its state comes from stubs/server/data.json (or the file named by -Dserver.data); SMS codes go to
 * the console and to target/sms.txt (or -Dserver.sms); pushes wait in an outbox for takePushes().
 */
public final class ApiServer {

    /** From the app's setting: src/main/res/values/config.xml api_url. */
    private static final URI API_URL = apiUrl();
    public static final String HOST = API_URL.getHost();
    public static final int PORT = API_URL.getPort();
    public static final String API_PREFIX = API_URL.getPath();

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;

    private ApiServer() {
    }

    public static void main(String[] args) {
        start();
        System.out.println("[server] stand-in of the app's server listening at http://" + HOST + ":" + PORT + API_PREFIX
                + " (stop with Ctrl-C)");
    }

    /** Starts the server in this JVM with a fresh state from the data file. */
    public static synchronized void start() {
        if (server != null) return;
        Path data = dataFile();
        try (Reader reader = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            store = new Store(reader, Paths.get(System.getProperty("server.sms", "target/sms.txt")));
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + data.toAbsolutePath(), e);
        }
        try {
            server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("can't listen at " + HOST + ":" + PORT, e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("[server] started with " + data.toAbsolutePath());
    }

    /**
     * Starts the server here unless something already listens at its address. Returns true when
     * it was started by this call (the caller then stops it), false when another one answers.
     */
    public static synchronized boolean ensureRunning() {
        if (server != null) return false;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, PORT), 300);
            return false;
        } catch (IOException nothingListens) {
            start();
            return true;
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        System.out.println("[server] stopped");
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /**
     * Takes the pushes the server has sent since the last call: each is the data map of one FCM
     * message as PushMessagingService reads it (title_loc_key, title_loc_args, body_loc_key,
     * body_loc_args, custom). Empty when the server runs in another process.
     */
    public static List<Map<String, String>> takePushes() {
        Store s = store;
        if (s == null) return new ArrayList<>();
        synchronized (s) {
            return s.takePushes();
        }
    }

    /** The last SMS code sent to this phone and not used yet, or null (also written to target/sms.txt). */
    public static String lastSmsCode(String phone) {
        Store s = store;
        if (s == null) return null;
        synchronized (s) {
            return s.lastSmsCode(phone);
        }
    }

    /** The push device token the customer with this phone last sent (push-device-token), or null. */
    public static String pushToken(String phone) {
        Store s = store;
        if (s == null) return null;
        synchronized (s) {
            Store.Customer c = s.byPhone(phone);
            return c != null ? c.pushToken : null;
        }
    }

    /** The vendor side: a cashier records a purchase for the customer with this phone. Returns its id. */
    public static String recordPurchase(String vendorId, String phone, double value, double bonusesToSpend) {
        synchronized (store) {
            return store.recordPurchase(vendorId, phone, value, bonusesToSpend);
        }
    }

    /** The vendor side: a vendor publishes a news post. Returns its id. */
    public static String publishPost(String vendorId, String text) {
        synchronized (store) {
            return store.publishPost(vendorId, text);
        }
    }

    private static Path dataFile() {
        String named = System.getProperty("server.data");
        if (named != null) return Paths.get(named);
        return projectFile("stubs/server/data.json");
    }

    /** The project's file at this path, from the working directory or the nearest folder above it. */
    private static Path projectFile(String path) {
        Path dir = Paths.get("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            Path p = d.resolve(path);
            if (Files.exists(p)) return p;
        }
        return dir.resolve(path);
    }

    private static URI apiUrl() {
        Path config = projectFile("src/main/res/values/config.xml");
        try {
            Matcher m = Pattern.compile("<string name=\"api_url\"[^>]*>([^<]+)</string>")
                    .matcher(new String(Files.readAllBytes(config), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("no api_url in " + config);
            return URI.create(m.group(1).trim());
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + config, e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private interface Handler {
        Store.Resp handle(Store s, Store.Customer c, Call call);
    }

    /** One request as the handlers see it. */
    static final class Call {
        final String[] groups;
        final Map<String, String> query;
        final JsonObject body;

        Call(String[] groups, Map<String, String> query, JsonObject body) {
            this.groups = groups;
            this.query = query;
            this.body = body;
        }

        String path(int i) {
            return groups[i];
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        Integer qInt(String name) {
            String v = q(name);
            return v == null ? null : Integer.valueOf(v);
        }

        Double qDouble(String name) {
            String v = q(name);
            return v == null ? null : Double.valueOf(v);
        }

        Boolean qBool(String name) {
            String v = q(name);
            return v == null ? null : Boolean.valueOf(v);
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();

    private static void open(String method, String path, Handler h) {
        ROUTES.add(new Route(method, path, false, h));
    }

    private static void customer(String method, String path, Handler h) {
        ROUTES.add(new Route(method, path, true, h));
    }

    static {
        // Every CustomerApi method (paths relative to api_url).
        open("GET", "customer/misc/mobile-applications-versions", (s, c, r) -> s.versions());
        open("POST", "customer/misc/application-logs", (s, c, r) -> s.appLogs(r.body));
        open("POST", "customer/customer/internal-sms-send", (s, c, r) -> s.smsSend(r.body));
        open("POST", "customer/auth/refresh", (s, c, r) -> s.refresh(r.body));
        open("POST", "customer/customer/sms", (s, c, r) -> s.fbAuth(r.body));
        open("POST", "customer/customer/internal-sms-auth", (s, c, r) -> s.smsAuth(r.body));
        customer("POST", "customer/customer/privacy-policy", (s, c, r) -> s.acceptPrivacyPolicy(c, r.body));
        customer("POST", "customer/customer/user-agreement", (s, c, r) -> s.acceptUserAgreement(c, r.body));
        customer("PATCH", "customer/customer/phone-number", (s, c, r) -> s.phoneChangeAccountKit(c, r.body));
        customer("PATCH", "customer/customer/phone-number-internal-sms", (s, c, r) -> s.phoneChangeInternal(c, r.body));
        customer("GET", "customer/customer", (s, c, r) -> s.getCustomer(c));
        customer("PUT", "customer/customer", (s, c, r) -> s.saveCustomer(c, r.body));
        customer("GET", "customer/customer/phone-number-status/{}", (s, c, r) -> s.phoneStatus(r.path(0)));
        customer("POST", "customer/push-device-token", (s, c, r) -> s.pushDeviceToken(c, r.body));
        customer("GET", "customer/sync/vendors", (s, c, r) -> s.syncVendors(c, r.qInt("offset"), r.qInt("per_page")));
        customer("GET", "customer/sync/vendor-modified-ids", (s, c, r) -> s.modifiedIds(c, r.q("modified_since_time")));
        customer("GET", "customer/search/vendors", (s, c, r) -> s.searchVendors(c, r.q("text"), r.qBool("is_own_only"),
                r.qInt("offset"), r.qInt("per_page"), r.qDouble("latitude"), r.qDouble("longitude")));
        customer("GET", "customer/sync/vendors/full/{}", (s, c, r) -> s.vendor(c, r.path(0)));
        customer("GET", "customer/sync/vendors/{}", (s, c, r) -> s.vendor(c, r.path(0)));
        customer("GET", "customer/news", (s, c, r) -> s.news(c, r.q("last_time"), r.qInt("per_page")));
        customer("GET", "customer/news/new-count", (s, c, r) -> s.newCount(c));
        customer("DELETE", "customer/news/new-count", (s, c, r) -> s.clearNewCount(c));
        customer("GET", "customer/news/vendor/{}", (s, c, r) -> s.vendorNews(c, r.path(0), r.q("last_time"), r.qInt("per_page")));
        customer("POST", "customer/news/{}/open", (s, c, r) -> s.openPost(c, r.path(0)));
        customer("GET", "customer/news/{}", (s, c, r) -> s.post(c, r.path(0)));
        customer("POST", "customer/vendors/unsubscribe/{}", (s, c, r) -> s.unsubscribe(c, r.path(0)));
        customer("POST", "customer/vendors/{}", (s, c, r) -> s.addVendor(c, r.path(0)));
        customer("GET", "customer/search/posts", (s, c, r) -> s.searchPosts(c, r.q("text"), r.qInt("offset"), r.qInt("per_page")));
        customer("GET", "customer/customer-purchases", (s, c, r) -> s.purchases(c, r.q("vendor_id"), r.qInt("offset"), r.qInt("per_page")));
        customer("GET", "customer/customer-purchases/{}", (s, c, r) -> s.purchase(c, r.path(0)));
        customer("POST", "customer/customer-purchases/{}/rating", (s, c, r) -> s.ratePurchase(c, r.path(0), r.body));
        customer("GET", "customer/customer-discount-programs/reminder-status", (s, c, r) -> s.reminderStatus(c));
        customer("GET", "customer/customer-discount-programs/{}", (s, c, r) -> s.customerProgram(c, r.path(0)));
        customer("GET", "customer/service-points/vendor/{}", (s, c, r) -> s.servicePoints(c, r.path(0)));
        customer("POST", "customer/bonus-fixed-send-bonuses", (s, c, r) -> s.sendBonus(c, r.body));
        customer("GET", "customer/action-center/actions", (s, c, r) -> s.actions(c, r.qInt("offset"), r.qInt("per_page")));
        customer("DELETE", "customer/action-center/actions/{}", (s, c, r) -> s.deleteAction(c, r.path(0)));
        customer("GET", "customer/bonus-fixed-referral-program-invites/referral-program/{}", (s, c, r) -> s.referralInvite(c, r.path(0)));
        customer("GET", "customer/bonus-fixed-referral-program-codes/referral-program/{}", (s, c, r) -> s.referralPromoCode(c, r.path(0)));
        customer("GET", "customer/bonus-fixed-referral-program-codes/{}", (s, c, r) -> s.promoCode(c, r.path(0)));
        customer("POST", "customer/bonus-fixed-referral-program-invites/{}", (s, c, r) -> s.acceptInvite(c, r.path(0)));
        customer("POST", "customer/bonus-fixed-sent-bonuses-gratitude/{}", (s, c, r) -> s.gratitude(c, r.path(0)));
    }

    private static final Pattern IMAGE = Pattern.compile("/img/([0-9A-Fa-f]{6})/(small|medium|original)\\.png");
    private static final Pattern AVATAR = Pattern.compile("/img/avatar/([^/]+)/\\d+\\.\\w+");

    private static void handle(HttpExchange ex) throws IOException {
        Store.Resp resp;
        Store s = store;
        try {
            String path = ex.getRequestURI().getRawPath();
            synchronized (s) {
                if (path.startsWith(API_PREFIX)) resp = api(s, ex, path.substring(API_PREFIX.length()));
                else resp = web(s, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Store.Resp.error(500, 0, String.valueOf(e));
        }
        if (Boolean.getBoolean("server.log"))
            System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.status);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        byte[] bytes = resp.raw != null ? resp.raw : resp.body != null ? resp.body.toString().getBytes(StandardCharsets.UTF_8) : null;
        if (bytes != null) ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static Store.Resp api(Store s, HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        path = path.replaceAll("/+$", "");
        Route found = null;
        String[] groups = null;
        boolean pathKnown = false;
        for (Route r : ROUTES) {
            Matcher m = r.path.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(method)) continue;
            found = r;
            groups = new String[m.groupCount()];
            for (int i = 0; i < groups.length; i++) groups[i] = URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8);
            break;
        }
        Store.Resp resp;
        if (found == null) {
            resp = pathKnown ? Store.Resp.error(405, 0, "Method not allowed") : Store.Resp.notFound("Path /api/" + path);
        } else {
            Store.Customer c = null;
            if (found.auth) c = s.customerByToken(ex.getRequestHeaders().getFirst("Authorization"));
            if (found.auth && c == null) {
                resp = Store.Resp.error(403, 4002, "Authorization token is missing, wrong or expired");
            } else {
                JsonObject body = readBody(ex);
                resp = found.handler.handle(s, c, new Call(groups, query(ex.getRequestURI().getRawQuery()), body));
            }
        }
        // Headers of every answer: document dates (ApiCallAdapterFactory compares them with the
        // accepted ones) and the lock version when the app's version is at or below it.
        resp.header("X-Customer-User-Agreement", Store.fmt(s.seedTime(Store.str(s.settings, "user_agreement_time"))));
        resp.header("X-Customer-Privacy-Policy", Store.fmt(s.seedTime(Store.str(s.settings, "privacy_policy_time"))));
        String appVersion = ex.getRequestHeaders().getFirst("X-Android-App-Version");
        String lock = Store.str(s.settings, "android_lock_version");
        if (appVersion != null && lock != null && !lock.isEmpty() && versionAtMost(appVersion, lock))
            resp.header("X-Customer-Android-Lock-Version", lock);
        resp.header("X-Request-ID", Long.toHexString(System.nanoTime()));
        return resp;
    }

    private static Store.Resp web(Store s, String path) {
        Matcher m = IMAGE.matcher(path);
        if (m.matches()) {
            int side = m.group(2).equals("small") ? 48 : m.group(2).equals("medium") ? 128 : 256;
            Store.Resp r = new Store.Resp();
            r.raw = Png.solid(m.group(1), side);
            r.contentType = "image/png";
            return r;
        }
        m = AVATAR.matcher(path);
        if (m.matches()) {
            Store.Customer c = s.customers.get(m.group(1));
            if (c == null || c.avatar == null) return Store.Resp.notFound("Avatar");
            Store.Resp r = new Store.Resp();
            r.raw = c.avatar;
            r.contentType = "png".equals(c.avatarExt) ? "image/png" : "image/jpeg";
            return r;
        }
        String page = s.webPage(path);
        if (page == null) return Store.Resp.notFound("Page");
        Store.Resp r = new Store.Resp();
        r.raw = page.getBytes(StandardCharsets.UTF_8);
        r.contentType = "text/html; charset=utf-8";
        return r;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (com.google.gson.JsonParseException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            q.put(k, v);
        }
        return q;
    }

    /** Dotted versions compared part by part, as VersionChecker.isVersionLessOrEqual does. */
    static boolean versionAtMost(String version, String limit) {
        String[] a = version.split("\\."), b = limit.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parsePart(a[i]) : 0, y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) return x < y;
        }
        return true;
    }

    private static int parsePart(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
