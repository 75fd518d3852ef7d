/*
 * The replacement shop server's state and endpoint logic (the real shop server cannot be had here).
 * Everything lives in memory, seeded from seed.json; region names come from the app's raw region files.
 * ShopServer.java holds the HTTP side. Each endpoint gets the decoded request parameters and returns
 * the answer's JSON envelope, following jobs-api.md Part B.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * All handlers share the in-memory lists and maps below, so every change an endpoint makes is seen
 * by later requests. Users, messages, cart lines, addresses and orders all take their ids from the
 * one counter nextId, so an id is unique across these kinds as well as within each.
 */
class Shop {
    static final String RELOGIN = "登录已失效，请重新登录";
    /**
     * All four are seconds: PAY_LIMIT is 86400 (one day), CONFIRM_LIMIT is 604800 (seven days), a
     * verification code lives 600 seconds, and a new code for the same mobile and type may be sent
     * 60 seconds after the last one.
     */
    static final long PAY_LIMIT = 24 * 3600, CONFIRM_LIMIT = 7 * 24 * 3600, SMS_LIFE = 600, SMS_GAP = 60;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The position in this array is the level index that region(level, code) takes: 0 provinces, 1
     * cities, 2 areas, 3 streets.
     */
    private static final String[] REGION_FILES = {"provinces", "cities", "areas", "streets"};

    /**
     * score is the points balance that payScore spends. payPassword is set from seed.json for
     * seeded users and from new_user for registered ones. macNo is overwritten by each register
     * and login.
     */
    static class User {
        int id, score;
        String mobile, password, payPassword, macNo = "";
    }

    /**
     * One record per mobile and type, keyed "mobile/type". used makes a code good for one
     * successful check only, and a new send replaces the whole record.
     */
    static class Sms {
        String code;
        long sentAt;
        boolean used;
    }

    /**
     * addCart adds to an existing line for the same user and goodsId rather than making a second
     * one, so each user has at most one line per goods.
     */
    static class CartLine {
        int id, userId, num;
        String goodsId;
    }

    /**
     * id stays 0 until addressCreate assigns one after fillAddress returns; fillAddress relies on
     * that 0 to tell a new address from an edited one.
     */
    static class Address {
        int id, userId;
        String name, mobile, provinceId, cityId, areaId, streetId, address;
        boolean isDefault;
    }

    /**
     * time is in epoch seconds, and express sends it as a number.
     */
    static class Trace {
        final long time;
        final String message;

        Trace(long time, String message) {
            this.time = time;
            this.message = message;
        }
    }

    /**
     * status follows the labels in express: 10 unpaid, 20 paid and waiting to ship, 30 shipped, 40
     * received, 100 cancelled. payway stays -1 until paid sets it (payScore uses 3). The time
     * fields are epoch seconds, and paymentTime 0 means not paid.
     */
    static class Order {
        int id, userId, status = 10, payway = -1, totalScore;
        BigDecimal totalPrice;
        String orderNo, remark, receiveName, receiveMobile, provinceId, cityId, areaId, streetId, address;
        String expressName = "", expressNo = "";
        long createdAt, payDeadline, paymentTime, confirmDeadline, finishedAt;
        boolean deleted;
        final List<JsonObject> items = new ArrayList<>();
        final List<Trace> trace = new ArrayList<>();
    }

    /**
     * createdAt holds text already formatted by time(), or the seed's own text for seeded
     * messages.
     */
    static class Message {
        int id, userId;
        String title, content, createdAt;
        boolean deleted;
    }

    /** Thrown by a handler to answer {status, info}. */
    static class Fail extends RuntimeException {
        /**
         * 0 for the failures that fail() builds, 2 when user() finds no matching token.
         */
        final int status;

        Fail(int status, String info) {
            // Suppression and the stack trace are both turned off, because the exception only
            // carries a status and a message.
            super(info, null, false, false);
            this.status = status;
        }
    }

    /** The decoded request: its parameters and the key that both sides use. */
    static class Req {
        final Map<String, String> params;
        final String key;

        Req(Map<String, String> params, String key) {
            this.params = params;
            this.key = key;
        }

        /** A value, "" when absent; a Java null sent by the app arrives as "null". */
        String get(String name) {
            String v = params.get(name);
            // The value passes through unchanged otherwise, spaces included; callers trim where
            // they need to.
            return v == null || v.equals("null") ? "" : v;
        }

