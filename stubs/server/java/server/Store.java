// Stand-in for the app's own server: its in-memory state, seeded from stubs/server/data.json, and every answer computed from it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The server's state and the work of every endpoint. Callers hold the lock of this object.
 */
final class Store {

    static final String BASE = "http://" + ApiServer.HOST + ":" + ApiServer.PORT;

    // ---------------------------------------------------------------- answer

    /** One HTTP answer: status, JSON body (or raw bytes) and headers. */
    static final class Resp {
        int status = 200;
        JsonElement body;
        byte[] raw;
        String contentType = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp ok(JsonElement body) {
            Resp r = new Resp();
            r.body = body;
            return r;
        }

        static Resp empty() {
            return new Resp();
        }

        /** The error body BadRequestException reads: internal_error_code, status_code, message. */
        static Resp error(int status, int internalCode, String message) {
            Resp r = new Resp();
            r.status = status;
            r.body = obj("status_code", status, "internal_error_code", internalCode, "message", message);
            return r;
        }

        static Resp notFound(String what) {
            return error(404, 0, what + " not found");
        }

        Resp header(String name, Object value) {
            if (value != null) headers.put(name, String.valueOf(value));
            return this;
        }
    }

    // ---------------------------------------------------------------- state

    static final class Customer {
        String id, phone, firstName, lastName, email, sex, country = "RU", secureCode;
        long birth, registration, userAgreement, privacyPolicy, newsSeen;
        boolean hideHistory;
        byte[] avatar;
        String avatarExt;
        int avatarVersion;
        String pushToken, deviceTag;
        final Set<String> openedPosts = new HashSet<>();
    }

    static final class Program {
        String id, description, type;
        long creation;
        JsonObject settings, referral;
        boolean fillProfileRequired;
    }

    static final class Vendor {
        String id, code, name, site, category, description, country, logoColor, currency;
        long creation;
        JsonObject settings;
        Program program;
        final List<JsonObject> servicePoints = new ArrayList<>();
        final Map<String, JsonObject> staff = new LinkedHashMap<>();
        final Map<String, Double> personalDiscounts = new HashMap<>();
    }

    static final class Relation {
        String customerId, vendorId;
        long creation, modified, removed;
        boolean subscribed = true, newsSubscribed = true;
        double bonuses;
        long bonusFrom, stickersFrom;
        int stickers, version;
    }

    static final class Post {
        String id, vendorId, text;
        List<String> photos = new ArrayList<>();
        long creation, edit;
        int viewsBase, openBase;
        final Set<String> viewers = new HashSet<>(), openers = new HashSet<>();
    }

    static final class Purchase {
        String id, vendorId, customerId, sellerId, currency, action = "created", ratingComment;
        long creation, update, ratingTime, pointsExpire;
        double value, undiscountable, spendRequest, receivedPoints, paid;
        boolean removed;
        int editionVersion = 1;
        Integer rating;
        JsonObject state;
    }

    static final class Invite {
        String id, vendorId, referralProgramId, fromId, toId, code;
        long creation, expire, activation;
        boolean activated, rewarded;
    }

    static final class Transfer {
        String id, vendorId, fromId, toId;
        double amount;
        long time;
        boolean thanked;
    }

    static final class Action {
        String id, customerId, type, vendorId, otherCustomerId, transferId, purchaseId, inviteId;
        Double bonuses;
        long creation;
    }

    static final class Session {
        String customerId, deviceTag;
        long expire;
    }

