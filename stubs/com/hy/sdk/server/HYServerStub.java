/*
 * Stand-in for the HY SDK's server (the serverUrl and logUrl of hy_sdk_config.json). The real
 * server cannot be had here, so this is a small working replacement on the JDK's HTTP server,
 * bound to 127.0.0.1. It checks the sign of every request as SignInterceptor makes it, keeps
 * accounts, sessions, orders, reports and queued events in memory, and answers each request from
 * what it is sent and what it holds, as HYInterface reads it: HTTP 200 with
 * {"code":1,"msg":"ok","d":...}, or a refusal {"code":0,"msg":"<reason>"}.
 * Tests start it with start(port, secretKey); main() starts it from the command line.
 */
package com.hy.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class HYServerStub {

    /** An account as the server holds it. account_type: 0 guest, 1 email, 2 Facebook, 3 Google, 9 Huawei. */
    public static final class Account {
        /** quickPassword: made once, sent back as d.password and accepted by a quick login. */
        public String uid, quickPassword, account, accountName, tmpUid, email, emailPassword, googleId, facebookId;
        public int accountType, accountState;
    }

    /** An order from /v1/Order/prePay; paid and purchaseToken are set by /v1/Notify/Google. */
    public static final class Order {
        public String orderNo, uid, productId, cpOrderNo, roleId, serverId, purchaseToken;
        public boolean paid;
    }

    /** One /v1/LogHandle/Common report: its eventType and its "data" JSON, each value as text. */
    public record Report(String eventType, Map<String, String> data) {
    }

    private record Session(String uid, String loginType) {
    }

    /** Thrown by an endpoint to refuse; becomes {"code":0,"msg":message}. */
    @SuppressWarnings("serial")
    private static final class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private final String secretKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, JsonElement> switches = new LinkedHashMap<>();
    private final Set<String> requestTokens = new HashSet<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> byUid = new LinkedHashMap<>();
    /** Every account string an account has had (a guest keeps its old one after a bind). */
    private final Map<String, Account> byAccount = new HashMap<>();
    private final Map<String, Account> byTmpUid = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byGoogle = new HashMap<>();
    private final Map<String, Account> byFacebook = new HashMap<>();
    private final Map<String, Account> byHuawei = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, double[]> prices = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<String, List<JsonObject>> events = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private boolean refusePrePay, refuseNotify;
    private int nextUid = 10001, nextOrder = 1;

    private HYServerStub(String secretKey) {
        this.secretKey = secretKey;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port; see port()). */
    public static HYServerStub start(int port, String secretKey) throws IOException {
        HYServerStub stub = new HYServerStub(secretKey);
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "HYServerStub");
            t.setDaemon(true);
            return t;
        });
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        Object[] defaults = {"quick_stat", 1, "af_log_stat", 1, "gift_id", "gift_pack_1", "isTPP", 0, "open_facebook_login", 1,
                "google_login_open", 1, "isOpenDelete", 1, "unsubscribe_link", stub.baseUrl() + "/unsubscribe"};
        for (int i = 0; i < defaults.length; i += 2) stub.setSwitch((String) defaults[i], defaults[i + 1]);
        return stub;
    }

    /** Command line: [port] [secretKey], defaults as in src/main/assets/hy_sdk_config.json. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        HYServerStub stub = start(port, args.length > 1 ? args[1] : "local-test-secret");
        System.out.println("HYServerStub listening on " + stub.baseUrl());
        Thread.currentThread().join();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---- what a test may set ----

    /** Sets an init switch (a Number, String or Boolean); null removes it from the init answer. */
    public synchronized void setSwitch(String key, Object value) {
        if (value == null) switches.remove(key);
        else switches.put(key, json(value));
    }

    public synchronized void setRefusePrePay(boolean refuse) {
        refusePrePay = refuse;
    }

    /** While set, /v1/Notify/Google refuses and leaves the order unpaid. */
    public synchronized void setRefuseNotify(boolean refuse) {
        refuseNotify = refuse;
    }

    /** The amounts /v1/Notify/Google reports for a product (0.99 and 0.99 unless set). */
    public synchronized void setPrice(String productId, double amount, double amountUsd) {
        prices.put(productId, new double[]{amount, amountUsd});
    }

    /** Queues an event for /v1/Report/Query; event holds "type" and its fields. */
    public synchronized void queueEvent(String uid, Map<String, Object> event) {
        JsonObject o = new JsonObject();
        event.forEach((k, v) -> o.add(k, json(v)));
        events.computeIfAbsent(uid, k -> new ArrayList<>()).add(o);
    }

    /** Creates an email account, as an email registration would. */
    public synchronized Account createEmailAccount(String email, String password) {
        if (byEmail.containsKey(email)) throw new IllegalStateException("email already registered");
        Account a = newAccount();
        setEmail(a, email, password);
        return a;
    }

    // ---- what a test may read ----

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<Report> reportsOf(String eventType) {
        return reports.stream().filter(r -> r.eventType().equals(eventType)).toList();
    }

    /** The events still queued for uid, each as its JSON text. */
    public synchronized List<String> queuedEvents(String uid) {
        return events.getOrDefault(uid, List.of()).stream().map(JsonObject::toString).toList();
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** By any account string it has had (guest_..., an email, google_..., facebook_...). */
    public synchronized Account account(String account) {
        return byAccount.get(account);
    }

    public synchronized Account accountByUid(String uid) {
        return byUid.get(uid);
    }

    /** The bodies posted to a known path (whether their sign was right or not), in order, values as text. */
    public synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, List.of()));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                if (path.equals("/unsubscribe") || path.equals("/pay")) {
                    String q = Objects.toString(ex.getRequestURI().getQuery(), "");
                    send(ex, 200, "text/html", "<html><body><h1>HY " + path.substring(1) + "</h1><p>"
                            + q.replace("<", "&lt;") + "</p></body></html>");
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
                return;
            }
            JsonObject answer;
            try {
                answer = answer(path, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Refusal r) {
                answer = obj("code", 0, "msg", r.getMessage());
            }
            if (answer == null) send(ex, 404, "text/plain", "not found");
            else send(ex, 200, "application/json; charset=utf-8", answer.toString());
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The whole answer for a POST, or null for an unknown path. */
    private synchronized JsonObject answer(String path, String body) {
        Function<Map<String, String>, JsonElement> endpoint = switch (path) {
            case "/v1/AppSdk/init" -> q -> init();
            case "/v1/User/Login" -> this::login;
            case "/v1/Account/bind" -> this::bind;
            case "/v1/Order/prePay" -> this::prePay;
            case "/v1/Notify/Google" -> this::notifyGoogle;
            case "/v1/AppGame/sendResetLink" -> this::sendResetLink;
            case "/v1/Account/unsubscribe" -> q -> setState(q, 1);
            case "/v1/Account/subscribe" -> q -> setState(q, 0);
            case "/v1/LogHandle/Common" -> this::logReport;
            case "/v1/WebUser/Link" -> this::webLink;
            case "/v1/Report/Query" -> this::queryEvents;
            case "/v1/Report/Finish" -> this::finishEvent;
            default -> null;
        };
        if (endpoint == null) return null;
        Map<String, String> p = flat(body, "bad request");
        requests.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
        if (!p.containsKey("sign") || !Objects.equals(p.get("sign"), sign(p))) throw new Refusal("sign error");
        return obj("code", 1, "msg", "ok", "d", endpoint.apply(p));
    }

    /** As HYUtils.getParamsSign: MD5 hex of "k=v&..." sorted by key, the secret key appended. */
    private String sign(Map<String, String> p) {
        StringJoiner joined = new StringJoiner("&");
        new TreeMap<>(p).forEach((k, v) -> {
            if (!k.equals("sign")) joined.add(k + "=" + v);
        });
        try {
            return hex(MessageDigest.getInstance("MD5").digest((joined + secretKey).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- endpoints ----

    private JsonObject init() {
        String token = randomHex(16);
        requestTokens.add(token);
        JsonObject d = obj("token", token);
        switches.forEach(d::add);
        return d;
    }

    private JsonObject login(Map<String, String> p) {
        if (!requestTokens.contains(p.get("token"))) throw new Refusal("bad request token");
        String loginType = Objects.toString(p.get("loginType"), "");
        Account a;
        boolean isNew = false;
        switch (loginType) {
            case "visitor" -> {
                String tmpUid = need(p, "tmp_uid");
                a = byTmpUid.get(tmpUid);
                if (a == null) {
                    isNew = true;
                    a = newAccount();
                    setAccount(a, "guest_" + a.uid, "Guest " + a.uid);
                    a.tmpUid = tmpUid;
                    byTmpUid.put(tmpUid, a);
                }
            }
            case "email" -> {
                String email = need(p, "email"), password = need(p, "password");
                a = byEmail.get(email);
                if ("1".equals(p.get("is_register"))) {
                    if (a != null) throw new Refusal("email already registered");
                    a = createEmailAccount(email, password);
                    isNew = true;
                } else if (a == null) {
                    throw new Refusal("unknown account");
                } else if (!password.equals(a.emailPassword)) {
                    throw new Refusal("wrong password");
                }
            }
            case "quick" -> {
                a = byAccount.get(need(p, "account"));
                if (a == null) throw new Refusal("unknown account");
                String password = Objects.toString(p.get("password"), "");
                if (!password.equals(a.quickPassword) && !password.equals(a.emailPassword)) {
                    throw new Refusal("wrong password");
                }
            }
            case "google", "facebook", "huawei" -> {
                a = thirdAccounts(loginType).get(need(p, "third_uid"));
                if (a == null) {
                    isNew = true;
                    a = newAccount();
                    linkThird(a, loginType, p);
                }
            }
            default -> throw new Refusal("unknown loginType: " + loginType);
        }
        String token = randomHex(16);
        sessions.put(token, new Session(a.uid, loginType));
        return accountJson(a, token, loginType, isNew, p.get("game"));
    }

    private JsonObject bind(Map<String, String> p) {
        String token = p.get("token");
        Session s = session(p);
        Account a = byUid.get(s.uid());
        if (a.accountType != 0) throw new Refusal("account already bound");
        String bindType = Objects.toString(p.get("bindType"), "");
        switch (bindType) {
            case "email" -> {
                String email = need(p, "email"), password = need(p, "password");
                if (byEmail.containsKey(email)) throw new Refusal("email already registered");
                setEmail(a, email, password);
            }
            case "google", "facebook" -> {
                if ((bindType.equals("google") ? byGoogle : byFacebook).containsKey(need(p, "third_uid"))) {
                    throw new Refusal(bindType + " account already bound");
                }
                linkThird(a, bindType, p);
            }
            default -> throw new Refusal("unknown bindType: " + bindType);
        }
        return accountJson(a, token, s.loginType(), false, p.get("game"));
    }

    private JsonObject prePay(Map<String, String> p) {
        Session s = session(p);
        if (refusePrePay) throw new Refusal("prePay refused");
        String productId = need(p, "prop_id");
        Order o = new Order();
        o.orderNo = "HY" + (100000 + nextOrder++);
        o.uid = s.uid();
        o.productId = productId;
        o.cpOrderNo = p.get("cp_order_no");
        o.roleId = p.get("role_id");
        o.serverId = p.get("server_id");
        orders.put(o.orderNo, o);
        return obj("order_no", o.orderNo, "product_id", productId);
    }

    private JsonObject notifyGoogle(Map<String, String> p) {
        Session s = session(p);
        if (refuseNotify) throw new Refusal("confirmation refused");
        String orderNo = p.get("order_no") == null || p.get("order_no").isEmpty() ? p.get("query_id") : p.get("order_no");
        Order o = orderNo == null ? null : orders.get(orderNo);
        if (o == null) throw new Refusal("unknown order");
        if (!o.uid.equals(s.uid())) throw new Refusal("order belongs to another account");
        String purchaseToken = need(p, "purchase_token");
        String productId = p.get("prop_id");
        if (productId != null && !productId.isEmpty() && !productId.equals(o.productId)) throw new Refusal("product mismatch");
        if (o.paid) throw new Refusal("order already paid");
        o.paid = true;
        o.purchaseToken = purchaseToken;
        boolean gift = switches.containsKey("gift_id") && o.productId.equals(switches.get("gift_id").getAsString());
        double[] price = prices.getOrDefault(o.productId, new double[]{0.99, 0.99});
        return obj("order_no", o.orderNo, "product_id", o.productId, "is_gift", gift ? 1 : 0,
                "product_event", gift ? "pre_register_gift" : "purchase_" + o.productId, "amount", price[0], "amount_usd", price[1]);
    }

    private JsonObject sendResetLink(Map<String, String> p) {
        if (!requestTokens.contains(p.get("token"))) throw new Refusal("bad request token");
        String email = need(p, "email");
        if (!byEmail.containsKey(email)) throw new Refusal("no account with this email");
        return obj("email", email);
    }

    private JsonObject setState(Map<String, String> p, int state) {
        Account a = byUid.get(session(p).uid());
        a.accountState = state;
        return obj("uid", a.uid, "account_state", state);
    }

    private JsonObject logReport(Map<String, String> p) {
        String eventType = need(p, "eventType");
        reports.add(new Report(eventType, flat(need(p, "data"), "data is not a JSON object")));
        return obj("eventType", eventType);
    }

    private JsonObject webLink(Map<String, String> p) {
        String uid = need(p, "uid");
        if (!byUid.containsKey(uid)) throw new Refusal("unknown account");
        StringJoiner q = new StringJoiner("&", baseUrl() + "/pay?", "");
        for (String k : new String[]{"game", "uid", "server_id", "role_id", "role_name"}) {
            q.add(k + "=" + URLEncoder.encode(Objects.toString(p.get(k), ""), StandardCharsets.UTF_8));
        }
        return obj("redirect_url", q.toString());
    }

    private JsonArray queryEvents(Map<String, String> p) {
        JsonArray d = new JsonArray();
        events.getOrDefault(session(p).uid(), List.of()).forEach(e -> d.add(e.deepCopy()));
        return d;
    }

    private JsonObject finishEvent(Map<String, String> p) {
        String eventId = need(p, "eventId");
        Iterator<JsonObject> it = events.getOrDefault(session(p).uid(), new ArrayList<>()).iterator();
        while (it.hasNext()) {
            JsonElement type = it.next().get("type");
            if (type != null && type.isJsonPrimitive() && type.getAsString().equals(eventId)) {
                it.remove();
                return obj("eventId", eventId);
            }
        }
        throw new Refusal("unknown event");
    }

    // ---- helpers ----

    private Session session(Map<String, String> p) {
        Session s = sessions.get(p.get("token"));
        if (s == null || !s.uid().equals(p.get("uid"))) throw new Refusal("bad session");
        return s;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Refusal(key + " required");
        return v;
    }

    private Account newAccount() {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.quickPassword = randomHex(8);
        byUid.put(a.uid, a);
        return a;
    }

    private void setAccount(Account a, String account, String name) {
        a.account = account;
        a.accountName = name;
        byAccount.put(account, a);
    }

    private void setEmail(Account a, String email, String password) {
        a.accountType = 1;
        a.email = email;
        a.emailPassword = password;
        byEmail.put(email, a);
        setAccount(a, email, email);
    }

    /** The google, facebook or huawei accounts by third_uid. */
    private Map<String, Account> thirdAccounts(String type) {
        return type.equals("google") ? byGoogle : type.equals("facebook") ? byFacebook : byHuawei;
    }

    /**
     * Makes a a Google (type 3), Facebook (type 2) or Huawei (type 9, HYLoginType.HUAWEI) account:
     * third_uid, named by user_name.
     */
    private void linkThird(Account a, String type, Map<String, String> p) {
        String thirdUid = p.get("third_uid"), name = p.get("user_name");
        boolean google = type.equals("google"), facebook = type.equals("facebook");
        a.accountType = google ? 3 : facebook ? 2 : 9;
        if (google) a.googleId = thirdUid;
        else if (facebook) a.facebookId = thirdUid;
        thirdAccounts(type).put(thirdUid, a);
        setAccount(a, type + "_" + thirdUid, name == null || name.isEmpty() ? thirdUid : name);
    }

    private static JsonObject accountJson(Account a, String token, String loginType, boolean isNew, String game) {
        return obj("uid", a.uid, "token", token, "account", a.account, "account_name", a.accountName,
                "account_type", a.accountType, "account_state", a.accountState, "isNew", isNew ? 1 : 0,
                "password", a.quickPassword, "loginType", loginType, "game", Objects.toString(game, ""));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        return new JsonPrimitive(v.toString());
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], json(keysAndValues[i + 1]));
        return o;
    }

    /** A JSON object's entries with each value as text: a primitive as written, null as null. */
    private static Map<String, String> flat(String jsonText, String refusal) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(jsonText).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                map.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException e) {
            throw new Refusal(refusal);
        }
        return map;
    }
}
