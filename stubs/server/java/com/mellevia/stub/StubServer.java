package com.mellevia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK platform (https://api.sdk-host.example) and the ad configuration server
 * (https://api.adservice.example): one HTTPS server on 127.0.0.1:443 keeping accounts, tokens, SMS codes
 * (printed, not sent), real-name records, roles, orders and ad channels in memory. Orders stay unpaid
 * until POST /stub/pay marks one paid. Also holds the helpers tests use to start and drive it.
 */
public class StubServer {
    static final String SDK = "https://api.sdk-host.example/";
    static final String AD = "https://api.adservice.example/";
    static final String LOG = "target/stub-server.log";

    /** The apps this platform knows (app ids), from -Dstub.apps; the example game's and a spring-pay app by default. */
    static final List<String> APPS = List.of(System.getProperty("stub.apps", "1001,1002").split(","));
    /** The apps whose init reply sets is_spring (the second pay dialog), from -Dstub.spring. */
    static final List<String> SPRING = List.of(System.getProperty("stub.spring", "1002").split(","));

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static class Acc {
        String uid, name, pass, mobile = "", token, at, adult = "0";
        boolean real, gone;
        Map<String, Map<String, Object>> roles = new LinkedHashMap<>();
    }

    static class Order {
        String id, uid;
        int amount;
        boolean paid;
    }

    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Acc> byUid = new HashMap<>(), byName = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Object> ads = new HashMap<>();
    private int nextUid = 10001, nextOrder = 1;

    public static void main(String[] args) throws Exception {
        char[] pw = System.getProperty("stub.pass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.setExecutor(Executors.newFixedThreadPool(4));
        StubServer stub = new StubServer();
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("StubServer listening on https://127.0.0.1:443");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + path);
        String type = "application/json; charset=utf-8", out;
        try {
            synchronized (this) {
                if (path.startsWith("/doc/") || path.equals("/pay/page")) {
                    type = "text/html; charset=utf-8";
                    out = page(path, form(ex.getRequestURI().getRawQuery()));
                } else if (path.startsWith("/an/ad/") || path.equals("/stub/ad")) {
                    out = Json.write(ad(path, (Map<?, ?>) Json.read(body)));
                } else {
                    Map<String, Object> r = new LinkedHashMap<>();
                    try {
                        Object data = platform(path.substring(1), form("GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery() : body));
                        r.put("code", 200);
                        r.put("msg", "ok");
                        r.put("data", data);
                    } catch (Fail f) {
                        r.put("code", f.code);
                        r.put("msg", f.getMessage());
                    }
                    out = Json.write(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            out = Json.write(m("code", 500, "msg", "服务器错误"));
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private Object platform(String path, Map<String, String> p) {
        switch (path) {
            case "init":
                if (!APPS.contains(v(p, "app_id"))) throw new Fail(1014, "应用不存在");
                return m("allow_quickreg", "1", "qq", "800000000", "gzh", "示例游戏", "link", SDK + "doc/kefu",
                        "qrcode", SDK + "doc/qrcode", "xcx_url", "", "pay_switch", "1",
                        "is_spring", SPRING.contains(v(p, "app_id")) ? "1" : "0", "kefu2_cjvip_img", "",
                        "kefu2_link", SDK + "doc/kefu", "kefu2_qy_code", "", "box_appid", "2001", "box_url", SDK + "doc/box");
            case "init/doc":
                return m("private", SDK + "doc/private", "user", SDK + "doc/user", "collect", SDK + "doc/collect",
                        "child", SDK + "doc/child");
            case "sms/send": {
                String mobile = v(p, "mobile"), code = String.format("%06d", rnd.nextInt(1000000));
                if (!mobile.matches("1\\d{10}")) throw new Fail(1001, "手机号格式错误");
                codes.put(mobile + "|" + v(p, "type"), code);
                System.out.println("SMS " + mobile + " type " + v(p, "type") + " code " + code);
                return m();
            }
            case "sms/login": {
                String mobile = v(p, "mobile");
                useCode(mobile, "1", v(p, "code"));
                Acc a = byMobile(mobile);
                if (a != null) return login(a, false);
                a = create(mobile, null);
                a.mobile = mobile;
                return login(a, true);
            }
            case "account/login": {
                Acc a = byName.containsKey(v(p, "account")) ? byName.get(v(p, "account")) : byMobile(v(p, "account"));
                if (a == null || a.pass == null || !a.pass.equals(v(p, "passwd"))) throw new Fail(1003, "账号或密码错误");
                return login(a, false);
            }
            case "hand/reg": {
                String name = v(p, "account_hand");
                if (name.isEmpty() || v(p, "passwd").isEmpty()) throw new Fail(1003, "请输入账号和密码");
                if (byName.containsKey(name)) throw new Fail(1005, "账号已存在");
                return login(create(name, v(p, "passwd")), true);
            }
            case "auto/login": {
                String name;
                do {
                    name = "fjd" + String.format("%06d", rnd.nextInt(1000000));
                } while (byName.containsKey(name));
                Acc a = create(name, hex().substring(0, 8));
                Map<String, Object> d = login(a, true);
                d.put("passwd", a.pass);
                return d;
            }
            case "login/autoLogin": {
                Acc a = byName.containsKey(v(p, "account")) ? byName.get(v(p, "account")) : byMobile(v(p, "account"));
                if (a == null || a.at == null || !a.at.equals(v(p, "at"))) throw new Fail(1006, "登录已过期");
                return login(a, false);
            }
            case "ly/login": {
                String t = v(p, "access_token"), id = t.startsWith("tapkid-") ? t.substring(7) : "";
                if (id.isEmpty() || !v(p, "mac_key").equals("tapmac-" + id)) throw new Fail(1009, "授权失败");
                return loginOrCreate("tap_" + id, "");
            }
            case "aliyun/one-key-login": {
                String t = v(p, "alyAccessToken");
                if (!t.matches("onekey-1\\d{10}")) throw new Fail(1009, "授权失败");
                // The mobile number is read straight out of the token text here, whereas a real
                // Aliyun one-click login token is opaque and the server exchanges it with Aliyun
                // to learn the number.
                String mobile = t.substring(7);
                Acc a = byMobile(mobile);
                return a != null ? login(a, false) : loginOrCreate(mobile, mobile);
            }
            case "h5/sms/resetpwd": {
                String mobile = v(p, "mobile");
                if (v(p, "passwd").isEmpty()) throw new Fail(1003, "请输入新密码");
                useCode(mobile, "3", v(p, "code"));
                Acc a = byMobile(mobile);
                if (a == null) throw new Fail(1008, "该手机号未绑定账号");
                a.pass = v(p, "passwd");
                return m();
            }
            case "stub/pay": {
                Order o = orders.get(v(p, "trade_id"));
                if (o == null) throw new Fail(1011, "订单不存在");
                o.paid = true;
                return m("trade_id", o.id, "pay_status", "1");
            }
            default:
        }
        Acc a = byUid.get(v(p, "uid"));
        if (a == null || a.gone || a.token == null || !a.token.equals(v(p, "token"))) throw new Fail(1010, "登录已失效");
        switch (path) {
            case "user/realname": {
                String id = v(p, "idcard");
                if (id.isEmpty() || v(p, "realname").isEmpty()) throw new Fail(1007, "请填写姓名和身份证号码");
                LocalDate birth;
                try {
                    birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    birth = null;
                }
                if (id.length() != 18 || birth == null) throw new Fail(1007, "身份证号码有误");
                a.real = true;
                a.adult = birth.plusYears(18).isAfter(LocalDate.now()) ? "0" : "1";
                return m("is_adult", a.adult);
            }
            case "user/checkCardInfo":
                return m("is_realname", a.real ? "1" : "0", "is_adult", a.adult);
            case "user/info":
                return m("uid", a.uid, "nickname", a.name, "headpic", "", "role_list", new ArrayList<>(a.roles.values()));
            case "role/enter": {
                a.roles.put(v(p, "server_id") + "|" + v(p, "role_id"), m("role_name", v(p, "role_name"),
                        "server_name", v(p, "server_name"), "level", v(p, "role_level")));
                // Every verified minor gets time_over on each role entry, whatever the day or
                // hour. The rule in the message allows minors to play on Friday to Sunday and on
                // holidays from 20:00 to 21:00.
                boolean over = a.real && "0".equals(a.adult);
                return m("time_over", over ? "1" : "0", "msg", over ? "<p>根据国家防沉迷规定，未成年人仅可在周五、周六、周日和法定节假日的20时至21时进行游戏。</p>" : "");
            }
            case "role/level": {
                Map<String, Object> r = a.roles.get(v(p, "server_id") + "|" + v(p, "role_id"));
                if (r != null) r.put("level", v(p, "role_level"));
                return m();
            }
            case "logout":
                a.token = null;
                return m();
            case "user/logoff":
                a.gone = true;
                a.token = a.at = null;
                return m("uid", a.uid);
            case "trade/create": {
                Order o = new Order();
                try {
                    o.amount = Integer.parseInt(v(p, "amount"));
                } catch (NumberFormatException e) {
                    o.amount = 0;
                }
                if (o.amount <= 0) throw new Fail(1012, "金额错误");
                o.id = "T" + System.currentTimeMillis() + (nextOrder++);
                o.uid = a.uid;
                orders.put(o.id, o);
                return m("trade_id", o.id, "pay_url", SDK + "pay/page?trade_id=" + o.id);
            }
            case "trade/search": {
                Order o = orders.get(v(p, "trade_id"));
                if (o == null || !o.uid.equals(a.uid)) throw new Fail(1011, "订单不存在");
                return m("trade_id", o.id, "pay_status", o.paid ? "1" : "0", "amount_notify", o.paid ? String.valueOf(o.amount) : "0");
            }
            case "pay/chb/payment":
            case "pay/silver/payment":
                throw new Fail(1013, "余额不足"); // no platform-coin balances here
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private Object ad(String path, Map<?, ?> body) {
        Object appId = body.get("app_id");
        String app = appId instanceof BigDecimal ? ((BigDecimal) appId).toPlainString() : String.valueOf(appId);
        Object channel = ads.get(app);
        switch (path) {
            case "/stub/ad":
                ads.put(app, body);
                return m("code", 200, "msg", "ok");
            case "/an/ad/my":
                return channel == null ? m("code", 4001, "msg", "未配置广告") : m("code", 200, "data", channel);
            case "/an/ad/account":
                return m("code", 200, "data", channel == null ? List.of() : List.of(channel));
            default:
                return m("code", 404, "msg", "接口不存在");
        }
    }

    private String page(String path, Map<String, String> q) {
        String title, text;
        if (path.equals("/pay/page")) {
            Order o = orders.get(v(q, "trade_id"));
            title = "订单支付";
            text = o == null ? "订单不存在" : "订单 " + o.id + "，金额 " + o.amount + "，" + (o.paid ? "已支付" : "未支付");
        } else {
            title = Map.of("private", "隐私政策", "user", "用户协议", "collect", "个人信息收集清单", "child", "儿童隐私保护指引")
                    .getOrDefault(path.substring(5), path.substring(5));
            text = title + "（示例文本）";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    private Acc create(String name, String pass) {
        Acc a = new Acc();
        a.uid = String.valueOf(nextUid++);
        a.name = name;
        a.pass = pass;
        byUid.put(a.uid, a);
        byName.put(name, a);
        return a;
    }

    private Map<String, Object> loginOrCreate(String name, String mobile) {
        Acc a = byName.get(name);
        if (a != null) return login(a, false);
        a = create(name, null);
        a.mobile = mobile;
        return login(a, true);
    }

    private Map<String, Object> login(Acc a, boolean isNew) {
        if (a.gone) throw new Fail(1004, "账号已注销");
        a.token = hex();
        a.at = hex();
        return m("uid", a.uid, "username", a.name, "token", a.token, "auto_token", a.at, "username_fc", a.name,
                "is_realname", a.real ? "1" : "0", "is_adult", a.adult, "fcm", "1", "day_show_red_dot", "1",
                "mobile", a.mobile, "is_new", isNew ? "1" : "0");
    }

    private Acc byMobile(String mobile) {
        if (mobile.isEmpty()) return null;
        for (Acc a : byUid.values()) if (mobile.equals(a.mobile)) return a;
        return null;
    }

    private void useCode(String mobile, String type, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile + "|" + type))) throw new Fail(1002, "验证码错误");
        codes.remove(mobile + "|" + type);
    }

    private String hex() {
        return String.format("%032x", new java.math.BigInteger(128, rnd));
    }

    private static String v(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    // ---- helpers for tests and the example (run in the client JVM) ----

    /** Starts the server as a child JVM unless something already listens on 127.0.0.1:443. */
    public static synchronized void ensureStarted() {
        if (listening()) return;
        try {
            File log = new File(System.getProperty("stub.log", LOG)).getAbsoluteFile();
            log.getParentFile().mkdirs();
            List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("stub.classes", System.getProperty("java.class.path"))));
            for (String k : new String[]{"stub.keystore", "stub.pass"}) {
                if (System.getProperty(k) != null) cmd.add("-D" + k + "=" + System.getProperty(k));
            }
            cmd.add(StubServer.class.getName());
            Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(proc::destroy));
            long end = System.currentTimeMillis() + 20000;
            while (!listening()) {
                if (!proc.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("stub server did not start, see " + log);
                }
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The newest SMS code the server logged for this mobile and type, or null. */
    public static String lastSmsCode(String mobile, int type) {
        String code = null;
        try {
            for (String line : Files.readAllLines(new File(System.getProperty("stub.log", LOG)).toPath(), StandardCharsets.ISO_8859_1)) {
                String[] w = line.trim().split(" ");
                if (w.length == 6 && w[0].equals("SMS") && w[1].equals(mobile) && w[3].equals(String.valueOf(type))) code = w[5];
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return code;
    }

    /** Marks an order paid (POST /stub/pay). */
    public static void markPaid(String tradeId) {
        check(post(SDK + "stub/pay", "trade_id=" + URLEncoder.encode(tradeId, StandardCharsets.UTF_8)));
    }

    /** Sets the ad channel of body.app_id (POST /stub/ad with a JSON object). */
    public static void setAdChannel(String json) {
        check(post(AD + "stub/ad", json));
    }

    /** POSTs the body as-is (form content type) and returns the reply text. */
    public static String post(String url, String formBody) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(formBody.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void check(String reply) {
        if (!reply.startsWith("{\"code\":200")) throw new IllegalStateException("stub server: " + reply);
    }
}
