/*
 * Stand-in for the shop API (api.mall.example, app.mall.example, api.shop.example,
 * app.mall-api.example, app.mall-service.example: one API under several host names) and for
 * WeChat's OAuth API (api.weixin.qq.com). Neither is reachable here. Test scope only.
 *
 * One in-memory HTTPS server on port 443 of the address stubs/hosts gives the host names, seeded
 * at start, routing by path whatever the host. The state really changes: likes, comments, shares,
 * follows, deletions and reports. The contract is in the developer notes ("The API contract").
 *
 * Seed: members 1 宝贝妈妈, 2 小红, 3 阿杰, 4 店长小王, each with the token "token" + id.
 * Member 1 follows nobody; 2 follows 1 and 3, 3 follows 2, 4 follows 1.
 * Videos: 1 (member 1, in review, no goods), 2 (member 1, published, selected, 2 goods),
 * 3 (member 1, rejected, 1 goods), 4 (member 2, published, selected, 1 goods),
 * 5 (member 2, published, no goods), 6 (member 2, in review), 7 (member 3, published, selected,
 * 2 goods), 8 (member 3, rejected), 101..205 (member 4, published; every tenth selected; odd ids
 * have one goods). So 109 published videos (two pages of 100), 13 selected. Member 1 likes 4 and 7.
 * Video 4 has 12 comments (two pages of 10) and 3 replies; video 2 has 2 comments and 1 reply.
 * Lists are newest first. Members see published videos, and their own in every status.
 * WeChat: a valid code is any code starting with "code-" (single use, as WeChat's are); the user
 * is the rest of it: "code-alice" gives openid "openid-alice", unionid "unionid-alice",
 * nickname "微信用户alice". Any other code answers errcode 40029.
 *
 * The state is kept once per JVM (in the platform MBean server), not per class loader: each
 * Robolectric sandbox loads its own copy of this class, and all copies share the one server.
 */
