/*
 * The replacement shop server: a small working stand-in for the app's real backend, which cannot be had
 * here (jobs-api.md Part B is its specification, Part C the encoding). com.sun.net.httpserver on
 * 127.0.0.1. Every POST carries the form fields data (the app's Des4 encoding of the sorted k=v pairs)
 * and user_key (the key used); every answer is HTTP 200 with the Des4 text of one JSON object
 * {status, info, data} under the same key (under "YOUR_KEY" for /v1/public/version). GET serves the
 * /v1/h5/ pages, placeholder images under /static/ and the APK of the version record.
 * In-process: new ShopServer().start(port) (0: a free port), port(), baseUrl(), stop(); the back-office
 * and read methods below are for tests. By itself: java shopserver.ShopServer [port].
 * State (Shop.java) is in memory, seeded from seed.json.
 */
package shopserver;

import calvaren.risoo2018.com.common.utils.Des4;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennobex.xwsgshop.C;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class ShopServer {
    /** The demo user of the seed, with points and a pay password. */
    public static final String DEMO_MOBILE = "13800138000", DEMO_PASSWORD = "abc12345", DEMO_PAY_PASSWORD = "123456";
    /** The key of the upgrade check's answer (AppUpgradeUtil.getGsonData). */
    public static final String VERSION_KEY = "YOUR_KEY";
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gwMwDC0JAMg9mQGdaa52AAAAAElFTkSuQmCC");

    /** The parameter names of endpoints that carry free text, which may hold & and =. */
    private static final Map<String, String> FREE_TEXT_PARAMS = Map.of("/v1/userinfo/feedback", "content|mac_no|token");

    private final Shop shop = new Shop();
    private final Map<String, Function<Shop.Req, JsonObject>> routes = new HashMap<>();
    private HttpServer http;

    public ShopServer() {
        routes.put("/v1/tool/sendverify", shop::sendVerify);
        routes.put("/v1/user/reg", shop::register);
        routes.put("/v1/user/resetpassword", shop::resetPassword);
        routes.put("/v1/user/login", shop::login);
        routes.put("/v1/user/mobile-is-reg", shop::mobileIsReg);
        routes.put("/v1/userinfo/userprofile", shop::userProfile);
        routes.put("/v1/userinfo/feedback", shop::feedback);
        routes.put("/v1/userinfo/notice-center", shop::noticeCenter);
        routes.put("/v1/userinfo/message", shop::message);
        routes.put("/v1/userinfo/news", shop::newsMessages);
        routes.put("/v1/userinfo/del-message", shop::delMessage);
        routes.put("/v1/userinfo/pay-password-verify", shop::payPasswordVerify);
        routes.put("/v1/public/banner", r -> shop.banner(r, "home"));
        routes.put("/v1/public/news-banner", r -> shop.banner(r, "news"));
        routes.put("/v1/public/news-index", shop::newsIndex);
        routes.put("/v1/public/version", shop::version);
        routes.put("/v1/goods/goodspoint", shop::goodsPoint);
        routes.put("/v1/goods/goodspointlist", shop::goodsPointList);
        routes.put("/v1/goods/goods-category", shop::goodsCategory);
        routes.put("/v1/goods/get-goods-by-cate-id", shop::goodsByCate);
        routes.put("/v1/goods/search-goods", shop::searchGoods);
        routes.put("/v1/goods/goodsinfo", shop::goodsInfo);
        routes.put("/v1/carts/add-cart", shop::addCart);
        routes.put("/v1/carts/cart-count", shop::cartCount);
        routes.put("/v1/carts/cart-index", shop::cartIndex);
        routes.put("/v1/carts/cart-del", shop::cartDel);
        routes.put("/v1/userinfo/address-index", shop::addressIndex);
        routes.put("/v1/userinfo/address-create", shop::addressCreate);
        routes.put("/v1/userinfo/address-edit", shop::addressEdit);
        routes.put("/v1/userinfo/address-del", shop::addressDel);
        routes.put("/v1/userinfo/get-default-address", shop::defaultAddress);
        routes.put("/v1/userinfo/set-default-address", shop::setDefaultAddress);
        routes.put("/v1/order/dispatch-shop", shop::dispatchShop);
        routes.put("/v1/order/create-order", shop::createOrder);
        routes.put("/v1/order/order-index", shop::orderIndex);
        routes.put("/v1/order/detail", shop::orderDetail);
        routes.put("/v1/order/order-remainder-time", shop::remainderTime);
        routes.put("/v1/order/online-pay-order", shop::onlinePay);
        routes.put("/v1/order/pay-score", shop::payScore);
        routes.put("/v1/order/cancel-order", shop::cancelOrder);
        routes.put("/v1/order/confirm-get-goods", shop::confirmOrder);
        routes.put("/v1/order/delete-order", shop::deleteOrder);
        routes.put("/v1/order/express", shop::express);
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Shop server at " + server.baseUrl() + " (demo user " + DEMO_MOBILE + " / " + DEMO_PASSWORD
                + ", pay password " + DEMO_PAY_PASSWORD + "; SMS codes are printed here)");
    }

    /** Listens on 127.0.0.1:port (0: a free port). */
    public synchronized ShopServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        shop.base = baseUrl();
        return this;
    }

    /** Not synchronized: stop waits for the request in hand, which may be waiting for this lock. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = http;
            http = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replace(" ", "").replaceAll("/+", "/");
            if (ex.getRequestMethod().equals("POST")) {
                Map<String, String> form = split(read(ex.getRequestBody()), "&", true);
                String key = form.getOrDefault("user_key", "");
                key = key.isEmpty() ? C.DEFAULT_USERKEY : key;
                JsonObject answer = answer(path, form.getOrDefault("data", ""), key);
                send(ex, "text/plain; charset=utf-8", encode(answer.toString(),
                        path.equals("/v1/public/version") ? VERSION_KEY : key).getBytes(StandardCharsets.UTF_8));
            } else {
                get(ex, path, split(ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery(), "&", false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject answer(String path, String data, String key) {
        Function<Shop.Req, JsonObject> route = routes.get(path);
        if (route == null) {
            return envelope(0, "接口不存在");
        }
        Map<String, String> params;
        try {
            // pairs split at an & that starts one of the endpoint's names (any name where none are listed) and =,
            // since values are sent as they are
            String names = FREE_TEXT_PARAMS.getOrDefault(path, "[A-Za-z_][A-Za-z0-9_]*");
            params = data.isEmpty() ? new HashMap<>() : split(decode(data, key), "&(?=(?:" + names + ")=)", false);
        } catch (Exception e) {
            return envelope(0, "参数错误");
        }
        try {
            return route.apply(new Shop.Req(params, key));
        } catch (Shop.Fail f) {
            return envelope(f.status, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(0, "服务器错误");
        }
    }

    private synchronized void get(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        String id = query.getOrDefault("id", "");
        if (path.startsWith("/static/")) {
            send(ex, "image/png", PLACEHOLDER_PNG);
        } else if (path.equals(Shop.str(shop.version, "path"))) {
            send(ex, "application/vnd.android.package-archive", shop.apk);
        } else if (path.equals("/v1/h5/agreement")) {
            send(ex, "text/html; charset=utf-8", html("用户协议", shop.agreement));
        } else if (path.equals("/v1/h5/news-detail") && find(shop.news, id) != null) {
            JsonObject n = find(shop.news, id);
            send(ex, "text/html; charset=utf-8", html(Shop.str(n, "title"),
                    "<p>" + Shop.str(n, "created_at") + "</p>" + Shop.str(n, "html")));
        } else if (path.equals("/v1/h5/goods-detail") && shop.goods.containsKey(query.getOrDefault("goods_id", id))) {
            JsonObject g = shop.goods.get(query.getOrDefault("goods_id", id));
            send(ex, "text/html; charset=utf-8", html(Shop.str(g, "name"), "<p>规格：" + Shop.str(g, "spec") + "</p>"
                    + "<img src=\"" + shop.abs("/static/goods/" + Shop.str(g, "id") + ".png") + "\" width=\"100%\">"));
        } else {
            byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static JsonObject find(JsonArray records, String id) {
        for (int i = 0; i < records.size(); i++) {
            if (Shop.str(records.get(i).getAsJsonObject(), "id").equals(id)) {
                return records.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** name=value pairs, split at the pattern and then at each pair's first =, URL-decoded if asked. */
    private static Map<String, String> split(String text, String separator, boolean urlDecoded) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String name = pair.substring(0, eq), value = pair.substring(eq + 1);
                map.put(urlDecoded ? URLDecoder.decode(name, StandardCharsets.UTF_8) : name,
                        urlDecoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
        return map;
    }

    private static JsonObject envelope(int status, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        return o;
    }

    static String encode(String text, String key) {
        Des4 des4 = new Des4();
        des4.secretKey = key;
        try {
            return des4.encode(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String text, String key) throws Exception {
        Des4 des4 = new Des4();
        des4.secretKey = key;
        return des4.decode(text);
    }

    // ---- back office (no app endpoint does these) and reads, for tests

    private Shop.User account(String mobile) {
        Shop.User u = shop.userByMobile(mobile);
        if (u == null) {
            throw new IllegalArgumentException("no user " + mobile);
        }
        return u;
    }

    private Shop.Order anOrder(String orderId) {
        for (Shop.Order o : shop.orders) {
            if (String.valueOf(o.id).equals(orderId) && !o.deleted) {
                return o;
            }
        }
        throw new IllegalArgumentException("no order " + orderId);
    }

    /** Ships a paid order (20 to 30): express name and number, a trace entry, a message, the confirm deadline. */
    public synchronized void shipOrder(String orderId, String expressName, String expressNo) {
        Shop.Order o = anOrder(orderId);
        if (o.status != 20) {
            throw new IllegalStateException("order " + orderId + " is in status " + o.status);
        }
        o.status = 30;
        o.expressName = expressName;
        o.expressNo = expressNo;
        o.confirmDeadline = shop.now() + Shop.CONFIRM_LIMIT;
        o.trace.add(new Shop.Trace(shop.now(), "卖家已发货"));
        shop.addMessage(shop.userById(o.userId), "订单发货通知", "您的订单" + o.orderNo + "已发货，" + expressName + " " + expressNo);
    }

    /** Adds copies of a goods record, named "name 2", "name 3", ..., so that its lists hold more than a page. */
    public synchronized void copyGoods(String goodsId, int copies) {
        for (int i = 2; i < copies + 2; i++) {
            JsonObject copy = shop.goods.get(goodsId).deepCopy();
            copy.addProperty("id", goodsId + "0" + i);
            copy.addProperty("name", copy.get("name").getAsString() + " " + i);
            shop.goods.put(copy.get("id").getAsString(), copy);
        }
    }

    /** Appends an entry to an order's logistics trace. */
    public synchronized void addLogistics(String orderId, String message) {
        anOrder(orderId).trace.add(new Shop.Trace(shop.now(), message));
    }

    public synchronized void grantPoints(String mobile, int points) {
        account(mobile).score += points;
    }

    public synchronized void setPayPassword(String mobile, String payPassword) {
        account(mobile).payPassword = payPassword;
    }

    public synchronized void addMessage(String mobile, String title, String content) {
        shop.addMessage(account(mobile), title, content);
    }

    /** Replaces the version record (the path stays) and the APK bytes served at its path. */
    public synchronized void setVersion(String needUpdateVersion, String forceUpdateVersion, String note, byte[] apk) {
        shop.version.addProperty("need_update_version", needUpdateVersion);
        shop.version.addProperty("force_update_version", forceUpdateVersion);
        shop.version.addProperty("note", note);
        shop.apk = apk;
    }

    /** Moves the server's clock forward, e.g. past an order's pay or confirm deadline. */
    public synchronized void passTime(long seconds) {
        shop.clockOffset += seconds;
    }

    /** The last SMS code made for the phone (any type), or null. */
    public synchronized String smsCode(String mobile) {
        return shop.lastCode.get(mobile);
    }

    /** Logs the user in as the login endpoint does and gives the new token. */
    public synchronized String tokenFor(String mobile) {
        return shop.newToken(account(mobile));
    }

    /** {mobile, password, pay_password, score, tokens} of the user, or null if not registered. */
    public synchronized JsonObject user(String mobile) {
        Shop.User u = shop.userByMobile(mobile);
        if (u == null) {
            return null;
        }
        return Shop.obj("mobile", u.mobile, "password", u.password, "pay_password", u.payPassword, "score", u.score,
                "tokens", (int) shop.tokens.values().stream().filter(owner -> owner == u).count());
    }

    /** The user's cart lines as cart-index gives them, newest first. */
    public synchronized JsonArray cart(String mobile) {
        return shop.cartOf(account(mobile));
    }

    /** The user's orders (not deleted) as the order detail gives them, newest first. */
    public synchronized JsonArray orders(String mobile) {
        JsonArray list = new JsonArray();
        shop.ordersOf(account(mobile)).forEach(o -> list.add(shop.orderJson(o)));
        return list;
    }

    /** The user's addresses as address-index gives them. */
    public synchronized JsonArray addresses(String mobile) {
        JsonArray list = new JsonArray();
        shop.addressesOf(account(mobile)).forEach(a -> list.add(shop.addressJson(a)));
        return list;
    }

    /** The user's system messages (not deleted), newest first: {id, title, content, created_at}. */
    public synchronized JsonArray messages(String mobile) {
        JsonArray list = new JsonArray();
        shop.messagesOf(account(mobile)).forEach(m -> list.add(shop.messageJson(m)));
        return list;
    }

    /** All feedback: {mobile ("" for a guest), content, mac_no, created_at}. */
    public synchronized JsonArray feedback() {
        return shop.feedback.deepCopy();
    }

    /** A goods record as goodsinfo gives it (total_salenum grows when orders are paid). */
    public synchronized JsonObject goods(String goodsId) {
        return shop.goodsInfo(new Shop.Req(Map.of("goods_id", goodsId), "")).getAsJsonObject("data");
    }
}
