/*
 * Stand-in for the app's servers (account, books, push messages, public accounts, square posts,
 * UpYun form upload, CC video, media files): a small in-memory HTTP server for the tests and the
 * launcher. It sets http.proxyHost/http.proxyPort, so the app's absolute URLs arrive here.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

public final class StubServer {

    private static final String UPYUN_SECRET = "YOUR_UPYUN_FORM_API_SECRET";
    private static final String UPYUN_BUCKET = "example-bucket";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService pool;

    // seeded (read by the app, never created by it)
    private JsonObject mainWay;
    private JsonArray books, bookLists, tags, themes;
    private JsonObject qupaiRes;
    private final Map<Integer, JsonObject> publics = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, List<JsonObject>> publicMessages = new HashMap<Integer, List<JsonObject>>();
    // state
    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<Integer, Set<Integer>> subscriptions = new HashMap<Integer, Set<Integer>>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final Set<Integer> delivered = new HashSet<Integer>();
    private final List<Post> posts = new ArrayList<Post>();
    private final List<Cmt> comments = new ArrayList<Cmt>();
    private final List<String[]> feedbacks = new ArrayList<String[]>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Map<String, String>> videos = new HashMap<String, Map<String, String>>();
    private int nextUserid = 1, nextPostid = 1, nextCommentid = 1, nextPmid = 1;

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    static final class Req {
        String host, path;
        Map<String, String> params = new HashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        byte[] body;

        String s(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
    }

    static final class Account {
        int userid, logins;
        String phone, password, nickname = "", headpic = "", gender = "", birthday = "", q1 = "", q2 = "", q3 = "", clientid = "";
    }

    static final class Post {
        int postid, userid, themeid, file_type, istop;
        String title, contents, file_url, file_length, addtime, updatetime, url;
        Set<Integer> likes = new LinkedHashSet<Integer>(), collects = new LinkedHashSet<Integer>();
    }

    static final class Cmt {
        int commentid, postid, userid, touserid;
        String contents, adddate, file_type, file_url, file_length;
    }

    // ---------------------------------------------------------------- lifecycle

    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.loadSeed();
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.routes();
        s.server.createContext("/", s::exchange);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The last SMS code issued for a phone (getCode / getCodePw), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /**
     * Stores a push message for a user (as the push service would send it) and returns it as JSON
     * with GetuiMessage keys; a Getui payload is {"result": <this>}.
     */
    public synchronized String addMessage(int touid, int action, int fromid, int postid, String title, String content, String url) {
        return gson.toJson(message(touid, action, fromid, postid, title, content, url));
    }

    /** The push client id the server holds for a user. */
    public synchronized String clientId(int userid) {
        return accounts.get(userid).clientid;
    }

    /** Drops the seeded recommended books, so the recommendation list comes back empty. */
    public synchronized void clearBooks() {
        books = new JsonArray();
    }

    /** Adds a message to a public account's list (the app never writes one), newest first. */
    public synchronized void addPublicMessage(int publicid, String title, String url) {
        publicMessages.get(publicid).add(0, obj("pmid", nextPmid++, "fromid", publicid, "action", 21, "contenttype", "1",
                "fileurl", "", "pcid", 0, "title", title, "content", title, "touid", 0, "adddate", now(), "url", url,
                "count", 1, "done", 0, "obtag", 0));
    }

    private void loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        mainWay = seed.getAsJsonObject("mainway");
        books = seed.getAsJsonArray("books");
        bookLists = seed.getAsJsonArray("booklists");
        tags = seed.getAsJsonArray("tags");
        themes = seed.getAsJsonArray("themes");
        qupaiRes = seed.getAsJsonObject("qupai");
        for (JsonElement e : seed.getAsJsonArray("publics")) {
            JsonObject p = e.getAsJsonObject();
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonElement m : p.remove("messages").getAsJsonArray()) {
                JsonObject msg = m.getAsJsonObject();
                msg.addProperty("pmid", nextPmid++);
                list.add(0, msg);
            }
            publics.put(p.get("publicid").getAsInt(), p);
            publicMessages.put(p.get("publicid").getAsInt(), list);
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Account a = gson.fromJson(e, Account.class);
            accounts.put(a.userid, a);
            nextUserid = Math.max(nextUserid, a.userid + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            Post p = gson.fromJson(e, Post.class);
            p.postid = nextPostid++;
            p.updatetime = p.addtime;
            p.likes = new LinkedHashSet<Integer>();
            p.collects = new LinkedHashSet<Integer>();
            posts.add(0, p);
        }
    }

    // ---------------------------------------------------------------- http

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = request(ex);
            Handler h = "media.example".equals(r.host) ? this::media : routes.get(r.host + r.path);
            if (h == null) {
                reply = api(404, "no such api: " + r.host + r.path, null, 0);
                reply.status = 404;
            } else {
                synchronized (this) {
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            reply = api(500, "server error: " + e, null, 0);
            reply.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        r.path = uri.getPath();
        if (uri.getRawQuery() != null) {
            form(uri.getRawQuery(), r.params);
        }
        r.body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(r, type);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(r.body, StandardCharsets.ISO_8859_1), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text fields go to params, parts with a filename to files (by field name). */
    private static void multipart(Req r, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(b, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name");
            if (attr(head, "filename") != null) {
                r.files.put(name, content);
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (b[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Reply json(int status, JsonElement body) {
        Reply r = new Reply();
        r.status = status;
        r.body = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    /** The app servers' envelope: {"errno":N,"msg":"...","data":payload,"nextid":N}. */
    private Reply api(int errno, String msg, JsonElement data, int nextid) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("msg", msg);
        o.add("data", data);
        o.addProperty("nextid", nextid);
        return json(200, o);
    }

    private Reply ok(String msg, JsonElement data) {
        return api(0, msg, data, 0);
    }

    private Reply fail(int errno, String msg) {
        return api(errno, msg, null, 0);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else {
                o.addProperty((String) kv[i], v == null ? "" : v.toString());
            }
        }
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance(algorithm).digest(data)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /**
     * One page of a list in display order whose keys go down: after the key in "nextid" (-1 or 0 =
     * from the top), at most "fetchnum" items; next[0] = key of the last item when more follow, else 0.
     */
    private static <T> List<T> page(List<T> desc, ToIntFunction<T> key, Req r, int[] next) {
        int nextid = r.i("nextid", -1), n = Math.max(1, r.i("fetchnum", 10));
        List<T> out = new ArrayList<T>();
        next[0] = 0;
        for (T t : desc) {
            if (nextid > 0 && key.applyAsInt(t) >= nextid) {
                continue;
            }
            if (out.size() == n) {
                next[0] = key.applyAsInt(out.get(n - 1));
                break;
            }
            out.add(t);
        }
        return out;
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        routes.put("api.app.example/pub/getMainWay", r -> ok("ok", mainWay));
        routes.put("api.app.example/main/login", this::login);
        routes.put("api.app.example/main/getCode", this::getCode);
        routes.put("api.app.example/main/register", this::register);
        routes.put("ats.api.example/main/getCodePw", this::getCodePw);
        routes.put("api.app.example/main/updateClientID", this::updateClientId);
        routes.put("api.app.example/main/updateQuestion", this::updateQuestion);
        routes.put("api.service.example/main/updatePersonalInfo", this::updatePersonalInfo);
        routes.put("api.service.example/main/updatePassword", this::updatePassword);
        routes.put("api.service.example/main/logout", this::logout);
        routes.put("api.service.example/main/getFeedback", this::feedback);

        routes.put("api.service.example/book/getBookRecommends", this::bookRecommends);
        routes.put("api.service.example/book/getListIntro", this::listIntro);
        routes.put("api.service.example/book/getListTag", r -> ok("ok", tags));
        routes.put("api.service.example/message/pushMessageGetList", this::pushList);
        routes.put("api.service.example/message/pushMessageGetListEx", this::pushListEx);
        routes.put("api.service.example/message/pushMessageUpdatestate", this::pushUpdateState);

        routes.put("api.kidsapp.example/message/publicsGetList", this::publicList);
        routes.put("api.kidsapp.example/message/publicsGetdetail", this::publicDetail);
        routes.put("api.kidsapp.example/message/publicsCreatelike", this::publicLike);
        routes.put("api.kidsapp.example/message/publicsMessageGetlist", this::publicMessages);

        routes.put("api.square.example/post/getPostList", this::postList);
        routes.put("api.square.example/post/getPostListEx", this::postListEx);
        routes.put("api.square.example/post/getPostDetail", this::postDetail);
        routes.put("api.square.example/post/createPost", this::createPost);
        routes.put("api.square.example/post/deletePost", this::deletePost);
        routes.put("api.square.example/post/createComment", this::createComment);
        routes.put("api.square.example/post/deleteComment", this::deleteComment);
        routes.put("api.square.example/post/isLike", this::isLike);
        routes.put("api.square.example/post/isCollect", this::isCollect);

        routes.put("v0.api.upyun.com/" + UPYUN_BUCKET + "/", this::upyun);
        routes.put("upload.bokecc.example/upload", this::ccUpload);
        routes.put("spark.bokecc.com/api/video", this::ccVideo);
        routes.put("spark.bokecc.com/api/playvideo", this::ccPlay);
        routes.put("cms.sdkhost.example/cms.manager/sdk.do", this::qupaiRes);
    }

    // ---------------------------------------------------------------- account

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private int collected(int userid) {
        int n = 0;
        for (Post p : posts) {
            n += p.collects.contains(userid) ? 1 : 0;
        }
        return n;
    }

    private JsonObject accountJson(Account a, int isFirst) {
        return obj("userid", a.userid, "phone", a.phone, "nickname", a.nickname, "headpic", a.headpic,
                "gender", a.gender, "birthday", a.birthday, "q1", a.q1, "q2", a.q2, "q3", a.q3, "isFirst", isFirst,
                "point", 0, "vip", 0, "favorite", collected(a.userid));
    }

    private Reply login(Req r) {
        Account a = byPhone(r.s("account"));
        if (a == null) {
            return fail(1, "帐号不存在");
        }
        if (!a.password.equalsIgnoreCase(r.s("password"))) {
            return fail(2, "密码错误");
        }
        a.clientid = r.s("clientid");
        if (a.q1.isEmpty() || a.q2.isEmpty()) {
            return api(3, "请先完成问题", accountJson(a, a.logins == 0 ? 0 : 1), 0);
        }
        JsonObject data = accountJson(a, a.logins == 0 ? 0 : 1);
        a.logins++;
        return ok("登录成功", data);
    }

    private String newCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        return code;
    }

    private Reply getCode(Req r) {
        if (r.s("phone").isEmpty()) {
            return fail(1, "手机号为空");
        }
        if (byPhone(r.s("phone")) != null) {
            return fail(-1, "该账号已注册");
        }
        return ok("验证码已发送", obj("code", newCode(r.s("phone"))));
    }

    private Reply getCodePw(Req r) {
        Account a = byPhone(r.s("phone"));
        if (a == null) {
            return fail(1, "帐号不存在");
        }
        JsonObject data = accountJson(a, 1);
        data.addProperty("code", newCode(a.phone));
        return ok("验证码已发送", data);
    }

    private Reply register(Req r) {
        if (r.s("account").isEmpty() || r.s("password").isEmpty()) {
            return fail(1, "帐号或密码为空");
        }
        if (byPhone(r.s("account")) != null) {
            return fail(-1, "该账号已注册");
        }
        Account a = new Account();
        a.userid = nextUserid++;
        a.phone = r.s("account");
        a.password = r.s("password");
        a.nickname = r.s("nickname");
        a.gender = r.s("gender");
        a.birthday = r.s("birthday");
        a.q1 = r.s("q1");
        a.q2 = r.s("q2");
        a.q3 = r.s("q3");
        accounts.put(a.userid, a);
        codes.remove(a.phone);
        return ok("注册成功", obj("uid", a.userid));
    }

    private Reply updateClientId(Req r) {
        Account a = accounts.get(r.i("userid", 0));
        if (a == null) {
            return fail(1, "帐号不存在");
        }
        a.clientid = r.s("clientid");
        return ok("ok", null);
    }

    private Reply updateQuestion(Req r) {
        Account a = accounts.get(r.i("userid", 0));
        if (a == null) {
            return fail(1, "帐号不存在");
        }
        a.q1 = r.s("q1");
        a.q2 = r.s("q2");
        return ok("提交成功", null);
    }

    private Reply updatePersonalInfo(Req r) {
        Account a = accounts.get(r.i("userid", 0));
        if (a == null) {
            return fail(1, "帐号不存在");
        }
        a.headpic = r.params.containsKey("headpic") ? r.s("headpic") : a.headpic;
        a.birthday = r.params.containsKey("birthday") ? r.s("birthday") : a.birthday;
        a.nickname = r.params.containsKey("nickname") ? r.s("nickname") : a.nickname;
        a.gender = r.params.containsKey("gender") ? r.s("gender") : a.gender;
        return ok("修改成功", null);
    }

    private Reply updatePassword(Req r) {
        Account a = accounts.get(r.i("userid", 0));
        if (a == null) {
            return fail(1, "帐号不存在");
        }
        if (r.s("password").isEmpty()) {
            return fail(1, "密码为空");
        }
        a.password = r.s("password");
        codes.remove(a.phone);
        return ok("密码修改成功", null);
    }

    private Reply logout(Req r) {
        Account a = accounts.get(r.i("userid", 0));
        if (a == null) {
            return fail(1, "帐号不存在");
        }
        a.clientid = "";
        return ok("已退出登录", null);
    }

    private Reply feedback(Req r) {
        if (accounts.get(r.i("userid", 0)) == null) {
            return fail(1, "帐号不存在");
        }
        if (r.s("contents").isEmpty()) {
            return fail(1, "反馈内容为空");
        }
        feedbacks.add(new String[] {r.s("userid"), r.s("contents")});
        return ok("感谢您的反馈", null);
    }

    // ---------------------------------------------------------------- books and push messages

    private Reply bookRecommends(Req r) {
        final List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : books) {
            list.add(e);
        }
        int[] next = new int[1];
        JsonArray out = new JsonArray();
        for (JsonElement e : page(list, x -> list.size() - list.indexOf(x), r, next)) {
            out.add(e);
        }
        return api(0, "ok", out, next[0]);
    }

    /** The book list made for the user's first answer (q1); the first list for anyone else. */
    private Reply listIntro(Req r) {
        Account a = accounts.get(r.i("userid", 0));
        JsonObject pick = bookLists.get(0).getAsJsonObject();
        for (JsonElement e : bookLists) {
            if (a != null && e.getAsJsonObject().get("q1").getAsString().equals(a.q1)) {
                pick = e.getAsJsonObject();
            }
        }
        JsonObject out = pick.deepCopy();
        out.remove("q1");
        return ok("ok", out);
    }

    private JsonObject message(int touid, int action, int fromid, int postid, String title, String content, String url) {
        JsonObject m = obj("pmid", nextPmid++, "fromid", fromid, "action", action, "contenttype", "1", "fileurl", "",
                "pcid", postid, "title", title, "content", content, "touid", touid, "adddate", now(),
                "url", url, "count", 1, "done", 0, "obtag", 0);
        messages.add(0, m);
        return m;
    }

    /** Messages not yet delivered to the user (oldest first); fetching them delivers them. */
    private Reply pushList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject m : reversed(messages)) {
            int pmid = m.get("pmid").getAsInt();
            if (m.get("touid").getAsInt() == r.i("userid", 0) && !delivered.contains(pmid)) {
                out.add(m);
                delivered.add(pmid);
            }
        }
        return ok("ok", out);
    }

    /** The user's latest 10 messages, delivered or not (oldest first, as they came). */
    private Reply pushListEx(Req r) {
        List<JsonObject> latest = new ArrayList<JsonObject>();
        for (JsonObject m : messages) {
            if (m.get("touid").getAsInt() == r.i("userid", 0) && latest.size() < 10) {
                latest.add(m);
                delivered.add(m.get("pmid").getAsInt());
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : reversed(latest)) {
            out.add(m);
        }
        return ok("ok", out);
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<T>(list);
        java.util.Collections.reverse(out);
        return out;
    }

    private Reply pushUpdateState(Req r) {
        for (JsonObject m : messages) {
            if (m.get("pmid").getAsInt() == r.i("pmid", 0)) {
                delivered.add(r.i("pmid", 0));
                return ok("ok", null);
            }
        }
        return fail(1, "消息不存在");
    }

    // ---------------------------------------------------------------- public accounts

    private JsonObject publicJson(JsonObject p, int userid) {
        JsonObject o = p.deepCopy();
        Set<Integer> subs = subscriptions.get(p.get("publicid").getAsInt());
        o.addProperty("state", subs != null && subs.contains(userid) ? 1 : 0);
        return o;
    }

    private Reply publicList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject p : publics.values()) {
            out.add(publicJson(p, r.i("userid", 0)));
        }
        return ok("ok", out);
    }

    private Reply publicDetail(Req r) {
        JsonObject p = publics.get(r.i("publicid", 0));
        return p == null ? fail(1, "公众号不存在") : ok("ok", publicJson(p, r.i("userid", 0)));
    }

    private Reply publicLike(Req r) {
        int publicid = r.i("publicid", 0), userid = r.i("userid", 0);
        if (!publics.containsKey(publicid)) {
            return fail(1, "公众号不存在");
        }
        if (!accounts.containsKey(userid)) {
            return fail(1, "帐号不存在");
        }
        Set<Integer> subs = subscriptions.get(publicid);
        if (subs == null) {
            subs = new HashSet<Integer>();
            subscriptions.put(publicid, subs);
        }
        if (subs.remove(userid)) {
            return ok("取消订阅成功", obj("state", 0));
        }
        subs.add(userid);
        return ok("订阅成功", obj("state", 1));
    }

    private Reply publicMessages(Req r) {
        List<JsonObject> list = publicMessages.get(r.i("publicid", 0));
        if (list == null) {
            return fail(1, "公众号不存在");
        }
        int[] next = new int[1];
        JsonArray out = new JsonArray();
        for (JsonObject m : page(list, x -> x.get("pmid").getAsInt(), r, next)) {
            out.add(m);
        }
        return api(0, "ok", out, next[0]);
    }

    // ---------------------------------------------------------------- square

    private Post post(int postid) {
        for (Post p : posts) {
            if (p.postid == postid) {
                return p;
            }
        }
        return null;
    }

    private JsonObject theme(int themeid) {
        for (JsonElement e : themes) {
            if (e.getAsJsonObject().get("themeid").getAsInt() == themeid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String nickname(int userid) {
        Account a = accounts.get(userid);
        return a == null ? "" : a.nickname;
    }

    private String headpic(int userid) {
        Account a = accounts.get(userid);
        return a == null ? "" : a.headpic;
    }

    private int commentCount(int postid) {
        int n = 0;
        for (Cmt c : comments) {
            n += c.postid == postid ? 1 : 0;
        }
        return n;
    }

    private JsonObject postJson(Post p, int viewer) {
        JsonObject t = theme(p.themeid);
        return obj("postid", p.postid, "userid", p.userid, "headpic", headpic(p.userid), "nickname", nickname(p.userid),
                "title", p.title, "theme", t == null ? "" : t.get("title").getAsString(), "themeid", p.themeid,
                "contents", p.contents, "file_type", p.file_type, "file_url", p.file_url, "file_length", p.file_length,
                "addtime", p.addtime, "updatetime", p.updatetime, "likecnt", p.likes.size(),
                "commentcnt", commentCount(p.postid), "istop", p.istop, "islike", p.likes.contains(viewer) ? 1 : 0,
                "iscollect", p.collects.contains(viewer) ? 1 : 0, "url", p.url);
    }

    private JsonObject commentJson(Cmt c) {
        return obj("commentid", c.commentid, "contents", c.contents, "userid", c.userid, "touserid", c.touserid,
                "adddate", c.adddate, "nickname", nickname(c.userid), "headpic", headpic(c.userid),
                "tonickname", nickname(c.touserid), "file_type", c.file_type, "file_url", c.file_url,
                "file_length", c.file_length);
    }

    private Reply postPage(Req r, List<Post> list, JsonObject wrap) {
        int[] next = new int[1];
        JsonArray out = new JsonArray();
        for (Post p : page(list, x -> x.postid, r, next)) {
            out.add(postJson(p, r.i("userid", 0)));
        }
        if (wrap == null) {
            return api(0, "ok", out, next[0]);
        }
        wrap.add("post", out);
        return api(0, "ok", wrap, next[0]);
    }

    /** Posts of a theme (themeid > 0: only that theme is listed) or of the whole square. */
    private Reply postList(Req r) {
        int themeid = r.i("themeid", 0);
        JsonArray th = new JsonArray();
        if (themeid > 0) {
            if (theme(themeid) == null) {
                return fail(1, "主题不存在");
            }
            th.add(theme(themeid));
        } else {
            th = themes;
        }
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts) {
            if (themeid <= 0 || p.themeid == themeid) {
                list.add(p);
            }
        }
        return postPage(r, list, obj("theme", th));
    }

    /** ptype 1: the posts the user follows; otherwise the user's own posts. */
    private Reply postListEx(Req r) {
        int userid = r.i("userid", 0), ptype = r.i("ptype", 0);
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts) {
            if (ptype == 1 ? p.collects.contains(userid) : p.userid == userid) {
                list.add(p);
            }
        }
        return postPage(r, list, null);
    }

    private Reply postDetail(Req r) {
        Post p = post(r.i("postid", 0));
        if (p == null) {
            return fail(1, "帖子不存在");
        }
        JsonArray post = new JsonArray(), cm = new JsonArray(), likes = new JsonArray();
        post.add(postJson(p, r.i("userid", 0)));
        for (Cmt c : comments) {
            if (c.postid == p.postid) {
                cm.add(commentJson(c));
            }
        }
        for (int uid : p.likes) {
            likes.add(obj("userid", uid, "nickname", nickname(uid), "headpic", headpic(uid)));
        }
        return ok("ok", obj("post", post, "comment", cm, "like", likes));
    }

    private Reply createPost(Req r) {
        int userid = r.i("userid", 0);
        if (!accounts.containsKey(userid)) {
            return fail(1, "帐号不存在");
        }
        if (r.s("title").isEmpty() && r.s("contents").isEmpty() && r.s("file_url").isEmpty()) {
            return fail(1, "帖子内容为空");
        }
        Post p = new Post();
        p.postid = nextPostid++;
        p.userid = userid;
        p.themeid = r.i("themeid", 0);
        p.title = r.s("title");
        p.contents = r.s("contents");
        p.file_type = r.i("file_type", 1);
        p.file_url = r.s("file_url");
        p.file_length = r.params.containsKey("file_length") ? r.s("file_length") : "0";
        p.addtime = now();
        p.updatetime = p.addtime;
        p.url = "";
        posts.add(0, p);
        return ok("发布成功", obj("postid", p.postid));
    }

    private Reply deletePost(Req r) {
        Post p = post(r.i("postid", 0));
        if (p == null) {
            return fail(1, "帖子不存在");
        }
        posts.remove(p);
        for (Cmt c : new ArrayList<Cmt>(comments)) {
            if (c.postid == p.postid) {
                comments.remove(c);
            }
        }
        return ok("删除成功", null);
    }

    private Reply createComment(Req r) {
        Post p = post(r.i("postid", 0));
        int userid = r.i("userid", 0);
        if (p == null) {
            return fail(1, "帖子不存在");
        }
        if (!accounts.containsKey(userid)) {
            return fail(1, "帐号不存在");
        }
        Cmt c = new Cmt();
        c.commentid = nextCommentid++;
        c.postid = p.postid;
        c.userid = userid;
        c.touserid = r.i("touserid", p.userid);
        c.contents = r.s("contents");
        c.adddate = now();
        c.file_type = r.params.containsKey("file_type") ? r.s("file_type") : "1";
        c.file_url = r.s("file_url");
        c.file_length = r.params.containsKey("file_length") ? r.s("file_length") : "0";
        comments.add(c);
        p.updatetime = c.adddate;
        if (p.userid != userid) {
            message(p.userid, 112, userid, p.postid, p.title, nickname(userid), "");
        }
        return ok("评论成功", commentJson(c));
    }

    private Reply deleteComment(Req r) {
        for (Cmt c : comments) {
            if (c.commentid == r.i("commentid", 0)) {
                comments.remove(c);
                return ok("删除成功", null);
            }
        }
        return fail(1, "评论不存在");
    }

    /** Toggles the user's mark on a post (like or follow); a new mark tells the author (action 111 / 113). */
    private Reply toggle(Req r, boolean like) {
        Post p = post(r.i("postid", 0));
        int userid = r.i("userid", 0);
        if (p == null) {
            return fail(1, "帖子不存在");
        }
        if (!accounts.containsKey(userid)) {
            return fail(1, "帐号不存在");
        }
        Set<Integer> set = like ? p.likes : p.collects;
        boolean on = !set.remove(userid);
        if (on) {
            set.add(userid);
            if (p.userid != userid) {
                message(p.userid, like ? 111 : 113, userid, p.postid, p.title, nickname(userid), "");
            }
        }
        if (like) {
            return ok(on ? "点赞成功" : "已取消赞", obj("islike", on ? 1 : 0, "likecnt", p.likes.size()));
        }
        return ok(on ? "关注成功" : "已取消关注", obj("iscollect", on ? 1 : 0));
    }

    private Reply isLike(Req r) {
        return toggle(r, true);
    }

    private Reply isCollect(Req r) {
        return toggle(r, false);
    }

    // ---------------------------------------------------------------- files: UpYun, CC video, media

    /** UpYun form API: policy = base64 JSON {bucket, save-key, expiration}, signature = md5(policy&secret). */
    private Reply upyun(Req r) throws Exception {
        String policy = r.s("policy");
        byte[] file = r.files.get("file");
        if (policy.isEmpty() || file == null) {
            return json(400, obj("code", 400, "message", "policy and file are required"));
        }
        // The signature rule is md5 over the policy, an "&" and the form secret, as in the UpYun
        // form API. This stub accepts only that md5 form and no other way of signing.
        if (!hex("MD5", (policy + "&" + UPYUN_SECRET).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(r.s("signature"))) {
            return json(401, obj("code", 401, "message", "signature not match"));
        }
        JsonObject p = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!p.has("bucket") || !UPYUN_BUCKET.equals(p.get("bucket").getAsString())) {
            return json(403, obj("code", 403, "message", "bucket not match"));
        }
        if (!p.has("expiration") || p.get("expiration").getAsLong() < System.currentTimeMillis() / 1000) {
            return json(403, obj("code", 403, "message", "policy expired"));
        }
        // UpYun fills in placeholders such as {year} or {filename} inside save-key. This stub uses
        // the key exactly as written and only requires a leading slash. For example, save-key
        // "/a/{year}.jpg" is stored under that literal path.
        String key = p.has("save-key") ? p.get("save-key").getAsString() : "";
        if (!key.startsWith("/")) {
            return json(403, obj("code", 403, "message", "save-key missing"));
        }
        // The upload is kept only in this process's memory. The media.example host serves it back
        // at the same path, not a bucket domain as on UpYun.
        files.put(key, file);
        return json(200, obj("code", 200, "message", "ok", "url", key, "time", System.currentTimeMillis() / 1000));
    }

    /** CC upload: the first file part (or the raw body) becomes a video with a new id. */
    private Reply ccUpload(Req r) {
        byte[] file = r.files.isEmpty() ? r.body : r.files.values().iterator().next();
        if (file == null || file.length == 0) {
            return json(400, obj("error", "NO_FILE"));
        }
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        Map<String, String> info = new HashMap<String, String>(r.params);
        videos.put(id, info);
        files.put("/cc/" + id + "/video.mp4", file);
        return json(200, obj("videoid", id));
    }

    private Reply ccVideo(Req r) {
        String id = r.s("videoid");
        Map<String, String> info = videos.get(id);
        if (info == null) {
            return json(200, obj("error", "INVALID_REQUEST"));
        }
        // Duration is always 0, where the Spark service reports the video's real length. The
        // thumbnail URL returns 404 from media.example unless some upload stored a file at exactly
        // that path.
        return json(200, obj("video", obj("id", id, "title", info.containsKey("title") ? info.get("title") : "",
                "duration", 0, "image", "http://media.example/cc/" + id + "/0.jpg")));
    }

    /**
     * The video SDK's resource host: action=list&type=font|paster|mv gives the seeded items with
     * their download URLs; action=download&type=..&id=.. gives the item as a zip: font.ttf for a
     * font, one directory a sticker (config.json, content.mkv) for a paster pack, theme.json and
     * its picture for an MV theme.
     */
    private Reply qupaiRes(Req r) throws IOException {
        String type = r.s("type");
        JsonArray items = qupaiRes.getAsJsonArray(type);
        if (items == null) {
            return json(404, obj("error", "no such type: " + type));
        }
        if ("list".equals(r.s("action"))) {
            JsonArray list = new JsonArray();
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.remove("stickers");
                o.remove("theme");
                o.addProperty("url", "http://cms.sdkhost.example/cms.manager/sdk.do?action=download&type=" + type
                        + "&id=" + o.get("id").getAsInt());
                list.add(o);
            }
            return json(200, list);
        }
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() != r.i("id", -1)) {
                continue;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            if ("font".equals(type)) {
                // font.ttf holds only the item's name as UTF-8 text, not TrueType font data.
                zipEntry(zip, "font.ttf", o.get("name").getAsString().getBytes(StandardCharsets.UTF_8));
            } else if ("paster".equals(type)) {
                JsonArray stickers = o.getAsJsonArray("stickers");
                for (int i = 0; i < stickers.size(); i++) {
                    zipEntry(zip, i + "/config.json", gson.toJson(stickers.get(i)).getBytes(StandardCharsets.UTF_8));
                    // content.mkv holds a short text such as "sticker 0", not video data.
                    zipEntry(zip, i + "/content.mkv", ("sticker " + i).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                JsonObject theme = o.getAsJsonObject("theme");
                zipEntry(zip, "theme.json", gson.toJson(theme).getBytes(StandardCharsets.UTF_8));
                for (JsonElement effect : theme.getAsJsonArray("effects")) {
                    JsonObject info = effect.getAsJsonObject().getAsJsonObject("info");
                    if (info != null && info.has("picture")) {
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        // The picture is a blank, fully transparent PNG whose size is textWidth by
                        // textHeight, taken from the effect's info.
                        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(info.get("textWidth").getAsInt(),
                                info.get("textHeight").getAsInt(), java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
                        zipEntry(zip, info.get("picture").getAsString(), png.toByteArray());
                    }
                }
            }
            zip.close();
            Reply reply = new Reply();
            reply.type = "application/zip";
            reply.body = bytes.toByteArray();
            return reply;
        }
        return json(404, obj("error", "no such item"));
    }

    private static void zipEntry(java.util.zip.ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new java.util.zip.ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private Reply ccPlay(Req r) {
        byte[] file = files.get("/cc/" + r.s("vid") + "/video.mp4");
        if (file == null) {
            return json(404, obj("error", "INVALID_REQUEST"));
        }
        Reply reply = new Reply();
        reply.type = "video/mp4";
        reply.body = file;
        return reply;
    }

    private Reply media(Req r) {
        byte[] file = files.get(r.path);
        Reply reply = new Reply();
        if (file == null) {
            reply.status = 404;
            reply.type = "text/plain";
            reply.body = "not found".getBytes(StandardCharsets.UTF_8);
            return reply;
        }
        String p = r.path.toLowerCase();
        reply.type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".aac") ? "audio/aac" : "application/octet-stream";
        reply.body = file;
        return reply;
    }
}
