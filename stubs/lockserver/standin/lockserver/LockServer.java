/*
 * Stand-in for the lock cloud that LockApi and com.sz.velderen.CommonNetInterface talk to: a small
 * HTTP server on 127.0.0.1 keeping users, tokens, captchas, locks, members, passwords, open and
 * time-sync results and feedback in memory. Each start begins from lockserver-data.json (app ids,
 * factory locks, persons known to face identity). Reply: HTTP status = code, body
 * {"code","msg","data"}; 204 has no body.
 * Run on its own: java -cp <classes>:gson-2.10.1.jar standin.lockserver.LockServer [port]
 */
package standin.lockserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Handles every POST in one synchronized handler, so requests read and change the maps and lists
 * one at a time, and locksOf takes the same lock for callers outside HTTP. The handler parses the
 * body as a JSON object and checks its sign unless the path is in UNSIGNED. It finds the user from
 * the token in an Authorization Bearer header, or else from the body's token field, and passes
 * both to route. A Fail becomes the reply's status and msg, and any other runtime error becomes a
 * 400. Only /account/login adds tokens, so routes that call user(me) answer 401 until a login has
 * happened.
 */
public class LockServer {

    public static class Data {
        public List<String> app_ids;
        public Map<String, String> md5_apps; // app id -> secret appended to the signed text
        public List<Lock> locks;
        public List<Person> persons;
    }

    public static class Person {
        public String name;
        public String id_num;
    }

    /** Gson names of InitLockInfo; members and seq are not part of it. */
    public static class Lock {
        public int lock_id, master_id, private_key, secret_key, temp_key, active_key, key_seq;
        public String mac, name, descr = "", device_ver, firmware_ver, init_at, bind_at, updated_at;
        public boolean is_init, is_bind;
        public transient int seq;
        public transient Map<String, Member> members = new LinkedHashMap<>(); // by tel
    }

    public static class User {
        public int uid;
        public String tel, user_name;
        public transient String pwd;
    }

    public static class Member {
        public String tel, nick_name, room;
        public int expire;
    }

    /** An open result or a time-sync result as reported; time in seconds. */
    public static class Report {
        public int lock_id, seq, state;
        public long time;
        public User user;
    }

    public static class Share {
        public int lock_id, effective_at, expire, password, seq;
        public String tel;
        public User from;
    }

    public static class Feedback {
        public String app_id, contact_info, content;
        public User user;
    }

    private static final Set<String> UNSIGNED = Set.of("/account/login", "/account/register",
            "/account/user_name/update", "/account/tel/update", "/user/feedback");
    private static final Object NO_CONTENT = new Object();
    private static final Gson GSON = new Gson();

    public final Data data;
    public final Map<String, User> users = new LinkedHashMap<>(); // by tel
    public final Map<String, User> tokens = new HashMap<>();
    public final Map<String, Integer> captchas = new HashMap<>(); // last code sent to a tel
    public final Map<Integer, Lock> locks = new LinkedHashMap<>();
    public final List<Report> opens = new ArrayList<>();
    public final List<Report> syncs = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    private final HttpServer http;
    private final Random random = new Random();

