// Stand-in for the app's own servers: every https://<host>/v3/<dir>/<name> endpoint, the translator, speech and scoring services, and the files they host.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

/**
 * One local HTTP server (127.0.0.1 only) that answers every request the app makes.
 *
 * <p>API requests are POSTed as multipart/form-data with a {@code JsonData} part (a JSON object
 * of string parameters: funcid, appid, userid, nonce, signal ... plus the endpoint's own); the
 * signature is not checked. The reply is {@code [status (0 = ok), message ("OK"), funcid, nonce,
 * payload]}. Requests are routed by the last two segments of the path ({@code bookdata/bookinfo2}),
 * then by funcid where a path is shared or unknown. Every URL put in a payload points at this
 * server's {@code /files/<name>}; those files are made at request time (PNG pictures, WAV tones for
 * audio and video, small HTML pages and zips). Purchases and sign-in are always answered "unpaid" /
 * "not found" / "not signed in".
 *
 * <p>Login (Serve/userlogin3, funcid 1) payload, as SplashActivity reads it: {@code [0 userId,
 * 1 userIndex, 2 bookTotal, 3 logTimes, 4 settings {"LogTimes":"3","AdvTime":"5"}, 5 adverts [[type
 * (1 splash image, 2 splash video), file, url, level (>100 banner), actionType, link], ...],
 * 6 newest version code, 7 update mode (0 none), 8 release notes, 9 update file name]}. A userindex
 * of "0" (guest) creates a new user with a positive id; the user is never signed in to a payment
 * or WeChat account.
 */
public final class LocalServer {
    private static final String VERSION_NAME = "1.0.6";
    private static final int VERSION_CODE = 10000600;
    private static final String APK = "sample-app.apk";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Data data;
    private final Store store = new Store();
    private final Map<String, Function<Req, JsonElement>> routes = new HashMap<>();
    private final Map<String, Function<Req, JsonElement>> byFuncid = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger trades = new AtomicInteger(1);

    /** One API request: its parameters, the user it belongs to and, for uploads, the file. */
    private static final class Req {
        final Map<String, String> p;
        final Store.User user;
        byte[] file = new byte[0];
        String fileText = "";

        Req(Map<String, String> p, Store.User user) {
            this.p = p;
            this.user = user;
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int i(String key) {
            return Store.parse(p.get(key));
        }
    }

    /** A reply with a status other than 0; the app shows its message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        data = new Data("http://127.0.0.1:" + http.getAddress().getPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        routes();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static LocalServer start(int port) {
        try {
            LocalServer s = new LocalServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the local server on port " + port, e);
        }
    }

    /** "http://127.0.0.1:<port>" */
    public String base() {
        return data.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Starts on port 8765 (or args[0]), prints the base and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.base());
        Thread.currentThread().join();
    }

    // ---- routes ---------------------------------------------------------------------------------

    private void route(String path, Function<Req, JsonElement> h) {
        routes.put(path.toLowerCase(Locale.ROOT), h);
    }

