/*
 * Stand-in for the app's own API server (the real one cannot be had): an in-memory server on the JDK's
 * com.sun.net.httpserver that the app reaches as its HTTP proxy. It answers POST /ddqk/Api/<name>.do for
 * both hosts with one shared state, serves uploads and stock avatars under /ddqk/upload/, the update file
 * /ddqkapk/version_info.xml and the APK, and offers /standin/order and /standin/version for the doctor
 * side in runs and tests. Seed data comes from seed.json beside this file.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {
    /** Base of every image URL handed to the app. */
    static final String IMG = "http://203.0.113.10:8880/ddqk/upload/";
    static final String APK = "http://update.example/ddqkapk/app.apk";
    static final int PAGE = 10;
    static final double CENTER_X = 116.40, CENTER_Y = 39.90;
    static final Gson GSON = new Gson();

    static class Account {
        int id;
        String phone = "", password = "", sessionId = "", username = "", icon = "", sex = "0", age = "",
                birthday = "", bloodType = "", rhBloodType = "", disease = "", allergy = "", email = "",
                realname = "", idcard = "", idcardurl = "", idcardstatus = "0";
        boolean isemail;
        double yue, amount;
    }

    static class Provider {
        int id, fee, score, orderCountMonth;
        String expert, title, username, level, organization, profile, tel;
        double x, y;
        /** A provider without a photo gets "" as avatar. */
        boolean noAvatar;
    }

    static class Order {
        int id, userId, status, fee, replyCount;
        String type, no, appointtime, address, detailedAdress = "", descript = "", tagIds = "", keeptime = "",
                doctorId = "", prescription = "", guidance = "", payType = "", payStatus = "1";
        double x, y, payFee;
        long acceptTime, startTime, created;
        boolean cancelled;
    }

    static class Reply {
        int doctorId, userId, score;
        List<Integer> tags;
        String content;
        long addtime;
    }

    static class Message {
        int userId;
        String title, content;
        long createtime;
    }

    /** A bill line: kind "2" is a recharge, otherwise the type of the paid order. */
    static class Bill {
        int userId;
        String kind, orderId, name, addTime, price;
        long time;
    }

    static class Seed {
        String note;
        Map<String, Integer> fees;
        List<Account> accounts;
        List<Provider> providers;
        List<String> tags, replyTags, banners;
        List<Message> messages;
        List<Bill> bills;
    }

    private final HttpServer server;
    private final Seed db;
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Reply> replies = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Verification codes: by phone (sendCode) or by "userId|email" (sendMail). */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextOrderId = 1001, nextUpload = 1, versionCode = 1;

    private StandInServer(int port) throws IOException {
        db = loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh server with the seed data on 127.0.0.1:port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8880);
        System.out.println("Stand-in server on 127.0.0.1:" + s.port() + "; " + s.db.note);
    }

    private static Seed loadSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/run/standin/server/seed.json"));
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, Seed.class);
        }
    }

    // ---------------------------------------------------------------- transport

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (ct != null && ct.startsWith("multipart/form-data")) {
                file = parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), p);
            } else {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            if (path.startsWith("/ddqk/Api/") && path.endsWith(".do")) {
                sendJson(ex, api(path.substring(10, path.length() - 3), p, file));
            } else if (path.startsWith("/ddqk/upload/")) {
                String name = path.substring(13);
                byte[] img = uploads.containsKey(name) ? uploads.get(name) : stockImage(name);
                send(ex, img == null ? 404 : 200, name.endsWith(".png") ? "image/png" : "image/jpeg",
                        img == null ? new byte[0] : img);
            } else if (path.equals("/ddqkapk/version_info.xml")) {
                send(ex, 200, "text/xml;charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<info>\n"
                        + "<version_code_user>" + versionCode + "</version_code_user>\n"
                        + "<description_user>发现新版本，是否更新？</description_user>\n"
                        + "<apkurl_user>" + APK + "</apkurl_user>\n</info>\n</update>\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ddqkapk/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.equals("/standin/order")) {
                sendJson(ex, acceptOrder(p));
            } else if (path.equals("/standin/version")) {
                versionCode = Integer.parseInt(p.get("code"));
                sendJson(ex, ok("版本已设置", new JsonPrimitive(versionCode)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, JsonObject data) throws IOException {
        JsonObject root = new JsonObject();
        root.add("data", data);
        send(ex, 200, "application/json;charset=utf-8", root.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** name=value&...; a bare name without '=' stands for null. */
    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts the text parts into p and returns the bytes of the part named "file" (or null). */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            int n = headers.indexOf(" name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 7, headers.indexOf('"', n + 7));
            byte[] raw = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=") || name.equals("file")) {
                file = raw;
            } else {
                p.put(name, new String(raw, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    // ---------------------------------------------------------------- envelope helpers

    private static JsonObject ok(String reason, JsonElement result) {
        JsonObject d = fail("200", reason);
        if (result != null) d.add("result", result);
        return d;
    }

    private static JsonObject fail(String code, String reason) {
        JsonObject d = new JsonObject();
        d.addProperty("code", code);
        d.addProperty("reason", reason);
        return d;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double dbl(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static <T> List<T> page(List<T> list, int pageNo) {
        return slice(list, (Math.max(pageNo, 1) - 1) * PAGE, PAGE);
    }

    private static <T> List<T> slice(List<T> list, int start, int length) {
        int from = Math.min(Math.max(start, 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(length, 0)));
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String date(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** Great-circle distance in km between two lng/lat points (haversine), to one decimal. */
    static double distance(double x1, double y1, double x2, double y2) {
        double dLat = Math.toRadians(y2 - y1), dLng = Math.toRadians(x2 - x1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
    }

    // ---------------------------------------------------------------- store look-ups

    private Account session(Map<String, String> p, boolean userIdToo) {
        String sid = p.get("sessionId");
        if (sid == null || sid.isEmpty()) return null;
        int userId = num(str(p, "userId"), -1);
        for (Account a : db.accounts) {
            if (sid.equals(a.sessionId) && (!userIdToo || a.id == userId)) return a;
        }
        return null;
    }

    private Account byPhone(String phone) {
        return db.accounts.stream().filter(a -> a.phone.equals(phone)).findFirst().orElse(null);
    }

    private Account account(int id) {
        return db.accounts.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    private Provider provider(String id) {
        int n = num(id == null ? "" : id, -1);
        return db.providers.stream().filter(d -> d.id == n).findFirst().orElse(null);
    }

    /** The user's live (not cancelled) order with this id, or null. */
    private Order order(Account a, String id) {
        Order o = orders.get(num(id == null ? "" : id, -1));
        return o == null || o.cancelled || o.userId != a.id ? null : o;
    }

    /** Provider kind ("expert" flag) serving an order type: 0 doctor, 1 expert, 3 nurse, 5 carer. */
    private static String kindOf(String type) {
        switch (type) {
            case "0": return "0";
            case "1": return "1";
            case "3": return "2";
            default: return "3";
        }
    }

    private static String typeName(String type) {
        switch (type) {
            case "0": return "全科医生";
            case "1": return "专家上门";
            case "3": return "静点输液";
            default: return "上门陪护";
        }
    }

    private List<Provider> near(double x, double y, Predicate<Provider> filter) {
        return db.providers.stream().filter(filter)
                .sorted(Comparator.comparingDouble(d -> distance(x, y, d.x, d.y))).collect(Collectors.toList());
    }

    private void message(int userId, String title, String content) {
        Message m = new Message();
        m.userId = userId;
        m.title = title;
        m.content = content;
        m.createtime = System.currentTimeMillis();
        db.messages.add(m);
    }

    // ---------------------------------------------------------------- JSON shapes

    private static String avatar(Provider d) {
        return d.noAvatar ? "" : IMG + "p" + d.id + ".png";
    }

    private static JsonObject providerJson(Provider d, double x, double y) {
        return obj("id", d.id, "username", d.username, "level", d.level, "organization", d.organization,
                "profile", d.profile, "tel", d.tel, "avatar", avatar(d), "distance", distance(x, y, d.x, d.y),
                "score", d.score, "orderCountMonth", d.orderCountMonth, "fee", d.fee, "x", d.x, "y", d.y,
                "expert", d.expert, "title", d.title);
    }

    private JsonObject orderJson(Order o) {
        List<JsonObject> doctors = new ArrayList<>();
        Provider d = provider(o.doctorId);
        if (d != null) doctors.add(providerJson(d, o.x, o.y));
        return obj("id", o.id, "no", o.no, "type", o.type, "status", o.status, "payStatus", o.payStatus,
                "appointtime", o.appointtime, "remainingTime", remainingTime(o.appointtime), "address", o.address,
                "detailedAdress", o.detailedAdress, "fee", o.fee, "x", o.x, "y", o.y, "doctorId", o.doctorId,
                "descript", o.descript, "keeptime", o.keeptime, "doctorInfo", array(doctors));
    }

    /** Time left until the appointment (appointtime in epoch ms). */
    private static String remainingTime(String appointtime) {
        long t = (long) dbl(appointtime, 0);
        if (t == 0) return "";
        long min = (t - System.currentTimeMillis()) / 60000;
        if (min <= 0) return "已到预约时间";
        return min >= 60 ? "约" + min / 60 + "小时" + min % 60 + "分钟" : "约" + min + "分钟";
    }

    private JsonObject userJson(Account a) {
        JsonObject o = GSON.toJsonTree(a).getAsJsonObject();
        o.remove("password");
        o.remove("sessionId");
        o.addProperty("userId", a.id);
        o.addProperty("yue", String.format("%.2f", a.yue));
        o.addProperty("amount", String.format("%.2f", a.amount));
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject api(String name, Map<String, String> p, byte[] file) throws Exception {
        switch (name) {
            case "login": return login(p);
            case "sendCode": return sendCode(p);
            case "forgetPwd": return forgetPwd(p);
            case "getImages":
                return ok("成功", obj("imgs", array(db.banners.stream().map(b -> obj("imgurl", IMG + b))
                        .collect(Collectors.toList()))));
            case "getChatUsers":
                return ok("成功", obj("users", array(db.providers.stream()
                        .map(d -> obj("avatar", avatar(d), "username", d.username))
                        .collect(Collectors.toList()))));
            case "getNearExpert": {
                if (session(p, false) == null) return fail("303", "登录已过期，请重新登录");
                double x = dbl(str(p, "x"), CENTER_X), y = dbl(str(p, "y"), CENTER_Y);
                List<JsonObject> list = slice(near(x, y, d -> "1".equals(d.expert)), num(str(p, "start"), 0),
                        num(str(p, "length"), PAGE)).stream().map(d -> providerJson(d, x, y)).collect(Collectors.toList());
                return ok("成功", obj("list", array(list)));
            }
            default:
        }
        Account a = session(p, true);
        if (a == null) return fail("303", "登录已过期，请重新登录");
        switch (name) {
            case "addOrdered": return addOrdered(a, p);
            case "getOrdered": {
                Order o = order(a, p.get("id"));
                return o == null ? fail("404", "订单不存在") : ok("成功", orderJson(o));
            }
            case "cancelOrdered": return cancelOrdered(a, p);
            case "updateDetailedAddress": {
                Order o = order(a, p.get("id"));
                if (o == null) return fail("404", "订单不存在");
                if (str(p, "detailedAddress").isEmpty()) return fail("201", "请输入详细地址");
                o.detailedAdress = str(p, "detailedAddress");
                return ok("详细地址已保存", null);
            }
            case "getNearDoctor": {
                double x = dbl(str(p, "x"), CENTER_X), y = dbl(str(p, "y"), CENTER_Y);
                String title = p.get("title");
                List<JsonObject> list = slice(near(x, y, d -> !"1".equals(d.expert) && (title == null || title.equals(d.title))),
                        num(str(p, "start"), 0), num(str(p, "length"), PAGE))
                        .stream().map(d -> providerJson(d, x, y)).collect(Collectors.toList());
                return ok("成功", obj("list", array(list)));
            }
            case "tagList": return ok("成功", tagArray(db.tags));
            case "getTagReply": return ok("成功", tagArray(db.replyTags));
            case "addReply": return addReply(a, p);
            case "getEvaluate": {
                JsonArray counts = new JsonArray();
                for (String k : new String[] {"-1", "1", "3", "5"}) {
                    counts.add(obj("k", k, "v", repliesOf(p.get("puserId"), k).size()));
                }
                return ok("成功", obj("evaluate", counts));
            }
            case "getReply": {
                List<JsonObject> list = slice(repliesOf(p.get("puserId"), str(p, "evaluateType")),
                        num(str(p, "start"), 0), num(str(p, "length"), PAGE)).stream().map(r -> {
                            Account u = account(r.userId);
                            String icon = u == null || u.icon.isEmpty() ? IMG + "user.png" : u.icon;
                            return obj("avatar", icon, "userName", u == null ? "" : u.username, "addtime", r.addtime,
                                    "content", r.content, "score", r.score);
                        }).collect(Collectors.toList());
                return ok("成功", obj("list", array(list)));
            }
            case "getTag": {
                Set<String> names = new LinkedHashSet<>();
                repliesOf(p.get("puserId"), "-1").forEach(r -> r.tags.forEach(t -> names.add(db.replyTags.get(t))));
                return ok("成功", obj("tag", tagArray(new ArrayList<>(names))));
            }
            case "getMessageList": {
                List<JsonObject> list = page(db.messages.stream().filter(m -> m.userId == a.id)
                        .sorted(Comparator.comparingLong((Message m) -> m.createtime).reversed())
                        .map(m -> obj("title", m.title, "content", m.content, "createtime", m.createtime))
                        .collect(Collectors.toList()), num(str(p, "pageNo"), 1));
                return ok("成功", obj("list", array(list)));
            }
            case "getOrderByUserId": return getOrderByUserId(a, p);
            case "getOrdersAndRecharges": {
                String type = str(p, "type");
                List<JsonObject> list = page(db.bills.stream()
                        .filter(b -> b.userId == a.id && ("6".equals(type) || b.kind.equals(type)))
                        .sorted(Comparator.comparingLong((Bill b) -> b.time).reversed())
                        .map(b -> obj("orderId", b.orderId, "name", b.name, "addTime", b.addTime, "price", b.price))
                        .collect(Collectors.toList()), num(str(p, "pageNo"), 1));
                return ok("成功", obj("orderList", array(list)));
            }
            case "getUserInfo": return ok("成功", userJson(a));
            case "savePersonalInfo": {
                boolean any = false;
                for (String f : new String[] {"sex", "age", "birthday", "bloodType", "rhBloodType", "disease", "allergy"}) {
                    if (p.get(f) != null) {
                        Account.class.getDeclaredField(f).set(a, p.get(f));
                        any = true;
                    }
                }
                return any ? ok("保存成功", null) : fail("201", "没有要保存的内容");
            }
            case "uploadFile": {
                if (file == null || file.length == 0) return fail("201", "请选择图片");
                a.icon = IMG + store(a, file);
                return ok("头像上传成功", null);
            }
            case "authRealname": {
                if (str(p, "realname").isEmpty() || str(p, "idcard").length() < 15) return fail("201", "请填写正确的姓名和身份证号");
                if (file == null || file.length == 0) return fail("201", "请上传手持身份证照片");
                a.realname = str(p, "realname");
                a.idcard = str(p, "idcard");
                a.idcardurl = IMG + store(a, file);
                a.idcardstatus = "1";
                return ok("提交成功，请等待审核", null);
            }
            case "sendMail": {
                String email = str(p, "email");
                if (!email.contains("@")) return fail("201", "邮箱格式不正确");
                return ok("验证码已发送", obj("code", newCode(a.id + "|" + email, "mail", email), "email", email));
            }
            case "authMail": {
                String email = str(p, "email");
                if (wrongCode(a.id + "|" + email, p)) return fail("201", "验证码错误");
                codes.remove(a.id + "|" + email);
                a.email = email;
                a.isemail = true;
                return ok("邮箱认证成功", null);
            }
            case "upModifyPWd": {
                if (!md5(str(p, "oldpwd")).equals(a.password)) return fail("201", "旧密码错误");
                String pwd = str(p, "password").isEmpty() ? str(p, "confirmpwd") : str(p, "password");
                if (pwd.isEmpty()) return fail("201", "请输入新密码");
                a.password = pwd;
                return ok("密码修改成功", null);
            }
            case "changePhone": {
                String mobile = str(p, "mobile");
                if (wrongCode(mobile, p)) return fail("201", "验证码错误");
                Account other = byPhone(mobile);
                if (other != null && other != a) return fail("201", "该手机号已被注册");
                codes.remove(mobile);
                if (a.username.equals(a.phone)) a.username = mobile;
                a.phone = mobile;
                return ok("手机号修改成功", null);
            }
            case "pay": return pay(a, p);
            default: return fail("201", "接口不存在");
        }
    }

    private static JsonArray tagArray(List<String> names) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < names.size(); i++) a.add(obj("id", i, "name", names.get(i)));
        return a;
    }

    private String store(Account a, byte[] file) {
        String name = "u" + a.id + "_" + nextUpload++ + ".jpg";
        uploads.put(name, file);
        return name;
    }

    private JsonObject login(Map<String, String> p) {
        Account a = byPhone(str(p, "mobile"));
        if (a == null || !a.password.equalsIgnoreCase(str(p, "password"))) return fail("201", "账号或密码错误");
        a.sessionId = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        return ok("登录成功", obj("sessionId", a.sessionId, "userId", a.id, "phone", a.phone));
    }

    private JsonObject sendCode(Map<String, String> p) {
        String mobile = str(p, "mobile");
        if (!mobile.matches("1\\d{10}")) return fail("201", "请输入正确的手机号");
        return ok("验证码已发送", obj("code", newCode(mobile, "SMS", mobile), "mobile", mobile));
    }

    /** Makes a code for key, keeps it until it is used and prints it as sent through channel. */
    private String newCode(String key, String channel, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println("stand-in " + channel + " to " + to + ": code " + code);
        return code;
    }

    /** Whether the request's "code" is not the one kept for key. */
    private boolean wrongCode(String key, Map<String, String> p) {
        return !str(p, "code").equals(codes.get(key));
    }

    private JsonObject forgetPwd(Map<String, String> p) {
        String mobile = str(p, "mobile");
        Account a = byPhone(mobile);
        if (a == null) return fail("201", "该手机号未注册");
        if (wrongCode(mobile, p)) return fail("201", "验证码错误");
        if (str(p, "password").isEmpty()) return fail("201", "请输入新密码");
        codes.remove(mobile);
        a.password = str(p, "password");
        return ok("密码已重置", null);
    }

    private JsonObject addOrdered(Account a, Map<String, String> p) {
        Order o = new Order();
        o.type = str(p, "type");
        if (!o.type.matches("[0135]")) return fail("201", "订单类型错误");
        if (o.type.equals("1")) {
            Provider d = provider(p.get("doctorId"));
            if (d == null || !"1".equals(d.expert)) return fail("201", "请选择专家");
            o.doctorId = String.valueOf(d.id);
            o.fee = d.fee;
        } else if (o.type.equals("5")) {
            o.keeptime = str(p, "keeptime");
            o.fee = (int) Math.round(db.fees.get("5") * dbl(o.keeptime, 60) / 60);
        } else {
            o.fee = db.fees.get(o.type);
        }
        o.id = nextOrderId++;
        o.userId = a.id;
        o.created = System.currentTimeMillis();
        o.no = date(o.created, "yyyyMMdd") + o.id;
        o.address = str(p, "address");
        o.appointtime = str(p, "appointtime");
        o.x = dbl(str(p, "x"), CENTER_X);
        o.y = dbl(str(p, "y"), CENTER_Y);
        o.descript = str(p, "descript");
        o.tagIds = str(p, "tagId");
        orders.put(o.id, o);
        message(a.id, "订单提醒", "您的" + typeName(o.type) + "订单（No." + o.no + "）已提交，请留意接单通知。");
        return ok("下单成功", new JsonPrimitive(o.id));
    }

    private JsonObject cancelOrdered(Account a, Map<String, String> p) {
        Order o = order(a, p.get("id"));
        if (o == null) return fail("404", "订单不存在");
        if (o.status == 3) return fail("201", "订单已完成，无法取消");
        o.cancelled = true;
        message(a.id, "订单提醒", "您的" + typeName(o.type) + "订单（No." + o.no + "）已取消。");
        return ok("取消成功", null);
    }

    private JsonObject pay(Account a, Map<String, String> p) {
        Order o = order(a, p.get("id"));
        if (o == null) return fail("404", "订单不存在");
        if ("0".equals(o.payStatus)) return fail("201", "订单已支付");
        o.payStatus = "0";
        o.payType = str(p, "payType");
        o.payFee = o.fee;
        a.amount += o.fee;
        Bill b = new Bill();
        b.userId = a.id;
        b.kind = o.type;
        b.orderId = o.no;
        b.name = typeName(o.type);
        b.time = System.currentTimeMillis();
        b.addTime = date(b.time, "yyyy-MM-dd HH:mm");
        b.price = String.format("%.2f", o.payFee);
        db.bills.add(b);
        message(a.id, "支付成功", "您的" + typeName(o.type) + "订单（No." + o.no + "）已支付" + b.price + "元。");
        return ok("支付成功", null);
    }

    private JsonObject addReply(Account a, Map<String, String> p) {
        Order o = order(a, p.get("orderId"));
        if (o == null || o.doctorId.isEmpty()) return fail("404", "订单不存在");
        if (o.replyCount > 0) return fail("201", "该订单已评价");
        if (str(p, "content").isEmpty()) return fail("201", "请输入评价内容");
        Reply r = new Reply();
        r.doctorId = Integer.parseInt(o.doctorId);
        r.userId = a.id;
        r.score = Math.max(0, Math.min(5, num(str(p, "score"), 0)));
        r.content = str(p, "content");
        r.addtime = System.currentTimeMillis();
        r.tags = new ArrayList<>();
        for (String t : str(p, "tagreplyId").split(",")) {
            int i = num(t, -1);
            if (i >= 0 && i < db.replyTags.size()) r.tags.add(i);
        }
        replies.add(r);
        o.replyCount++;
        Provider d = provider(o.doctorId);
        d.score = (int) Math.round(repliesOf(o.doctorId, "-1").stream().mapToInt(x -> x.score).average().orElse(d.score));
        return ok("评价成功", null);
    }

    /** A doctor's replies, newest first; type -1 all, 1 good (4-5), 3 medium (2-3), 5 bad (0-1). */
    private List<Reply> repliesOf(String doctorId, String type) {
        int id = num(doctorId == null ? "" : doctorId, -1);
        return replies.stream().filter(r -> r.doctorId == id && ("1".equals(type) ? r.score >= 4
                        : "3".equals(type) ? r.score >= 2 && r.score <= 3 : !"5".equals(type) || r.score <= 1))
                .sorted(Comparator.comparingLong((Reply r) -> r.addtime).reversed()).collect(Collectors.toList());
    }

    private JsonObject getOrderByUserId(Account a, Map<String, String> p) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId == a.id && !o.cancelled && o.status >= 1) mine.add(0, o);
        }
        List<JsonObject> list = new ArrayList<>();
        for (Order o : page(mine, num(str(p, "pageNo"), 1))) {
            Provider d = provider(o.doctorId);
            list.add(obj("sn", String.valueOf(o.id), "no", o.no, "type", o.type, "descript", o.descript,
                    "doctorId", o.doctorId, "expert", d.expert, "doctorName", d.username, "doctorAvatar", avatar(d),
                    "doctorPhone", d.tel, "doctorTitle", d.level, "doctorOrganization", d.organization,
                    "doctorProfile", d.profile, "doctorScore", d.score, "replyCount", o.replyCount, "address", o.address,
                    "prescription", o.prescription, "guidance", o.guidance, "payType", o.payType, "payFee", String.format("%.2f", o.payFee),
                    "acceptTime", o.acceptTime, "startTime", o.startTime));
        }
        return ok("成功", obj("list", array(list)));
    }

    /** Doctor side: POST /standin/order?id=N&status=1|2|3[&doctorId=][&prescription=][&guidance=]. */
    private JsonObject acceptOrder(Map<String, String> p) {
        Order o = orders.get(num(str(p, "id"), -1));
        if (o == null || o.cancelled) return fail("404", "订单不存在");
        int status = num(str(p, "status"), -1);
        if (status < 1 || status > 3) return fail("201", "状态错误");
        Provider d = provider(p.get("doctorId"));
        if (d == null && p.get("doctorId") != null) return fail("201", "医生不存在");
        if (d == null && o.doctorId.isEmpty()) {
            List<Provider> candidates = near(o.x, o.y, x -> x.expert.equals(kindOf(o.type)));
            if (candidates.isEmpty()) return fail("201", "没有可接单的服务人员");
            d = candidates.get(0);
        }
        if (d != null) o.doctorId = String.valueOf(d.id);
        d = provider(o.doctorId);
        long now = System.currentTimeMillis();
        if (o.acceptTime == 0) {
            o.acceptTime = now;
            d.orderCountMonth++;
        }
        if (status >= 2 && o.startTime == 0) o.startTime = now;
        o.status = status;
        if (p.get("prescription") != null) o.prescription = p.get("prescription");
        if (p.get("guidance") != null) o.guidance = p.get("guidance");
        String[] what = {"", "已由" + d.username + "接单", "服务已开始", "服务已完成"};
        message(o.userId, "订单提醒", "您的" + typeName(o.type) + "订单（No." + o.no + "）" + what[status] + "。");
        return ok("订单已更新", orderJson(o));
    }

    // ---------------------------------------------------------------- files

    /** Solid-colour PNG for a provider avatar (p<id>.png), a banner or the default user picture. */
    private byte[] stockImage(String name) throws IOException {
        List<String> names = new ArrayList<>();
        db.providers.forEach(d -> names.add("p" + d.id + ".png"));
        names.addAll(db.banners);
        names.add("user.png");
        int i = names.indexOf(name);
        if (i < 0) return null;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((float) i / names.size(), 0.6f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small zip standing in for the APK (it fails the app's package check, as expected). */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("stand-in".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