package com.ixnotix.baobeimall.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    /** The app's appid; the app also passes it as the sign key ("method"). */
    public static final String APPID = "YOUR_APP_ID";
    private static final List<String> PATHS = Arrays.asList("video/v1/getVideoList", "video/v1/videoInfo",
            "video/v1/likeVideo", "video/v1/likeVideoComments", "video/v1/videoCommentList", "video/v1/commentVideo",
            "video/v1/shareVideo", "video/v1/delVideo", "video/v1/reportVideo", "user/v1/setFocusMemberAction",
            "user/v1/userFocusMemberList", "video/v1/recommendMember", "video/v1/getLikeVideoList",
            "video/v1/getOwnVideoList");
    /** Videos per answer of the recommend feed (getVideoList without page). */
    private static final int FEED_BATCH = 5;
    private static final String HOST = "https://app.mall.example";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static Map<String, Object> db;

    private ApiServer() {
    }

    /** Starts the server once per JVM (later calls return at once); starts it again after stop(). */
    public static synchronized ApiServer start() {
        return locked(d -> {
            if (d.get("server") == null) {
                try {
                    listen(d);
                } catch (Exception e) {
                    throw new IllegalStateException("stub API server cannot start", e);
                }
            }
            return new ApiServer();
        });
    }

    /** Stops answering (a "server down" case); the state is kept and start() serves it again. */
    public static synchronized void stop() {
        locked(d -> {
            HttpsServer server = (HttpsServer) d.remove("server");
            if (server != null) {
                server.stop(0);
                ((ExecutorService) d.remove("pool")).shutdownNow();
            }
            return null;
        });
    }

    /** While on, every call is answered HTTP 503, as by an overloaded gateway; reset() turns it off. */
    public static void busy(boolean on) {
        locked(d -> d.put("busy", on));
    }

    /** Puts the seed back (every change is dropped); a running server keeps running. */
    public static void reset() {
        locked(d -> {
            Object server = d.get("server");
            Object pool = d.get("pool");
            d.clear();
            seed(d);
            if (server != null) {
                d.put("server", server);
                d.put("pool", pool);
            }
            return null;
        });
    }

    /** Drops every video: a shop with nothing to show (reset() brings them back). */
    public static void removeVideos() {
        locked(d -> {
            list(d, "videos").clear();
            return null;
        });
    }

    /** How many requests came for this path, e.g. "video/v1/reportVideo". */
    public static int calls(String path) {
        return locked(d -> ApiServer.<Map<String, Integer>>get(d, "calls").getOrDefault(path, 0));
    }

    /** Reports received, oldest first: {video_id, member_id, reason}. */
    public static List<Map<String, Object>> reports() {
        return locked(d -> new ArrayList<>(list(d, "reports")));
    }

    public static boolean follows(int memberId, int followedId) {
        return locked(d -> follows(d).contains(memberId + ">" + followedId));
    }

    /** The video as the API shows it to viewer (like, is_like, comments_num, status...), or null once deleted. */
    public static Map<String, Object> video(int videoId, int viewer) {
        return locked(d -> {
            for (Map<String, Object> v : list(d, "videos")) {
                if (n(v.get("video_id")) == videoId) {
                    return videoJson(d, v, viewer);
                }
            }
            return null;
        });
    }

    /** Comments and replies of a video, oldest first: {video_comments_id, parent_id (0 or the comment replied to), member_id, comments, likes}. */
    public static List<Map<String, Object>> comments(int videoId) {
        return locked(d -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : list(d, "comments")) {
                if (n(c.get("video_id")) == videoId) {
                    out.add(map("video_comments_id", c.get("video_comments_id"), "parent_id", c.get("parent_id"),
                            "member_id", c.get("member_id"), "comments", c.get("comments"), "likes", likes(c).size()));
                }
            }
            return out;
        });
    }

    // ---- state: JDK types only, one map shared by every class loader's copy of this class ----

    private static <T> T locked(Function<Map<String, Object>, T> action) {
        Map<String, Object> d = db();
        synchronized (d) {
            return action.apply(d);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static synchronized Map<String, Object> db() {
        if (db == null) {
            try {
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                ObjectName name = new ObjectName("com.ixnotix.baobeimall.stub:type=ApiServer");
                Map<String, Object> fresh = new HashMap<>();
                seed(fresh);
                Supplier<Object> holder = () -> fresh;
                try {
                    mbs.registerMBean(new StandardMBean(holder, Supplier.class), name);
                } catch (InstanceAlreadyExistsException e) {
                    // another class loader's copy came first: share its state
                }
                db = (Map<String, Object>) mbs.invoke(name, "get", new Object[0], new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return db;
    }

    private static void seed(Map<String, Object> d) {
        Map<Integer, Map<String, Object>> members = new LinkedHashMap<>();
        String[] names = {"宝贝妈妈", "小红", "阿杰", "店长小王"};
        for (int i = 1; i <= names.length; i++) {
            members.put(i, map("member_id", i, "nickname", names[i - 1], "headimg", HOST + "/img/avatar" + i + ".png",
                    "token", "token" + i));
        }
        d.put("members", members);
        d.put("follows", new LinkedHashSet<>(Arrays.asList("2>1", "2>3", "3>2", "4>1")));
        List<Map<String, Object>> goods = new ArrayList<>();
        String[][] g = {{"婴儿纯棉连体衣", "89.00"}, {"宝宝辅食米粉", "45.50"}, {"儿童安全座椅", "699.00"}};
        for (int i = 1; i <= g.length; i++) {
            goods.add(map("goods_id", i, "goods_name", g[i - 1][0], "goods_image", HOST + "/img/goods" + i + ".png",
                    "price", g[i - 1][1]));
        }
        List<Map<String, Object>> videos = new ArrayList<>();
        d.put("videos", videos);
        videos.add(newVideo(1, 1, 1, false, "我的新视频，审核中", goods.subList(0, 0)));
        videos.add(newVideo(2, 1, 2, true, "宝宝第一次吃米粉", goods.subList(0, 2)));
        videos.add(newVideo(3, 1, 3, false, "没有通过审核的视频", goods.subList(2, 3)));
        videos.add(newVideo(4, 2, 2, true, "连体衣开箱", goods.subList(0, 1)));
        videos.add(newVideo(5, 2, 2, false, "周末去公园", goods.subList(0, 0)));
        videos.add(newVideo(6, 2, 1, false, "小红的新视频", goods.subList(0, 0)));
        videos.add(newVideo(7, 3, 2, true, "安全座椅怎么选", goods.subList(1, 3)));
        videos.add(newVideo(8, 3, 3, false, "阿杰被驳回的视频", goods.subList(0, 0)));
        for (int id = 101; id <= 205; id++) {
            videos.add(newVideo(id, 4, 2, id % 10 == 0, "店长推荐第" + (id - 100) + "期",
                    id % 2 == 1 ? goods.subList(id % 3, id % 3 + 1) : goods.subList(0, 0)));
        }
        likes(videos.get(1)).addAll(Arrays.asList(2, 3));
        likes(videos.get(3)).addAll(Arrays.asList(1, 3));
        likes(videos.get(6)).add(1);
        likes(videos.get(8)).add(2);
        videos.get(1).put("forwarding_num", 3);
        videos.get(3).put("forwarding_num", 1);
        d.put("comments", new ArrayList<>());
        d.put("nextComment", 1);
        LocalDateTime at = LocalDateTime.of(2024, 6, 1, 9, 0);
        String[] says = {"太可爱了", "在哪里买的？", "已下单", "质量怎么样", "求链接", "好看", "宝宝几个月了", "支持一下",
            "我家也有", "价格不错", "收藏了", "第一次看到"};
        for (int i = 0; i < says.length; i++) {
            addComment(d, 4, i % 4 + 1, 0, says[i], at.plusMinutes(7L * i)); // ids 1..12
        }
        addComment(d, 4, 1, 1, "我也想知道", at.plusHours(2));
        addComment(d, 4, 2, 1, "商品链接在视频下方", at.plusHours(2));
        addComment(d, 4, 3, 12, "哈哈", at.plusHours(2));
        addComment(d, 2, 2, 0, "好可爱", at.plusHours(3)); // id 16
        addComment(d, 2, 3, 0, "米粉是哪个牌子", at.plusHours(3));
        addComment(d, 2, 1, 16, "谢谢喜欢", at.plusHours(3));
        likes(list(d, "comments").get(1)).addAll(Arrays.asList(1, 3));
        likes(list(d, "comments").get(15)).add(1);
        d.put("reports", new ArrayList<>());
        d.put("feed", new HashMap<Integer, Integer>());
        d.put("calls", new HashMap<String, Integer>());
        d.put("wxUsed", new HashSet<String>());
        d.put("wxTokens", new HashMap<String, String>());
    }

    private static Map<String, Object> newVideo(int id, int member, int status, boolean selected, String text,
                                                List<Map<String, Object>> goods) {
        return map("video_id", id, "member_id", member, "status", status, "selected", selected, "contents", text,
                "video_url", HOST + "/video/" + id + ".mp4", "video_cover", HOST + "/img/cover" + id + ".png",
                "addtime", LocalDateTime.of(2024, 5, 1, 8, 0).plusMinutes(53L * id).format(TIME),
                "goods_arr", new ArrayList<>(goods), "forwarding_num", 0, "likes", new LinkedHashSet<Integer>());
    }

    private static void addComment(Map<String, Object> d, int videoId, int member, int parent, String text,
                                   LocalDateTime at) {
        int id = n(d.get("nextComment"));
        d.put("nextComment", id + 1);
        list(d, "comments").add(map("video_comments_id", id, "video_id", videoId, "member_id", member,
                "parent_id", parent, "comments", text, "create_time", at.format(TIME),
                "likes", new LinkedHashSet<Integer>()));
    }

    // ---- HTTP ----

    private static void listen(Map<String, Object> d) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("app.mall.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ApiServer::handle);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        d.put("server", server);
        d.put("pool", pool);
    }

    private static void handle(HttpExchange ex) throws IOException {
        // from the raw request target: getPath() would read "//video/..." as a host name
        String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/").replaceFirst("^/", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        Object answer;
        try {
            answer = locked(d -> {
                ApiServer.<Map<String, Integer>>get(d, "calls").merge(path, 1, Integer::sum);
                if (Boolean.TRUE.equals(d.get("busy"))) {
                    throw new Fail(503, 503, "服务繁忙");
                }
                if (path.startsWith("img/") && "GET".equals(ex.getRequestMethod())) {
                    return PNG;
                } else if (path.startsWith("sns/")) {
                    return weChat(d, path, form(ex.getRequestURI().getRawQuery()));
                }
                return api(d, path, ex.getRequestMethod(), ex.getRequestHeaders().getFirst("authentication"),
                        form(body));
            });
        } catch (Fail f) {
            status = f.http;
            answer = map("code", f.code, "message", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = map("code", 500, "message", "服务器错误: " + e);
        }
        byte[] out = answer == PNG ? PNG : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer == PNG ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** An error answer: code and message; HTTP 200 (so that the app shows the message) unless said otherwise. */
    private static final class Fail extends RuntimeException {
        final int code;
        final int http;

        Fail(int code, int http, String message) {
            super(message);
            this.code = code;
            this.http = http;
        }

        Fail(int code, String message) {
            this(code, 200, message);
        }
    }

    // ---- shop API ----

    private static Object api(Map<String, Object> d, String path, String method, String auth, Map<String, String> f) {
        if (!PATHS.contains(path)) {
            throw new Fail(404, 404, "接口不存在: " + path);
        } else if (!"POST".equals(method)) {
            throw new Fail(405, 405, "请使用POST");
        }
        checkSign(f);
        int me = member(d, auth);
        switch (path) {
            case "video/v1/getVideoList": {
                int type = num(f, "type", 0);
                if (type < 1 || type > 3) {
                    throw new Fail(400, "type参数错误");
                }
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> v : newestFirst(list(d, "videos"))) {
                    boolean in = type == 1 || type == 3 && Boolean.TRUE.equals(v.get("selected"))
                            || type == 2 && follows(d).contains(me + ">" + v.get("member_id"));
                    if (in && n(v.get("status")) == 2) {
                        all.add(videoJson(d, v, me));
                    }
                }
                if (f.containsKey("page")) {
                    return ok("请求成功", page(all, f));
                }
                // the recommend feed: the next batch, going round
                List<Object> batch = new ArrayList<>();
                Map<Integer, Integer> feed = get(d, "feed");
                int from = feed.getOrDefault(me, 0);
                for (int i = 0; i < Math.min(FEED_BATCH, all.size()); i++) {
                    batch.add(all.get((from + i) % all.size()));
                }
                feed.put(me, all.isEmpty() ? 0 : (from + batch.size()) % all.size());
                return ok("请求成功", batch);
            }
            case "video/v1/videoInfo": {
                Map<String, Object> v = videoJson(d, visibleVideo(d, f, me), me);
                return ok("请求成功", map("is_like", n(v.get("is_like")) == 1, "like", v.get("like"),
                        "comments_num", v.get("comments_num"), "forwarding_num", v.get("forwarding_num"),
                        "is_focus", v.get("is_focus")));
            }
            case "video/v1/likeVideo":
                return ok(like(likes(visibleVideo(d, f, me)), f, me), List.of());
            case "video/v1/likeVideoComments": {
                int id = num(f, "video_comments_id", -1);
                for (Map<String, Object> c : list(d, "comments")) {
                    if (n(c.get("video_comments_id")) == id) {
                        return ok(like(likes(c), f, me), List.of());
                    }
                }
                throw new Fail(404, "评论不存在");
            }
            case "video/v1/videoCommentList": {
                Object videoId = visibleVideo(d, f, me).get("video_id");
                List<Map<String, Object>> top = new ArrayList<>();
                for (Map<String, Object> c : newestFirst(list(d, "comments"))) {
                    if (c.get("video_id").equals(videoId) && n(c.get("parent_id")) == 0) {
                        List<Object> replies = new ArrayList<>();
                        for (Map<String, Object> r : list(d, "comments")) {
                            if (r.get("parent_id").equals(c.get("video_comments_id"))) {
                                replies.add(commentJson(d, r, me));
                            }
                        }
                        Map<String, Object> json = commentJson(d, c, me);
                        json.put("son", map("list", replies));
                        top.add(json);
                    }
                }
                return ok("请求成功", page(top, f));
            }
            case "video/v1/commentVideo": {
                int videoId = n(visibleVideo(d, f, me).get("video_id"));
                String text = f.getOrDefault("comments", "").trim();
                if (text.isEmpty()) {
                    throw new Fail(400, "评论内容不能为空");
                }
                int parent = 0;
                if (!f.getOrDefault("video_comments_id", "").isEmpty()) {
                    int to = num(f, "video_comments_id", -1);
                    for (Map<String, Object> c : list(d, "comments")) {
                        if (n(c.get("video_comments_id")) == to && n(c.get("video_id")) == videoId) {
                            // a reply to a reply joins the first-level comment's replies
                            parent = n(c.get("parent_id")) == 0 ? to : n(c.get("parent_id"));
                        }
                    }
                    if (parent == 0) {
                        throw new Fail(404, "回复的评论不存在");
                    }
                }
                addComment(d, videoId, me, parent, text, LocalDateTime.now(ZoneId.of("Asia/Shanghai")));
                return ok("评论成功", List.of());
            }
            case "video/v1/shareVideo": {
                Map<String, Object> v = visibleVideo(d, f, me);
                if (n(v.get("status")) != 2) {
                    throw new Fail(400, "视频未发布，不能分享");
                }
                v.put("forwarding_num", n(v.get("forwarding_num")) + 1);
                Object id = v.get("video_id");
                return ok("分享成功", map("share_url", HOST + "/share/video/" + id, "share_title", v.get("contents"),
                        "share_desc", members(d).get(n(v.get("member_id"))).get("nickname") + "的短视频",
                        "share_img", v.get("video_cover"), "qr_code", HOST + "/img/qr" + id + ".png"));
            }
            case "video/v1/delVideo": {
                Map<String, Object> v = visibleVideo(d, f, me);
                if (n(v.get("member_id")) != me) {
                    throw new Fail(403, "只能删除自己的视频");
                }
                list(d, "videos").remove(v);
                list(d, "comments").removeIf(c -> c.get("video_id").equals(v.get("video_id")));
                return ok("删除成功", List.of());
            }
            case "video/v1/reportVideo": {
                Object id = visibleVideo(d, f, me).get("video_id");
                String reason = f.getOrDefault("reason", "").trim();
                if (reason.isEmpty()) {
                    throw new Fail(400, "请选择举报原因");
                }
                list(d, "reports").add(map("video_id", id, "member_id", me, "reason", reason));
                return ok("举报成功，我们会尽快处理", List.of());
            }
            case "user/v1/setFocusMemberAction": {
                String edge = me + ">" + target(d, f);
                int action = num(f, "action", -1);
                if (edge.equals(me + ">" + me)) {
                    throw new Fail(400, "不能关注自己");
                } else if (action != 0 && action != 1) {
                    throw new Fail(400, "action参数错误");
                } else if (action == 1) {
                    follows(d).add(edge);
                } else {
                    follows(d).remove(edge);
                }
                return ok(action == 1 ? "关注成功" : "已取消关注", List.of());
            }
            case "user/v1/userFocusMemberList":
            case "video/v1/recommendMember": {
                boolean followed = path.startsWith("user");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> m : members(d).values()) {
                    boolean focus = follows(d).contains(me + ">" + m.get("member_id"));
                    if (followed ? focus : n(m.get("member_id")) != me) {
                        out.add(map("member_id", m.get("member_id"), "nickname", m.get("nickname"),
                                "headimg", m.get("headimg"), "is_focus", focus ? 1 : 0));
                    }
                }
                return ok("请求成功", followed ? page(out, f) : out);
            }
            default: { // getLikeVideoList, getOwnVideoList: of member_id, as the caller may see them
                int who = target(d, f);
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> v : newestFirst(list(d, "videos"))) {
                    boolean in = path.endsWith("getOwnVideoList") ? n(v.get("member_id")) == who
                            : likes(v).contains(who);
                    if (in && visible(v, me)) {
                        out.add(videoJson(d, v, me));
                    }
                }
                return ok("请求成功", page(out, f));
            }
        }
    }

    /** sign = upper-case MD5 hex of every field but sign, sorted by key, "k=v" joined by "&", + "&key=" + APPID. */
    private static void checkSign(Map<String, String> f) {
        if (!APPID.equals(f.get("appid")) || f.get("timestamp") == null || f.get("nonce") == null) {
            throw new Fail(401, "缺少appid、timestamp或nonce");
        }
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
            if (!e.getKey().equals("sign")) {
                s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        if (!md5(s.append("&key=").append(APPID).toString()).equals(f.get("sign"))) {
            throw new Fail(401, "签名错误");
        }
    }

    /** The member of "USERID " + Base64(appid:token:memberId); the token must be that member's. */
    private static int member(Map<String, Object> d, String auth) {
        try {
            String[] p = new String(Base64.getMimeDecoder().decode(auth.substring("USERID ".length()).trim()),
                    StandardCharsets.UTF_8).split(":", -1);
            Map<String, Object> m = members(d).get(Integer.parseInt(p[2]));
            if (auth.startsWith("USERID ") && p.length == 3 && APPID.equals(p[0]) && m != null
                    && m.get("token").equals(p[1])) {
                return n(m.get("member_id"));
            }
        } catch (RuntimeException e) {
            // missing or malformed: same answer as a wrong token
        }
        throw new Fail(401, "登录已失效，请重新登录");
    }

    private static Map<String, Object> ok(String message, Object data) {
        return map("code", 200, "message", message, "data", data);
    }

    /** {list, count}; pages count from 1 (page 0 is page 1), limit 10 when not given. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> f) {
        int page = Math.max(1, num(f, "page", 1));
        int limit = num(f, "limit", 10) > 0 ? num(f, "limit", 10) : 10;
        int from = (int) Math.min(all.size(), (long) (page - 1) * limit);
        return map("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))),
                "count", all.size());
    }

    private static String like(Set<Integer> likes, Map<String, String> f, int me) {
        int type = num(f, "like_type", 0);
        if (type != 1 && type != 2) {
            throw new Fail(400, "like_type参数错误");
        } else if (type == 1) {
            likes.add(me);
        } else {
            likes.remove(me);
        }
        return type == 1 ? "点赞成功" : "已取消点赞";
    }

    private static boolean visible(Map<String, Object> v, int me) {
        return n(v.get("status")) == 2 || n(v.get("member_id")) == me;
    }

    /** The video named by video_id, if the member may see it. */
    private static Map<String, Object> visibleVideo(Map<String, Object> d, Map<String, String> f, int me) {
        int id = num(f, "video_id", -1);
        for (Map<String, Object> v : list(d, "videos")) {
            if (n(v.get("video_id")) == id && visible(v, me)) {
                return v;
            }
        }
        throw new Fail(404, "视频不存在或已删除");
    }

    /** The member named by member_id. */
    private static int target(Map<String, Object> d, Map<String, String> f) {
        int id = num(f, "member_id", -1);
        if (!members(d).containsKey(id)) {
            throw new Fail(404, "用户不存在");
        }
        return id;
    }

    private static Map<String, Object> videoJson(Map<String, Object> d, Map<String, Object> v, int me) {
        int owner = n(v.get("member_id"));
        Map<String, Object> m = members(d).get(owner);
        int comments = 0;
        for (Map<String, Object> c : list(d, "comments")) {
            comments += c.get("video_id").equals(v.get("video_id")) ? 1 : 0;
        }
        return map("video_id", v.get("video_id"), "member_id", owner,
                "member_info", map("nickname", m.get("nickname"), "headimg", m.get("headimg")),
                "video_url", v.get("video_url"), "video_cover", v.get("video_cover"), "contents", v.get("contents"),
                "addtime", v.get("addtime"), "like", likes(v).size(), "is_like", likes(v).contains(me) ? 1 : 0,
                "comments_num", comments, "forwarding_num", v.get("forwarding_num"),
                "is_focus", follows(d).contains(me + ">" + owner) ? 1 : 0, "status", v.get("status"),
                "goods_arr", v.get("goods_arr"));
    }

    private static Map<String, Object> commentJson(Map<String, Object> d, Map<String, Object> c, int me) {
        Map<String, Object> m = members(d).get(n(c.get("member_id")));
        return map("video_comments_id", c.get("video_comments_id"), "video_id", c.get("video_id"),
                "member_id", c.get("member_id"), "nickname", m.get("nickname"), "headimg", m.get("headimg"),
                "comments", c.get("comments"), "create_time", c.get("create_time"), "likes", likes(c).size(),
                "is_like", likes(c).contains(me) ? 1 : 0);
    }

    // ---- WeChat OAuth (GET; errors come as HTTP 200 with errcode, as WeChat answers them) ----

    private static Object weChat(Map<String, Object> d, String path, Map<String, String> q) {
        Map<String, String> tokens = get(d, "wxTokens");
        if (path.equals("sns/oauth2/access_token")) {
            String code = q.getOrDefault("code", "");
            // Only checks that appid starts with "wx" and that secret is not empty; WeChat itself
            // checks the appid and secret pair against the registered app and refuses a wrong
            // secret.
            if (!q.getOrDefault("appid", "").startsWith("wx") || q.getOrDefault("secret", "").isEmpty()) {
                return map("errcode", 40013, "errmsg", "invalid appid");
            } else if (!"authorization_code".equals(q.get("grant_type"))) {
                return map("errcode", 40002, "errmsg", "invalid grant_type");
            } else if (!code.startsWith("code-") || code.length() == 5) {
                return map("errcode", 40029, "errmsg", "invalid code");
            } else if (!ApiServer.<Set<String>>get(d, "wxUsed").add(code)) {
                return map("errcode", 40163, "errmsg", "code been used");
            }
            String user = code.substring(5);
            // The access token is "wxat-" plus a running count, so tokens are predictable. They
            // stay valid for as long as the state lasts. WeChat issues opaque tokens that stop
            // working once expires_in (7200 seconds) has passed.
            String token = "wxat-" + (tokens.size() + 1);
            tokens.put(token, user);
            // The refresh_token is only a label. No refresh path is served here, so it cannot be
            // exchanged for a new access token as it can with WeChat.
            return map("access_token", token, "expires_in", 7200, "refresh_token", "wxrt-" + tokens.size(),
                    "openid", "openid-" + user, "scope", "snsapi_userinfo", "unionid", "unionid-" + user);
        } else if (path.equals("sns/userinfo")) {
            String user = tokens.get(q.get("access_token"));
            if (user == null) {
                return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
            } else if (!("openid-" + user).equals(q.get("openid"))) {
                return map("errcode", 40003, "errmsg", "invalid openid");
            }
            return map("openid", "openid-" + user, "nickname", "微信用户" + user, "sex", 1, "language", "zh_CN",
                    "province", "广东", "city", "深圳", "country", "中国", "headimgurl", HOST + "/img/wx-" + user + ".png",
                    "privilege", List.of(), "unionid", "unionid-" + user);
        }
        // Any other sns path, such as WeChat's token refresh or token check, is answered here as
        // HTTP 404 with a code and message JSON. WeChat serves those paths.
        throw new Fail(404, 404, "not found");
    }

    // ---- small helpers ----

    private static Map<String, String> form(String s) {
        Map<String, String> f = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private static int num(Map<String, String> f, String key, int fallback) {
        String v = f.get(key);
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, key + "参数错误");
        }
    }

    private static String md5(String s) {
        try {
            return String.format("%032X",
                    new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> items) {
        List<Map<String, Object>> copy = new ArrayList<>(items);
        Collections.reverse(copy);
        return copy;
    }

    private static int n(Object o) {
        return ((Number) o).intValue();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Map<String, Object> d, String key) {
        return (T) d.get(key);
    }

    private static List<Map<String, Object>> list(Map<String, Object> d, String key) {
        return get(d, key);
    }

    private static Map<Integer, Map<String, Object>> members(Map<String, Object> d) {
        return get(d, "members");
    }

    private static Set<String> follows(Map<String, Object> d) {
        return get(d, "follows");
    }

    private static Set<Integer> likes(Map<String, Object> item) {
        return get(item, "likes");
    }
}
