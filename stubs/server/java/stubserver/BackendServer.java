// 应用后端服务器的替代品（原服务器无法获得），也替代每日一句服务 open.iciba.com/dsapi。
// 只监听 127.0.0.1；状态（用户、会话、验证码、凭证、错题本、收藏、反馈、头像）保存在内存中，
// 内容来自类路径上的 stubserver/content.json 及 stubserver/files/ 下的文件。
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String COOKIE = "sid"; //登录会话的cookie名
    private static final String[] SECTIONS = {"/teaching/science/teaching", "/teaching/award/train",
            "/teaching/internation/chat", "/teaching/resource/platform", "/teaching/new/dynamic",
            "/teaching/competition", "/teaching/summer", "/teaching/new/student"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] TYPES = {"1", "2", "6", "7"}; //普通大题按题型分组的顺序

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final JsonObject mData;
    private final String mBase; //本服务器的绝对地址，用于拼文件URL
    private final SecureRandom mRandom = new SecureRandom();

    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();        //userId → 用户（含密码）
    private final Map<String, String> mSessions = new HashMap<>();               //token → userId
    private final Map<String, String> mCodes = new HashMap<>();                  //phone → 验证码
    private final Map<String, String> mTickets = new HashMap<>();                //ticket → phone
    private final Map<String, LinkedHashMap<String, String>> mErrorBooks = new HashMap<>(); //userId → questionId → myAnswer
    private final Map<String, LinkedHashSet<String>> mFavorites = new HashMap<>(); //userId → 题目id或阅读大题id
    private final List<String[]> mFeedback = new ArrayList<>();                  //{userId, content, email}
    private final Map<String, byte[]> mUploads = new ConcurrentHashMap<>();      //上传的头像
    private final Map<String, JsonObject> mQuestions = new HashMap<>();          //全部小题（含阅读小题）
    private final Map<String, JsonObject> mGroups = new LinkedHashMap<>();       //阅读大题
    private int mNextUserId = 1;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubserver/content.json")) {
            mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : mData.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            mUsers.put(str(u, "userId"), u);
            mNextUserId = Math.max(mNextUserId, Integer.parseInt(str(u, "userId")) + 1);
        }
        for (JsonElement e : mData.getAsJsonArray("questions")) {
            mQuestions.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : mData.getAsJsonArray("readingGroups")) {
            mGroups.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            for (JsonElement q : e.getAsJsonObject().getAsJsonArray("questions")) {
                mQuestions.put(str(q.getAsJsonObject(), "id"), q.getAsJsonObject());
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mBase = "http://127.0.0.1:" + getPort();
    }

    /** 在 127.0.0.1 的 port 端口（0 = 任一空闲端口）启动。 */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.mServer.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend stub cannot listen on port " + port, e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8090"));
        BackendServer s = start(port);
        System.out.println("backend stub listening on http://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- 请求分发

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            if (uri.getHost() != null && !(isLocalHost(uri.getHost()) && port(uri) == getPort())) {
                proxy(ex, uri);                                  //经代理发来的外部地址请求
            } else if (path.equals("/manual.html")) {
                sendFile(ex, "manual.html");
            } else if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                JsonElement answer;
                synchronized (this) {
                    answer = api(ex, path, body);
                }
                sendJson(ex, 200, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, fail(500, "服务器内部错误"));
            } catch (IOException | RuntimeException ignored) {
                //应答头已经发出
            }
        } finally {
            ex.close();
        }
    }

    private static boolean isLocalHost(String host) {
        return host.equals("127.0.0.1") || host.equals("localhost");
    }

    private static int port(URI uri) {
        return uri.getPort() == -1 ? 80 : uri.getPort();
    }

    /** 只回答每日一句，其余外部地址一律拒绝，从不转发。 */
    private void proxy(HttpExchange ex, URI uri) throws IOException {
        // The public daily-sentence service returns that day's published sentence with further
        // fields besides content and note; this stub returns only those two, taking the entry at
        // day-of-year modulo the size of the local sentences list, so the entries repeat through
        // the year.
        if ("open.iciba.com".equalsIgnoreCase(uri.getHost()) && "/dsapi".equals(uri.getPath())) {
            JsonArray all = mData.getAsJsonArray("sentences");
            JsonObject s = all.get(LocalDate.now().getDayOfYear() % all.size()).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("content", str(s, "content"));
            o.addProperty("note", str(s, "note"));
            sendJson(ex, 200, o);
        } else {
            byte[] b = ("backend stub: " + uri.getHost() + " is outside, not forwarded\n").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(502, b.length);
            ex.getResponseBody().write(b);
        }
    }

    private JsonElement api(HttpExchange ex, String path, byte[] body) {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        JsonObject user = sessionUser(ex.getRequestHeaders());
        for (int i = 0; i < SECTIONS.length; i++) {
            if (SECTIONS[i].equals(path)) {
                return teaching(String.valueOf(i + 1), num(p, "pageNumber", 1));
            }
        }
        switch (path) {
            case "/user/login": return login(ex, p);
            case "/user/register": return register(p);
            case "/user/passwordReload/pushMessage": return pushMessage(p);
            case "/user/passwordReload/verify": return verify(p);
            case "/user/passwordReload/finish": return finish(p);
            case "/user/register/gradeList": return gradeList();
            case "/user/register/textbookList": return ok(select(mData.getAsJsonArray("textbooks"), p, "gradeId", null,
                    "textbookId", "textbookName", "semesterName"));
            case "/study/syncTrain/unitList": return ok(select(mData.getAsJsonArray("units"), p, "gradeId", "textbookId",
                    "unitId", "unitName"));
            case "/study/syncTrain/knowledgePoint": return knowledgePoint(p);
            case "/study/syncTrain/choiceQuestion": return ok(questions(user, p, "unit", "unitId", null));
            case "/study/specialTrain/voiceQuestion": return ok(questions(user, p, null, null, "voice"));
            case "/study/specialTrain/listenQuestion": return ok(questions(user, p, null, null, "listen"));
            case "/study/specialTrain/readingQuestion": return ok(questions(user, p, null, null, "reading"));
            case "/study/specialTrain/writingQuestion": return ok(questions(user, p, null, null, "writing"));
            case "/study/specialTrain/translationQuestion": return ok(questions(user, p, null, null, "translation"));
            case "/study/specialTrain/wordQuestion": return ok(questions(user, p, "wordType", "wordTypeId", null));
            case "/study/specialTrain/patternQuestion": return ok(questions(user, p, "pattern", "patternId", null));
            case "/study/specialTrain/tenseQuestion": return ok(questions(user, p, "tense", "tenseId", null));
            case "/study/specialTrain/wordTypeList": return wordTypeList(p);
            case "/study/specialTrain/grammarTypeList": return grammarTypeList();
            case "/teaching/fileList": return fileList(p);
            case "/teaching/voiceList": return voiceList(p);
            case "/listen/file": return listenFile(p);
            case "/feedback": return feedback(user, p);
            default: break;
        }
        if (path.startsWith("/user/") || path.equals("/upload/image")) {
            if (user == null) {
                return fail(2, "请先登录");
            }
            switch (path) {
                case "/user/personal/edit": return edit(user, p);
                case "/user/password/modify": return modify(user, p);
                case "/user/register/textbookSet": return textbookSet(user, p);
                case "/upload/image": return upload(ex, user, body);
                case "/user/errorBook/add": return errorBookAdd(user, body);
                case "/user/errorBook/list": return errorBookList(user, p);
                case "/user/errorBook/delete": return errorBookDelete(user, p);
                case "/user/favorites/add": return favoriteAdd(user, p);
                case "/user/favorites/delete": return favoriteDelete(user, p);
                case "/user/favorites/typeList": return favoriteTypeList(user);
                case "/user/favorites/list": return favoriteList(user, p);
                default: break;
            }
        }
        return fail(404, "接口不存在：" + path);
    }

    // ---------------------------------------------------------------- 用户

    private JsonElement login(HttpExchange ex, Map<String, String> p) {
        JsonObject u = userByPhone(p.get("phone"));
        if (u == null) {
            return fail(1, "该手机号未注册");
        }
        if (!str(u, "password").equals(p.get("password"))) {
            return fail(1, "密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, str(u, "userId"));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        return ok(userInfo(u));
    }

    private JsonElement register(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        String password = p.getOrDefault("password", "");
        String nickname = p.getOrDefault("nickname", "").trim().isEmpty() ? phone : p.get("nickname").trim();
        if (phone.isEmpty()) {
            return fail(1, "手机号不能为空");
        }
        if (password.length() < 6) {
            return fail(1, "密码不能少于6位");
        }
        JsonObject old = userByPhone(phone);
        if (old != null) {
            // 资料完全相同的重复提交（如请求重试）视为同一次注册
            if (str(old, "password").equals(password) && str(old, "nickname").equals(nickname)) {
                return ok(userInfo(old));
            }
            return fail(1, "该手机号已注册");
        }
        JsonObject textbook = select(mData.getAsJsonArray("textbooks"), Map.of("gradeId", "1"), "gradeId", null,
                "textbookId").get(0).getAsJsonObject();
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(mNextUserId++));
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("nickname", nickname);
        u.addProperty("gradeId", 1);
        u.addProperty("gradeName", mData.getAsJsonArray("grades").get(0).getAsString());
        u.addProperty("textbookId", textbook.get("textbookId").getAsInt());
        mUsers.put(str(u, "userId"), u);
        return ok(userInfo(u));
    }

    private JsonElement pushMessage(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (userByPhone(phone) == null) {
            return fail(1, "该手机号未注册");
        }
        // 未用掉的验证码再次请求时不变，请求重试无害
        String code = mCodes.computeIfAbsent(phone, k -> String.format("%06d", mRandom.nextInt(1000000)));
        System.out.println("[backend stub] 短信验证码 " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private JsonElement verify(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        String code = mCodes.get(phone);
        if (code == null) {
            return fail(1, "请先获取验证码");
        }
        if (!code.equals(p.getOrDefault("verifyNumber", "").trim())) {
            return fail(1, "验证码错误");
        }
        String ticket = null;
        for (Map.Entry<String, String> e : mTickets.entrySet()) {
            if (e.getValue().equals(phone)) {
                ticket = e.getKey();                             //同一验证码再次校验得到同一凭证
            }
        }
        if (ticket == null) {
            ticket = UUID.randomUUID().toString();
            mTickets.put(ticket, phone);
        }
        JsonObject passport = new JsonObject();
        passport.addProperty("ticket", ticket);
        return ok(passport);
    }

    private JsonElement finish(Map<String, String> p) {
        String phone = mTickets.get(p.getOrDefault("ticket", ""));
        if (phone == null) {
            return fail(1, "凭证无效或已使用，请重新获取验证码");
        }
        String password = p.getOrDefault("newpassword", "");
        if (password.length() < 6) {
            return fail(1, "密码不能少于6位");
        }
        userByPhone(phone).addProperty("password", password);
        mTickets.remove(p.get("ticket"));
        mCodes.remove(phone);
        return ok("密码已重置", null);
    }

    private JsonElement edit(JsonObject u, Map<String, String> p) {
        for (String key : new String[]{"nickname", "realName", "sex", "email"}) {
            if (p.containsKey(key)) {
                u.addProperty(key, p.get(key));                  //没有传的字段保持原值
            }
        }
        return ok("修改成功", null);
    }

    private JsonElement modify(JsonObject u, Map<String, String> p) {
        String password = p.getOrDefault("newpassword", "");
        if (password.length() < 6) {
            return fail(1, "新密码不能少于6位");
        }
        // 已经是新密码时（如请求重试）不再校验旧密码
        if (!str(u, "password").equals(p.get("password")) && !str(u, "password").equals(password)) {
            return fail(1, "原密码错误");
        }
        u.addProperty("password", password);
        return ok("密码修改成功", null);
    }

    private JsonElement textbookSet(JsonObject u, Map<String, String> p) {
        for (JsonElement e : mData.getAsJsonArray("textbooks")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "textbookId").equals(p.get("textbookId"))) {
                int gradeId = t.get("gradeId").getAsInt();
                u.addProperty("textbookId", t.get("textbookId").getAsInt());
                u.addProperty("gradeId", gradeId);
                u.addProperty("gradeName", mData.getAsJsonArray("grades").get(gradeId - 1).getAsString());
                return ok("设置成功", null);
            }
        }
        return fail(1, "教材不存在");
    }

    private JsonElement upload(HttpExchange ex, JsonObject u, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = type == null ? null : multipartFile(body, type, "file");
        if (file == null || file.length == 0) {
            return fail(1, "没有收到图片文件");
        }
        boolean png = file.length > 4 && file[0] == (byte) 0x89 && file[1] == 'P';
        String name = "avatar-" + str(u, "userId") + "-" + UUID.randomUUID().toString().substring(0, 8) + (png ? ".png" : ".jpg");
        mUploads.put(name, file);
        u.addProperty("avatar", name);
        JsonObject o = new JsonObject();
        o.addProperty("avatar", url(name));
        return o;                                                //成功时只有 avatar，没有信封
    }

    private JsonElement feedback(JsonObject u, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return fail(1, "反馈内容不能为空");
        }
        String userId = u == null ? "" : str(u, "userId");
        for (String[] f : mFeedback) {
            if (f[0].equals(userId) && f[1].equals(content)) {
                return ok("感谢您的反馈", null);                   //重复提交只存一次
            }
        }
        mFeedback.add(new String[]{userId, content, p.getOrDefault("email", "")});
        System.out.println("[backend stub] 意见反馈 #" + mFeedback.size() + " 用户" + userId + ": " + content);
        return ok("感谢您的反馈", null);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : mUsers.values()) {
            if (str(u, "phone").equals(phone == null ? null : phone.trim())) {
                return u;
            }
        }
        return null;
    }

    private JsonObject sessionUser(Headers h) {
        for (String header : h.getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && mSessions.containsKey(kv[1])) {
                    return mUsers.get(mSessions.get(kv[1]));
                }
            }
        }
        return null;
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        if (o.has("avatar")) {
            o.addProperty("avatar", url(str(o, "avatar")));
        }
        return o;
    }

    // ---------------------------------------------------------------- 年级、教材、单元、分类

    private JsonElement gradeList() {
        JsonArray a = new JsonArray();
        for (JsonElement g : mData.getAsJsonArray("grades")) {
            JsonObject o = new JsonObject();
            o.add("gradeName", g);
            a.add(o);
        }
        return ok(a);
    }

    private JsonElement knowledgePoint(Map<String, String> p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("units")) {
            JsonObject unit = e.getAsJsonObject();
            if (str(unit, "unitId").equals(p.get("unitId")) && (!p.containsKey("gradeId") || str(unit, "gradeId").equals(p.get("gradeId")))
                    && (!p.containsKey("textbookId") || str(unit, "textbookId").equals(p.get("textbookId")))) {
                for (JsonElement point : unit.getAsJsonArray("points")) {
                    JsonObject o = new JsonObject();
                    o.add("knowledgeContent", point);
                    a.add(o);
                }
            }
        }
        return ok(a);
    }

    private JsonElement wordTypeList(Map<String, String> p) {
        Set<String> used = new HashSet<>();                      //该年级教材的题目用到的词汇类型
        for (JsonObject item : items()) {
            JsonObject in = item.getAsJsonObject("in");
            if (inBook(in, p) && in.has("wordType")) {
                used.add(str(in, "wordType"));
            }
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("wordTypes")) {
            if (used.contains(str(e.getAsJsonObject(), "id"))) {
                a.add(e);
            }
        }
        return ok(a);
    }

    private JsonElement grammarTypeList() {
        JsonObject o = new JsonObject();
        o.add("pattern", mData.getAsJsonArray("patterns"));
        o.add("tense", mData.getAsJsonArray("tenses"));
        return ok(o);
    }

    // ---------------------------------------------------------------- 题目

    /** 题目和阅读大题，按数据文件中的顺序。 */
    private List<JsonObject> items() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray("questions")) {
            all.add(e.getAsJsonObject());
        }
        all.addAll(mGroups.values());
        return all;
    }

    private static boolean inBook(JsonObject in, Map<String, String> p) {
        return (!p.containsKey("gradeId") || str(in, "grade").equals(p.get("gradeId")))
                && (!p.containsKey("textbookId") || str(in, "textbook").equals(p.get("textbookId")));
    }

    /** 按年级、教材和 kind 或 field∈param（逗号分隔）筛选，再组成大题列表。 */
    private JsonArray questions(JsonObject user, Map<String, String> p, String field, String param, String kind) {
        Set<String> wanted = new HashSet<>(Arrays.asList(p.getOrDefault(param == null ? "" : param, "").split(",")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items()) {
            JsonObject in = item.getAsJsonObject("in");
            boolean match = kind != null ? in.getAsJsonArray("kinds").contains(new JsonPrimitive(kind))
                    : in.has(field) && wanted.contains(str(in, field));
            if (match && inBook(in, p)) {
                list.add(item);
            }
        }
        return groups(list, favorites(user), null);
    }

    /**
     * 普通题按题型（选择、填空、翻译、写作）各成一个 type 0 大题，阅读大题原样在后；
     * myAnswers 不为 null 时给每题带上我的答案。
     */
    private JsonArray groups(List<JsonObject> list, Set<String> favs, Map<String, String> myAnswers) {
        JsonArray result = new JsonArray();
        for (String type : TYPES) {
            JsonArray qs = new JsonArray();
            for (JsonObject item : list) {
                if (!item.has("type") && str(item, "questionType").equals(type)) {
                    qs.add(question(item, favs, myAnswers == null ? null : myAnswers.get(str(item, "id"))));
                }
            }
            if (qs.size() > 0) {
                JsonObject g = new JsonObject();
                g.addProperty("id", "type" + type);
                g.addProperty("type", 0);
                g.addProperty("star", false);
                g.addProperty("name", str(mData.getAsJsonObject("typeNames"), type));
                g.addProperty("introduction", "");
                g.add("questions", qs);
                result.add(g);
            }
        }
        for (JsonObject item : list) {
            if (item.has("type")) {
                JsonObject g = item.deepCopy();
                g.remove("in");
                g.addProperty("star", favs.contains(str(item, "id")));
                if (!g.has("introduction")) {
                    g.addProperty("introduction", "");
                }
                if (g.has("imageUrls")) {
                    g.addProperty("imageUrls", url(str(g, "imageUrls")));
                }
                JsonArray qs = new JsonArray();
                for (JsonElement q : item.getAsJsonArray("questions")) {
                    qs.add(question(q.getAsJsonObject(), Set.of(), null));
                }
                g.add("questions", qs);
                result.add(g);
            }
        }
        return result;
    }

    private JsonObject question(JsonObject q, Set<String> favs, String myAnswer) {
        JsonObject o = q.deepCopy();
        o.remove("in");
        o.addProperty("star", favs.contains(str(q, "id")));
        if (!o.has("introduction")) {
            o.addProperty("introduction", "");
        }
        for (String key : new String[]{"voiceUrl", "questionImgUrls", "analysisImgUrls"}) {
            if (o.has(key)) {
                o.addProperty(key, url(str(o, key)));
            }
        }
        if (o.has("options")) {
            for (JsonElement option : o.getAsJsonArray("options")) {
                JsonObject op = option.getAsJsonObject();
                if (op.has("img")) {
                    op.addProperty("img", url(str(op, "img")));
                }
            }
        }
        if (myAnswer != null) {
            o.addProperty("myAnswer", myAnswer);
        }
        return o;
    }

    // ---------------------------------------------------------------- 错题本、收藏

    private JsonElement errorBookAdd(JsonObject u, byte[] body) {
        JsonArray list;
        try {
            list = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement e : list) {
                if (!mQuestions.containsKey(str(e.getAsJsonObject(), "questionId"))) {
                    return fail(1, "题目不存在：" + str(e.getAsJsonObject(), "questionId"));
                }
            }
        } catch (RuntimeException e) {
            return fail(1, "错题数据格式错误");
        }
        LinkedHashMap<String, String> book = mErrorBooks.computeIfAbsent(str(u, "userId"), k -> new LinkedHashMap<>());
        for (JsonElement e : list) {
            String answer = str(e.getAsJsonObject(), "myAnswer");
            book.put(str(e.getAsJsonObject(), "questionId"), answer == null || answer.isEmpty() ? "未作答" : answer);
        }
        return ok("已加入错题本", null);
    }

    // contextType 总是 0（普通题），不参与筛选
    private JsonElement errorBookList(JsonObject u, Map<String, String> p) {
        LinkedHashMap<String, String> book = mErrorBooks.getOrDefault(str(u, "userId"), new LinkedHashMap<>());
        String type = p.getOrDefault("questionType", "1");
        List<JsonObject> all = new ArrayList<>();
        for (String id : book.keySet()) {
            if (str(mQuestions.get(id), "questionType").equals(type)) {
                all.add(mQuestions.get(id));
            }
        }
        List<JsonObject> page = page(all, num(p, "pageNumber", 1), num(p, "pageSize", 10));
        return ok(groups(page, favorites(u), book));
    }

    private JsonElement errorBookDelete(JsonObject u, Map<String, String> p) {
        mErrorBooks.getOrDefault(str(u, "userId"), new LinkedHashMap<>()).remove(p.get("questionId"));
        return ok("已从错题本删除", null);
    }

    private JsonElement favoriteAdd(JsonObject u, Map<String, String> p) {
        String id = p.getOrDefault("questionId", "");
        if (!mQuestions.containsKey(id) && !mGroups.containsKey(id)) {
            return fail(1, "题目不存在");
        }
        favorites(u).add(id);
        return ok("收藏成功", null);
    }

    private JsonElement favoriteDelete(JsonObject u, Map<String, String> p) {
        favorites(u).remove(p.get("questionId"));
        return ok("已取消收藏", null);
    }

    private JsonElement favoriteTypeList(JsonObject u) {
        Map<Integer, Integer> counts = new TreeMap<>();
        for (String id : favorites(u)) {
            int type = mGroups.containsKey(id) ? 12 : mQuestions.get(id).get("questionType").getAsInt();
            counts.merge(type, 1, Integer::sum);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("questionType", e.getKey());
            o.addProperty("questionTypeName", str(mData.getAsJsonObject("typeNames"), String.valueOf(e.getKey())));
            o.addProperty("questionCount", e.getValue());
            a.add(o);
        }
        return ok(a);
    }

    private JsonElement favoriteList(JsonObject u, Map<String, String> p) {
        String type = p.getOrDefault("questionType", "");
        List<JsonObject> list = new ArrayList<>();
        for (String id : favorites(u)) {
            JsonObject item = mGroups.containsKey(id) ? mGroups.get(id) : mQuestions.get(id);
            if (type.equals(mGroups.containsKey(id) ? "12" : str(item, "questionType"))) {
                list.add(item);
            }
        }
        return ok(groups(list, favorites(u), null));
    }

    /** 用户的收藏；未登录时为空集合。 */
    private Set<String> favorites(JsonObject u) {
        return u == null ? new HashSet<>() : mFavorites.computeIfAbsent(str(u, "userId"), k -> new LinkedHashSet<>());
    }

    // ---------------------------------------------------------------- 教学、资料、视频、听力

    private JsonElement teaching(String section, int pageNumber) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonObject("teaching").getAsJsonArray(section)) {
            all.add(e.getAsJsonObject());
        }
        JsonArray a = new JsonArray();
        for (JsonObject item : page(all, pageNumber, 10)) {
            JsonObject o = new JsonObject();
            o.addProperty("title", str(item, "title"));
            o.addProperty("createTime", str(item, "createTime"));
            o.addProperty("content", str(item, "content"));
            o.addProperty("imageUrl", url(str(item, "image")));
            o.addProperty("remark", all.size());
            a.add(o);
        }
        return ok(a);
    }

    private JsonElement fileList(Map<String, String> p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : select(mData.getAsJsonArray("documents"), p, "gradeId", null, "title", "file")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("fileUrl", url(str(o, "file")));
            o.remove("file");
            a.add(o);
        }
        return ok(a);
    }

    private JsonElement voiceList(Map<String, String> p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : select(mData.getAsJsonArray("videos"), p, "gradeId", null,
                "title", "content", "createTime", "image", "video")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("imageUrl", url(str(o, "image")));
            o.addProperty("videoUrl", url(str(o, "video")));
            o.remove("image");
            o.remove("video");
            a.add(o);
        }
        return ok(a);
    }

    private JsonElement listenFile(Map<String, String> p) {
        String code = p.getOrDefault("remark", "").trim();
        if (code.isEmpty()) {
            return fail(1, "二维码内容为空");
        }
        JsonObject item = findByField(mData.getAsJsonArray("listen"), "code", code);
        if (item == null) {
            return fail(1, "没有找到该二维码对应的听力材料");
        }
        JsonObject o = new JsonObject();
        o.addProperty("fileUrl", url(str(item, "file")));
        o.addProperty("text", str(item, "text"));
        return ok(o);
    }

    // ---------------------------------------------------------------- 文件

    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] b = name.contains("/") || name.contains("..") ? null : mUploads.get(name);
        if (b == null && !name.contains("/") && !name.contains("..")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/stubserver/files/" + name)) {
                b = in == null ? null : in.readAllBytes();
            }
        }
        Headers h = ex.getResponseHeaders();
        if (b == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        h.set("Content-Type", contentType(name));
        h.set("Accept-Ranges", "bytes");
        int start = 0;
        int end = b.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", -1);
            try {
                start = se[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
                if (!se[0].isEmpty() && !se[1].isEmpty()) {
                    end = Math.min(end, Integer.parseInt(se[1]));
                }
            } catch (NumberFormatException e) {
                start = 0;
            }
            if (start >= b.length || start > end) {
                h.set("Content-Range", "bytes */" + b.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
        }
        int length = end - start + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b, start, length);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "wav": return "audio/wav";
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    /** 文件名（多个以;分隔）转成本服务器上的绝对地址；空串不变。 */
    private String url(String names) {
        if (names == null || names.isEmpty()) {
            return "";
        }
        List<String> urls = new ArrayList<>();
        for (String n : names.split(";")) {
            urls.add(mBase + "/files/" + n);
        }
        return String.join(";", urls);
    }

    /** multipart/form-data 中名为 field 的文件内容。 */
    private static byte[] multipartFile(byte[] body, String contentType, String field) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) {
            return null;
        }
        String boundary = contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            if (head.contains("name=\"" + field + "\"")) {
                return Arrays.copyOfRange(body, headEnd + 4, next - 2);  //去掉分隔符前的 \r\n
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- 工具

    private static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] b = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    private static JsonObject ok(JsonElement data) {
        return ok("成功", data);
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    /** 表单或查询串；Volley 会在末尾多加一个 &。 */
    private static void parseForm(String s, Map<String, String> p) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
    }

    /** array 中 key1（及 key2）与同名参数相等的项，只保留 fields；没有传的参数不筛选。 */
    private static JsonArray select(JsonArray array, Map<String, String> p, String key1, String key2, String... fields) {
        JsonArray a = new JsonArray();
        for (JsonElement e : array) {
            JsonObject item = e.getAsJsonObject();
            boolean match = true;
            for (String key : new String[]{key1, key2}) {
                if (key != null && p.containsKey(key) && !str(item, key).equals(p.get(key))) {
                    match = false;
                }
            }
            if (match) {
                JsonObject o = new JsonObject();
                for (String f : fields) {
                    o.add(f, item.get(f));
                }
                a.add(o);
            }
        }
        return a;
    }

    private static JsonObject findByField(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int pageNumber, int pageSize) {
        int from = (pageNumber - 1) * pageSize;
        if (pageNumber < 1 || pageSize < 1 || from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