        /**
         * Trims before parsing and falls back to def on anything that is not an int: " 5 " gives
         * 5, while "abc", "" or "null" give def.
         */
        int num(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /**
     * Keyed by the goods id. A LinkedHashMap keeps the seed order, which every goods listing
     * follows. paid() changes these records in place.
     */
    final Map<String, JsonObject> goods = new LinkedHashMap<>();
    final JsonArray categories, banners, news, distributors;
    JsonObject version;
    /**
     * Starts empty.
     */
    byte[] apk = new byte[0];
    final String agreement;
    final List<User> users = new ArrayList<>();
    /**
     * Maps each issued token to its user. A user can hold several tokens, because each login adds
     * one. The insertion order is the order in which userByKey scans.
     */
    final Map<String, User> tokens = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    /**
     * The latest code sent to each mobile, whatever its type, overwritten on each send.
     */
    final Map<String, String> lastCode = new HashMap<>();
    final List<CartLine> cart = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final JsonArray feedback = new JsonArray();
    /** Code to name, one map per level (provinces, cities, areas, streets), read once. */
    private static List<Map<String, String>> regions;
    private final JsonObject newUser;
    private final Random random = new Random();
    /**
     * Pre-incremented on each use, so the first id handed out is 1001.
     */
    private int nextId = 1000;
    /**
     * Added to the wall clock by now(); moving it forward lets pay and confirm deadlines pass
     * without waiting.
     */
    long clockOffset;
    String base = "";

    Shop() {
        JsonObject seed;
        // A missing seed.json makes the reader fail inside the try, and the constructor then
        // throws IllegalStateException, so no Shop exists without its seed.
        try (Reader in = new InputStreamReader(Shop.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not readable", e);
        }
        // Each of these keys must be present in seed.json; a missing one throws during
        // construction.
        for (JsonElement g : seed.getAsJsonArray("goods")) {
            JsonObject o = g.getAsJsonObject();
            goods.put(o.get("id").getAsString(), o);
        }
        categories = seed.getAsJsonArray("categories");
        banners = seed.getAsJsonArray("banners");
        news = seed.getAsJsonArray("news");
        distributors = seed.getAsJsonArray("distributors");
        version = seed.getAsJsonObject("version");
        agreement = seed.get("agreement").getAsString();
        newUser = seed.getAsJsonObject("new_user");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            // Seeded users go through addUser, so they get ids in seed order, and their messages
            // take the ids that come next. The seed's created_at then replaces the current time
            // that addMessage set.
            User u = addUser(o.get("mobile").getAsString(), o.get("password").getAsString());
            u.payPassword = o.get("pay_password").getAsString();
            u.score = o.get("score").getAsInt();
            for (JsonElement m : o.getAsJsonArray("messages")) {
                JsonObject mo = m.getAsJsonObject();
                addMessage(u, mo.get("title").getAsString(), mo.get("content").getAsString())
                        .createdAt = mo.get("created_at").getAsString();
            }
        }
        if (regions == null) {
            regions = readRegions();
        }
    }

    /**
     * Always returns four maps, one per entry of REGION_FILES. The path is relative to the working
     * directory. A missing file leaves its map empty, so region() answers "" for that level. A
     * file that fails partway is logged, and what was read before the failure is kept.
     */
    private static List<Map<String, String>> readRegions() {
        List<Map<String, String>> levels = new ArrayList<>();
        for (String file : REGION_FILES) {
            Map<String, String> names = new HashMap<>();
            Path path = Paths.get("src/main/res/raw", file + ".json");
            if (Files.exists(path)) {
                try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                        JsonObject o = e.getAsJsonObject();
                        names.put(o.get("code").getAsString(), o.get("name").getAsString());
                    }
                } catch (Exception e) {
                    System.err.println("shopserver: region file " + path + " not readable: " + e);
                }
            }
            levels.add(names);
        }
        return levels;
    }

    // ---- helpers

    long now() {
        // Every deadline and timestamp in this class reads the clock through here, so clockOffset
        // shifts all of them together.
        return Instant.now().getEpochSecond() + clockOffset;
    }