    final long started = System.currentTimeMillis();
    final JsonObject settings;
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, Vendor> vendors = new LinkedHashMap<>();
    final Map<String, Relation> relations = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Purchase> purchases = new LinkedHashMap<>();
    final Map<String, Invite> invites = new LinkedHashMap<>();
    final Map<String, String[]> promoCodes = new LinkedHashMap<>(); // code -> {customerId, referralProgramId}
    final Map<String, Transfer> transfers = new LinkedHashMap<>();
    final Map<String, Action> actions = new LinkedHashMap<>();
    final Map<String, Session> authTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<String, List<Long>> smsSends = new HashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, sentMillis, type}
    final List<Map<String, String>> outbox = new ArrayList<>();
    final List<JsonElement> appLogs = new ArrayList<>();
    final Path smsFile;
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    Store(Reader data, Path smsFile) {
        this.smsFile = smsFile;
        JsonObject root = new JsonParser().parse(data).getAsJsonObject();
        settings = root.getAsJsonObject("settings");
        for (JsonElement e : root.getAsJsonArray("customers")) loadCustomer(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("vendors")) loadVendor(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("customers")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("subscriptions")) continue;
            for (JsonElement s : o.getAsJsonArray("subscriptions")) {
                JsonObject so = s.getAsJsonObject();
                Vendor v = vendors.get(str(so, "vendor_id"));
                Relation rel = subscribe(customers.get(str(o, "id")), v, seedTime(str(so, "creation_time")), false);
                if (so.has("is_news_subscribed")) rel.newsSubscribed = so.get("is_news_subscribed").getAsBoolean();
            }
        }
        List<JsonObject> seeds = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("purchases")) seeds.add(e.getAsJsonObject());
        List<JsonObject> inviteSeeds = new ArrayList<>();
        if (root.has("referral_invites"))
            for (JsonElement e : root.getAsJsonArray("referral_invites")) inviteSeeds.add(e.getAsJsonObject());
        for (JsonObject o : inviteSeeds) {
            Vendor v = vendors.get(str(o, "vendor_id"));
            Customer from = customers.get(str(o, "customer_from_id")), to = customers.get(str(o, "customer_to_id"));
            createInvite(from, to, v, seedTime(str(o, "creation_time")), false);
        }
        seeds.sort(Comparator.comparingLong(o -> seedTime(str(o, "creation_time"))));
        for (JsonObject o : seeds) {
            Purchase p = new Purchase();
            p.id = str(o, "id");
            p.vendorId = str(o, "vendor_id");
            p.customerId = str(o, "customer_id");
            p.sellerId = str(o, "vendor_user_id");
            p.creation = seedTime(str(o, "creation_time"));
            p.update = p.creation;
            p.value = num(o, "purchase_value");
            p.undiscountable = num(o, "undiscountable_purchase_value");
            p.spendRequest = num(o, "bonuses_spent");
            p.removed = bool(o, "is_removed");
            if (p.removed) {
                p.action = "removed";
                p.editionVersion = 2;
                p.update = p.creation + 3600_000L;
            }
            if (o.has("rating")) {
                JsonObject r = o.getAsJsonObject("rating");
                p.rating = r.get("value").getAsInt();
                p.ratingComment = str(r, "comment");
                p.ratingTime = p.creation + 600_000L;
            }
            addPurchase(p, false);
        }
        if (root.has("transfers")) {
            for (JsonElement e : root.getAsJsonArray("transfers")) {
                JsonObject o = e.getAsJsonObject();
                transfer(customers.get(str(o, "customer_from_id")), customers.get(str(o, "customer_to_id")),
                        vendors.get(str(o, "vendor_id")), num(o, "bonuses"), seedTime(str(o, "creation_time")), false);
            }
        }
    }

    private void loadCustomer(JsonObject o) {
        Customer c = new Customer();
        c.id = str(o, "id");
        c.phone = digits(str(o, "phone_number"));
        c.firstName = str(o, "first_name");
        c.lastName = str(o, "last_name");
        c.email = str(o, "email");
        c.sex = str(o, "sex");
        if (str(o, "country_code") != null) c.country = str(o, "country_code");
        c.birth = seedTime(str(o, "birth_time"));
        c.registration = seedTime(str(o, "registration_time"));
        c.hideHistory = bool(o, "is_hide_purchase_history");
        c.newsSeen = seedTime(str(o, "news_seen_time"));
        c.secureCode = token(20);
        customers.put(c.id, c);
    }

    private void loadVendor(JsonObject o) {
        Vendor v = new Vendor();
        v.id = str(o, "id");
        v.code = str(o, "code");
        v.name = str(o, "name");
        v.site = str(o, "site");
        v.category = str(o, "category");
        v.description = str(o, "description");
        v.country = str(o, "country_code");
        v.currency = str(o, "currency");
        v.logoColor = str(o, "logo_color");
        v.creation = seedTime(str(o, "creation_time"));
        v.settings = o.getAsJsonObject("settings");
        JsonObject po = o.getAsJsonObject("program");
        Program p = new Program();
        p.id = str(po, "id");
        p.description = str(po, "description");
        p.creation = seedTime(str(po, "creation_time"));
        p.settings = po.getAsJsonObject("settings");
        p.type = str(p.settings, "type");
        p.referral = po.has("referral_program") && po.get("referral_program").isJsonObject()
                ? po.getAsJsonObject("referral_program") : null;
        p.fillProfileRequired = bool(po, "fill_profile_required");
        v.program = p;
        for (JsonElement e : o.getAsJsonArray("service_points")) {
            JsonObject sp = e.getAsJsonObject().deepCopy();
            sp.addProperty("creation_time", fmt(seedTime(str(sp, "creation_time"))));
            v.servicePoints.add(sp);
        }
        if (o.has("staff"))
            for (JsonElement e : o.getAsJsonArray("staff")) v.staff.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        if (o.has("personal_discounts"))
            for (JsonElement e : o.getAsJsonArray("personal_discounts"))
                v.personalDiscounts.put(str(e.getAsJsonObject(), "customer_id"), num(e.getAsJsonObject(), "percent"));
        if (o.has("posts")) {
            for (JsonElement e : o.getAsJsonArray("posts")) {
                JsonObject so = e.getAsJsonObject();
                Post post = new Post();
                post.id = str(so, "id");
                post.vendorId = v.id;
                post.text = str(so, "text");
                if (so.has("photos")) for (JsonElement ph : so.getAsJsonArray("photos")) post.photos.add(ph.getAsString());
                post.creation = seedTime(str(so, "creation_time"));
                post.edit = so.has("edit_time") ? seedTime(str(so, "edit_time")) : 0;
                post.viewsBase = (int) num(so, "views_count");
                post.openBase = (int) num(so, "open_count");
                posts.put(post.id, post);
            }
        }
        vendors.put(v.id, v);
    }

    // ---------------------------------------------------------------- auth and sign-in

    Customer customerByToken(String authorization) {
        if (authorization == null) return null;
        String token = authorization.startsWith("Token ") ? authorization.substring(6).trim() : authorization.trim();
        Session s = authTokens.get(token);
        if (s == null || s.expire <= System.currentTimeMillis()) return null;
        return customers.get(s.customerId);
    }

    Resp smsSend(JsonObject body) {
        String phone = digits(str(body, "phone_number"));
        if (phone.length() < 10) return Resp.error(400, 0, "Invalid phone number");
        long now = System.currentTimeMillis();
        long window = (long) num(settings, "sms_limit_window_minutes") * 60_000L;
        List<Long> sends = smsSends.computeIfAbsent(phone, k -> new ArrayList<>());
        sends.removeIf(t -> t <= now - window);
        if (sends.size() >= (int) num(settings, "sms_sends_limit"))
            return Resp.error(400, 4006, "SMS send limit reached, try later");
        sends.add(now);
        // The code is never sent as a text message, unlike a real SMS sign-in. It is only printed
        // to standard output and appended to smsFile as "phone code" on its own line, where a
        // tester or script can read it. If the file can't be written, the failure is logged and
        // the send still answers with success.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, new String[]{code, String.valueOf(now), str(body, "type")});
        System.out.println("[server] SMS to +" + phone + ": code " + code);
        try {
            Files.createDirectories(smsFile.toAbsolutePath().getParent());
            Files.writeString(smsFile, phone + " " + code + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("[server] can't write " + smsFile + ": " + e);
        }
        return Resp.empty();
    }

    /** The last code sent to the phone and still unused, or null. */
    String lastSmsCode(String phone) {
        String[] c = smsCodes.get(digits(phone));
        return c != null ? c[0] : null;
    }

    /** The phone whose pending code this is, or null when the code is wrong or too old. */
    private String checkCode(String phone, String code) {
        if (code == null) return null;
        long maxAge = (long) num(settings, "sms_code_minutes") * 60_000L;
        for (Map.Entry<String, String[]> e : smsCodes.entrySet()) {
            if (phone != null && !e.getKey().equals(phone)) continue;
            String[] c = e.getValue();
            if (c[0].equals(digits(code)) && System.currentTimeMillis() - Long.parseLong(c[1]) <= maxAge) return e.getKey();
        }
        return null;
    }

    Resp smsAuth(JsonObject body) {
        String phone = checkCode(digits(str(body, "phone_number")), str(body, "code"));
        if (phone == null) return Resp.error(400, 4001, "Invalid code");
        smsCodes.remove(phone);
        return signIn(phone, str(body, "device_tag"));
    }

    /**
     * Account Kit sign-in: the server would exchange the code with Facebook for the phone number.
     * Here the code is either a pending SMS code (for any phone) or the phone number itself.
     */
    Resp fbAuth(JsonObject body) {
        String phone = accountKitPhone(str(body, "code"));
        if (phone == null) return Resp.error(400, 4001, "Invalid Account Kit code");
        smsCodes.remove(phone);
        return signIn(phone, str(body, "device_tag"));
    }

    private String accountKitPhone(String code) {
        String phone = checkCode(null, code);
        if (phone == null && code != null && digits(code).length() >= 10 && digits(code).length() == code.replace("+", "").length())
            phone = digits(code);
        return phone;
    }

    private Resp signIn(String phone, String deviceTag) {
        Customer c = byPhone(phone);
        if (c == null) {
            c = new Customer();
            c.id = UUID.randomUUID().toString();
            c.phone = phone;
            c.registration = System.currentTimeMillis();
            c.secureCode = token(20);
            customers.put(c.id, c);
            System.out.println("[server] new customer " + c.id + " +" + phone);
        }
        c.deviceTag = deviceTag;
        Resp r = Resp.ok(customerJson(c));
        long now = System.currentTimeMillis();
        String auth = token(32), refresh = token(40);
        Session a = new Session();
        a.customerId = c.id;
        a.deviceTag = deviceTag;
        a.expire = now + (long) num(settings, "auth_token_minutes") * 60_000L;
        authTokens.put(auth, a);
        Session s = new Session();
        s.customerId = c.id;
        s.deviceTag = deviceTag;
        s.expire = now + (long) num(settings, "refresh_token_days") * 86_400_000L;
        refreshTokens.put(refresh, s);
        return r.header("X-AUTH-TOKEN", auth).header("X-AUTH-TOKEN-EXPIRE", fmt(a.expire))
                .header("X-REFRESH-TOKEN", refresh).header("X-REFRESH-TOKEN-EXPIRE", fmt(s.expire))
                .header("X-SECURE-CODE", c.secureCode);
    }

    Resp refresh(JsonObject body) {
        Session s = refreshTokens.get(str(body, "refresh_token"));
        long now = System.currentTimeMillis();
        if (s == null || s.expire <= now || !customers.containsKey(s.customerId))
            return Resp.error(403, 4002, "Refresh token is invalid or expired");
        String auth = token(32);
        Session a = new Session();
        a.customerId = s.customerId;
        a.deviceTag = str(body, "device_tag");
        a.expire = now + (long) num(settings, "auth_token_minutes") * 60_000L;
        authTokens.put(auth, a);
        return Resp.empty().header("X-AUTH-TOKEN", auth).header("X-AUTH-TOKEN-EXPIRE", fmt(a.expire));
    }

    Resp phoneChangeInternal(Customer c, JsonObject body) {
        String phone = checkCode(digits(str(body, "phone_number")), str(body, "code"));
        if (phone == null) return Resp.error(400, 4001, "Invalid code");
        return changePhone(c, phone);
    }

    Resp phoneChangeAccountKit(Customer c, JsonObject body) {
        String phone = accountKitPhone(str(body, "code"));
        if (phone == null) return Resp.error(400, 4001, "Invalid Account Kit code");
        return changePhone(c, phone);
    }

    private Resp changePhone(Customer c, String phone) {
        Customer owner = byPhone(phone);
        if (owner != null && owner != c) {
            Resp r = Resp.error(450, 0, "Phone number is in use");
            return r;
        }
        smsCodes.remove(phone);
        c.phone = phone;
        // the app keeps the tokens that come with the new number, as after a sign-in
        return signIn(phone, c.deviceTag);
    }

    Resp phoneStatus(String phone) {
        return Resp.ok(obj("is_occupied", byPhone(digits(phone)) != null));
    }

    // ---------------------------------------------------------------- customer

    Resp getCustomer(Customer c) {
        return Resp.ok(customerJson(c));
    }

    Resp saveCustomer(Customer c, JsonObject b) {
        if (b.has("first_name")) c.firstName = str(b, "first_name");
        if (b.has("last_name")) c.lastName = str(b, "last_name");
        if (b.has("email")) c.email = str(b, "email");
        if (b.has("sex")) c.sex = str(b, "sex");
        if (b.has("birth_time")) c.birth = parseTime(str(b, "birth_time"));
        if (b.has("country_code") && str(b, "country_code") != null) c.country = str(b, "country_code");
        if (b.has("settings") && b.get("settings").isJsonObject())
            c.hideHistory = bool(b.getAsJsonObject("settings"), "is_hide_purchase_history");
        String image = str(b, "avatar_image_string");
        if (image != null && !image.isEmpty()) {
            try {
                c.avatar = Base64.getMimeDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                return Resp.error(400, 0, "avatar_image_string is not base64");
            }
            String ext = str(b, "avatar_image_ext");
            c.avatarExt = ext != null ? ext.replace(".", "").toLowerCase(Locale.ROOT) : "jpg";
            c.avatarVersion++;
        }
        for (Relation r : relations.values()) if (r.customerId.equals(c.id)) r.modified = System.currentTimeMillis();
        return Resp.ok(customerJson(c));
    }

    Resp acceptUserAgreement(Customer c, JsonObject b) {
        long t = parseTime(str(b, "user_agreement"));
        if (t <= 0) return Resp.error(400, 0, "user_agreement is missing");
        c.userAgreement = t;
        return Resp.empty();
    }

    Resp acceptPrivacyPolicy(Customer c, JsonObject b) {
        long t = parseTime(str(b, "privacy_policy"));
        if (t <= 0) return Resp.error(400, 0, "privacy_policy is missing");
        c.privacyPolicy = t;
        return Resp.empty();
    }

    Resp pushDeviceToken(Customer c, JsonObject b) {
        c.pushToken = str(b, "token");
        c.deviceTag = str(b, "device_tag");
        return Resp.empty();
    }

    Resp versions() {
        return Resp.ok(obj("android", obj(
                        "lockLessOrEqual", obj("versionCode", str(settings, "android_lock_version")),
                        "warnLessOrEqual", obj("versionCode", str(settings, "android_warn_version"))),
                "lastUpdateTime", System.currentTimeMillis()));
    }

    Resp appLogs(JsonObject b) {
        JsonArray logs = b != null && b.has("logs") && b.get("logs").isJsonArray() ? b.getAsJsonArray("logs") : new JsonArray();
        for (JsonElement e : logs) appLogs.add(e);
        System.out.println("[server] application logs received: " + logs.size());
        return Resp.empty();
    }

    // ---------------------------------------------------------------- vendors

    Resp syncVendors(Customer c, Integer offset, Integer perPage) {
        List<Vendor> list = relations.values().stream()
                .filter(r -> r.customerId.equals(c.id) && r.subscribed)
                .sorted(Comparator.comparingLong((Relation r) -> r.creation))
                .map(r -> vendors.get(r.vendorId)).collect(Collectors.toList());
        return page(list, offset, perPage, v -> vendorJson(c, v)).header("X-Sync-Time", fmt(System.currentTimeMillis()));
    }

    Resp modifiedIds(Customer c, String since) {
        long t = since == null ? 0 : Math.max(0, parseTime(since));
        JsonArray modified = new JsonArray(), removed = new JsonArray(), programs = new JsonArray(), cdps = new JsonArray();
        for (Relation r : relations.values()) {
            if (!r.customerId.equals(c.id)) continue;
            Vendor v = vendors.get(r.vendorId);
            if (!r.subscribed) {
                if (r.removed > t) removed.add(v.id);
                continue;
            }
            if (r.modified > t || v.creation > t) modified.add(v.id);
            if (v.program.creation > t)
                programs.add(obj("vendor_id", v.id, "discount_program_id", v.program.id, "cdp_id", cdpId(c, v)));
            if (r.modified > t) cdps.add(obj("vendor_id", v.id, "cdp_id", cdpId(c, v)));
        }
        return Resp.ok(obj("modified_vendors_ids", modified, "removed_vendors_ids", removed,
                        "modified_discount_programs_ids", programs, "modified_customer_discount_program_ids", cdps))
                .header("X-Sync-Time", fmt(System.currentTimeMillis()));
    }

    Resp searchVendors(Customer c, String text, Boolean ownOnly, Integer offset, Integer perPage, Double lat, Double lon) {
        String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Vendor> list = vendors.values().stream()
                .filter(v -> !Boolean.TRUE.equals(ownOnly) || subscribed(c, v))
                .filter(v -> q.isEmpty() || matches(v, q))
                .collect(Collectors.toList());
        if (lat != null && lon != null) list.sort(Comparator.comparingDouble(v -> distance(v, lat, lon)));
        else list.sort(Comparator.comparing(v -> v.name.toLowerCase(Locale.ROOT)));
        return page(list, offset, perPage, v -> vendorJson(c, v));
    }

    private static boolean matches(Vendor v, String q) {
        StringBuilder sb = new StringBuilder().append(v.name).append(' ').append(v.description).append(' ')
                .append(v.category).append(' ').append(v.code);
        for (JsonObject sp : v.servicePoints) sb.append(' ').append(str(sp, "address")).append(' ').append(str(sp, "city"));
        return sb.toString().toLowerCase(Locale.ROOT).contains(q);
    }

    private static double distance(Vendor v, double lat, double lon) {
        double best = Double.MAX_VALUE;
        for (JsonObject sp : v.servicePoints) {
            if (!sp.has("location") || !sp.get("location").isJsonObject()) continue;
            JsonObject l = sp.getAsJsonObject("location");
            double dLat = Math.toRadians(num(l, "latitude") - lat), dLon = Math.toRadians(num(l, "longitude") - lon);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(num(l, "latitude"))) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            best = Math.min(best, 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        }
        return best;
    }

    Resp vendor(Customer c, String id) {
        Vendor v = vendors.get(id);
        return v == null ? Resp.notFound("Vendor") : Resp.ok(vendorJson(c, v));
    }

    Resp addVendor(Customer c, String code) {
        String d = digits(code);
        Vendor v = vendors.values().stream().filter(x -> digits(x.code).equals(d) && !d.isEmpty()).findFirst().orElse(null);
        if (v == null) return Resp.notFound("Vendor code");
        subscribe(c, v, System.currentTimeMillis(), true);
        return Resp.ok(vendorJson(c, v));
    }

    Resp unsubscribe(Customer c, String id) {
        Relation r = relations.get(c.id + "|" + id);
        if (r == null || !vendors.containsKey(id)) return Resp.notFound("Vendor");
        r.subscribed = false;
        r.removed = r.modified = System.currentTimeMillis();
        return Resp.empty();
    }

    Resp servicePoints(Customer c, String vendorId) {
        Vendor v = vendors.get(vendorId);
        if (v == null) return Resp.notFound("Vendor");
        return Resp.ok(servicePointsJson(v));
    }

    Resp customerProgram(Customer c, String cdpId) {
        for (Relation r : relations.values()) {
            if (!r.customerId.equals(c.id)) continue;
            Vendor v = vendors.get(r.vendorId);
            if (cdpId(c, v).equals(cdpId)) return Resp.ok(cdpJson(c, v, r));
        }
        return Resp.notFound("Customer discount program");
    }

    Resp reminderStatus(Customer c) {
        List<Relation> due = relations.values().stream()
                .filter(r -> r.customerId.equals(c.id) && r.subscribed && reminder(c, vendors.get(r.vendorId)))
                .collect(Collectors.toList());
        JsonObject o = obj("reminders_count", due.size(), "discount_program", null, "vendor", null, "customer_discount_program", null);
        if (!due.isEmpty()) {
            Vendor v = vendors.get(due.get(0).vendorId);
            o.add("discount_program", programJson(v));
            o.add("vendor", vendorJson(c, v));
            o.add("customer_discount_program", cdpJson(c, v, due.get(0)));
        }
        return Resp.ok(o);
    }

    private Relation subscribe(Customer c, Vendor v, long when, boolean live) {
        String key = c.id + "|" + v.id;
        Relation r = relations.get(key);
        boolean fresh = r == null || !r.subscribed;
        if (r == null) {
            r = new Relation();
            r.customerId = c.id;
            r.vendorId = v.id;
            r.creation = when;
            relations.put(key, r);
        }
        r.subscribed = true;
        r.removed = 0;
        r.modified = Math.max(System.currentTimeMillis(), started);
        if (fresh && v.program.referral != null && bool(v.program.referral, "is_enabled"))
            addAction(c, "bonus_fixed_referral_program_enabled", v, when, live, a -> { });
        return r;
    }

    private boolean subscribed(Customer c, Vendor v) {
        Relation r = relations.get(c.id + "|" + v.id);
        return r != null && r.subscribed;
    }

    // ---------------------------------------------------------------- news

    private List<Post> feed(Customer c, Predicate<Post> filter, String lastTime) {
        long before = lastTime == null || lastTime.isEmpty() ? Long.MAX_VALUE : parseTime(lastTime);
        return posts.values().stream().filter(filter).filter(p -> p.creation < before)
                .sorted(Comparator.comparingLong((Post p) -> p.creation).reversed())
                .collect(Collectors.toList());
    }

    private boolean inNews(Customer c, Post p) {
        Relation r = relations.get(c.id + "|" + p.vendorId);
        return r != null && r.subscribed && r.newsSubscribed;
    }

    Resp news(Customer c, String lastTime, Integer perPage) {
        List<Post> list = feed(c, p -> inNews(c, p), lastTime);
        long count = relations.values().stream().filter(r -> r.customerId.equals(c.id) && r.subscribed && r.newsSubscribed).count();
        return page(list, 0, perPage, p -> postJson(c, p, true)).header("X-VENDORS-NEWS-SUBSCRIBED-COUNT", count);
    }

    Resp vendorNews(Customer c, String vendorId, String lastTime, Integer perPage) {
        if (!vendors.containsKey(vendorId)) return Resp.notFound("Vendor");
        return page(feed(c, p -> p.vendorId.equals(vendorId), lastTime), 0, perPage, p -> postJson(c, p, true));
    }

    Resp searchPosts(Customer c, String text, Integer offset, Integer perPage) {
        String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Post> list = feed(c, p -> inNews(c, p) && (q.isEmpty() || (p.text + " " + vendors.get(p.vendorId).name)
                .toLowerCase(Locale.ROOT).contains(q)), null);
        return page(list, offset, perPage, p -> postJson(c, p, true));
    }

    Resp post(Customer c, String id) {
        Post p = posts.get(id);
        return p == null ? Resp.notFound("Post") : Resp.ok(postJson(c, p, true));
    }

    Resp openPost(Customer c, String id) {
        Post p = posts.get(id);
        if (p == null) return Resp.notFound("Post");
        p.openers.add(c.id);
        c.openedPosts.add(id);
        return Resp.empty();
    }

    Resp newCount(Customer c) {
        long n = posts.values().stream().filter(p -> inNews(c, p) && isNew(c, p)).count();
        return Resp.ok(obj("count", n));
    }

    Resp clearNewCount(Customer c) {
        c.newsSeen = System.currentTimeMillis();
        return Resp.empty();
    }

    private boolean isNew(Customer c, Post p) {
        return p.creation > c.newsSeen && !c.openedPosts.contains(p.id);
    }

    /** A vendor publishes a post; subscribed customers get a news_created push. */
    String publishPost(String vendorId, String text) {
        Vendor v = vendors.get(vendorId);
        if (v == null) throw new IllegalArgumentException("no vendor " + vendorId);
        Post p = new Post();
        p.id = "post-" + (++seq);
        p.vendorId = vendorId;
        p.text = text;
        p.creation = System.currentTimeMillis();
        posts.put(p.id, p);
        for (Customer c : customers.values()) {
            if (!inNews(c, p)) continue;
            Map<String, Object> custom = new LinkedHashMap<>();
            custom.put("content_id", p.id);
            custom.put("vendor_id", v.id);
            custom.put("vendor_logos", logoUrls(v.logoColor));
            custom.put("vendor_category", v.category);
            push(c, "news_created", custom, v.name, text);
        }
        return p.id;
    }

    // ---------------------------------------------------------------- purchases

    Resp purchases(Customer c, String vendorId, Integer offset, Integer perPage) {
        if (vendorId != null && !vendors.containsKey(vendorId)) return Resp.notFound("Vendor");
        List<Purchase> list = purchases.values().stream()
                .filter(p -> !c.hideHistory && p.customerId.equals(c.id) && (vendorId == null || p.vendorId.equals(vendorId)))
                .sorted(Comparator.comparingLong((Purchase p) -> p.creation).reversed())
                .collect(Collectors.toList());
        long notRemoved = list.stream().filter(p -> !p.removed).count();
        return page(list, offset, perPage, p -> purchaseJson(c, p)).header("X-Not-Removed-Count", notRemoved);
    }

    Resp purchase(Customer c, String id) {
        Purchase p = purchases.get(id);
        if (p == null || !p.customerId.equals(c.id)) return Resp.notFound("Purchase");
        return Resp.ok(purchaseJson(c, p));
    }

    Resp ratePurchase(Customer c, String id, JsonObject b) {
        Purchase p = purchases.get(id);
        if (p == null || !p.customerId.equals(c.id)) return Resp.notFound("Purchase");
        if (p.removed) return Resp.error(400, 4025, "Purchase was removed");
        if (p.rating != null) return Resp.error(400, 4024, "Purchase is already rated");
        int value = b != null && b.has("value") ? b.get("value").getAsInt() : 0;
        if (value < 1 || value > 5) return Resp.error(400, 0, "Rating must be 1..5");
        p.rating = value;
        p.ratingComment = str(b, "comment");
        p.ratingTime = System.currentTimeMillis();
        actions.values().removeIf(a -> "customer_purchase_rated".equals(a.type) && id.equals(a.purchaseId));
        return Resp.empty();
    }

    /** A cashier records a purchase for the customer with this phone; the customer gets a purchase_created push. */
    String recordPurchase(String vendorId, String phone, double value, double bonusesToSpend) {
        Vendor v = vendors.get(vendorId);
        Customer c = byPhone(digits(phone));
        if (v == null || c == null) throw new IllegalArgumentException("no vendor " + vendorId + " or customer +" + phone);
        Purchase p = new Purchase();
        p.id = "pur-" + (++seq);
        p.vendorId = v.id;
        p.customerId = c.id;
        p.sellerId = v.staff.isEmpty() ? null : v.staff.keySet().iterator().next();
        p.creation = p.update = System.currentTimeMillis();
        p.value = value;
        p.spendRequest = bonusesToSpend;
        addPurchase(p, true);
        addAction(c, "customer_purchase_rated", v, p.creation, true, a -> a.purchaseId = p.id);
        return p.id;
    }

    private void addPurchase(Purchase p, boolean live) {
        Vendor v = vendors.get(p.vendorId);
        Customer c = customers.get(p.customerId);
        p.currency = v.currency;
        Relation rel = relations.get(c.id + "|" + v.id);
        if (rel == null) rel = subscribe(c, v, p.creation, live);
        JsonObject s = v.program.settings;
        String type = v.program.type;
        double discountable = p.value - p.undiscountable;
        double bonuses = rel.bonuses;
        int stickers = rel.stickers;
        JsonObject st;
        switch (type) {
            case "fixed": {
                double pct = num(s, "percent");
                st = obj("type", type, "percent", pct, "discount_value", round2(discountable * pct / 100), "discount_program_settings", s);
                break;
            }
            case "purchase_sum": {
                double before = purchases.values().stream()
                        .filter(x -> x.customerId.equals(c.id) && x.vendorId.equals(v.id) && !x.removed && x.creation < p.creation)
                        .mapToDouble(x -> x.value).sum();
                double pct = stage(s, before);
                st = obj("type", type, "percent", pct, "discount_value", round2(discountable * pct / 100), "discount_program_settings", s);
                break;
            }
            case "accumulative": {
                double before = points(c, v, p.creation);
                double pct = stage(s, before);
                String pointType = str(s, "point_type");
                double received;
                if ("purchase".equals(pointType)) received = 1;
                else if ("score".equals(pointType)) {
                    JsonObject sps = s.getAsJsonObject("score_point_settings");
                    received = Math.round(discountable * (sps != null && sps.has("rate") ? num(sps, "rate") : 1.0));
                } else received = round2(discountable);
                p.receivedPoints = received;
                p.pointsExpire = plusPeriod(p.creation, str(s, "received_points_live_interval"));
                double after = before + received;
                double newPct = stage(s, after);
                st = obj("type", type, "percent", pct, "received_points", received, "discount_value", round2(discountable * pct / 100),
                        "received_points_expire_time", fmt(p.pointsExpire), "discount_program_settings", s,
                        "is_next_level_achieved", newPct > pct, "achieved_percent", newPct, "accumulative_points", after);
                break;
            }
            case "bonus_fixed": {
                double maxPay = p.value * num(s, "max_payment_percent") / 100;
                double spent = round2(Math.max(0, Math.min(p.spendRequest, Math.min(bonuses, maxPay))));
                double collected = round2(Math.max(0, discountable - spent) * num(s, "conversion_percent") / 100);
                st = obj("type", type, "total_bonuses_before_purchase", bonuses, "exclusion_bonus_collect_sum", p.undiscountable,
                        "bonuses_collected", collected, "bonuses_spent", spent, "discount_program_settings", s);
                bonuses = round2(bonuses - spent + collected);
                break;
            }
            case "sticker": {
                int limit = (int) num(s, "stickers_limit");
                double pct = 0;
                int collected = 1;
                if (stickers >= limit) {
                    pct = num(s, "discount");
                    collected = 0;
                    stickers = 0;
                } else {
                    stickers++;
                }
                st = obj("type", type, "stickers_collected", collected, "discount_program_settings", s, "percent", pct);
                break;
            }
            default:
                st = null;
        }
        p.state = st;
        // what was paid after the discount or the bonuses spent
        p.paid = round2(p.value - (st == null ? 0 : st.has("discount_value") ? num(st, "discount_value")
                : st.has("bonuses_spent") ? num(st, "bonuses_spent") : round2(discountable * num(st, "percent") / 100)));
        purchases.put(p.id, p);
        if (p.removed) return; // a removed purchase keeps its state but counts for nothing
        if ("bonus_fixed".equals(type)) {
            rel.bonuses = bonuses;
            rel.bonusFrom = p.creation;
        }
        if ("sticker".equals(type)) {
            if (stickers == 1 || stickers == 0) rel.stickersFrom = stickers == 0 ? 0 : p.creation;
            rel.stickers = stickers;
            if (stickers == (int) num(s, "stickers_limit"))
                addAction(c, "sticker_next_purchase_is_gift", v, p.creation, live, a -> { });
        }
        rel.version++;
        rel.modified = Math.max(System.currentTimeMillis(), started);
        activateInvite(c, v, p, live);
        if (live) {
            Map<String, Object> custom = new LinkedHashMap<>();
            custom.put("content_id", p.id);
            custom.put("purchase_id", p.id);
            custom.put("vendor_id", v.id);
            custom.put("vendor_logos", logoUrls(v.logoColor));
            custom.put("vendor_category", v.category);
            custom.put("vendor_currency", v.currency);
            push(c, "purchase_created", custom, v.name, "Покупка на " + money(p.value) + " " + v.currency);
        }
    }

    private double points(Customer c, Vendor v, long at) {
        return round2(purchases.values().stream()
                .filter(x -> x.customerId.equals(c.id) && x.vendorId.equals(v.id) && !x.removed && x.creation < at
                        && (x.pointsExpire <= 0 || x.pointsExpire > at))
                .mapToDouble(x -> x.receivedPoints).sum());
    }

    private static double stage(JsonObject settings, double value) {
        double pct = 0, from = -1;
        if (!settings.has("items")) return 0;
        for (JsonElement e : settings.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            double f = num(it, "from");
            if (f <= value && f >= from) {
                from = f;
                pct = num(it, "percent");
            }
        }
        return pct;
    }

    // ---------------------------------------------------------------- bonuses and referral

    Resp sendBonus(Customer c, JsonObject b) {
        String phone = digits(str(b, "phone_number"));
        Vendor v = vendors.get(str(b, "vendor_id"));
        double amount = b != null && b.has("bonuses") ? b.get("bonuses").getAsDouble() : 0;
        if (phone.equals(c.phone)) return Resp.error(400, 4009, "Can't send bonuses to yourself");
        Customer to = byPhone(phone);
        if (to == null) return Resp.error(400, 4007, "No customer with this phone");
        if (!fullFilled(c)) return Resp.error(400, 4008, "Fill in your profile first");
        if (v == null) return Resp.notFound("Vendor");
        Relation rel = relations.get(c.id + "|" + v.id);
        if (rel == null || !"bonus_fixed".equals(v.program.type)) return Resp.error(400, 4004, "No bonus program with this vendor");
        if (amount <= 0 || amount > rel.bonuses) return Resp.error(400, 4201, "Not enough bonuses");
        transfer(c, to, v, amount, System.currentTimeMillis(), true);
        return Resp.empty();
    }

    private void transfer(Customer from, Customer to, Vendor v, double amount, long when, boolean live) {
        Relation rf = relations.get(from.id + "|" + v.id);
        Relation rt = relations.get(to.id + "|" + v.id);
        if (rt == null) rt = subscribe(to, v, when, live);
        rf.bonuses = round2(rf.bonuses - amount);
        rt.bonuses = round2(rt.bonuses + amount);
        rt.bonusFrom = when;
        rf.version++;
        rt.version++;
        rf.modified = rt.modified = Math.max(System.currentTimeMillis(), started);
        Transfer t = new Transfer();
        t.id = "tr-" + (++seq);
        t.vendorId = v.id;
        t.fromId = from.id;
        t.toId = to.id;
        t.amount = amount;
        t.time = when;
        transfers.put(t.id, t);
        addAction(to, "bonus_fixed_bonuses_sent", v, when, false, a -> {
            a.otherCustomerId = from.id;
            a.transferId = t.id;
            a.bonuses = amount;
        });
        if (live) {
            Map<String, Object> custom = new LinkedHashMap<>();
            custom.put("content_id", t.id);
            custom.put("transaction_id", t.id);
            custom.put("customer_sender_id", from.id);
            custom.put("avatar_urls", avatarUrls(from));
            custom.put("vendor_id", v.id);
            custom.put("vendor_logos", logoUrls(v.logoColor));
            custom.put("vendor_category", v.category);
            custom.put("vendor_currency", v.currency);
            custom.put("bonus_type", str(v.program.settings, "bonus_type"));
            // args as BonusReceivedActivity.createIntentFromPush reads them: [sender's first name], [amount, vendor name]
            push(to, "bonus_fixed_bonus_received", custom, arr(from.firstName), arr(money(amount), v.name));
        }
    }

    Resp gratitude(Customer c, String transactionId) {
        Transfer t = transfers.get(transactionId);
        if (t == null || !t.toId.equals(c.id)) return Resp.notFound("Transaction");
        if (!t.thanked) {
            t.thanked = true;
            Vendor v = vendors.get(t.vendorId);
            Map<String, Object> custom = new LinkedHashMap<>();
            custom.put("content_id", t.id);
            custom.put("transaction_id", t.id);
            custom.put("customer_sender_id", c.id);
            custom.put("avatar_urls", avatarUrls(c));
            custom.put("vendor_id", v.id);
            custom.put("vendor_logos", logoUrls(v.logoColor));
            custom.put("vendor_category", v.category);
            push(customers.get(t.fromId), "bonus_fixed_bonuses_sent_gratitude", custom, v.name, name(c) + " благодарит за бонусы");
        }
        return Resp.empty();
    }

    private Vendor vendorByReferral(String referralProgramId) {
        for (Vendor v : vendors.values())
            if (v.program.referral != null && str(v.program.referral, "id").equals(referralProgramId)) return v;
        return null;
    }

    Resp referralPromoCode(Customer c, String referralProgramId) {
        Vendor v = vendorByReferral(referralProgramId);
        if (v == null) return Resp.notFound("Referral program");
        if (!bool(v.program.referral, "is_enabled")) return Resp.error(400, 4016, "Referral program is disabled");
        String code = null;
        for (Map.Entry<String, String[]> e : promoCodes.entrySet())
            if (e.getValue()[0].equals(c.id) && e.getValue()[1].equals(referralProgramId)) code = e.getKey();
        if (code == null) {
            do code = token(6).toUpperCase(Locale.ROOT); while (promoCodes.containsKey(code));
            promoCodes.put(code, new String[]{c.id, referralProgramId});
        }
        return Resp.ok(promoCodeJson(c, code));
    }

    /** Checks shared by reading and accepting a promo code; null when the customer may accept it. */
    private Resp checkPromoCode(Customer c, String code) {
        String[] owner = promoCodes.get(code == null ? "" : code.trim().toUpperCase(Locale.ROOT));
        if (owner == null) return Resp.notFound("Promo code");
        Vendor v = vendorByReferral(owner[1]);
        if (v == null || !bool(v.program.referral, "is_enabled")) return Resp.notFound("Referral program");
        if (owner[0].equals(c.id)) return Resp.error(400, 4016, "This is your own code");
        boolean bought = purchases.values().stream().anyMatch(p -> p.customerId.equals(c.id) && p.vendorId.equals(v.id));
        if (bought) return Resp.error(400, 4014, "Already a customer of this vendor");
        boolean invited = invites.values().stream().anyMatch(i -> i.toId.equals(c.id) && i.referralProgramId.equals(owner[1]));
        if (invited) return Resp.error(400, 4015, "An invite was already accepted");
        return null;
    }

    Resp promoCode(Customer c, String code) {
        Resp bad = checkPromoCode(c, code);
        if (bad != null) return bad;
        String norm = code.trim().toUpperCase(Locale.ROOT);
        return Resp.ok(promoCodeJson(customers.get(promoCodes.get(norm)[0]), norm));
    }

    Resp acceptInvite(Customer c, String code) {
        Resp bad = checkPromoCode(c, code);
        if (bad != null) return bad;
        String[] owner = promoCodes.get(code.trim().toUpperCase(Locale.ROOT));
        createInvite(customers.get(owner[0]), c, vendorByReferral(owner[1]), System.currentTimeMillis(), true);
        return Resp.empty();
    }

    private void createInvite(Customer from, Customer to, Vendor v, long when, boolean live) {
        String rpId = str(v.program.referral, "id");
        String code = null;
        for (Map.Entry<String, String[]> e : promoCodes.entrySet())
            if (e.getValue()[0].equals(from.id) && e.getValue()[1].equals(rpId)) code = e.getKey();
        if (code == null) {
            code = token(6).toUpperCase(Locale.ROOT);
            promoCodes.put(code, new String[]{from.id, rpId});
        }
        Invite i = new Invite();
        i.id = "inv-" + (++seq);
        i.vendorId = v.id;
        i.referralProgramId = rpId;
        i.fromId = from.id;
        i.toId = to.id;
        i.code = code;
        i.creation = when;
        i.expire = plusPeriod(when, str(v.program.referral, "invite_expire_interval"));
        i.activated = true; // an invite exists once the invited customer accepted it
        i.activation = when;
        invites.put(i.id, i);
        subscribe(to, v, when, live);
    }

    private void activateInvite(Customer c, Vendor v, Purchase p, boolean live) {
        for (Invite i : invites.values()) {
            if (i.rewarded || !i.toId.equals(c.id) || !i.vendorId.equals(v.id)) continue;
            if (i.expire > 0 && i.expire < p.creation) continue;
            i.rewarded = true;
            double to = num(v.program.referral, "bonuses_to"), from = num(v.program.referral, "bonuses_from");
            Customer inviter = customers.get(i.fromId);
            Relation rt = relations.get(c.id + "|" + v.id);
            Relation rf = relations.get(inviter.id + "|" + v.id);
            if (rf == null) rf = subscribe(inviter, v, p.creation, live);
            rt.bonuses = round2(rt.bonuses + to);
            rf.bonuses = round2(rf.bonuses + from);
            rt.bonusFrom = rf.bonusFrom = p.creation;
            rf.version++;
            rf.modified = Math.max(System.currentTimeMillis(), started);
            addAction(c, "bonus_fixed_referral_program_invite_customer_to_bonuses_received", v, p.creation, live, a -> {
                a.otherCustomerId = inviter.id;
                a.bonuses = to;
                a.inviteId = i.id;
            });
            addAction(inviter, "bonus_fixed_referral_program_invite_customer_from_bonuses_received", v, p.creation, live, a -> {
                a.otherCustomerId = c.id;
                a.bonuses = from;
                a.inviteId = i.id;
            });
        }
    }

    Resp referralInvite(Customer c, String referralProgramId) {
        Invite i = invites.values().stream()
                .filter(x -> x.toId.equals(c.id) && x.referralProgramId.equals(referralProgramId))
                .reduce((a, b) -> b).orElse(null);
        return i == null ? Resp.notFound("Referral invite") : Resp.ok(inviteJson(c, i));
    }

    // ---------------------------------------------------------------- action centre

    private void addAction(Customer c, String type, Vendor v, long when, boolean live, java.util.function.Consumer<Action> fill) {
        Action a = new Action();
        a.id = "act-" + (++seq);
        a.customerId = c.id;
        a.type = type;
        a.vendorId = v != null ? v.id : null;
        a.creation = when;
        fill.accept(a);
        actions.put(a.id, a);
        if (live) {
            Map<String, Object> custom = new LinkedHashMap<>();
            custom.put("content_id", a.id);
            if (v != null) {
                custom.put("vendor_id", v.id);
                custom.put("vendor_logos", logoUrls(v.logoColor));
                custom.put("vendor_category", v.category);
            }
            push(c, "action_center_action_created", custom, v != null ? v.name : "Центр уведомлений", actionText(a));
        }
    }

    private String actionText(Action a) {
        switch (a.type) {
            case "sticker_next_purchase_is_gift":
                return "Следующая покупка — в подарок";
            case "bonus_fixed_referral_program_enabled":
                return "Приглашайте друзей и получайте бонусы";
            default:
                return a.bonuses != null ? "Начислено бонусов: " + money(a.bonuses) : "Новое уведомление";
        }
    }

    Resp actions(Customer c, Integer offset, Integer perPage) {
        List<Action> list = actions.values().stream().filter(a -> a.customerId.equals(c.id))
                .sorted(Comparator.comparingLong((Action a) -> a.creation).reversed()).collect(Collectors.toList());
        return page(list, offset, perPage, a -> actionJson(c, a));
    }

    Resp deleteAction(Customer c, String id) {
        Action a = actions.get(id);
        if (a == null || !a.customerId.equals(c.id)) return Resp.notFound("Action");
        actions.remove(id);
        return Resp.empty();
    }

    // ---------------------------------------------------------------- pushes

    private void push(Customer to, String type, Map<String, Object> custom, Object title, Object body) {
        if (to == null) return;
        JsonObject data = obj("type", type, "user_id", to.id);
        for (Map.Entry<String, Object> e : custom.entrySet()) put(data, e.getKey(), e.getValue());
        Map<String, String> message = new LinkedHashMap<>();
        message.put("title_loc_key", "push_" + type + "_title");
        message.put("title_loc_args", (title instanceof JsonArray ? (JsonArray) title : arr(title)).toString());
        message.put("body_loc_key", "push_" + type + "_body");
        message.put("body_loc_args", (body instanceof JsonArray ? (JsonArray) body : arr(body)).toString());
        message.put("custom", data.toString());
        outbox.add(message);
        System.out.println("[server] push " + type + " to " + to.id + (to.pushToken != null ? " (token " + to.pushToken + ")" : " (no device token)"));
    }

    List<Map<String, String>> takePushes() {
        List<Map<String, String>> out = new ArrayList<>(outbox);
        outbox.clear();
        return out;
    }

    // ---------------------------------------------------------------- JSON of the app's models

    static JsonObject logoUrls(String colour) {
        return obj("small", BASE + "/img/" + colour + "/small.png",
                "medium", BASE + "/img/" + colour + "/medium.png",
                "original", BASE + "/img/" + colour + "/original.png");
    }

    static JsonObject avatarUrls(Customer c) {
        if (c.avatar == null) return null;
        String url = BASE + "/img/avatar/" + c.id + "/" + c.avatarVersion + "." + c.avatarExt;
        return obj("small", url, "medium", url, "original", url);
    }

    static JsonObject photoJson(String id, String colour) {
        return obj("id", id, "urls", logoUrls(colour));
    }

    boolean fullFilled(Customer c) {
        return notEmpty(c.firstName) && notEmpty(c.lastName) && c.birth > 0 && c.sex != null;
    }

    private boolean reminder(Customer c, Vendor v) {
        return v.program.fillProfileRequired && !fullFilled(c);
    }

    JsonObject customerJson(Customer c) {
        List<Purchase> own = purchases.values().stream().filter(p -> p.customerId.equals(c.id) && !p.removed).collect(Collectors.toList());
        return obj("id", c.id, "first_name", c.firstName, "last_name", c.lastName, "phone_number", c.phone,
                "registration_time", fmt(c.registration), "avatar_urls", avatarUrls(c), "email", c.email, "sex", c.sex,
                "birth_time", fmt(c.birth), "settings", obj("is_hide_purchase_history", c.hideHistory),
                "country_code", c.country, "total_purchases", own.size(),
                "total_purchased_sum", round2(own.stream().mapToDouble(p -> p.value).sum()),
                "last_user_agreement", fmt(c.userAgreement), "last_privacy_policy", fmt(c.privacyPolicy),
                "is_full_filled", fullFilled(c));
    }

    /** Another customer as shown to this one: no phone, no settings. */
    JsonObject publicCustomerJson(Customer c) {
        if (c == null) return null;
        return obj("id", c.id, "first_name", c.firstName, "last_name", c.lastName, "avatar_urls", avatarUrls(c),
                "is_full_filled", fullFilled(c));
    }

    JsonObject programJson(Vendor v) {
        Program p = v.program;
        return obj("id", p.id, "description", p.description, "creation_time", fmt(p.creation), "settings", p.settings,
                "referral_program", p.referral, "is_customers_transfer_pending", false);
    }

    String cdpId(Customer c, Vendor v) {
        return "cdp-" + v.id + "-" + c.id;
    }

    double customerDiscount(Customer c, Vendor v) {
        JsonObject s = v.program.settings;
        switch (v.program.type) {
            case "fixed":
                return num(s, "percent");
            case "purchase_sum":
                return stage(s, purchases.values().stream()
                        .filter(x -> x.customerId.equals(c.id) && x.vendorId.equals(v.id) && !x.removed)
                        .mapToDouble(x -> x.value).sum());
            case "accumulative":
                return stage(s, points(c, v, System.currentTimeMillis()));
            case "bonus_fixed":
                return num(s, "conversion_percent");
            default:
                return 0;
        }
    }

    JsonObject cdpJson(Customer c, Vendor v, Relation r) {
        String type = v.program.type;
        boolean rem = reminder(c, v);
        JsonObject state;
        switch (type) {
            case "fixed":
                state = obj("type", type, "percent", num(v.program.settings, "percent"));
                break;
            case "accumulative": {
                long now = System.currentTimeMillis();
                long next = 0;
                for (Purchase p : purchases.values())
                    if (p.customerId.equals(c.id) && p.vendorId.equals(v.id) && !p.removed && p.pointsExpire > now
                            && (next == 0 || p.pointsExpire < next)) next = p.pointsExpire;
                final long at = next;
                double value = purchases.values().stream()
                        .filter(p -> p.customerId.equals(c.id) && p.vendorId.equals(v.id) && !p.removed && at > 0 && p.pointsExpire == at)
                        .mapToDouble(p -> p.receivedPoints).sum();
                state = obj("type", type, "accumulative_points", points(c, v, now + 1), "nearest_expired_points_time", fmt(next),
                        "nearest_expired_points_value", round2(value), "fill_profile_reminder_enabled", rem);
                break;
            }
            case "purchase_sum":
                state = obj("type", type, "freeze_time", null, "fill_profile_reminder_enabled", rem);
                break;
            case "bonus_fixed":
                state = obj("type", type, "bonuses", r.bonuses, "bonus_from_time", fmt(r.bonusFrom), "freeze_time", null,
                        "fill_profile_reminder_enabled", rem);
                break;
            case "sticker":
                state = obj("type", type, "stickers_from_time", fmt(r.stickersFrom), "stickers", r.stickers, "freeze_time", null,
                        "fill_profile_reminder_enabled", rem);
                break;
            default:
                state = null;
        }
        return obj("id", cdpId(c, v), "customer_discount", customerDiscount(c, v), "state", state,
                "discount_program", programJson(v), "purchase_version_token", v.id + ":" + c.id + ":" + r.version,
                "creation_time", fmt(r.creation));
    }

    JsonArray servicePointsJson(Vendor v) {
        JsonArray a = new JsonArray();
        for (JsonObject sp : v.servicePoints) {
            JsonObject o = sp.deepCopy();
            JsonArray photos = new JsonArray();
            int n = 0;
            if (sp.has("photos"))
                for (JsonElement colour : sp.getAsJsonArray("photos"))
                    photos.add(photoJson(str(sp, "id") + "-photo-" + (n++), colour.getAsString()));
            o.add("photos", photos);
            a.add(o);
        }
        return a;
    }

    JsonObject vendorJson(Customer c, Vendor v) {
        Relation r = c != null ? relations.get(c.id + "|" + v.id) : null;
        int[][] summary = new int[7][2];
        JsonArray last = null;
        long lastTime = Long.MIN_VALUE;
        for (JsonObject sp : v.servicePoints) {
            JsonArray tt = sp.getAsJsonArray("timetable");
            for (int d = 0; d < 7 && tt != null; d++) {
                int from = tt.get(d).getAsJsonArray().get(0).getAsInt(), to = tt.get(d).getAsJsonArray().get(1).getAsInt();
                if (from == 0 && to == 0) continue;
                if (summary[d][0] == 0 && summary[d][1] == 0) {
                    summary[d][0] = from;
                    summary[d][1] = to;
                } else {
                    summary[d][0] = Math.min(summary[d][0], from);
                    summary[d][1] = Math.max(summary[d][1], to);
                }
            }
            long t = parseTime(str(sp, "creation_time"));
            if (t >= lastTime) {
                lastTime = t;
                last = tt;
            }
        }
        JsonArray summaryJson = new JsonArray();
        for (int[] d : summary) summaryJson.add(arr(d[0], d[1]));
        Double personal = c != null ? v.personalDiscounts.get(c.id) : null;
        return obj("id", v.id, "name", v.name, "code", v.code, "site", v.site, "category", v.category,
                "description", v.description, "country_code", v.country, "logo_urls", logoUrls(v.logoColor),
                "service_points_info", obj("count", v.servicePoints.size(), "timetable_last", last, "timetable_summary", summaryJson),
                "service_points", servicePointsJson(v), "settings", v.settings, "integration_data", null,
                "current_discount_program", programJson(v), "trial_state", null, "discount_programs", arr(programJson(v)),
                "customer_discount_programs", r != null ? arr(cdpJson(c, v, r)) : new JsonArray(),
                "customer_vendor_relation", r == null ? null : obj("is_new", System.currentTimeMillis() - r.creation < 86_400_000L,
                        "is_news_subscribed", r.newsSubscribed, "is_vendor_subscribed", r.subscribed, "creation_time", fmt(r.creation)),
                "personal_discount", personal != null ? obj("percent", personal) : null);
    }

    JsonObject postJson(Customer c, Post p, boolean view) {
        if (view) p.viewers.add(c.id);
        JsonArray photos = new JsonArray();
        for (int i = 0; i < p.photos.size(); i++) photos.add(photoJson(p.id + "-photo-" + i, p.photos.get(i)));
        return obj("id", p.id, "vendor", vendorJson(c, vendors.get(p.vendorId)), "text", p.text, "photos", photos,
                "is_new", isNew(c, p), "views_count", p.viewsBase + p.viewers.size(), "open_count", p.openBase + p.openers.size(),
                "creation_time", fmt(p.creation), "edit_time", fmt(p.edit));
    }

    JsonObject vendorUserJson(Vendor v, String id) {
        JsonObject s = id != null ? v.staff.get(id) : null;
        if (s == null) return null;
        return obj("id", id, "first_name", str(s, "first_name"), "last_name", str(s, "last_name"),
                "avatar_urls", s.has("avatar_color") ? logoUrls(str(s, "avatar_color")) : null, "role", str(s, "role"),
                "is_removed", false, "is_full_filled", true);
    }

    JsonObject purchaseJson(Customer c, Purchase p) {
        Vendor v = vendors.get(p.vendorId);
        return obj("id", p.id, "vendor", vendorJson(c, v), "customer", customerJson(customers.get(p.customerId)),
                "vendor_user", vendorUserJson(v, p.sellerId), "creation_time", fmt(p.creation), "update_time", fmt(p.update),
                "currency", p.currency, "purchase_value", p.value, "discountable_purchase_value", p.paid,
                "undiscountable_purchase_value", p.undiscountable, "edition_version", p.editionVersion, "is_removed", p.removed,
                "action", p.action, "purchase_state", p.state,
                "rating", p.rating == null ? null : obj("value", p.rating, "comment", p.ratingComment,
                        "creation_time", fmt(p.ratingTime)));
    }

    JsonObject promoCodeJson(Customer owner, String code) {
        Vendor v = vendorByReferral(promoCodes.get(code)[1]);
        return obj("code", code, "customer", publicCustomerJson(owner), "referral_program", v.program.referral,
                "discount_program", programJson(v), "vendor", vendorJson(owner, v));
    }

    JsonObject inviteJson(Customer c, Invite i) {
        Vendor v = vendors.get(i.vendorId);
        return obj("id", i.id, "code", i.code, "customer", publicCustomerJson(customers.get(i.fromId)), "vendor", vendorJson(c, v),
                "discount_program", programJson(v), "referral_program", v.program.referral, "creation_time", fmt(i.creation),
                "expire_time", fmt(i.expire), "is_activated", i.activated, "activation_time", fmt(i.activation),
                "bonuses_to", num(v.program.referral, "bonuses_to"), "bonuses_from", num(v.program.referral, "bonuses_from"));
    }

    JsonObject actionJson(Customer c, Action a) {
        Vendor v = a.vendorId != null ? vendors.get(a.vendorId) : null;
        JsonObject data = new JsonObject();
        Customer other = a.otherCustomerId != null ? customers.get(a.otherCustomerId) : null;
        switch (a.type) {
            case "bonus_fixed_bonuses_sent":
                data = obj("customer_from", publicCustomerJson(other), "customer_to", customerJson(c), "vendor", vendorJson(c, v),
                        "bonuses", a.bonuses, "transaction_id", a.transferId, "discount_program", programJson(v));
                break;
            case "bonus_fixed_referral_program_invite_customer_to_bonuses_received":
                data = obj("bonuses_received", a.bonuses, "vendor", vendorJson(c, v), "discount_program", programJson(v),
                        "referral_program", v.program.referral, "customer_from", publicCustomerJson(other));
                break;
            case "bonus_fixed_referral_program_invite_customer_from_bonuses_received":
                data = obj("bonuses_received", a.bonuses, "vendor", vendorJson(c, v), "discount_program", programJson(v),
                        "referral_program", v.program.referral, "customer_to", publicCustomerJson(other));
                break;
            case "bonus_fixed_referral_program_enabled":
                data = obj("vendor", vendorJson(c, v), "discount_program", programJson(v), "referral_program", v.program.referral);
                break;
            case "bonus_fixed_referral_program_invite_will_expire_soon":
                data = obj("invite", a.inviteId != null ? inviteJson(c, invites.get(a.inviteId)) : null);
                break;
            case "customer_purchase_rated": {
                Purchase p = purchases.get(a.purchaseId);
                data = obj("vendor", vendorJson(c, v), "purchase_creation_time", p != null ? fmt(p.creation) : null, "purchase_id", a.purchaseId);
                break;
            }
            default:
                data = obj("vendor", v != null ? vendorJson(c, v) : null);
        }
        return obj("id", a.id, "creation_time", fmt(a.creation), "action_type", a.type, "data", data);
    }

    // ---------------------------------------------------------------- web pages (web_url_* links)

    String webPage(String path) {
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        if (s.length == 2 && s[0].equals("post") && posts.containsKey(s[1])) {
            Post p = posts.get(s[1]);
            return page(vendors.get(p.vendorId).name, p.text);
        }
        if (s.length == 2 && s[0].equals("invite") && promoCodes.containsKey(s[1].toUpperCase(Locale.ROOT))) {
            String[] o = promoCodes.get(s[1].toUpperCase(Locale.ROOT));
            Vendor v = vendorByReferral(o[1]);
            return page(v.name, name(customers.get(o[0])) + " приглашает вас. Промокод: " + s[1].toUpperCase(Locale.ROOT));
        }
        if (s.length == 3 && s[0].equals("code") && s[1].equals("vendor")) {
            for (Vendor v : vendors.values())
                if (digits(v.code).equals(digits(s[2])) && !digits(s[2]).isEmpty()) return page(v.name, "Код организации: " + v.code);
        }
        return null;
    }

    private static String page(String title, String text) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- helpers

    Customer byPhone(String phone) {
        for (Customer c : customers.values()) if (c.phone != null && c.phone.equals(phone)) return c;
        return null;
    }

    private static String name(Customer c) {
        if (c == null) return "";
        String n = ((c.firstName != null ? c.firstName : "") + " " + (c.lastName != null ? c.lastName : "")).trim();
        return n.isEmpty() ? "+" + c.phone : n;
    }

    private <T> Resp page(List<T> list, Integer offset, Integer perPage, java.util.function.Function<T, JsonElement> json) {
        int from = Math.max(0, offset != null ? offset : 0);
        int size = perPage != null && perPage > 0 ? perPage : 20;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) a.add(json.apply(list.get(i)));
        return Resp.ok(a).header("X-Total-Count", list.size());
    }

    private String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /** The app's date format (JodaTimeHelper): yyyy-MM-dd'T'HH:mm:ss.SSSZ in UTC; null for no time. */
    static String fmt(long millis) {
        return millis <= 0 ? null : FORMAT.format(Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC));
    }

    /** Parses the app's date format (or ISO-8601); -1 when it can't. */
    static long parseTime(String s) {
        if (s == null || s.isEmpty()) return 0;
        s = s.trim().replace(' ', '+'); // a '+' of the zone that arrived unescaped in a query
        try {
            return OffsetDateTime.parse(s, FORMAT).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            try {
                return OffsetDateTime.parse(s).toInstant().toEpochMilli();
            } catch (RuntimeException e2) {
                return -1;
            }
        }
    }

    /** A time of the data file: absolute, or relative to the server's start like "-3d", "-2h30m", "+10d". */
    long seedTime(String s) {
        if (s == null || s.isEmpty()) return 0;
        char sign = s.charAt(0);
        if (sign != '-' && sign != '+') return parseTime(s);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)([dhm])").matcher(s.substring(1));
        long delta = 0;
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            delta += n * (m.group(2).equals("d") ? 86_400_000L : m.group(2).equals("h") ? 3_600_000L : 60_000L);
        }
        return sign == '-' ? started - delta : started + delta;
    }

    /** Adds an ISO-8601 period such as P1Y or P30D; 0 when there is none. */
    static long plusPeriod(long millis, String period) {
        if (period == null || period.isEmpty()) return 0;
        try {
            return Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC).plus(Period.parse(period)).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(element(item));
        return a;
    }

    static void put(JsonObject o, String key, Object value) {
        o.add(key, element(value));
    }

    private static JsonElement element(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        return o.get(key).getAsString();
    }

    static double num(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return 0;
        return o.get(key).getAsDouble();
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }
}