    private LockServer(int port) throws IOException {
        String file = System.getProperty("lockserver.data", "stubs/lockserver/lockserver-data.json");
        data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
        for (Lock lock : data.locks) {
            lock.seq = lock.key_seq;
            locks.put(lock.lock_id, lock);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static LockServer start(int port) {
        try {
            LockServer server = new LockServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("lock server stand-in: " + e, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        start(port);
        System.out.println("lock server stand-in on http://127.0.0.1:" + port);
    }

    public void stop() {
        http.stop(0);
    }

    /** The locks the user with this tel manages or is a member of, by lock id. */
    public synchronized List<Lock> locksOf(String tel) {
        User user = users.get(tel);
        List<Lock> list = new ArrayList<>();
        for (Lock lock : locks.values()) {
            if (user != null && (lock.master_id == user.uid || lock.members.containsKey(tel))) {
                list.add(lock);
            }
        }
        list.sort((a, b) -> a.lock_id - b.lock_id);
        return list;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String msg = "OK";
        Object result = null;
        try {
            JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (!UNSIGNED.contains(path)) {
                checkSign(req);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.toUpperCase().startsWith("BEARER ") ? auth.substring(7) : str(req, "token");
            result = route(path, req, token == null ? null : tokens.get(token));
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
        } catch (RuntimeException e) {
            code = 400;
            msg = "bad request: " + e;
        }
        System.out.println("[lockserver] POST " + path + " -> " + (result == NO_CONTENT ? 204 : code) + " " + msg);
        if (result == NO_CONTENT) {
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", GSON.toJsonTree(result));
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** LockApi.buildParams of the fields but sign and img_code, sorted by key. */
    private static String signedText(JsonObject req) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, JsonElement> e : new TreeMap<>(req.asMap()).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("img_code") || e.getValue().isJsonNull()) {
                continue;
            }
            String value = e.getValue().getAsString();
            b.append('"').append(e.getKey()).append("\":")
                    .append(e.getValue().getAsJsonPrimitive().isString() ? '"' + value + '"' : value).append(',');
        }
        return b.append('}').replace(b.length() - 2, b.length() - 1, "").toString();
    }

    private void checkSign(JsonObject req) {
        String appId = str(req, "app_id");
        String text = signedText(req);
        String expected;
        if (data.md5_apps.containsKey(appId)) {
            expected = md5(text + data.md5_apps.get(appId));
        } else if (data.app_ids.contains(appId)) {
            expected = LockRules.sign(text, appId);
        } else {
            throw new Fail(400, "unknown app_id");
        }
        if (!expected.equals(str(req, "sign"))) {
            throw new Fail(400, "bad sign");
        }
    }

    private Object route(String path, JsonObject req, User me) {
        switch (path) {
            case "/account/register": {
                String tel = need(req, "tel");
                if (users.containsKey(tel)) throw new Fail(323, "tel taken");
                User user = new User();
                user.uid = 1000 + users.size() + 1;
                user.tel = tel;
                user.user_name = tel;
                user.pwd = pwd(need(req, "pwd"));
                users.put(tel, user);
                return user;
            }
            case "/account/login": {
                User user = users.get(need(req, "tel"));
                if (user == null || !user.pwd.equals(str(req, "pwd"))) throw new Fail(311, "wrong tel or password");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                return Map.of("token", token, "user", user);
            }
            case "/account/captcha/get": {
                String tel = need(req, "tel");
                int condition = num(req, "condition");
                if (condition == 1 && !users.containsKey(tel)) throw new Fail(310, "no such user");
                if (condition != 1 && users.containsKey(tel)) throw new Fail(323, "tel taken");
                int captcha = 1000 + random.nextInt(999000);
                captchas.put(tel, captcha);
                System.out.println("[lockserver] SMS to " + tel + ": captcha " + captcha + " (condition " + condition + ")");
                return Map.of("captcha", captcha);
            }
            case "/account/pwd/retrieve": {
                User user = users.get(need(req, "tel"));
                if (user == null) throw new Fail(310, "no such user");
                user.pwd = pwd(need(req, "new_pwd"));
                return null;
            }
            case "/account/user_name/update":
                user(me).user_name = need(req, "user_name");
                return null;
            case "/account/tel/update": {
                String tel = need(req, "tel");
                String old = user(me).tel;
                if (users.containsKey(tel) && users.get(tel) != me) throw new Fail(323, "tel taken");
                users.remove(old);
                users.put(tel, me);
                me.tel = tel;
                for (Lock lock : locks.values()) {
                    Member member = lock.members.remove(old);
                    if (member != null) {
                        member.tel = tel;
                        lock.members.put(tel, member);
                    }
                }
                return null;
            }
            case "/user/feedback": {
                Feedback feedback = new Feedback();
                feedback.app_id = str(req, "app_id");
                feedback.contact_info = str(req, "contact_info");
                feedback.content = need(req, "content");
                feedback.user = me;
                feedbacks.add(feedback);
                return null;
            }
            case "/lock/init": {
                Lock lock = byMac(need(req, "lock_mac"));
                lock.is_init = true;
                lock.init_at = now();
                return lock;
            }
            case "/lock/by_mac/get":
                return simple(byMac(need(req, "mac")));
            case "/v2/user/lock/list": {
                List<Object> list = new ArrayList<>();
                for (Lock lock : locksOf(user(me).tel)) {
                    list.add(simple(lock));
                }
                return page(list, num(req, "offset"), num(req, "limit"));
            }
            case "/lock/bind": {
                Lock lock = lock(req);
                if (lock.is_bind && lock.master_id != user(me).uid) throw new Fail(356, "already bound");
                lock.master_id = user(me).uid;
                lock.is_bind = true;
                lock.bind_at = now();
                return null;
            }
            case "/lock/unbind": {
                Lock lock = manage(req, me);
                lock.is_bind = false;
                lock.master_id = 0;
                lock.name = String.format("FA_%X", lock.lock_id);
                lock.descr = "";
                lock.members.clear();
                return null;
            }
            case "/lock/update": {
                Lock lock = lock(req);
                if (lock.is_bind && lock.master_id != user(me).uid) throw new Fail(354, "not the manager");
                if (!need(req, "name").isEmpty()) lock.name = str(req, "name");
                if (!need(req, "descr").isEmpty()) lock.descr = str(req, "descr");
                lock.updated_at = now();
                return null;
            }
            case "/lock/member/add": {
                Lock lock = manage(req, me);
                String tel = need(req, "tel");
                if (tel.equals(me.tel)) throw new Fail(363, "adding yourself");
                if (lock.members.containsKey(tel)) throw new Fail(353, "already a member");
                Member member = new Member();
                member.tel = tel;
                member.nick_name = req.has("nick_name") ? str(req, "nick_name") : "";
                member.room = req.has("room") ? str(req, "room") : "";
                member.expire = num(req, "expire");
                lock.members.put(tel, member);
                return null;
            }
            case "/lock/member/delete": {
                Lock lock = lock(req);
                String tel = need(req, "tel");
                if (lock.master_id != user(me).uid && !tel.equals(me.tel)) throw new Fail(354, "no right");
                if (lock.members.remove(tel) == null) throw new Fail(400, "not a member");
                return null;
            }
            case "/lock/member/update": {
                Member member = manage(req, me).members.get(need(req, "tel"));
                if (member == null) throw new Fail(400, "not a member");
                if (!need(req, "nick_name").isEmpty()) member.nick_name = str(req, "nick_name");
                if (!need(req, "room").isEmpty()) member.room = str(req, "room");
                return null;
            }
            case "/lock/member/list": {
                Lock lock = access(req, me);
                List<Object> list = new ArrayList<>();
                for (Member member : lock.members.values()) {
                    User user = users.get(member.tel);
                    list.add(Map.of("uid", user == null ? 0 : user.uid, "tel", member.tel,
                            "nick_name", member.nick_name, "room", member.room));
                }
                return Map.of("total", list.size(), "list", slice(list, num(req, "offset"), num(req, "limit")));
            }
            case "/lock/pwd/get": {
                Lock lock = access(req, me);
                int password = LockRules.password(lock.private_key, lock.active_key, num(req, "effective_at"));
                return Map.of("password", String.valueOf(password), "seq", ++lock.seq);
            }
            case "/lock/pwd/share": {
                Lock lock = access(req, me);
                Share share = new Share();
                share.lock_id = lock.lock_id;
                share.effective_at = num(req, "effective_at");
                share.expire = num(req, "expire");
                if (share.effective_at + (long) share.expire < System.currentTimeMillis() / 1000) throw new Fail(357, "expired");
                share.tel = need(req, "tel");
                share.password = LockRules.password(lock.private_key, lock.active_key, share.effective_at);
                share.seq = ++lock.seq;
                share.from = me;
                shares.add(share);
                System.out.println("[lockserver] SMS to " + share.tel + ": password " + share.password + " for lock " + lock.name);
                return Map.of("password", String.valueOf(share.password), "seq", share.seq);
            }
            case "/lock/open/result":
                opens.add(report(req, me));
                return null;
            case "/lock/time_sync/result":
                syncs.add(report(req, me));
                return null;
            case "/lock/time_sync/seq/get": {
                Lock lock = access(req, me);
                return Map.of("seq", ++lock.seq, "key1", lock.private_key, "key2", lock.active_key);
            }
            case "/lock/open/log/get": {
                Lock lock = access(req, me);
                int from = num(req, "time_from");
                int to = num(req, "time_to");
                List<Object> list = new ArrayList<>();
                for (int i = opens.size() - 1; i >= 0; i--) {
                    Report open = opens.get(i);
                    // -1: no bound (the app's first load sends -1 for both)
                    if (open.lock_id == lock.lock_id && (from < 0 || open.time >= from) && (to < 0 || open.time <= to)) {
                        Member member = lock.members.get(open.user.tel);
                        list.add(Map.of("created_at", dateText(new Date(open.time * 1000)),
                                "name", open.user.user_name, "nick_name", member == null ? open.user.user_name : member.nick_name,
                                "type", open.state == 1 ? 13 : 14));
                    }
                }
                Object page = page(list, num(req, "offset"), num(req, "limit"));
                return page == NO_CONTENT ? page : Map.of("total", list.size(), "list", page);
            }
            case "/face/identity":
                return identify(need(req, "name"), need(req, "id_num"), str(req, "img_code"));
            default:
                throw new Fail(400, "no such path");
        }
    }

    private Object identify(String name, String idNum, String imgCode) {
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(imgCode == null ? "" : imgCode)));
        } catch (IOException | IllegalArgumentException e) {
            System.out.println("[lockserver] face image not readable: " + e);
        }
        boolean match = false;
        for (Person person : data.persons) {
            match |= person.name.equals(name) && person.id_num.equalsIgnoreCase(idNum);
        }
        match &= image != null && validId(idNum);
        // similarity: the share of pixels that differ from the corner colour (the face), raised by a match
        int similarity = 0;
        if (image != null) {
            int corner = image.getRGB(0, 0);
            int differ = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    differ += LockRules.differs(image.getRGB(x, y), corner) ? 1 : 0;
                }
            }
            similarity = (int) Math.round(39.0 * differ / (image.getWidth() * image.getHeight())) + (match ? 60 : 0);
        }
        return Map.of("validate_result", match ? "1" : "0", "similarity", String.valueOf(similarity));
    }

    /** 18-character ID number whose last character is the ISO 7064 MOD 11-2 check of the first 17. */
    static boolean validId(String id) {
        if (!id.toUpperCase().matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    private Report report(JsonObject req, User me) {
        Report report = new Report();
        report.lock_id = access(req, me).lock_id;
        report.seq = num(req, "seq");
        report.state = num(req, "state");
        report.time = System.currentTimeMillis() / 1000;
        report.user = me;
        return report;
    }

    private Object simple(Lock lock) {
        User master = null;
        for (User user : users.values()) {
            if (user.uid == lock.master_id) master = user;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("lock_id", lock.lock_id);
        info.put("mac", lock.mac);
        info.put("master", Map.of("uid", lock.master_id, "name", master == null ? "" : master.user_name,
                "tel", master == null ? "" : master.tel));
        info.put("name", lock.name);
        info.put("descr", lock.descr);
        info.put("province", "");
        info.put("city", "");
        info.put("area", "");
        info.put("is_init", lock.is_init);
        info.put("is_bind", lock.is_bind);
        return info;
    }

    private static List<Object> slice(List<Object> list, int offset, int limit) {
        int from = Math.min(offset, list.size());
        return list.subList(from, Math.min(from + limit, list.size()));
    }

    /** The slice, or no content when it is empty. */
    private static Object page(List<Object> list, int offset, int limit) {
        List<Object> page = slice(list, offset, limit);
        return page.isEmpty() ? NO_CONTENT : page;
    }

    private Lock byMac(String mac) {
        for (Lock lock : locks.values()) {
            if (lock.mac.equalsIgnoreCase(mac)) {
                return lock;
            }
        }
        throw new Fail(350, "no such lock");
    }

    private Lock lock(JsonObject req) {
        Lock lock = locks.get(num(req, "lock_id"));
        if (lock == null) throw new Fail(350, "no such lock");
        return lock;
    }

    /** The lock, when the user manages it or is one of its members. */
    private Lock access(JsonObject req, User me) {
        Lock lock = lock(req);
        if (lock.master_id != user(me).uid && !lock.members.containsKey(me.tel)) throw new Fail(354, "no right");
        return lock;
    }

    private Lock manage(JsonObject req, User me) {
        Lock lock = lock(req);
        if (!lock.is_bind || lock.master_id != user(me).uid) throw new Fail(354, "not the manager");
        return lock;
    }

    private static User user(User me) {
        if (me == null) throw new Fail(401, "no or unknown token");
        return me;
    }

    private static String pwd(String pwd) {
        if (pwd.isEmpty()) throw new Fail(326, "empty password");
        return pwd;
    }

    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject req, String key) {
        String value = str(req, key);
        if (value == null) throw new Fail(400, "missing " + key);
        return value;
    }

    private static int num(JsonObject req, String key) {
        return Integer.parseInt(need(req, key));
    }

    private static String now() {
        return dateText(new Date());
    }

    private static String dateText(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
