// Stand-in for the app's backend: the rhyme/* API, the CDN LRC files, the share page and the files it
// hands out, as a small HTTP server on 127.0.0.1 keeping all its state in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {
    public static final class User {
        public String uid, token = "", name = "", avatar_url = "", phone = "", email = "", about = "";
        public int gender;
        public long birth_date;
        public String no;
        public Map<String, Boolean> account_center = new LinkedHashMap<>();
        public Map<String, Boolean> flags = new LinkedHashMap<>();
        public transient String aliyun = "", wx = "", qq = "", pushtoken = "";
        public transient int avatars, voiceUsed;
    }

    public static final class Draft {
        public String lid, lyricTitle = "", uid, type = "classic", tagTitle, compose_tag_name;
        public long create_at;
        public int bpm;
        public List<Integer> bpm_range;
        public List<String> arrange_tag_names = new ArrayList<>();
        public JsonObject lyric_mode = new JsonObject();
        public transient String composeTag, lyric = "", lastRid;
        public transient List<String> arrangeTags = new ArrayList<>();
        public transient int structure;
        public transient long seed;
        public transient boolean deleted;
    }

    public static final class KeyNode {
        public float start;
        public String part;

        KeyNode(float start, String part) {
            this.start = start;
            this.part = part;
        }
    }

    public static final class Render {
        public String rid, output = "", arrange_mp3_url = "";
        public List<KeyNode> key_nodes = new ArrayList<>();
        public List<Object> voice = new ArrayList<>();
        public transient String lid, uid, mixUrl = "", lrc = "", key;
        public transient long durationMs, melodySeed, arrangeSeed;
        public transient int style, low, high, bpm, intro;
        public transient JsonArray paragraphs;
        transient Audio.Song song;
    }

    public static final class Voice {
        public String url = "", rid = "";
        public int status;
    }

    public static final class Publish {
        public String pid, lid, uid, rid, rrid, url;
        public long music_duration, create_at, start_createat;
        public String lyricTitle, tagTitle, type;
        public int bpm, play_size;
        public String sentence_pattern;
        public JsonArray xiaobing_fonts;
        public String compose_tag_name;
        public List<String> arrange_tag_names;
        public Map<String, Voice> xiaobing = new LinkedHashMap<>();
        public JsonObject lyric_mode;
        public transient volatile String lyric = "";
        public transient boolean deleted;
    }

    public static final class Order {
        public String pid, uid, tier;
        public int value;
        public volatile boolean paid;
    }

    public static final class Share {
        public String sid, pid, sing, singId;
    }

    public static final class Sing {
        public String Pid, lid, tag, tagTitle, title, sid, sing_url;
        public long create_at;
        public String uid;
    }

    public static final class Sms {
        public String code;
        public long sentAt, day;
        public int count;
    }

    private static final Set<String> OPEN = Set.of("user/smsphone", "user/login", "user/logout", "publish/sharepublishurl", "version/updateapp");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, Sms> sms = new ConcurrentHashMap<>();
    public final Map<String, Draft> drafts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Render> renders = new ConcurrentHashMap<>();
    public final Map<String, Publish> publishes = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final Map<String, Share> shares = new ConcurrentHashMap<>();
    public final List<Sing> sings = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> uploads = new ConcurrentHashMap<>();
    public final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> exports = Collections.synchronizedList(new ArrayList<>());
    /** Served files by path under the base URL (files/..., app_icon.png) and LRC texts by mp3 name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String> lrcs = new ConcurrentHashMap<>();
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public volatile int appVersion = 1;
    public volatile boolean forceUpdate;

    private final Random random = new SecureRandom();
    private final String payKey = id(), wxAppId = "wx" + id().substring(0, 16), partnerId = String.valueOf(1_000_000_000L + random.nextInt(999_999_999));
    private final long startedAt = System.currentTimeMillis();
    private HttpServer http;
    private ExecutorService executor;
    private String base;

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.base = "http://127.0.0.1:" + s.port() + "/";
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] a) {
        System.out.println(start(a.length > 0 ? Integer.parseInt(a[0]) : 8780).baseUrl());
    }

    private void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    /** The fixed files (icon, update package, voice avatars and demos), made on first request. */
    private synchronized byte[] asset(String path) {
        if (path.equals("app_icon.png")) files.put(path, Audio.png(0xFF3A39, 96));
        if (path.equals("files/app/app-release.apk")) files.put(path, apk());
        for (String[] f : Catalog.FONTS) {
            if (path.equals("files/font/" + f[0] + ".png")) files.put(path, Audio.png(f[0].hashCode() & 0xFFFFFF, 96));
            if (path.equals("files/font/" + f[0] + "-demo.mp3")) {
                JsonArray demo = JsonParser.parseString("[{\"paragraph\":\"A1\",\"seqArr\":[{\"lyric\":\"啦啦啦啦啦啦啦啦\"}]}]").getAsJsonArray();
                Audio.Song song = Audio.compose(demo, 120, 3, 0, Integer.parseInt(f[3]), 0, 1);
                store("files/font/", f[0] + "-demo.mp3", Audio.mix(song.voice, song.arrange), song.lrc.toString());
            }
        }
        return files.get(path);
    }

    private static byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README"));
            zip.write("Update package served by the backend stand-in.\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** 32 lowercase hex chars, never one that a lenient JSON reader takes for a number. */
    private String id() {
        String s;
        do {
            s = String.format("%016x%016x", random.nextLong(), random.nextLong());
        } while (s.matches("[0-9e]+"));
        return s;
    }

    private static final class Fail extends RuntimeException {
        final int code, http;

        Fail(int code, int http, String msg) {
            super(msg);
            this.code = code;
            this.http = http;
        }
    }

    private static Fail fail(int code, String msg) {
        return new Fail(code, 200, msg);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("rhyme/")) {
                if ("POST".equals(ex.getRequestMethod())) api(ex, path.substring(6));
                else send(ex, 405, envelope(null, 40005, "POST only"));
            } else if ("PUT".equals(ex.getRequestMethod())) {
                put(ex, path);
            } else {
                get(ex, path);
            }
        } catch (Exception e) {
            log("Error: " + e);
            send(ex, 500, envelope(null, 50000, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static JsonObject envelope(JsonElement data, int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        o.add("error", error);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private void api(HttpExchange ex, String name) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String token = ex.getRequestHeaders().getFirst("x-token");
        JsonObject out;
        int status = 200;
        synchronized (this) {
            String uid = token == null ? null : tokens.get(token);
            User user = uid == null ? null : users.get(uid);
            try {
                if (user == null && !OPEN.contains(name)) throw new Fail(230002, 401, "login required");
                Object data = call(name, body, user, token);
                out = envelope(data == null ? null : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data), 0, "");
            } catch (Fail f) {
                status = f.http;
                out = envelope(null, f.code, f.getMessage());
            } catch (RuntimeException e) {
                out = envelope(null, 40001, "bad request: " + e);
            }
        }
        log("POST /rhyme/" + name + " -> " + out.getAsJsonObject("error").get("code"));
        send(ex, status, out);
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("mfl-lrc/") && path.endsWith(".lrc")) {
            String lrc = lrcs.get(path.substring(8, path.length() - 4));
            if (lrc == null) send(ex, 404, "text/plain; charset=UTF-8", "no such lyric".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/plain; charset=UTF-8", lrc.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("h5-share/index.html")) {
            sharePage(ex);
        } else if (path.startsWith("files/render/") && ex.getRequestHeaders().containsKey("x-device")) {
            if (files.containsKey(path)) send(ex, 200, JsonParser.parseString("{\"status\":2}").getAsJsonObject());
            else send(ex, 404, envelope(null, 40004, "no such track"));
        } else {
            byte[] f = files.containsKey(path) ? files.get(path) : asset(path);
            if (f == null) send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".png") ? "image/png"
                    : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", f);
        }
    }

    private void put(HttpExchange ex, String path) throws IOException {
        String query = ex.getRequestURI().getQuery(), slot = path.replaceFirst("^files/sing/(\\w+)\\.mp3$", "$1");
        String token = uploads.get(slot);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (token != null && query != null && query.equals("token=" + token)) {
            files.put(path, body);
            uploads.remove(slot);
            log("PUT /" + path + " stored " + body.length + " bytes");
            send(ex, 200, new JsonObject());
        } else {
            send(ex, 403, envelope(null, 40003, "no such upload slot"));
        }
    }

    private void sharePage(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        Share s = query == null ? null : shares.get(query.replaceFirst("^.*\\bsid=([^&]*).*$", "$1"));
        Publish p = s == null ? null : publishes.get(s.pid);
        if (p == null || p.deleted) {
            send(ex, 404, "text/html; charset=UTF-8", "<!DOCTYPE html><html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = p.lyricTitle.replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<img src=\"" + base + "app_icon.png\"><h1>" + title + "</h1><p>" + s.sing.replace("<", "&lt;") + "</p>"
                + "<audio controls src=\"" + songUrl(p, s.singId) + "\"></audio><p><a href=\"lyrics://app/launch?=" + s.sid + "\">App</a></p><pre>" + p.lyric.replace("<", "&lt;") + "</pre></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static long lng(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** The draft id: "lid", else the blank key, which holds either a lid or a rid. */
    private String lidOf(JsonObject b) {
        String v = str(b, "lid");
        if (!v.isEmpty()) return v;
        v = str(b, "");
        Render r = renders.get(v);
        return r != null ? r.lid : v;
    }

    private String ridOf(JsonObject b) {
        String v = str(b, "rid");
        return v.isEmpty() ? str(b, "") : v;
    }

    private User find(Predicate<User> p) {
        synchronized (users) {
            return users.values().stream().filter(p).findFirst().orElse(null);
        }
    }

    private User newUser() {
        User u = new User();
        u.uid = id();
        u.no = String.valueOf(10001 + users.size());
        u.account_center.put("Wechat", false);
        u.account_center.put("QQ", false);
        u.flags.put("is_record", true);
        u.flags.put("is_lyric_export", true);
        users.put(u.uid, u);
        log("New user " + u.uid);
        return u;
    }

    private JsonObject userJson(User u, String token) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("token", token);
        return o;
    }

    private JsonObject loginResult(User u, String token) {
        JsonObject counts = new JsonObject();
        counts.addProperty("lyric_size", myDrafts(u).size());
        counts.addProperty("publish_size", myPublishes(u).size());
        JsonObject o = new JsonObject();
        o.add("user", userJson(u, token));
        o.add("lyric", counts);
        return o;
    }

    private void checkCode(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || s.code == null || !s.code.equals(code) || System.currentTimeMillis() - s.sentAt > 600_000)
            throw fail(300005, "wrong code");
        s.code = null;
    }

    private List<Draft> myDrafts(User u) {
        synchronized (drafts) {
            return drafts.values().stream().filter(d -> d.uid.equals(u.uid) && !d.deleted)
                    .sorted(Comparator.comparingLong((Draft d) -> -d.create_at)).collect(Collectors.toList());
        }
    }

    private List<Publish> myPublishes(User u) {
        synchronized (publishes) {
            return publishes.values().stream().filter(p -> p.uid.equals(u.uid) && !p.deleted)
                    .sorted(Comparator.comparingLong((Publish p) -> -p.create_at)).collect(Collectors.toList());
        }
    }

    private static JsonObject page(List<?> all, int offset, int size) {
        int from = Math.max(0, Math.min(offset, all.size())), to = Math.min(all.size(), from + (size > 0 ? size : 20));
        JsonObject o = new JsonObject();
        o.addProperty("size", all.size());
        o.add("items", GSON.toJsonTree(all.subList(from, to)));
        return o;
    }

    private Draft draft(String lid, User u) {
        Draft d = drafts.get(lid);
        if (d == null || d.deleted || !d.uid.equals(u.uid)) throw fail(40004, "no such lyric");
        return d;
    }

    private Publish publish(JsonObject b) {
        Publish p = publishes.get(str(b, "pid"));
        if (p == null || p.deleted) throw fail(40004, "no such publish");
        return p;
    }

    private Publish myPublish(JsonObject b, User u) {
        Publish p = publish(b);
        if (!p.uid.equals(u.uid)) throw fail(40004, "no such publish");
        return p;
    }

    private JsonArray paragraphs(JsonObject lyricMode) {
        JsonArray a = lyricMode.getAsJsonArray("paragraphArr");
        return a == null ? new JsonArray() : a;
    }

    private void setArrange(Draft d, List<String> ids) {
        d.arrangeTags = new ArrayList<>();
        d.arrange_tag_names = new ArrayList<>();
        for (String id : ids) {
            int i = Catalog.arrangeIndex(Catalog.arrangeId(id));
            if (i < 0) throw fail(40001, "no such arrange tag " + id);
            d.arrangeTags.add(Catalog.ARRANGES[i][0]);
            d.arrange_tag_names.add(Catalog.ARRANGES[i][1]);
        }
    }

    /** Stores a generated mp3 and its LRC (served at /mfl-lrc/<name>.lrc); returns its URL. */
    private String store(String dir, String name, float[] pcm, String lrc) {
        files.put(dir + name, Audio.mp3(pcm));
        lrcs.put(name, lrc);
        return base + dir + name;
    }

    /** The song of a render again (the audio is not kept), with another melody seed or voice octave. */
    private static Audio.Song song(Render r, long melodySeed, int octave) {
        return Audio.compose(r.paragraphs, r.bpm, melodySeed, r.arrangeSeed, octave, r.style, r.intro);
    }

    private Render render(Draft d, JsonArray paragraphs, long melodySeed, int intro) {
        Render r = new Render();
        r.rid = id();
        r.lid = d.lid;
        r.uid = d.uid;
        r.melodySeed = melodySeed;
        r.arrangeSeed = random.nextLong();
        r.style = d.arrangeTags.isEmpty() ? 0 : Catalog.arrangeIndex(d.arrangeTags.get(0));
        r.paragraphs = paragraphs.deepCopy();
        r.bpm = d.bpm;
        r.intro = intro;
        Audio.Song s = r.song = song(r, melodySeed, 0);
        if (s.syllables == 0) throw fail(40001, "no lyric to sing");
        r.key_nodes = s.nodes;
        r.lrc = s.lrc.toString();
        r.durationMs = s.durationMs;
        r.key = s.key;
        r.low = s.low;
        r.high = s.high;
        renders.put(r.rid, r);
        return r;
    }

    private String songUrl(Publish p, String font) {
        Voice v = p.xiaobing.get(font);
        return v != null && v.status == 2 ? v.url : p.url;
    }

    private JsonObject publishInfo(Publish p) {
        Render r = renders.get(p.rid);
        JsonObject arrange = new JsonObject();
        arrange.addProperty("arrange_mp3_url", r.arrange_mp3_url);
        arrange.add("key_nodes", GSON.toJsonTree(r.key_nodes));
        JsonArray voices = new JsonArray();
        for (String[] f : Catalog.FONTS) {
            Voice v = p.xiaobing.get(f[0]);
            if (!f[0].equals("UTAU") && (v == null || v.status != 2)) continue;
            int shift = 12 * Integer.parseInt(f[3]);
            JsonObject o = obj("name", f[0], "key", r.key, "key_mode", "major");
            JsonArray range = new JsonArray();
            range.add(Audio.note(r.low + shift));
            range.add(Audio.note(r.high + shift));
            o.add("pitch_range", range);
            voices.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("info", GSON.toJsonTree(p));
        o.add("arrange_info", r.arrange_mp3_url.isEmpty() ? null : arrange);
        o.add("info_voice", voices);
        return o;
    }

    private int balance(User u) {
        int paid = orders.values().stream().filter(o -> o.paid && o.uid.equals(u.uid)).mapToInt(o -> o.value).sum();
        return paid - u.voiceUsed;
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- endpoints ----

    private Object call(String name, JsonObject b, User u, String token) {
        long now = System.currentTimeMillis();
        switch (name) {
            case "user/smsphone": {
                String phone = str(b, "phone");
                boolean cn = b.has("is_cn") && b.get("is_cn").getAsBoolean();
                if (!phone.matches(cn ? "\\d{11}" : "\\d{6,16}")) throw fail(30002, "bad phone number");
                Sms s = sms.get(phone);
                if (s != null && now - s.sentAt < 60_000) {
                    JsonObject o = new JsonObject();
                    o.addProperty("timestamp", s.sentAt);
                    return o;
                }
                if (s != null && s.day == now / 86_400_000L && s.count >= 10) throw fail(300006, "daily limit");
                Sms n = new Sms();
                n.code = String.format("%06d", random.nextInt(1_000_000));
                n.sentAt = now;
                n.day = now / 86_400_000L;
                n.count = s != null && s.day == n.day ? s.count + 1 : 1;
                sms.put(phone, n);
                // The code is only written to this server's log and to standard output, where the
                // test host reads it back; no text message reaches the phone, unlike a real SMS
                // sign-in service, which sends the code to it.
                log("SMS code for " + phone + ": " + n.code);
                return null;
            }
            case "user/login": {
                User x;
                switch (num(b, "type_login")) {
                    case 1: {
                        String t = str(b, "aliyun_token");
                        if (t.isEmpty()) throw fail(40001, "no token");
                        x = find(v -> t.equals(v.aliyun));
                        if (x == null) (x = newUser()).aliyun = t;
                        break;
                    }
                    case 2: {
                        String t = str(b, "wx_token");
                        if (t.isEmpty()) throw fail(40001, "no token");
                        x = find(v -> t.equals(v.wx));
                        if (x == null) (x = newUser()).wx = t;
                        x.account_center.put("Wechat", true);
                        break;
                    }
                    case 3: {
                        JsonObject q = b.getAsJsonObject("qq_params");
                        String openid = str(q, "openid");
                        if (openid.isEmpty()) throw fail(40001, "no openid");
                        x = find(v -> openid.equals(v.qq));
                        if (x == null) {
                            x = newUser();
                            x.qq = openid;
                            x.name = str(q, "name");
                            x.avatar_url = str(q, "avatar");
                        }
                        x.account_center.put("QQ", true);
                        break;
                    }
                    case 4: {
                        JsonObject q = b.getAsJsonObject("sms_params");
                        String phone = str(q, "phone");
                        checkCode(phone, str(q, "code"));
                        x = find(v -> phone.equals(v.phone));
                        if (x == null) (x = newUser()).phone = phone;
                        break;
                    }
                    default:
                        throw fail(40001, "unknown login type");
                }
                x.token = id();
                tokens.put(x.token, x.uid);
                log("Login of " + x.uid);
                return loginResult(x, x.token);
            }
            case "user/refreshlogin":
                if (b.has("pushtoken")) u.pushtoken = str(b, "pushtoken");
                return loginResult(u, token);
            case "user/logout":
                if (token != null) tokens.remove(token);
                return new JsonObject();
            case "user/phonebind": {
                String phone = str(b, "phone");
                checkCode(phone, str(b, "code"));
                User other = find(v -> phone.equals(v.phone));
                if (other != null && other != u) throw fail(310007, "phone bound to another account");
                u.phone = phone;
                return userJson(u, token);
            }
            case "user/qqbind": {
                String openid = str(b, "openid");
                User other = find(v -> openid.equals(v.qq));
                if (openid.isEmpty() || other != null && other != u) throw fail(310007, "QQ bound to another account");
                u.qq = openid;
                u.account_center.put("QQ", true);
                return userJson(u, token);
            }
            case "user/wechatbind":
                if (str(b, "wx_token").isEmpty()) throw fail(40001, "no token");
                u.wx = str(b, "wx_token");
                u.account_center.put("Wechat", true);
                return userJson(u, token);
            case "user/bindemail":
                if (!str(b, "email").contains("@")) throw fail(40001, "bad email");
                u.email = str(b, "email");
                log("Email of " + u.uid + ": " + u.email);
                return new JsonObject();
            case "user/updateprofile": {
                if (b.has("name")) u.name = str(b, "name");
                if (b.has("about")) u.about = str(b, "about");
                if (b.has("gender")) u.gender = num(b, "gender");
                if (b.has("birth")) u.birth_date = lng(b, "birth");
                String avatar = str(b, "avatar");
                if (!avatar.isEmpty()) {
                    String path = "files/avatar/" + u.uid + "-" + ++u.avatars + ".png";
                    files.put(path, Base64.getMimeDecoder().decode(avatar));
                    u.avatar_url = base + path;
                }
                return userJson(u, token);
            }
            case "user/addfeedback": {
                JsonObject f = b.deepCopy();
                f.addProperty("uid", u.uid);
                feedback.add(f);
                log("Feedback from " + u.uid + ": " + str(b, "desc"));
                return null;
            }
            case "version/updateapp": {
                JsonObject o = new JsonObject();
                o.addProperty("app_version", appVersion);
                o.addProperty("forceupdate", forceUpdate);
                o.addProperty("app_version_name", "1.0." + appVersion);
                o.addProperty("download_url", base + "files/app/app-release.apk");
                o.addProperty("update_text", "版本 " + appVersion + " 的更新");
                o.addProperty("create_at", startedAt);
                return o;
            }
            case "lyric/createlyric": {
                String[] st = Catalog.style(str(b, "composeTag"), str(b, "composeTagName"));
                int min = Integer.parseInt(st[2]), max = Integer.parseInt(st[3]), index = num(b, "index");
                List<Draft> mine = myDrafts(u);
                Draft d = new Draft();
                d.lid = id();
                d.uid = u.uid;
                d.lyricTitle = str(b, "lyricTitle").trim();
                d.composeTag = st[0];
                d.tagTitle = d.compose_tag_name = st[1];
                d.create_at = now;
                d.bpm_range = List.of(min, max);
                d.bpm = num(b, "paragraph_number") == 1 && !mine.isEmpty() ? mine.get(0).bpm
                        : index >= 0 && index < 3 ? min + (max - min) * (1 + 2 * index) / 6 : (min + max) / 2;
                String arrange = str(b, "arrangeTag");
                setArrange(d, List.of(Catalog.arrangeIndex(arrange) >= 0 ? arrange : Catalog.ARRANGES[0][0]));
                d.structure = Math.floorMod(num(b, "lyric_type"), Catalog.STRUCTURES.length);
                d.seed = random.nextLong();
                d.lyric_mode.add("paragraphArr", Catalog.template(st, d.structure, num(b, "check") == 1, new Random(d.seed)));
                drafts.put(d.lid, d);
                return obj("lid", d.lid);
            }
            case "lyric/info":
                return draft(lidOf(b), u);
            case "lyric/refreshtemplate": {
                Draft d = draft(lidOf(b), u);
                d.structure = (d.structure + 1) % Catalog.STRUCTURES.length;
                d.seed = random.nextLong();
                d.lyric_mode = new JsonObject();
                d.lyric_mode.add("paragraphArr", Catalog.template(Catalog.style(d.composeTag, ""), d.structure, false, new Random(d.seed)));
                return d;
            }
            case "lyric/save": {
                Draft d = draft(lidOf(b), u);
                if (b.has("lyricTitle")) d.lyricTitle = str(b, "lyricTitle");
                if (num(b, "paragraphBpm") > 0) d.bpm = num(b, "paragraphBpm");
                if (b.has("paragraphArr")) {
                    JsonArray arr = b.getAsJsonArray("paragraphArr");
                    for (JsonElement pe : arr) {
                        JsonObject p = pe.getAsJsonObject();
                        if (str(p, "itemParagraphurl").isEmpty()) p.addProperty("itemParagraphurl", "");
                        for (JsonElement se : p.getAsJsonArray("seqArr")) {
                            JsonObject s = se.getAsJsonObject();
                            if (str(s, "lyric").isEmpty()) s.addProperty("lyric", "");
                            if (str(s, "lyricurl").isEmpty()) s.addProperty("lyricurl", "");
                        }
                    }
                    d.lyric_mode = new JsonObject();
                    d.lyric_mode.add("paragraphArr", arr);
                }
                if (b.has("lyric")) d.lyric = str(b, "lyric");
                return null;
            }
            case "lyric/updatename":
                draft(lidOf(b), u).lyricTitle = str(b, "name");
                return null;
            case "lyric/delete":
                draft(lidOf(b), u).deleted = true;
                return null;
            case "lyric/fragmentplay": {
                Draft d = draft(lidOf(b), u);
                JsonObject p = paragraphs(d.lyric_mode).get(num(b, "paragraphId")).getAsJsonObject().deepCopy();
                if (num(b, "typeId") == 1) {
                    JsonArray one = new JsonArray();
                    one.add(p.getAsJsonArray("seqArr").get(num(b, "rowId")));
                    p.add("seqArr", one);
                }
                JsonArray sub = new JsonArray();
                sub.add(p);
                Render prev = d.lastRid == null ? null : renders.get(d.lastRid);
                Render r = render(d, sub, prev != null ? prev.melodySeed : d.seed, 1);
                JsonObject o = new JsonObject();
                o.addProperty("arrange_mp3_url", store("files/render/", r.rid + "-frag.mp3", Audio.mix(r.song.voice, r.song.arrange), r.lrc));
                r.song = null;
                return o;
            }
            case "lyric/playupload": {
                Draft d = draft(lidOf(b), u);
                if (b.has("tagsId")) {
                    List<String> ids = new ArrayList<>();
                    for (JsonElement e : b.getAsJsonArray("tagsId")) ids.add(e.getAsString());
                    setArrange(d, ids);
                }
                Render prev = d.lastRid == null ? null : renders.get(d.lastRid);
                boolean keep = b.has("keep_melody") && b.get("keep_melody").getAsBoolean() && prev != null;
                Render r = render(d, paragraphs(d.lyric_mode), keep ? prev.melodySeed : random.nextLong(), 4);
                r.output = store("files/render/", r.rid + "-out.mp3", r.song.voice, r.lrc);
                r.arrange_mp3_url = store("files/render/", r.rid + "-arr.mp3", r.song.arrange, r.lrc);
                r.song = null;
                d.lastRid = r.rid;
                log("Rendered " + r.rid + " for " + d.lid);
                return r;
            }
            case "lyric/playmix": {
                Render r = renders.get(ridOf(b)), first = renders.get(str(b, "firstRid"));
                if (r == null || !r.uid.equals(u.uid) || r.output.isEmpty()) throw fail(40004, "no such render");
                if (first == null || !first.uid.equals(u.uid)) first = r;
                Audio.Song s = song(r, first.melodySeed, 0);
                r.mixUrl = store("files/render/", r.rid + "-mix.mp3", Audio.mix(s.voice, s.arrange), r.lrc);
                return obj("mix_url", r.mixUrl);
            }
            case "publish/push": {
                Render r = renders.get(ridOf(b));
                if (r == null || !r.uid.equals(u.uid)) throw fail(40004, "no such render");
                Draft d = drafts.get(r.lid);
                Publish p = new Publish();
                p.pid = id();
                p.lid = d.lid;
                p.uid = u.uid;
                p.rid = r.rid;
                p.rrid = renders.containsKey(str(b, "rrid")) ? str(b, "rrid") : r.rid;
                p.url = !str(b, "url").isEmpty() ? str(b, "url") : !r.mixUrl.isEmpty() ? r.mixUrl : r.arrange_mp3_url;
                p.music_duration = lng(b, "music_duration") > 0 ? lng(b, "music_duration") : r.durationMs;
                p.create_at = now;
                p.start_createat = d.create_at;
                p.lyricTitle = d.lyricTitle;
                p.tagTitle = d.tagTitle;
                p.type = d.type;
                p.bpm = d.bpm;
                p.compose_tag_name = d.compose_tag_name;
                p.arrange_tag_names = new ArrayList<>(d.arrange_tag_names);
                p.xiaobing_fonts = Catalog.fonts(base);
                p.lyric_mode = d.lyric_mode.deepCopy();
                p.lyric = str(b, "lyric");
                List<String> parts = new ArrayList<>();
                for (JsonElement e : paragraphs(p.lyric_mode)) parts.add(str(e.getAsJsonObject(), "paragraph"));
                p.sentence_pattern = String.join(" ", parts);
                publishes.put(p.pid, p);
                log("Published " + p.pid + " of " + p.lid);
                return obj("pid", p.pid);
            }
            case "publish/publishinfo":
                return publishInfo(publish(b));
            case "publish/publishstatusvoiceinfo": {
                Publish p = publish(b);
                Voice v = p.xiaobing.get(str(b, "voice"));
                if (v == null) throw fail(40004, "no such voice");
                if (v.status == 1) {
                    Render r = renders.get(p.rid), first = renders.get(p.rrid);
                    int octave = Integer.parseInt(Catalog.FONTS[Catalog.fontIndex(str(b, "voice"))][3]);
                    Audio.Song s = song(r, first.melodySeed, octave);
                    v.url = store("files/render/", v.rid + "-voice.mp3", Audio.mix(s.voice, s.arrange), s.lrc.toString());
                    v.status = 2;
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", v.status);
                return o;
            }
            case "lyric/playxiaobing": {
                Publish p = myPublish(b, u);
                String font = str(b, "font");
                if (Catalog.fontIndex(font) <= 0) throw fail(40001, "no such voice");
                Voice v = p.xiaobing.get(font);
                if (v == null || v.status == 3) {
                    if (balance(u) <= 0) throw fail(350006, "no voice balance");
                    u.voiceUsed++;
                    v = new Voice();
                    v.rid = id();
                    v.status = 1;
                    p.xiaobing.put(font, v);
                    log("Voice " + font + " ordered for " + p.pid);
                }
                return p;
            }
            case "lyric/lyrickaraokeinfo": {
                Publish p = publish(b);
                Render r = renders.get(p.rid), first = renders.get(p.rrid);
                JsonObject o = obj("rid", r.rid, "output", (first != null ? first : r).output, "arrange_mp3_url", r.arrange_mp3_url);
                o.add("key_nodes", GSON.toJsonTree(r.key_nodes));
                o.add("voice", new JsonArray());
                return o;
            }
            case "lyric/lyricexport": {
                JsonObject e = b.deepCopy();
                e.addProperty("uid", u.uid);
                exports.add(e);
                log("Export of " + str(b, "pid") + " as " + str(b, "audiotype") + " to " + str(b, "email"));
                return null;
            }
            case "lyric/lyriclist":
                return page(myDrafts(u), num(b, "pageNumber"), num(b, "pageSize"));
            case "publish/lyricpublishlist":
                return page(myPublishes(u), num(b, "page") * Math.max(1, num(b, "pageSize")), num(b, "pageSize"));
            case "publish/delete":
                myPublish(b, u).deleted = true;
                return null;
            case "publish/publishcopy": {
                Draft src = drafts.get(lidOf(b));
                if (src == null || !src.uid.equals(u.uid)) throw fail(40004, "no such lyric");
                Draft d = GSON.fromJson(GSON.toJsonTree(src), Draft.class);
                d.lid = id();
                d.create_at = now;
                d.composeTag = src.composeTag;
                d.structure = src.structure;
                d.lyric = src.lyric;
                d.seed = random.nextLong();
                setArrange(d, List.of(str(b, "arrangetag_id")));
                drafts.put(d.lid, d);
                return obj("lid", d.lid, "", d.lid);
            }
            case "publish/createsharepublish": {
                Share s = new Share();
                s.sid = id();
                s.pid = publish(b).pid;
                s.sing = str(b, "sing");
                s.singId = str(b, "singId");
                shares.put(s.sid, s);
                return obj("sid", s.sid, "", s.sid);
            }
            case "publish/sharepublishurl": {
                Share s = shares.get(str(b, "sid"));
                Publish p = s == null ? null : publishes.get(s.pid);
                if (p == null || p.deleted) throw fail(40004, "no such share");
                User owner = users.get(p.uid);
                String arrange = renders.get(p.rid).arrange_mp3_url;
                JsonObject o = obj("pid", p.pid, "lid", p.lid, "sid", s.sid, "lrcid", arrange.substring(arrange.lastIndexOf('/') + 1),
                        "url", songUrl(p, s.singId), "sing", s.sing, "tagtitle", p.tagTitle, "bg", base + "app_icon.png",
                        "lyrictitle", p.lyricTitle, "lyric", p.lyric, "nikename", owner.name, "avatar", owner.avatar_url);
                o.addProperty("createat", p.create_at);
                return o;
            }
            case "tool/searchlyric": {
                List<String> words = Catalog.rhymes(str(b, "sentence"));
                int size = num(b, "size") > 0 ? num(b, "size") : 20;
                JsonArray items = new JsonArray();
                for (int i = num(b, "page") * size; i < Math.min(words.size(), (num(b, "page") + 1) * size); i++) {
                    JsonObject o = obj("keyword", words.get(i), "artist", "", "song", "", "sid", "", "lyric_raw", words.get(i));
                    o.addProperty("weight", words.size() - i);
                    items.add(o);
                }
                JsonObject result = new JsonObject();
                result.addProperty("total", words.size());
                result.add("items", items);
                JsonObject o = obj("order_id", id());
                o.add("result", result);
                return o;
            }
            case "tool/tagcenter":
                return Catalog.tags();
            case "voice/xiaobing/fonts":
                return Catalog.fonts(base);
            case "voice/xiaobing/tiers":
                return Catalog.tiers();
            case "voice/xiaobing/balance": {
                JsonObject o = new JsonObject();
                o.addProperty("balance", balance(u));
                return o;
            }
            case "voice/xiaobing/purchase_wx": {
                String tier = str(b, "tier");
                if (!tier.matches("tier[1-" + Catalog.TIER_VALUES.length + "]")) throw fail(40001, "no such tier");
                Order o = new Order();
                o.pid = id();
                o.uid = u.uid;
                o.tier = tier;
                o.value = Catalog.TIER_VALUES[tier.charAt(4) - '1'][2];
                orders.put(o.pid, o);
                JsonObject t = obj("appid", wxAppId, "partnerid", partnerId, "prepayid", "wx" + id(), "noncestr", id(),
                        "timestamp", String.valueOf(now / 1000));
                t.addProperty("sign", md5("appid=" + str(t, "appid") + "&noncestr=" + str(t, "noncestr") + "&package=Sign=WXPay&partnerid="
                        + str(t, "partnerid") + "&prepayid=" + str(t, "prepayid") + "&timestamp=" + str(t, "timestamp") + "&key=" + payKey));
                JsonObject r = obj("pid", o.pid);
                r.add("transaction", t);
                log("Order " + o.pid + " for " + tier + " created, unpaid");
                return r;
            }
            case "voice/xiaobing/puechasestatus": {
                Order o = orders.get(str(b, "pid"));
                if (o == null || !o.uid.equals(u.uid)) throw fail(40004, "no such order");
                JsonObject r = new JsonObject();
                r.addProperty("status", o.paid ? 1 : 0);
                return r;
            }
            case "sing/generateurl": {
                String slot = id(), t = id();
                uploads.put(slot, t);
                return obj("sign_url", base + "files/sing/" + slot + ".mp3?token=" + t);
            }
            case "sing/push": {
                Publish p = publish(b);
                String path = URI.create(str(b, "singUrl")).getPath();
                if (path == null || !path.startsWith("/files/sing/") || !files.containsKey(path.substring(1))) throw fail(40004, "no such upload");
                Sing s = new Sing();
                s.Pid = p.pid;
                s.lid = lidOf(b).isEmpty() ? p.lid : lidOf(b);
                s.tag = s.tagTitle = str(b, "tagTitle");
                s.title = str(b, "title");
                s.sid = id();
                s.sing_url = base + path.substring(1);
                s.create_at = now;
                s.uid = u.uid;
                sings.add(s);
                return null;
            }
            case "sing/singlist": {
                List<Sing> mine;
                synchronized (sings) {
                    mine = sings.stream().filter(s -> s.uid.equals(u.uid)).sorted(Comparator.comparingLong((Sing s) -> -s.create_at)).collect(Collectors.toList());
                }
                return page(mine, num(b, "pageNumber"), num(b, "pageSize"));
            }
            default:
                throw new Fail(40004, 404, "no such endpoint");
        }
    }
}