    private void routes() {
        // account and device
        route("Serve/userlogin3", this::login);
        route("Serve/appinfo", r -> Data.arr(r.user.id, r.user.index, r.user.loginTimes, "A" + r.user.id));
        route("Serve/gethwkey", r -> Data.arr("", "LocalServer", r.s("funcid"), "", ""));
        // [last device id ("" = none other), notice]: the app warns only when the id is another device's
        route("Serve/getlastdevice2", r -> Data.arr(r.user.info.getOrDefault("deviceid", ""), "您的账号已在其他设备登录。"));
        route("Serve/saveuserinfo", r -> {
            r.user.info.putAll(r.p);
            return Data.arr(r.user.id);
        });
        route("Serve/servicecode", r -> Data.arr(r.i("servcode") > 0 ? r.i("servcode") : 100000 + r.user.id % 900000));
        // book
        route("bookdata/bookinfo2", r -> r.i("bookid") == Data.id(data.book) ? data.bookInfo() : JsonNull.INSTANCE);
        route("bookdata/allunit", r -> r.i("bookid") == Data.id(data.book) ? data.unitObjects(r.user) : new JsonArray());
        route("bookdata/bookdetail", r -> r.i("bookid") != Data.id(data.book) ? Data.arr(0)
                : Data.arr(1, Data.num(data.book, "oldPrice"), Data.num(data.book, "price"), Data.str(data.book, "detail"),
                Data.str(data.book, "content"), -1, "", ""));
        route("bookdata/getbooktype", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : data.root.getAsJsonArray("categories")) out.add(e);
            return out;
        });
        route("bookdata/getbooklist", r -> {
            String name = r.s("bookname").trim();
            boolean match = name.isEmpty();
            for (JsonElement e : data.book.getAsJsonArray("shelves")) {
                JsonArray shelf = e.getAsJsonArray();
                match |= shelf.get(0).getAsString().equals(name) || shelf.get(1).getAsString().equals(name);
            }
            return match ? Data.arr(data.bookRow()) : new JsonArray();
        });
        route("bookdata/smallunit", r -> {
            String group = r.s("bookid").equals("509") ? "letters" : r.s("bookid").equals("511") ? "phonics"
                    : r.s("bookid").equals("137") ? "rhymes" : null;
            return group == null ? new JsonArray() : data.smallUnits(group);
        });
        route("bookdata/simplewords", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> ws = r.i("unitid") == Data.num(data.root.getAsJsonObject("letters"), "introUnit")
                    ? Data.list(data.root.getAsJsonObject("letters"), "intro") : data.unitWords(r.i("unitid"));
            for (JsonObject w : ws) out.add(data.simpleWordRow(w, r.user));
            return out;
        });
        route("bookdata/wordlist3", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject w : data.unitWords(r.i("unitid"))) out.add(data.wordRow(w, r.user, r.s("exercise").equals("1")));
            return out;
        });
        route("bookdata/dictationword", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject w : data.unitWords(r.i("unitid"))) {
                int id = Data.id(w);
                // [word, phonetic, meaning, mp3A, urlA, mp3B, urlB, level] (DtWordPaper / DtWordOnline)
                out.add(Data.arr(Data.str(w, "en"), Data.str(w, "ph"), Data.cnLine(w), id + "a.mp3", data.url(id + "a.mp3"),
                        id + "b.mp3", data.url(id + "b.mp3"), Data.num(w, "level")));
            }
            return out;
        });
        route("diandu2/dictationtext", r -> data.dictationTexts(r.i("unitid")));
        route("bookdata/oneword", r -> Data.arr(data.symbolRow(r.i("wordid"))));
        // a unit that needs the purchase (free > 1) answers one page with id -1: "not purchased" (purchases are never made here)
        route("bookdata/unitpages", r -> !data.units.containsKey(r.i("unitid")) ? new JsonArray()
                : Data.num(data.units.get(r.i("unitid")), "free") > 1 ? Data.arr(Data.arr(-1, 0, "", "", 0, new JsonArray()))
                : data.pages(r.i("unitid"), r.user));
        // [mp3 name, url] rows; a "-1" name ends the list
        route("bookdata/unitmp3", r -> {
            JsonArray out = new JsonArray();
            if (!data.units.containsKey(r.i("unitid"))) return out;
            for (int p = 1; p <= Data.pageCount(data.units.get(r.i("unitid"))); p++) {
                String mp3 = Data.pageAudio(r.i("unitid"), p);
                out.add(Data.arr(mp3, data.url(mp3)));
            }
            out.add(Data.arr("-1", ""));
            return out;
        });
        route("bookdata/bookinbook", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : data.pictureBooks.values()) {
                String cover = "hb" + Data.id(b) + "_cover.png";
                out.add(Data.arr(Data.id(b), cover, "", Data.str(b, "title"), data.url(cover)));
            }
            return out;
        });
        route("Transform/hbwords", r -> data.pictureBookRows(r.i("bookid"), !r.s("wordtype").equals("wd")));
        // user records
        route("userdata/submitword", r -> {
            int[] s = r.user.scores(r.i("wordid"));
            String[] keys = {"readscore", "writescore", "ex1score", "ex2score"};
            for (int k = 0; k < keys.length; k++) {
                if (r.p.containsKey(keys[k]) && Store.parse(r.p.get(keys[k])) >= 0) s[k] = Math.max(s[k], Store.parse(r.p.get(keys[k])));
            }
            return new JsonArray();
        });
        route("userdata/ddpagedone", r -> {
            r.user.pagesDone.add(r.i("pageid"));
            return new JsonArray();
        });
        route("userdata/addvideo", r -> {
            if (r.i("unitid") == -200) r.user.favourites.remove(r.i("videoid"));
            else if (data.videos.containsKey(r.i("videoid"))) r.user.favourites.putIfAbsent(r.i("videoid"), now());
            else throw new Fail(1, "未找到这个视频。");
            return new JsonArray();
        });
        route("userdata/videobook", r -> {
            JsonArray rows = new JsonArray();
            for (Map.Entry<Integer, String> e : r.user.favourites.entrySet()) {
                JsonArray row = data.videoRow(data.videos.get(e.getKey()), rows.size() + 1);
                row.set(8, new JsonPrimitive(e.getValue()));
                rows.add(row);
            }
            return Data.arr(r.i("pageindex"), 20, rows.size(), rows.isEmpty() ? 0 : 100, rows);
        });
        route("wordbook/addword", r -> {
            if (r.i("unitid") == -100) r.user.wordBook.remove(r.i("wordid"));
            else if (data.words.containsKey(r.i("wordid"))) r.user.wordBook.add(r.i("wordid"));
            else throw new Fail(1, "未找到这个单词。");
            return new JsonArray();
        });
        route("wordbook/getwordbook", r -> {
            int page = Math.max(1, r.i("pageindex")), size = r.i("pagesize") > 0 ? r.i("pagesize") : 20;
            List<Integer> ids = new ArrayList<>(r.user.wordBook);
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
                rows.add(data.wordBookRow(data.words.get(ids.get(i)), r.user));
            }
            return Data.arr(r.i("pageindex"), size, ids.size(), rows.size(), rows);
        });
        // dictionary
        route("Ufiles2/newdict", r -> {
            // [speech url, speech key, translator key, translator region, local record]
            JsonArray out = Data.arr(data.base + "/cognitiveservices/v1", "local-speech-key", "local-translator-key", "local");
            JsonObject w = data.findWord(r.s("word"));
            if (w != null) out.add(data.dictRecord(w));
            return out;
        });
        route("Picturedict/dicttranslate", r -> {
            JsonObject w = data.findWord(r.s("word"));
            String translation = w == null ? "" : r.s("from").equals("zh") ? Data.str(w, "en") : Data.str(w, "cn");
            return Data.arr(2, Data.arr(r.s("word"), "", translation, ""));   // 2: no dictionary entry, translation only
        });
        // files, pages, market, updates
        route("Ufiles/gethtml", r -> r.s("funcid").equals("109") ? Data.arr("<p>感谢您的反馈。如有问题请发邮件至 "
                + Data.str(data.root.getAsJsonObject("contact"), "email") + "。</p>")          // report text, shown as HTML
                : Data.arr(data.url(r.s("filename").isEmpty() ? "info.html" : r.s("filename"))));
        route("Ufiles/getqcode", r -> {
            JsonObject c = data.root.getAsJsonObject("contact");
            return Data.arr(Data.str(c, "wx"), Data.str(c, "qrFile"), data.link(Data.str(c, "qrText")), "", "", Data.str(c, "email"));
        });
        route("Ufiles/marketapp", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : Data.list(data.root, "market")) {
                List<String> images = Data.strings(m, "images");
                List<String> urls = new ArrayList<>();
                for (String i : images) urls.add(data.url(i));
                out.add(Data.arr(Data.str(m, "pkg"), Data.str(m, "name"), Data.str(m, "version"), Data.str(m, "size"),
                        Data.str(m, "apk"), data.url(Data.str(m, "apk")), String.join("##", images), String.join("##", urls)));
            }
            return out;
        });
        route("Ufiles/maxversion", r -> updateRow());
        route("Ufiles/audioscore", r -> {
            Object[] s = Media.score(r.file, r.fileText);
            return Data.arr(s[0], s[1], s[2]);
        });
        // exercises
        route("exerdata/exerinit", r -> new JsonArray());
        route("exerdata/submitexer", r -> {
            r.user.exerScores.put(r.i("exerid"), new int[]{r.i("score5"), r.i("score100")});
            r.user.exerAnswers.put(r.i("exerid"), r.s("answer"));
            return new JsonArray();
        });
        route("exerdata/addexercise", r -> {
            if (r.i("unitid") == -400) r.user.wrongBook.remove(r.i("exerid"));
            else if (data.exercises.containsKey(r.i("exerid"))) r.user.wrongBook.add(r.i("exerid"));
            else throw new Fail(1, "未找到这道题。");
            return new JsonArray();
        });
        route("exerdata/unitscore", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : data.bookUnits) {
                List<JsonObject> xs = Data.list(u, "exercises");
                if (xs.isEmpty()) continue;
                int answered = 0, right = 0, sum = 0;
                for (JsonObject x : xs) {
                    int[] s = r.user.exerScores.get(Data.id(x));
                    if (s == null) continue;
                    answered++;
                    sum += s[0];
                    if (s[0] >= 3) right++;
                }
                out.add(Data.arr(Data.id(u), answered == 0 ? -1 : Math.round(sum * 200f / xs.size()),
                        String.format(Locale.ROOT, "%.1f%%", 100f * right / xs.size())));
            }
            return out;
        });
        route("exerdata/getexerbook", r -> {
            JsonArray out = new JsonArray();
            for (int id : r.user.wrongBook) out.add(data.exerciseRow(data.exercises.get(id), r.user));
            return out;
        });
        // a unit's exercise list (exerStart, funcid 127); rows as getexerbook
        route("exerdata/unitexercise", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject x : Data.list(data.units.get(r.i("unitid")), "exercises")) out.add(data.exerciseRow(x, r.user));
            return out;
        });
        route("exerdata/wordexercises", r -> data.symbolExercises(r.i("wordid"), r.s("type")));
        // word memorising
        route("abdc/abdcwords", r -> {
            JsonArray out = new JsonArray();
            List<Integer> levels = ids(r.s("levels"));
            for (int unitId : ids(r.s("units"))) {
                for (JsonObject w : data.unitWords(unitId)) {
                    int id = Data.id(w), level = r.user.levels.getOrDefault(id, 0);
                    if (!levels.isEmpty() && !levels.contains(level)) continue;
                    out.add(Data.arr(id, unitId, Data.str(w, "en"), Data.cnLine(w), Data.str(w, "ph"),
                            id + "a.mp3", data.url(id + "a.mp3"), id + "b.mp3", data.url(id + "b.mp3"),
                            id + ".png", data.url(id + ".png"), level));
                }
            }
            return out;
        });
        route("abdc/setwordlevel", r -> {
            r.user.levels.put(r.i("wordid"), r.i("wordlevel"));
            return new JsonArray();
        });
        // games
        route("game/gamepara", r -> Data.arr(data.root.getAsJsonArray("gameParams")));
        route("game/gameunit", r -> {
            String type = r.s("gametype") + "/";
            int[] run = r.user.games.getOrDefault(type + 0, new int[]{0, 0});
            JsonArray out = Data.arr(Data.arr(0, 0, "连续闯关", run[0], run[1]));
            for (JsonObject u : data.bookUnits) {
                int[] g = r.user.games.getOrDefault(type + Data.id(u), new int[]{0, 0});
                // kind: 1 free, 2 needs the purchase (the unit's free flag)
                out.add(Data.arr(Data.id(u), Data.num(u, "free") <= 1 ? 1 : 2, Data.str(u, "name") + " " + Data.str(u, "title"), g[0], g[1]));
            }
            return out;
        });
        route("game/gamelink", this::gameWords);
        route("game/gamecross", this::gameWords);
        route("game/gamelinkfinish", r -> {
            int unitId = data.units.containsKey(r.i("unitid")) ? r.i("unitid") : 0;
            int rate = r.i("rate"), times = r.i("times");
            String key = r.s("gametype") + "/" + unitId;
            int[] old = r.user.games.get(key);
            boolean better = old == null || (unitId == 0 ? times > old[1] : rate > old[0] || (rate == old[0] && times < old[1]));
            if (better) r.user.games.put(key, new int[]{rate, times});
            return new JsonArray();
        });
        // videos and rhymes
        route("Lesson/videolist", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> vs = Data.list(data.units.get(r.i("unitid")), "videos");
            for (int i = 0; i < vs.size(); i++) out.add(data.videoRow(vs.get(i), i + 1));
            return out;
        });
        route("Lesson/videotrack", r -> videoTrack(r.s("videoid")));
        route("Lesson/findsong", r -> {
            String q = r.s("querystring").trim().toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            for (JsonObject v : data.videos.values()) {
                String text = Data.str(v, "name") + " " + v.get("lines");
                if (!q.isEmpty() && text.toLowerCase(Locale.ROOT).contains(q)) out.add(data.videoRow(v, out.size() + 1));
            }
            return out;
        });
        // purchases: always unpaid; sign-in: never signed in
        // an order for the pay SDK stand-ins (WeChat: not installed here; Alipay: PayTask answers "6001")
        route("WXpay/wxreqpay", r -> {
            String trade = "LS" + System.currentTimeMillis() / 1000 + trades.getAndIncrement();
            JsonObject req = new JsonObject();
            for (String k : new String[]{"appid", "noncestr", "partnerid", "sign"}) req.addProperty(k, "local");
            req.addProperty("package", "Sign=WXPay");
            req.addProperty("prepayid", trade);
            req.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            return Data.arr(0, "success", trade, req);
        });
        route("ALIpay/alireqpay", r -> {
            String trade = "LS" + System.currentTimeMillis() / 1000 + trades.getAndIncrement();
            return Data.arr(trade, "app_id=local&biz_content=" + trade + "&method=alipay.trade.app.pay");
        });
        route("WXpay/getpaycode", this::payCode);
        route("ALIpay/getpaycode", this::payCode);
        route("WXpay/orderlist", r -> new JsonArray());                            // order history: none
        route("WXpay/querypay", r -> Data.arr("NOTPAY", 0, "", ""));
        route("ALIpay/querypay", r -> Data.arr("WAIT_BUYER_PAY", 0, "", ""));
        route("WXpay/findpay", r -> {
            throw new Fail(1, "未找到您的付费信息。");
        });
        // auth info for the AuthTask stand-in, which answers "6001" (not signed in)
        route("ALIpay/findaliauth", r -> Data.arr("apiname=com.alipay.account.auth&app_id=local&target_id=" + r.user.id));
        // funcids whose path is not in the tree
        byFuncid.put("7", routes.get("wxpay/orderlist"));
        byFuncid.put("93", r -> {
            throw new Fail(1, "未找到您的付费信息。");
        });
        byFuncid.put("95", r -> {
            throw new Fail(1, "本地服务器不提供微信登录。");
        });
        byFuncid.put("109", routes.get("ufiles/gethtml"));
        byFuncid.put("125", routes.get("game/gamecross"));
        byFuncid.put("127", routes.get("exerdata/unitexercise"));
        byFuncid.put("137", routes.get("bookdata/oneword"));
        byFuncid.put("138", routes.get("bookdata/oneword"));
    }

    private JsonElement login(Req r) {
        String index = r.s("userindex");
        Store.User u = Store.parse(index) > 0 ? store.user(index) : store.newUser();
        u.loginTimes++;
        JsonObject settings = data.root.getAsJsonObject("settings").deepCopy();
        JsonArray adverts = new JsonArray();
        for (JsonObject a : Data.list(data.root, "adverts")) {
            String file = Data.str(a, "file");
            adverts.add(Data.arr(Data.num(a, "type"), file, data.url(file), Data.num(a, "level"), Data.num(a, "open"),
                    data.link(Data.str(a, "link"))));
        }
        return Data.arr(u.id, u.index, 1, u.loginTimes, settings, adverts, VERSION_CODE, 0, updateRow().get(3), APK);
    }

    /** maxversion (90), as sysInfo reads it: [versionCode, versionName, apk file, release notes]; never newer than the app (10000600). */
    private JsonArray updateRow() {
        return Data.arr(VERSION_CODE, VERSION_NAME, APK, "<p>当前已是最新版本 " + VERSION_NAME + "。</p>");
    }

    private JsonElement payCode(Req r) {
        String trade = "LS" + System.currentTimeMillis() / 1000 + trades.getAndIncrement();
        return Data.arr(0, "success", trade, data.base + "/files/pay_" + trade + ".html");
    }

    /** Word pairs [en, cn] of a unit for the link and crossword games; in the run of levels, level "index" is a unit. */
    private JsonElement gameWords(Req r) {
        int unitId = r.i("unitid");
        if (!data.units.containsKey(unitId)) {
            unitId = Data.id(data.bookUnits.get(Math.max(0, r.i("index")) % data.bookUnits.size()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject w : data.unitWords(unitId)) out.add(Data.arr(Data.str(w, "en"), Data.cnLine(w)));
        return out;
    }

    private JsonElement videoTrack(String videoId) {
        JsonObject v = data.videos.get(Store.parse(videoId));
        return v == null ? new JsonArray() : data.tracks(v);
    }

    /** "(101,102)" -> [101, 102] */
    private static List<Integer> ids(String s) {
        List<Integer> out = new ArrayList<>();
        for (String part : s.replaceAll("[()\\[\\]\\s]", "").split(",")) {
            if (!part.isEmpty()) out.add(Store.parse(part));
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String key = key(path);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
            } else if (key.equals("ufiles/download") || key.equals("ufiles/downloadmax")) {
                serveFile(ex, query.getOrDefault("filename", APK).isEmpty() ? APK : query.getOrDefault("filename", APK));
            } else if (key.equals("ufiles/letter.data")) {
                serveFile(ex, "Letter.data");
            } else if (key.equals("ufiles/wxlink")) {
                serveFile(ex, "app_" + query.getOrDefault("appid", "info").replaceAll("[^A-Za-z0-9._-]", "") + ".html");
            } else if (path.startsWith("/dictionary/")) {
                translator(ex, path, query);
            } else if (path.endsWith("/cognitiveservices/v1")) {
                speech(ex);
            } else if (path.endsWith("/issueToken")) {
                // The public speech service's token endpoint checks the subscription key and
                // issues an expiring access token. This stub reads neither key nor body and always
                // sends the fixed text local-token.
                send(ex, 200, "text/plain", "local-token".getBytes(StandardCharsets.UTF_8));
            } else {
                api(ex, key, query);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** "dir/name" (lower case) from the last two segments of a path. */
    private static String key(String path) {
        String[] seg = path.replaceAll("/+$", "").split("/");
        String k = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
        return k.toLowerCase(Locale.ROOT);
    }

    private void api(HttpExchange ex, String key, Map<String, String> query) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new LinkedHashMap<>(query);
        byte[] file = new byte[0];
        String fileText = "";
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = Multipart.boundary(type);
        if (boundary != null) {
            for (Multipart.Part part : Multipart.parse(body, boundary)) {
                if ("JsonData".equals(part.name)) p.putAll(json(part.text()));
                else if ("FileText".equals(part.name)) fileText = part.text();
                else if (part.fileName != null || part.data.length > file.length) file = part.data;
            }
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            Map<String, String> f = text.startsWith("{") ? json(text) : form(text);
            if (f.containsKey("JsonData")) p.putAll(json(f.get("JsonData")));
            else p.putAll(f);
        }
        if (p.containsKey("JsonData")) p.putAll(json(p.remove("JsonData")));
        String funcid = p.getOrDefault("funcid", "");
        Function<Req, JsonElement> h = routes.get(key);
        if (h == null) h = byFuncid.get(funcid);
        int status = 0;
        String message = "OK";
        JsonElement payload;
        if (h == null) {
            System.err.println("LocalServer: no answer for " + ex.getRequestURI() + " funcid " + funcid);
            status = 404;
            message = "未知请求。";
            payload = new JsonArray();
        } else {
            Req r = new Req(p, store.user(p.get("userid")));
            if (!r.s("deviceid").isEmpty()) r.user.info.put("deviceid", r.s("deviceid"));
            r.file = file;
            r.fileText = fileText.isEmpty() ? p.getOrDefault("text", "") : fileText;
            try {
                synchronized (this) {
                    payload = h.apply(r);
                }
            } catch (Fail f) {
                status = f.status;
                message = f.getMessage();
                payload = new JsonArray();
            }
            if (payload == null || payload.isJsonNull()) message = "未找到数据。";
        }
        JsonArray reply = Data.arr(status, message, funcid.matches("-?\\d+") ? (Object) Integer.parseInt(funcid) : funcid,
                p.getOrDefault("nonce", ""), payload == null ? JsonNull.INSTANCE : payload);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        // modes 2 and 4 of the app's client read these: the JSON, then no file
        ex.getResponseHeaders().set("Json-Length", String.valueOf(out.length));
        ex.getResponseHeaders().set("File-Length", "0");
        send(ex, 200, "application/json; charset=utf-8", out);
    }

    /** A JSON object's members as strings; anything else gives an empty map. */
    private static Map<String, String> json(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                    JsonElement v = m.getValue();
                    out.put(m.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } catch (RuntimeException ignored) {
            // not JSON
        }
        return out;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private void serveFile(HttpExchange ex, String rawName) throws IOException {
        String name = URLDecoder.decode(rawName, StandardCharsets.UTF_8);
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^\\p{L}\\p{N}._-]", "_");
        if (name.isEmpty()) name = "index.html";
        final String n = name;
        byte[] bytes = files.computeIfAbsent(n, k -> Media.file(k, data.secondsOf(k)));
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split(",")[0].split("-", -1);
            long start = se[0].isEmpty() ? Math.max(0, bytes.length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
            long end = se[0].isEmpty() || se.length < 2 || se[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(se[1]));
            if (start >= bytes.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            byte[] part = Arrays.copyOfRange(bytes, (int) start, (int) end + 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            send(ex, 206, Media.type(n), part);
            return;
        }
        send(ex, 200, Media.type(n), bytes);
    }

    private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        ex.sendResponseHeaders(code, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /** The request body as text; gunzipped when it is gzip data (the app labels its JSON "gzip" but sends it plain). */
    private static String bodyText(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Translator dictionary lookup and examples, in the service's reply format, from the data set's words. */
    private void translator(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        JsonArray in;
        // The public translator service answers a body it cannot parse with an error; here a body
        // that is not a JSON array becomes an empty list, so the reply is an empty array with
        // status 200. No subscription key, region or api-version is checked either.
        try {
            in = JsonParser.parseString(bodyText(ex)).getAsJsonArray();
        } catch (RuntimeException e) {
            in = new JsonArray();
        }
        // Only the from parameter is read, and it defaults to English. The to parameter, which the
        // public service requires, is ignored, so the other side always comes from the data set's
        // word.
        boolean fromZh = query.getOrDefault("from", "en").startsWith("zh");
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject q = e.getAsJsonObject();
            String text = q.has("Text") ? q.get("Text").getAsString() : "";
            JsonObject w;
            synchronized (this) {
                w = data.findWord(text);
            }
            JsonObject o = new JsonObject();
            if (path.endsWith("/examples")) {
                String target = q.has("Translation") ? q.get("Translation").getAsString() : "";
                o.addProperty("normalizedSource", text.toLowerCase(Locale.ROOT));
                o.addProperty("normalizedTarget", target);
                JsonArray examples = new JsonArray();
                String[] ex2 = w == null ? new String[0] : Data.str(w, "ex").split("[|]")[0].split("\r\n")[0].split("##");
                // At most one example is returned, and only when the word's first ex entry splits
                // on ## into exactly two parts. The public service can return several examples for
                // a pair and fills targetTerm, which stays empty here.
                if (ex2.length == 2) {
                    String en = ex2[0], zh = ex2[1], term = fromZh ? target : text;
                    int at = en.toLowerCase(Locale.ROOT).indexOf(term.toLowerCase(Locale.ROOT));
                    JsonObject x = new JsonObject();
                    String src = fromZh ? zh : en, dst = fromZh ? en : zh;
                    x.addProperty("sourcePrefix", fromZh ? "" : at < 0 ? src : src.substring(0, at));
                    x.addProperty("sourceTerm", fromZh ? src : at < 0 ? "" : src.substring(at, at + term.length()));
                    x.addProperty("sourceSuffix", fromZh || at < 0 ? "" : src.substring(at + term.length()));
                    x.addProperty("targetPrefix", dst);
                    x.addProperty("targetTerm", "");
                    x.addProperty("targetSuffix", "");
                    examples.add(x);
                }
                o.add("examples", examples);
            } else {
                o.addProperty("normalizedSource", text.toLowerCase(Locale.ROOT));
                o.addProperty("displaySource", text);
                JsonArray translations = new JsonArray();
                // The public dictionary covers its whole vocabulary. Here only text for which
                // data.findWord returns a word gets translations, and any other text gets an empty
                // translations list.
                if (w != null) {
                    String target = fromZh ? Data.str(w, "en") : Data.str(w, "cn").replaceFirst("^[a-z]+\\.\\s*", "");
                    String pos = Data.str(w, "cn").startsWith("n.") ? "NOUN" : Data.str(w, "cn").startsWith("v.") ? "VERB"
                            : Data.str(w, "cn").startsWith("adj.") ? "ADJ" : "OTHER";
                    for (String t : target.split("[；;|]")) {
                        JsonObject tr = new JsonObject();
                        tr.addProperty("normalizedTarget", t.trim().toLowerCase(Locale.ROOT));
                        tr.addProperty("displayTarget", t.trim());
                        tr.addProperty("posTag", pos);
                        // The confidence, back-translation frequency and example count are fixed
                        // here at 0.9, 100 and 1, where the public service gives each entry its
                        // own values.
                        tr.addProperty("confidence", 0.9);
                        tr.addProperty("prefixWord", "");
                        JsonObject back = new JsonObject();
                        back.addProperty("normalizedText", text.toLowerCase(Locale.ROOT));
                        back.addProperty("displayText", text);
                        back.addProperty("numExamples", 1);
                        back.addProperty("frequencyCount", 100);
                        tr.add("backTranslations", Data.arr(back));
                        translations.add(tr);
                    }
                }
                o.add("translations", translations);
            }
            out.add(o);
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Speech synthesis (SSML, or a form text=...&key=...): the text becomes a WAV tone about as long as reading it takes. */
    private void speech(HttpExchange ex) throws IOException {
        String body = bodyText(ex);
        Map<String, String> f = body.trim().startsWith("<") ? new HashMap<>() : form(body.trim());
        String text = f.containsKey("text") ? f.get("text") : body.replaceAll("<[^>]*>", " ").trim();
        // The public speech service returns the text spoken aloud, in the output format the
        // request asks for. Here every request, with no key or format check, gets a 440 Hz WAV
        // tone lasting 0.6 s plus 0.4 s per whitespace-separated word, capped at 20 s. For
        // example, "good morning everyone" gives 0.6 + 3 × 0.4 = 1.8 s, and empty text gives 1.0 s
        // because splitting it yields one empty part.
        double seconds = Math.min(20, 0.6 + text.split("\\s+").length * 0.4);
        send(ex, 200, "audio/x-wav", Media.wav(seconds, 440));
    }
}