    /**
     * Formats in the JVM's default time zone.
     */
    String time(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).format(TIME);
    }

    /**
     * Only paths that start with "/" get the prefix: with base "B", "/static/a.png" becomes
     * "B/static/a.png", while "x/y" comes back unchanged.
     */
    String abs(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    /**
     * Returns instead of throwing, so callers write throw fail(...), which gives status 0.
     */
    static Fail fail(String info) {
        return new Fail(0, info);
    }

    static JsonObject ok(String info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("info", info);
        return o;
    }

    static JsonObject ok(String info, JsonElement data) {
        JsonObject o = ok(info);
        o.add("data", data);
        return o;
    }

    /**
     * Takes key, value pairs. JSON elements are added as they are, Numbers stay JSON numbers, any
     * other non-null value becomes its string form, and null becomes a JSON null. An odd number of
     * arguments throws ArrayIndexOutOfBoundsException.
     */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) keyValues[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) keyValues[i], (Number) v);
            } else {
                o.addProperty((String) keyValues[i], v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    /**
     * Throws on a missing key, so the seed records must carry every field that is read through
     * here.
     */
    static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** {list, pageCount} of one zero-based page. */
    static JsonObject page(List<? extends JsonElement> all, Req r) {
        // For 23 items with pageSize 10 and page 2, from is 20, the list holds items 20 to 22, and
        // pageCount is (23+9)/10 = 3. A pageSize below 1 counts as 1, a negative page counts as 0,
        // a page past the end gives an empty list, and an empty input gives pageCount 0.
        int size = Math.max(1, r.num("pageSize", 10)), from = Math.max(0, r.num("page", 0)) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            list.add(all.get(i));
        }
        return obj("list", list, "pageCount", (all.size() + size - 1) / size);
    }

    String region(int level, String code) {
        // An unknown or empty code gives "" rather than null.
        String name = regions.get(level).get(code);
        return name == null ? "" : name;
    }

    /**
     * Does not check for an existing mobile; register does that before calling it.
     */
    User addUser(String mobile, String password) {
        User u = new User();
        u.id = ++nextId;
        u.mobile = mobile;
        u.password = password;
        users.add(u);
        return u;
    }

    User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Builds a 32-hex-digit token and draws again while its first 8 characters already lead an
     * existing token, so userByKey with that prefix can only find this user.
     */
    String newToken(User u) {
        String token;
        do {
            token = UUID.randomUUID().toString().replace("-", "");
        } while (userByKey(token.substring(0, 8)) != null);
        tokens.put(token, u);
        return token;
    }

    /** The user whose token starts with this cipher key (a logged-in app's user_key), or null. */
    User userByKey(String key) {
        // A key that is not exactly 8 characters long never matches. Otherwise the first token, in
        // issue order, that begins with the key wins.
        for (Map.Entry<String, User> e : tokens.entrySet()) {
            if (key.length() == 8 && e.getKey().startsWith(key)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The user of the token: null for an empty token when guests are allowed, status 2 when unknown. */
    User user(Req r, boolean guestAllowed) {
        // Only an empty token counts as a guest. A non-empty token that is unknown fails with
        // status 2 even where guests are allowed.
        String token = r.get("token");
        if (token.isEmpty() && guestAllowed) {
            return null;
        }
        User u = tokens.get(token);
        if (u == null) {
            throw new Fail(2, RELOGIN);
        }
        return u;
    }

    Message addMessage(User u, String title, String content) {
        Message m = new Message();
        m.id = ++nextId;
        m.userId = u.id;
        m.title = title;
        m.content = content;
        m.createdAt = time(now());
        messages.add(m);
        return m;
    }

    User userById(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    // ---- account

    JsonObject sendVerify(Req r) {
        // Type 1 is for registering and needs an unknown mobile; type 2 is for resetting and needs
        // a known one. The mobile must be "1" followed by 10 digits.
        String mobile = r.get("mobile"), type = r.get("type");
        if (!mobile.matches("1\\d{10}")) {
            throw fail("手机号码格式不正确");
        }
        if (!type.equals("1") && !type.equals("2")) {
            throw fail("验证码类型错误");
        }
        boolean known = userByMobile(mobile) != null;
        if (type.equals("1") && known) {
            throw fail("该手机号已注册");
        }
        if (type.equals("2") && !known) {
            throw fail("该手机号未注册");
        }
        Sms last = sms.get(mobile + "/" + type);
        // A code sent at t=1000 blocks another one for the same mobile and type until t=1060.
        if (last != null && now() - last.sentAt < SMS_GAP) {
            throw fail("发送太频繁，请稍后再试");
        }
        Sms s = new Sms();
        // Zero-padded to six digits, so 4217 gives "004217".
        s.code = String.format("%06d", random.nextInt(1000000));
        s.sentAt = now();
        sms.put(mobile + "/" + type, s);
        lastCode.put(mobile, s.code);
        // Standard output is the only place this code is written.
        System.out.println("shopserver: SMS code for " + mobile + ": " + s.code);
        return ok("验证码已发送");
    }

    /**
     * The match is checked before the age, so a wrong code reports a mismatch even after expiry. A
     * code sent at t=1000 is accepted up to t=1600 and rejected from t=1601. It is marked used
     * only once both checks pass.
     */
    private void useCode(String mobile, String type, String code) {
        Sms s = sms.get(mobile + "/" + type);
        if (s == null || s.used || !s.code.equals(code)) {
            throw fail("验证码错误");
        }
        if (now() - s.sentAt > SMS_LIFE) {
            throw fail("验证码已过期");
        }
        s.used = true;
    }

    /**
     * 8 to 16 ASCII letters or digits, nothing else.
     */
    private static void checkPassword(String password) {
        if (!password.matches("[A-Za-z0-9]{8,16}")) {
            throw fail("请输入8-16位字母或数字密码");
        }
    }

    /**
     * The password is checked before useCode, so a bad password leaves the code unused and still
     * valid. Registering does not log in; no token is issued.
     */
    JsonObject register(Req r) {
        String mobile = r.get("mobile");
        if (userByMobile(mobile) != null) {
            throw fail("该手机号已注册");
        }
        checkPassword(r.get("password"));
        useCode(mobile, "1", r.get("code"));
        User u = addUser(mobile, r.get("password"));
        u.macNo = r.get("mac_no");
        u.score = newUser.get("score").getAsInt();
        u.payPassword = newUser.get("pay_password").getAsString();
        return ok("注册成功");
    }

    JsonObject resetPassword(Req r) {
        User u = userByMobile(r.get("mobile"));
        if (u == null) {
            throw fail("该手机号未注册");
        }
        checkPassword(r.get("password"));
        useCode(u.mobile, "2", r.get("code"));
        u.password = r.get("password");
        // Removing through the values view drops the map entries, so every token of this user,
        // from every login, stops working.
        tokens.values().removeIf(owner -> owner == u);
        return ok("密码重置成功");
    }

    /**
     * Each login adds a new token, and the tokens from earlier logins stay valid.
     */
    JsonObject login(Req r) {
        User u = userByMobile(r.get("mobile"));
        if (u == null) {
            throw fail("该手机号未注册");
        }
        if (!u.password.equals(r.get("password"))) {
            throw fail("密码错误");
        }
        u.macNo = r.get("mac_no");
        return ok("登录成功", obj("token", newToken(u)));
    }

    JsonObject mobileIsReg(Req r) {
        return ok("ok", obj("is_reg", userByMobile(r.get("mobile")) == null ? 0 : 1));
    }

    // ---- profile, feedback, messages

    JsonObject userProfile(Req r) {
        // An order's status divided by 10, minus 1, gives its slot: 10 goes to 0, 20 to 1, 30 to
        // 2. ordersOf refreshes deadlines first, so an unpaid order whose time is up counts as
        // cancelled, not as waiting for payment.
        User u = user(r, false);
        int[] counts = new int[3];
        for (Order o : ordersOf(u)) {
            if (o.status == 10 || o.status == 20 || o.status == 30) {
                counts[o.status / 10 - 1]++;
            }
        }
        return ok("ok", obj("wait_pay", counts[0], "wait_send", counts[1], "wait_get", counts[2],
                "score", String.valueOf(u.score)));
    }

    /**
     * A guest's feedback is stored with an empty mobile.
     */
    JsonObject feedback(Req r) {
        User u = user(r, true);
        if (r.get("content").trim().isEmpty()) {
            throw fail("请输入反馈内容");
        }
        feedback.add(obj("mobile", u == null ? "" : u.mobile, "content", r.get("content"),
                "mac_no", r.get("mac_no"), "created_at", time(now())));
        return ok("感谢您的反馈");
    }

    JsonObject messageJson(Message m) {
        return obj("id", String.valueOf(m.id), "title", m.title, "content", m.content, "created_at", m.createdAt);
    }

    /**
     * Inserting at index 0 puts the newest first. A null user, meaning a guest, gets an empty
     * list.
     */
    List<Message> messagesOf(User u) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (u != null && m.userId == u.id && !m.deleted) {
                list.add(0, m);
            }
        }
        return list;
    }

    JsonObject noticeCenter(Req r) {
        // The latest news is the last entry of the seed array, and the latest message is the first
        // of messagesOf, which is the newest.
        List<Message> mine = messagesOf(user(r, true));
        String latestNews = news.size() == 0 ? "暂无新闻" : str(news.get(news.size() - 1).getAsJsonObject(), "title");
        return ok("ok", obj("news", latestNews, "message", mine.isEmpty() ? "暂无消息" : mine.get(0).title));
    }

    JsonObject message(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (Message m : messagesOf(user(r, false))) {
            list.add(messageJson(m));
        }
        return ok("ok", page(list, r));
    }

    JsonObject newsMessages(Req r) {
        // Called only to check the token: an empty one passes, while an unknown one fails with
        // status 2.
        user(r, true);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            list.add(0, obj("id", str(n, "id"), "title", str(n, "title"), "content", str(n, "summary"),
                    "created_at", str(n, "created_at")));
        }
        return ok("ok", page(list, r));
    }

    /**
     * msg_id is a comma-separated list such as "1001, 1002"; each id is trimmed. Only the caller's
     * messages that are not yet deleted can match. The call fails only when no id matched at all,
     * so a partly wrong list still succeeds.
     */
    JsonObject delMessage(Req r) {
        User u = user(r, false);
        int count = 0;
        for (String id : r.get("msg_id").split(",")) {
            for (Message m : messagesOf(u)) {
                if (String.valueOf(m.id).equals(id.trim())) {
                    m.deleted = true;
                    count++;
                }
            }
        }
        if (count == 0) {
            throw fail("消息不存在");
        }
        return ok("删除成功");
    }

    // ---- home, news, goods

    JsonObject banner(Req r, String kind) {
        JsonArray list = new JsonArray();
        // Defaults to 100. Banners of other kinds do not count toward the limit.
        int limit = r.num("limit", 100);
        for (JsonElement e : banners) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "kind").equals(kind) && list.size() < limit) {
                list.add(obj("id", str(b, "id"), "thum", abs("/static/banner/" + str(b, "id") + ".png"),
                        "type", str(b, "type"), "url", abs(str(b, "url"))));
            }
        }
        return ok("ok", list);
    }

    /**
     * Inserting at index 0 reverses the seed order, so the last seeded item comes first.
     */
    JsonObject newsIndex(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            list.add(0, obj("id", str(n, "id"), "title", str(n, "title"), "thum", abs("/static/news/" + str(n, "id") + ".png"),
                    "is_hot", n.get("is_hot").getAsInt(), "created_at", str(n, "created_at")));
        }
        return ok("ok", page(list, r));
    }

    JsonObject payPasswordVerify(Req r) {
        User u = user(r, false);
        // A user with no pay password can never pass.
        if (u.payPassword == null || !u.payPassword.equals(r.get("pay_password"))) {
            throw fail("支付密码错误");
        }
        return ok("验证成功");
    }

    /** A goods record as lists show it; with the quantity in the cart of the user (null: none). */
    JsonObject cell(JsonObject g, User u) {
        JsonObject o = obj("id", str(g, "id"), "name", str(g, "name"), "thum", abs("/static/goods/" + str(g, "id") + ".png"),
                "sell_type", g.get("sell_type").getAsInt(), "price", str(g, "price"), "score", str(g, "score"),
                "part_price", str(g, "part_price"), "part_score", str(g, "part_score"));
        CartLine line = u == null ? null : cartLine(u, str(g, "id"));
        o.addProperty("goods_num", String.valueOf(line == null ? 0 : line.num));
        o.addProperty("is_exists_cart", line == null ? 0 : 1);
        return o;
    }

    private List<JsonObject> goodsWhere(String flag, String cateId, String search, User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods.values()) {
            // Only goods on sale are listed. A null argument skips its filter, and a flag names a
            // field that must be 1. The search is a case-insensitive substring, so an empty search
            // matches every name. An empty cateId is not null and matches only goods whose cate_id
            // is empty.
            if (g.get("is_on_sale").getAsInt() == 1 && (flag == null || g.get(flag).getAsInt() == 1)
                    && (cateId == null || str(g, "cate_id").equals(cateId))
                    && (search == null || str(g, "name").toLowerCase().contains(search.toLowerCase()))) {
                list.add(cell(g, u));
            }
        }
        return list;
    }

    private static String flag(String type) {
        // "1" gives hot and "2" gives new; anything else, "" included, gives recommend.
        return type.equals("1") ? "hot" : type.equals("2") ? "new" : "recommend";
    }

    JsonObject goodsPoint(Req r) {
        JsonArray list = new JsonArray();
        // No user is passed here, so the cart fields are always 0, and the list is not paged.
        for (JsonObject g : goodsWhere(flag(r.get("type")), null, null, null)) {
            list.add(g);
        }
        return ok("ok", list);
    }

    JsonObject goodsPointList(Req r) {
        // The user comes from the request key through userByKey, not from the token. When no token
        // starts with the key, the cart fields read 0.
        return ok("ok", page(goodsWhere(flag(r.get("type")), null, null, userByKey(r.key)), r));
    }

    JsonObject goodsCategory(Req r) {
        return ok("ok", categories);
    }

    JsonObject goodsByCate(Req r) {
        return ok("ok", page(goodsWhere(null, r.get("cate_id"), null, userByKey(r.key)), r));
    }

    JsonObject searchGoods(Req r) {
        return ok("ok", page(goodsWhere(null, null, r.get("search").trim(), userByKey(r.key)), r));
    }

    JsonObject goodsInfo(Req r) {
        // Goods not on sale are still returned; is_on_sale tells the client.
        JsonObject g = goods.get(r.get("goods_id"));
        if (g == null) {
            throw fail("商品不存在");
        }
        JsonObject o = cell(g, null);
        o.remove("goods_num");
        o.remove("is_exists_cart");
        JsonArray pics = new JsonArray();
        pics.add(abs("/static/goods/" + str(g, "id") + ".png"));
        pics.add(abs("/static/goods/" + str(g, "id") + "-2.png"));
        o.add("picarr", pics);
        o.addProperty("spec", str(g, "spec"));
        o.addProperty("total_salenum", g.get("total_salenum").getAsInt());
        o.addProperty("is_on_sale", g.get("is_on_sale").getAsInt());
        return ok("ok", o);
    }

    // ---- cart

    CartLine cartLine(User u, String goodsId) {
        for (CartLine c : cart) {
            if (c.userId == u.id && c.goodsId.equals(goodsId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Amounts add up: adding 2 and then 3 of the same goods leaves one line with num 5. An amount
     * that is absent or not a number reads as 0 and is refused.
     */
    JsonObject addCart(Req r) {
        User u = user(r, false);
        JsonObject g = goods.get(r.get("goods_id"));
        if (g == null) {
            throw fail("商品不存在");
        }
        if (g.get("is_on_sale").getAsInt() != 1) {
            throw fail("商品已下架");
        }
        int num = r.num("goods_num", 0);
        if (num < 1) {
            throw fail("数量错误");
        }
        CartLine line = cartLine(u, str(g, "id"));
        if (line == null) {
            line = new CartLine();
            line.id = ++nextId;
            line.userId = u.id;
            line.goodsId = str(g, "id");
            cart.add(line);
        }
        line.num += num;
        return ok("已加入购物车");
    }

    JsonObject cartCount(Req r) {
        // Counts cart lines, not quantities: 5 of one goods and 1 of another give "2".
        User u = user(r, true);
        int count = 0;
        for (CartLine c : cart) {
            if (u != null && c.userId == u.id) {
                count++;
            }
        }
        return ok("ok", obj("count", String.valueOf(count)));
    }

    JsonArray cartOf(User u) {
        JsonArray list = new JsonArray();
        // Walking backward puts the newest line first.
        for (int i = cart.size() - 1; i >= 0; i--) {
            CartLine c = cart.get(i);
            if (c.userId == u.id) {
                JsonObject g = goods.get(c.goodsId);
                JsonObject o = cell(g, null);
                // The cart line id replaces the goods id from cell, because cartDel deletes by
                // line id. goods_num also becomes a JSON number here, where cell gave a string.
                o.addProperty("id", String.valueOf(c.id));
                o.addProperty("goods_id", c.goodsId);
                o.addProperty("spec", str(g, "spec"));
                o.addProperty("goods_num", c.num);
                o.addProperty("is_on_sale", g.get("is_on_sale").getAsInt());
                o.remove("is_exists_cart");
                list.add(o);
            }
        }
        return list;
    }

    JsonObject cartIndex(Req r) {
        // The whole cart always comes back as one page.
        return ok("ok", obj("list", cartOf(user(r, false)), "pageCount", 1));
    }

    JsonObject cartDel(Req r) {
        User u = user(r, false);
        List<String> ids = new ArrayList<>();
        for (String id : r.get("id").split(",")) {
            ids.add(id.trim());
        }
        // Ids that belong to other users are ignored. The call fails only when nothing was
        // removed.
        if (!cart.removeIf(c -> c.userId == u.id && ids.contains(String.valueOf(c.id)))) {
            throw fail("购物车商品不存在");
        }
        return ok("删除成功");
    }

    // ---- addresses

    JsonObject addressJson(Address a) {
        // Region codes are stored and names are looked up at output time, so an unknown code gives
        // an empty name. The key spellings are the same ones fillAddress reads.
        return obj("id", String.valueOf(a.id), "name", a.name, "mobile", a.mobile,
                "provence_id", a.provinceId, "city_id", a.cityId, "arear_id", a.areaId, "street_id", a.streetId,
                "provence_name", region(0, a.provinceId), "city_name", region(1, a.cityId),
                "arear_name", region(2, a.areaId), "street_name", region(3, a.streetId),
                "address", a.address, "is_default", a.isDefault ? "1" : "0");
    }

    List<Address> addressesOf(User u) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) {
            if (a.userId == u.id) {
                list.add(0, a);
            }
        }
        // List.sort is stable, so the default address moves to the front and the rest keep their
        // newest-first order.
        list.sort((a, b) -> Boolean.compare(b.isDefault, a.isDefault));
        return list;
    }

    /**
     * Looks only among this user's addresses, so another user's id fails the same way as an
     * unknown one.
     */
    private Address address(User u, String id) {
        for (Address a : addressesOf(u)) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        throw fail("地址不存在");
    }

    /**
     * Among the region codes only provence_id is required. When a new address has is_default 0 and
     * the user already has a default, the existing default stays and the new one does not become
     * default. When is_default is 1, every other address loses its default.
     */
    private void fillAddress(Address a, Req r, User u) {
        if (r.get("name").trim().isEmpty()) {
            throw fail("请输入收货人姓名");
        }
        if (!r.get("mobile").matches("1\\d{10}")) {
            throw fail("手机号码格式不正确");
        }
        if (r.get("provence_id").isEmpty()) {
            throw fail("请选择所在地区");
        }
        if (r.get("address").trim().isEmpty()) {
            throw fail("请输入详细地址");
        }
        a.name = r.get("name");
        a.mobile = r.get("mobile");
        a.provinceId = r.get("provence_id");
        a.cityId = r.get("city_id");
        a.areaId = r.get("arear_id");
        a.streetId = r.get("street_id");
        a.address = r.get("address");
        boolean makeDefault = r.get("is_default").equals("1"), otherDefault = false;
        for (Address other : addressesOf(u)) {
            if (other != a) {
                // This clears the flag only when makeDefault is true, and otherwise leaves it as
                // it was.
                other.isDefault &= !makeDefault;
                otherDefault |= other.isDefault;
            }
        }
        // a new address becomes the default when the user has none
        a.isDefault = makeDefault || (!otherDefault && a.id == 0);
    }

    JsonObject addressIndex(Req r) {
        JsonArray list = new JsonArray();
        for (Address a : addressesOf(user(r, false))) {
            list.add(addressJson(a));
        }
        return ok("ok", obj("list", list));
    }

    /**
     * fillAddress runs before the id is set and before the address is stored, so a validation
     * failure adds nothing, and id 0 marks the address as new.
     */
    JsonObject addressCreate(Req r) {
        User u = user(r, false);
        Address a = new Address();
        a.userId = u.id;
        fillAddress(a, r, u);
        a.id = ++nextId;
        addresses.add(a);
        return ok("添加成功");
    }

    JsonObject addressEdit(Req r) {
        User u = user(r, false);
        fillAddress(address(u, r.get("id")), r, u);
        return ok("修改成功");
    }

    /**
     * When the default address is deleted, the first remaining one becomes the default. None of
     * the rest is default, so that is the newest.
     */
    JsonObject addressDel(Req r) {
        User u = user(r, false);
        Address a = address(u, r.get("id"));
        addresses.remove(a);
        List<Address> rest = addressesOf(u);
        if (a.isDefault && !rest.isEmpty()) {
            rest.get(0).isDefault = true;
        }
        return ok("删除成功");
    }

    JsonObject defaultAddress(Req r) {
        for (Address a : addressesOf(user(r, false))) {
            if (a.isDefault) {
                return ok("ok", addressJson(a));
            }
        }
        // With no default address, the answer carries no data field.
        return ok("暂无默认地址");
    }

    JsonObject setDefaultAddress(Req r) {
        User u = user(r, false);
        Address chosen = address(u, r.get("id"));
        // Exactly the chosen address ends up as default.
        for (Address a : addressesOf(u)) {
            a.isDefault = a == chosen;
        }
        return ok("设置成功");
    }

    // ---- orders

    /**
     * Applies the deadlines: unpaid when the pay time is up is cancelled, shipped when the confirm
     * time is up is received (the app's countdowns end at 0 remaining, as these do).
     */
    private void refresh(Order o) {
        if (o.status == 10 && now() >= o.payDeadline) {
            o.status = 100;
        } else if (o.status == 30 && now() >= o.confirmDeadline) {
            receive(o);
        }
    }

    void receive(Order o) {
        o.status = 40;
        o.finishedAt = now();
        o.trace.add(new Trace(now(), "已签收"));
    }

    /**
     * Skips deleted orders, refreshes each order it lists, and puts the newest first.
     */
    List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.userId == u.id && !o.deleted) {
                refresh(o);
                list.add(0, o);
            }
        }
        return list;
    }

    /**
     * Another user's order id fails as unknown.
     */
    Order order(User u, String id) {
        for (Order o : ordersOf(u)) {
            if (String.valueOf(o.id).equals(id)) {
                return o;
            }
        }
        throw fail("订单不存在");
    }

    /**
     * totalPrice is shown with two decimals, so 12.5 becomes "12.50". pay_limit_time and
     * confirm_limit_time count the seconds left, only in status 10 and 30 respectively, and never
     * go below 0. These keys use province_id but provence_name, unlike the address keys.
     */
    JsonObject orderJson(Order o) {
        JsonArray items = new JsonArray();
        o.items.forEach(items::add);
        return obj("id", String.valueOf(o.id), "order_no", o.orderNo, "status", o.status, "payway", o.payway,
                "dis_fee", "0.00", "total_price", o.totalPrice.setScale(2).toPlainString(),
                "total_score", String.valueOf(o.totalScore), "remark", o.remark,
                "receive_name", o.receiveName, "receive_mobile", o.receiveMobile,
                "province_id", o.provinceId, "city_id", o.cityId, "area_id", o.areaId, "street_id", o.streetId,
                "provence_name", region(0, o.provinceId), "city_name", region(1, o.cityId),
                "arear_name", region(2, o.areaId), "street_name", region(3, o.streetId),
                "address", o.address, "created_at", time(o.createdAt),
                "payment_time", o.paymentTime == 0 ? "" : time(o.paymentTime),
                "pay_limit_time", o.status == 10 ? Math.max(0, o.payDeadline - now()) : 0,
                "confirm_limit_time", o.status == 30 ? Math.max(0, o.confirmDeadline - now()) : 0,
                "orderinfo", items);
    }

    /**
     * Picks the distributor region that is the longest prefix of any of the four codes, then
     * returns every distributor with exactly that region. With regions "11" and "1101" and street
     * "110101001", both match and "1101" wins. When no code matches, the list is empty.
     */
    JsonObject dispatchShop(Req r) {
        JsonObject best = null;
        String[] codes = {r.get("street_id"), r.get("area_id"), r.get("city_id"), r.get("province_id")};
        for (JsonElement e : distributors) {
            String region = str(e.getAsJsonObject(), "region");
            for (String code : codes) {
                if (code.startsWith(region) && (best == null || region.length() > str(best, "region").length())) {
                    best = e.getAsJsonObject();
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : distributors) {
            if (best != null && str(e.getAsJsonObject(), "region").equals(str(best, "region"))) {
                list.add(obj("shop_id", str(e.getAsJsonObject(), "shop_id"), "whole_area_name", str(e.getAsJsonObject(), "whole_area_name")));
            }
        }
        return ok("ok", list);
    }

    /**
     * orderinfo must be a JSON array of objects with goods_id and goods_num. Any bad line fails
     * before the order is stored or takes an id, so nothing is left half done.
     */
    JsonObject createOrder(Req r) {
        User u = user(r, false);
        if (r.get("receive_name").isEmpty() || r.get("receive_mobile").isEmpty() || r.get("address").isEmpty()) {
            throw fail("请选择收货地址");
        }
        JsonArray info;
        try {
            info = JsonParser.parseString(r.get("orderinfo")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw fail("订单商品为空");
        }
        if (info.size() == 0) {
            throw fail("订单商品为空");
        }
        Order o = new Order();
        o.totalPrice = BigDecimal.ZERO;
        for (JsonElement e : info) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = line.has("goods_id") ? goods.get(line.get("goods_id").getAsString()) : null;
            if (g == null) {
                throw fail("商品不存在");
            }
            if (g.get("is_on_sale").getAsInt() != 1) {
                throw fail("商品已下架");
            }
            int num;
            try {
                // getAsString accepts both 3 and "3". A missing goods_num throws, which lands here
                // as 0 and is then refused.
                num = Integer.parseInt(line.get("goods_num").getAsString());
            } catch (RuntimeException ex) {
                num = 0;
            }
            if (num < 1) {
                throw fail("数量错误");
            }
            // sell_type 1 costs points only and 2 costs cash only; any other value costs both
            // part_price and part_score. For example, 2 of price "9.90" at type 2 add 19.80, and 3
            // of score "100" at type 1 add 300 points.
            int sellType = g.get("sell_type").getAsInt();
            BigDecimal n = BigDecimal.valueOf(num);
            if (sellType == 1) {
                o.totalScore += num * Integer.parseInt(str(g, "score"));
            } else if (sellType == 2) {
                o.totalPrice = o.totalPrice.add(new BigDecimal(str(g, "price")).multiply(n));
            } else {
                o.totalPrice = o.totalPrice.add(new BigDecimal(str(g, "part_price")).multiply(n));
                o.totalScore += num * Integer.parseInt(str(g, "part_score"));
            }
            // Reshapes the list cell for order use: id and name become goods_id and goods_name,
            // and goods_num is set to the quantity ordered, as a string.
            JsonObject item = cell(g, null);
            item.remove("id");
            item.remove("name");
            item.remove("is_exists_cart");
            item.addProperty("goods_id", str(g, "id"));
            item.addProperty("goods_name", str(g, "name"));
            item.addProperty("spec", str(g, "spec"));
            item.addProperty("goods_num", String.valueOf(num));
            o.items.add(item);
        }
        o.id = ++nextId;
        o.userId = u.id;
        o.createdAt = now();
        // Local time as 14 digits followed by the order id; the id keeps two orders made in the
        // same second apart.
        o.orderNo = LocalDateTime.ofInstant(Instant.ofEpochSecond(o.createdAt), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
        o.payDeadline = o.createdAt + PAY_LIMIT;
        o.remark = r.get("remark");
        o.receiveName = r.get("receive_name");
        o.receiveMobile = r.get("receive_mobile");
        o.provinceId = r.get("province_id");
        o.cityId = r.get("city_id");
        o.areaId = r.get("area_id");
        o.streetId = r.get("street_id");
        o.address = r.get("address");
        o.trace.add(new Trace(o.createdAt, "订单已提交"));
        orders.add(o);
        // Removes the whole cart line for each ordered goods, whatever quantity was ordered.
        for (JsonObject item : o.items) {
            cart.removeIf(c -> c.userId == u.id && c.goodsId.equals(str(item, "goods_id")));
        }
        return ok("下单成功", obj("id", String.valueOf(o.id), "order_no", o.orderNo));
    }

    JsonObject orderIndex(Req r) {
        String status = r.get("status"), search = r.get("search").trim();
        List<JsonObject> list = new ArrayList<>();
        for (Order o : ordersOf(user(r, false))) {
            // An empty search matches every order. Otherwise it matches the order number or the
            // name of any item.
            boolean found = search.isEmpty() || o.orderNo.contains(search);
            for (JsonObject item : o.items) {
                found |= str(item, "goods_name").contains(search);
            }
            // The status filter compares the exact code after refresh, so "10" excludes orders
            // that have just expired.
            if ((status.isEmpty() || status.equals(String.valueOf(o.status))) && found) {
                list.add(orderJson(o));
            }
        }
        return ok("ok", page(list, r));
    }

    JsonObject orderDetail(Req r) {
        return ok("ok", orderJson(order(user(r, false), r.get("id"))));
    }

    /**
     * Runs after refresh, so an order whose pay time has run out fails here as changed.
     */
    private Order unpaid(Req r, User u) {
        Order o = order(u, r.get("id"));
        if (o.status != 10) {
            throw fail("订单状态已变更");
        }
        return o;
    }

    JsonObject remainderTime(Req r) {
        User u = user(r, false);
        Order o = unpaid(r, u);
        // Always positive here, because refresh cancels the order once no time is left.
        return ok("ok", obj("pay_limit_time", o.payDeadline - now(), "score", u.score));
    }

    /**
     * Only returns the data that the Alipay and WeChat Pay calls need; the order stays unpaid and
     * unchanged.
     */
    JsonObject onlinePay(Req r) {
        Order o = unpaid(r, user(r, false));
        String payway = r.get("payway");
        if (!payway.equals("1") && !payway.equals("2")) {
            throw fail("支付方式错误");
        }
        String amount = o.totalPrice.setScale(2).toPlainString(), nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(now());
        JsonObject wx = obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "0000000000", "prepayid", "wx" + o.orderNo,
                "package", "Sign=WXPay", "packageX", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp,
                "sign", Integer.toHexString((o.orderNo + nonce + timestamp).hashCode()));
        // The Alipay subject is the name of the first item; createOrder guarantees there is at
        // least one.
        return ok("ok", obj("alipay_sign", "out_trade_no=" + o.orderNo + "&total_amount=" + amount
                + "&subject=" + o.items.get(0).get("goods_name").getAsString(), "wxpay_sign", wx));
    }

    /** Marks an order paid: status 20, the way and time, sales, a trace entry and a message. */
    void paid(Order o, int payway) {
        o.status = 20;
        o.payway = payway;
        o.paymentTime = now();
        for (JsonObject item : o.items) {
            JsonObject g = goods.get(str(item, "goods_id"));
            g.addProperty("total_salenum", g.get("total_salenum").getAsInt() + Integer.parseInt(str(item, "goods_num")));
        }
        o.trace.add(new Trace(o.paymentTime, "订单已支付，等待发货"));
        addMessage(userById(o.userId), "订单支付成功", "您的订单" + o.orderNo + "已支付成功，我们将尽快为您发货。");
    }

    /**
     * Only for orders with no cash part. With a score of 500 and totalScore 300, the balance drops
     * to 200, and the order records payway 3.
     */
    JsonObject payScore(Req r) {
        User u = user(r, false);
        Order o = unpaid(r, u);
        if (o.totalPrice.signum() > 0) {
            throw fail("该订单需在线支付");
        }
        if (u.score < o.totalScore) {
            throw fail("积分不足");
        }
        u.score -= o.totalScore;
        paid(o, 3);
        return ok("支付成功");
    }

    JsonObject cancelOrder(Req r) {
        Order o = order(user(r, false), r.get("id"));
        // Only unpaid orders can be cancelled; refresh may already have cancelled an expired one.
        if (o.status != 10) {
            throw fail("订单状态已变更，无法取消");
        }
        o.status = 100;
        o.trace.add(new Trace(now(), "订单已取消"));
        return ok("订单已取消");
    }

    /**
     * Lets the buyer confirm a shipped order before the confirm deadline does it automatically.
     */
    JsonObject confirmOrder(Req r) {
        Order o = order(user(r, false), r.get("id"));
        if (o.status != 30) {
            throw fail("订单状态已变更");
        }
        receive(o);
        return ok("已确认收货");
    }

    JsonObject deleteOrder(Req r) {
        Order o = order(user(r, false), r.get("id"));
        // Only received or cancelled orders can be deleted. The flag hides an order from ordersOf,
        // so any later lookup of it fails as not found.
        if (o.status != 40 && o.status != 100) {
            throw fail("当前订单不可删除");
        }
        o.deleted = true;
        return ok("删除成功");
    }

    JsonObject express(Req r) {
        Order o = order(user(r, false), r.get("id"));
        // Any status outside 10 to 40 shows as cancelled.
        String state = o.status == 10 ? "待付款" : o.status == 20 ? "待发货" : o.status == 30 ? "运输中"
                : o.status == 40 ? "已签收" : "已取消";
        JsonArray list = new JsonArray();
        List<Trace> trace = new ArrayList<>(o.trace);
        // Reversed on a copy, so the stored trace keeps its order and the answer lists the newest
        // event first.
        Collections.reverse(trace);
        for (Trace t : trace) {
            list.add(obj("time", t.time, "message", t.message));
        }
        return ok("ok", obj("express_status", state, "express_name", o.expressName, "express_no", o.expressNo,
                "express_list", list));
    }

    JsonObject version(Req r) {
        // Works on a deep copy, so applying abs to the path does not change the stored version on
        // each call.
        JsonObject v = version.deepCopy();
        v.addProperty("path", abs(str(v, "path")));
        return ok("ok", v);
    }
}
