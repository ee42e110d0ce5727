// Stand-in for the app's own servers: their content (one sample textbook and its extras), read from sample-book.json and laid out in the rows the app parses.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data set and the row layouts. Media names are made from ids (word 1001: 1001a.mp3, 1001b.mp3,
 * 1001.png, 1001v.mp4, 1001s.mp4, 1001e.mp3, 1001t.mp3; unit 101: unit101.png, u101.mp3, page
 * images p101_1.png ... and page audio u101_1.mp3 ...) and every URL points at this server's /files/.
 */
final class Data {
    /** Seconds one sentence takes in unit audio, videos and picture-book pages. */
    static final double LINE = 3.0;

    final JsonObject root;
    final JsonObject book;
    final String base;
    /** Every unit: the book's, the letters', the phonics' and the rhymes'. */
    final Map<Integer, JsonObject> units = new LinkedHashMap<>();
    final List<JsonObject> bookUnits = new ArrayList<>();
    final Map<Integer, JsonObject> words = new LinkedHashMap<>();
    final Map<Integer, Integer> wordUnit = new HashMap<>();
    final Map<Integer, JsonObject> videos = new LinkedHashMap<>();
    final Map<Integer, Integer> videoUnit = new HashMap<>();
    final Map<Integer, JsonObject> exercises = new LinkedHashMap<>();
    final Map<Integer, Integer> exerUnit = new HashMap<>();
    final Map<Integer, JsonObject> symbols = new LinkedHashMap<>();
    final Map<Integer, JsonObject> pictureBooks = new LinkedHashMap<>();
    /** Length in seconds of the longer generated audio/video files, by name (others: 1.5 s). */
    final Map<String, Double> seconds = new HashMap<>();

    Data(String base) {
        this.base = base;
        try (InputStream in = Data.class.getResourceAsStream("/sample-book.json")) {
            if (in == null) throw new IllegalStateException("sample-book.json is not on the class path");
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        book = root.getAsJsonObject("book");
        for (JsonElement e : root.getAsJsonArray("units")) {
            JsonObject u = e.getAsJsonObject();
            bookUnits.add(u);
            addUnit(u);
            seconds.put("u" + id(u) + ".mp3", pairs(u, "texts").size() * LINE + 1);
            for (int p = 1; p <= pageCount(u); p++) seconds.put(pageAudio(id(u), p), 2 * LINE + 1);
            for (JsonObject x : list(u, "exercises")) {
                exercises.put(id(x), x);
                exerUnit.put(id(x), id(u));
            }
        }
        for (String group : new String[]{"letters", "phonics", "rhymes"}) {
            for (JsonObject u : list(root.getAsJsonObject(group), "units")) addUnit(u);
        }
        for (JsonObject w : list(root.getAsJsonObject("letters"), "intro")) words.put(id(w), w);
        for (JsonObject s : list(root.getAsJsonObject("phonetics"), "symbols")) symbols.put(id(s), s);
        for (JsonObject b : list(root, "pictureBooks")) {
            pictureBooks.put(id(b), b);
            List<JsonObject> pages = list(b, "pages");
            for (int p = 0; p < pages.size(); p++) {
                seconds.put("hb" + id(b) + "_" + (p + 1) + ".mp3", pairs(pages.get(p), "lines").size() * LINE + 1);
            }
        }
    }

    private void addUnit(JsonObject u) {
        units.put(id(u), u);
        for (JsonObject w : list(u, "words")) {
            words.put(id(w), w);
            wordUnit.put(id(w), id(u));
        }
        for (JsonObject v : list(u, "videos")) {
            videos.put(id(v), v);
            videoUnit.put(id(v), id(u));
            seconds.put(videoFile(v), pairs(v, "lines").size() * LINE + 1);
        }
    }

    // ---- small helpers ------------------------------------------------------------------------

    static int id(JsonObject o) {
        return num(o, "id");
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    /** [[en, cn], ...] lists (texts, lines, examples). */
    static List<String[]> pairs(JsonObject o, String key) {
        List<String[]> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonArray a = x.getAsJsonArray();
                out.add(new String[]{a.get(0).getAsString(), a.size() > 1 ? a.get(1).getAsString() : ""});
            }
        }
        return out;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    /** A JSON array of the given values (String, Number, Boolean, JsonElement; null = JSON null). */
    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) add(a, v);
        return a;
    }

    static void add(JsonArray a, Object v) {
        if (v == null) a.add(JsonNull.INSTANCE);
        else if (v instanceof JsonElement) a.add((JsonElement) v);
        else if (v instanceof Number) a.add((Number) v);
        else if (v instanceof Boolean) a.add((Boolean) v);
        else a.add(v.toString());
    }

    String url(String name) {
        return name == null || name.isEmpty() ? "" : base + "/files/" + name + "?v=1";
    }

    /** URL for a link in the data set: "/files/x" becomes this server's address. */
    String link(String s) {
        return s.startsWith("/") ? base + s : s;
    }

    double secondsOf(String name) {
        return seconds.getOrDefault(name, 1.5);
    }

    static int stars(int score) {
        return score > 89 ? 5 : score > 79 ? 4 : score > 59 ? 3 : score > 49 ? 2 : score > 29 ? 1 : 0;
    }

    static String videoFile(JsonObject v) {
        return id(v) + (num(v, "audio") > 0 ? ".mp3" : ".mp4");
    }

    List<JsonObject> unitWords(int unitId) {
        return list(units.get(unitId), "words");
    }

    // ---- book ---------------------------------------------------------------------------------

    int wordTotal() {
        int n = 0;
        for (JsonObject u : bookUnits) n += list(u, "words").size();
        return n;
    }

    int pageTotal() {
        int n = 0;
        for (JsonObject u : bookUnits) n += pageCount(u);
        return n;
    }

    static int pageCount(JsonObject unit) {
        return (pairs(unit, "texts").size() + 1) / 2;
    }

    /** Reply of bookinfo2 (funcid 55): feature counts, id, title, grade, cover; [33] = paid, always 0. */
    JsonArray bookInfo() {
        JsonArray a = new JsonArray();
        for (int i = 0; i < 34; i++) a.add(0);
        a.set(0, new JsonPrimitive(wordTotal()));          // word study, dictation, memorising
        a.set(1, new JsonPrimitive(pageTotal()));          // point-reading pages
        a.set(11, new JsonPrimitive(exercises.size()));    // exercises
        a.set(12, new JsonPrimitive(id(book)));            // book id
        a.set(13, new JsonPrimitive(symbols.size()));      // phonetic symbols
        a.set(14, new JsonPrimitive(list(root.getAsJsonObject("phonics"), "units").size())); // phonics
        a.set(16, new JsonPrimitive(pictureBooks.size())); // picture books
        a.set(17, new JsonPrimitive(list(root.getAsJsonObject("letters"), "units").size())); // letters
        a.set(18, new JsonPrimitive(list(root.getAsJsonObject("rhymes"), "units").size()));  // rhymes
        a.set(21, new JsonPrimitive(num(book, "extraLetters")));
        a.set(22, new JsonPrimitive(str(book, "name")));
        a.set(23, new JsonPrimitive(str(book, "grade") + " " + str(book, "publisher")));
        a.set(24, new JsonPrimitive(str(book, "cover")));
        a.set(25, new JsonPrimitive(url(str(book, "cover"))));
        for (int i = 26; i < 33; i++) a.set(i, new JsonPrimitive(""));
        a.set(33, new JsonPrimitive(0));
        return a;
    }

    /** One getbooklist (62) row, as selectBook reads it: [id, name, grade, cover file, cover url, publisher, paid 0]. */
    JsonArray bookRow() {
        return arr(id(book), str(book, "name"), str(book, "grade"), str(book, "cover"), url(str(book, "cover")),
                str(book, "publisher"), 0);
    }

    /** The allunit (100) objects, read by Gson into BookInfo.UnitInfo. */
    JsonArray unitObjects(Store.User user) {
        JsonArray out = new JsonArray();
        for (JsonObject u : bookUnits) {
            int free = num(u, "free") <= 1 ? 1 : 2;    // 1 = free sample, 2 = needs the purchase
            List<JsonObject> ws = list(u, "words");
            int done = 0, l1 = 0, l2 = 0, l3 = 0;
            for (JsonObject w : ws) {
                int[] s = user.wordScores.get(id(w));
                if (s != null && (s[0] >= 0 || s[1] >= 0)) done++;
                int level = user.levels.getOrDefault(id(w), 0);
                if (level == 1) l1++;
                else if (level == 3) l2++;
                else if (level == 5) l3++;
            }
            boolean pagesRead = false;
            for (int p = 1; p <= pageCount(u); p++) pagesRead |= user.pagesDone.contains(id(u) * 10 + p);
            JsonObject o = new JsonObject();
            o.addProperty("_id", id(u));
            o.addProperty("unitname", str(u, "name"));
            o.addProperty("unittitle", str(u, "title"));
            o.addProperty("namecn", str(u, "cn"));
            o.addProperty("fullName", str(u, "name") + " " + str(u, "title"));
            o.addProperty("photo", "unit" + id(u) + ".png");
            o.addProperty("photourl", url("unit" + id(u) + ".png"));
            o.addProperty("is_word", ws.isEmpty() ? 0 : free);
            o.addProperty("is_diandu", pairs(u, "texts").isEmpty() ? 0 : free);
            o.addProperty("is_exercise", list(u, "exercises").isEmpty() ? 0 : free);
            o.addProperty("is_video", list(u, "videos").isEmpty() ? 0 : free);
            o.addProperty("unittype", 0);
            o.addProperty("userType", free == 1 ? 1 : 0);
            o.addProperty("freecount", free == 1 ? list(u, "videos").size() : 0);   // videoUnit/videoList: 0 = locked
            o.addProperty("videocount", list(u, "videos").size());
            o.addProperty("wordcount", ws.size());
            o.addProperty("donecount", done);
            o.addProperty("level1word", l1);
            o.addProperty("level2word", l2);
            o.addProperty("level3word", l3);
            o.addProperty("dddone", pagesRead ? 1 : 0);
            o.addProperty("pagecount", pageCount(u));
            out.add(o);
        }
        return out;
    }

    /** smallunit (120) rows of a collection (509 letters, 511 phonics, 137 rhymes): [id, name, photo, url, flag, flag]. */
    JsonArray smallUnits(String group) {
        JsonArray out = new JsonArray();
        for (JsonObject u : list(root.getAsJsonObject(group), "units")) {
            int flag = num(u, "free") <= 1 ? 1 : 2;
            String photo = "unit" + id(u) + ".png";
            out.add(arr(id(u), str(u, "name"), photo, url(photo), flag, flag));
        }
        return out;
    }

    // ---- words --------------------------------------------------------------------------------

    /** wordlist3 (110) row, 44 columns (see the columns WordList reader). */
    JsonArray wordRow(JsonObject w, Store.User user, boolean withExercises) {
        int id = id(w);
        int unitId = wordUnit.getOrDefault(id, 0);
        String en = str(w, "en");
        String video = id + "v.mp4", brush = id + "s.mp4", photo = id + ".png";
        String ex = str(w, "ex");
        String textbook = "";
        for (String[] t : pairs(units.get(unitId), "texts")) {
            String marked = t[0].replaceFirst("(?i)\\b(" + java.util.regex.Pattern.quote(en) + ")\\b", "<u>$1</u>");
            if (!marked.equals(t[0])) {
                textbook = marked + "##" + t[1];
                break;
            }
        }
        int[] s = user.scores(id);
        JsonArray exer = new JsonArray();
        if (withExercises) exer = wordExercises(w);
        // [19]/[20]: one audio per example sentence, "##"-joined, in the order of the sentences
        StringBuilder exAudio = new StringBuilder(), exUrl = new StringBuilder();
        int n = 0;
        for (String meaning : ex.split("\\|", -1)) {
            for (String sentence : meaning.split("\r\n")) {
                if (sentence.trim().length() <= 3) continue;
                n++;
                String name = id + "e" + n + ".mp3";
                exAudio.append(exAudio.length() == 0 ? "" : "##").append(name);
                exUrl.append(exUrl.length() == 0 ? "" : "##").append(url(name));
            }
        }
        return arr(id, en, str(w, "cn"), str(w, "ph"),
                id + "a.mp3", url(id + "a.mp3"), id + "b.mp3", url(id + "b.mp3"),
                video, url(video), photo, url(photo), brush, url(brush),
                "", "", "", "",                                            // 14 antonym .. 17 collocation
                ex, exAudio.toString(), exUrl.toString(),                   // 18 examples ('|' per meaning), 19/20 audios
                spelling(en),                                               // 21 spelling
                textbook, textbook.isEmpty() ? "" : id + "t.mp3", textbook.isEmpty() ? "" : url(id + "t.mp3"),
                "", "", "", "",                                             // 25 forms .. 28 wordgroup
                0, 0, user.wordBook.contains(id) ? 1 : 0, "",               // 29 similar, 30 group, 31 in word book
                s[0], s[0] < 0 ? 0 : stars(s[0]), s[1], s[1] < 0 ? 0 : stars(s[1]),
                s[2] < 0 ? 0 : stars(s[2]), s[2], s[3] < 0 ? 0 : stars(s[3]), s[3], s[4],
                exer, "");
    }

    /** A word's meanings on one line: the '|' between meanings (wordlist3 [2]) becomes "；". */
    static String cnLine(JsonObject w) {
        return str(w, "cn").replace("|", "；");
    }

    /** Spelling note shown as HTML: "h-e-l-l-o" */
    static String spelling(String en) {
        return en.isEmpty() ? "" : "<b>" + String.join("-", en.split("")) + "</b>";
    }

    /** Two exercises per word (qtype 1 meaning choice, qtype 2 picture choice) made from its unit's words. */
    JsonArray wordExercises(JsonObject w) {
        JsonArray out = new JsonArray();
        List<JsonObject> ws = unitWords(wordUnit.getOrDefault(id(w), 0));
        int key = ws.indexOf(w);
        if (ws.size() < 2 || key < 0) return out;
        StringBuilder meanings = new StringBuilder(), pics = new StringBuilder(), picUrls = new StringBuilder();
        for (int i = 0; i < ws.size(); i++) {
            String sep = i == 0 ? "" : "\r\n";
            meanings.append(sep).append(cnLine(ws.get(i)));
            pics.append(sep).append(id(ws.get(i))).append(".png");
            picUrls.append(sep).append(url(id(ws.get(i)) + ".png"));
        }
        int id = id(w);
        out.add(arr(id * 10 + 1, 1, "选择正确的释义", str(w, "en") + " 的意思是 ___ 。^听一听读音，看一看图片。",
                meanings.toString(), "", String.valueOf(key), id + ".png", url(id + ".png"), "", ""));
        out.add(arr(id * 10 + 2, 2, "听音选图", "听一听，选出正确的图片。^" + str(w, "en") + " 的意思是 " + cnLine(w) + "。", pics.toString(), picUrls.toString(),
                key + "^" + str(w, "en") + "：" + cnLine(w), id + "a.mp3", url(id + "a.mp3"), "", ""));
        return out;
    }

    /** getwordbook (103) row: wordlist3 shifted by one: [0 id, 1 unitid, 2..31 = wordlist3 1..30, 32-35 "", 36 wordfrom, 37-40 ""]. */
    JsonArray wordBookRow(JsonObject w, Store.User user) {
        JsonArray r = wordRow(w, user, false);
        int unitId = wordUnit.getOrDefault(id(w), 0);
        JsonArray out = arr(id(w), unitId);
        for (int i = 1; i <= 30; i++) out.add(r.get(i));
        for (int i = 32; i <= 35; i++) out.add("");
        JsonObject u = units.get(unitId);
        out.add(u == null ? str(book, "name") : str(book, "name") + " " + str(u, "name"));   // 36 wordfrom
        for (int i = 37; i <= 40; i++) out.add("");
        return out;
    }

    /** simplewords (136) row: wordlist3 columns 0..13. */
    JsonArray simpleWordRow(JsonObject w, Store.User user) {
        JsonArray r = wordRow(w, user, false);
        JsonArray out = new JsonArray();
        for (int i = 0; i <= 13; i++) out.add(r.get(i));
        return out;
    }

    /** newdict (78) local record: 28 columns (phonetics, media, meanings, examples ..., 27 word id). */
    JsonArray dictRecord(JsonObject w) {
        int id = id(w);
        String ex = str(w, "ex").split("\\|")[0];
        JsonArray a = arr(str(w, "ph"), str(w, "ph"), id + "a.mp3", url(id + "a.mp3"), id + ".png", url(id + ".png"),
                id + "v.mp4", url(id + "v.mp4"), "", str(w, "cn").replace("；", "^").replace("|", "^"),
                ex, ex.isEmpty() ? "" : id + "e.mp3", ex.isEmpty() ? "" : url(id + "e.mp3"), str(w, "en"));
        while (a.size() < 27) a.add("");
        a.add(id);
        return a;
    }

    JsonObject findWord(String text) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (JsonObject w : words.values()) {
            if (str(w, "en").toLowerCase(Locale.ROOT).equals(t)) return w;
        }
        if (t.isEmpty() || t.chars().allMatch(c -> c < 128)) return null;   // Chinese queries only below
        for (JsonObject w : words.values()) {
            if (str(w, "cn").contains(t)) return w;
        }
        return null;
    }

    // ---- texts, pages, videos ---------------------------------------------------------------------

    /** dictationtext (114) rows: [id, en, cn, mp3, url, start s, end s] on the unit's audio u<id>.mp3. */
    JsonArray dictationTexts(int unitId) {
        JsonArray out = new JsonArray();
        List<String[]> texts = pairs(units.get(unitId), "texts");
        String mp3 = "u" + unitId + ".mp3";
        for (int i = 0; i < texts.size(); i++) {
            out.add(arr(unitId * 100 + i + 1, texts.get(i)[0], texts.get(i)[1], mp3, url(mp3),
                    fmt(i * LINE), fmt((i + 1) * LINE)));
        }
        return out;
    }

    /** The audio of a unit's page p (1-based), one file per page. */
    static String pageAudio(int unitId, int p) {
        return "u" + unitId + "_" + p + ".mp3";
    }

    /** unitpages (153) rows: [page id, page no, image, url, done, areas]; two sentences to a page, timed on its own audio. */
    JsonArray pages(int unitId, Store.User user) {
        JsonArray out = new JsonArray();
        JsonObject u = units.get(unitId);
        List<String[]> texts = pairs(u, "texts");
        for (int p = 1; p <= pageCount(u); p++) {
            int pageId = unitId * 10 + p;
            String mp3 = pageAudio(unitId, p);
            JsonArray areas = new JsonArray();
            for (int k = 0; k < 2 && (p - 1) * 2 + k < texts.size(); k++) {
                int i = (p - 1) * 2 + k;
                double top = 0.1 + k * 0.4;
                areas.add(arr(k * LINE, (k + 1) * LINE, texts.get(i)[1], 0.08, 0.92, top, top + 0.3,
                        texts.get(i)[0], mp3, 1, texts.get(i)[0]));
            }
            String image = "p" + unitId + "_" + p + ".png";
            out.add(arr(pageId, p, image, url(image), user.pagesDone.contains(pageId) ? 1 : 0, areas));
        }
        return out;
    }

    /** videolist (80) row: [id, name, file, url, media type (1 audio), script, part, sub name, 0]. */
    JsonArray videoRow(JsonObject v, int part) {
        String file = videoFile(v);
        return arr(id(v), str(v, "name"), file, url(file), num(v, "audio") > 0 ? 1 : 0, str(v, "script"),
                part, str(v, "sub"), 0);
    }

    /** videotrack (81) rows: [index, start s, end s, English, scoring text, Chinese, scored 1]. */
    JsonArray tracks(JsonObject v) {
        JsonArray out = new JsonArray();
        List<String[]> lines = pairs(v, "lines");
        for (int i = 0; i < lines.size(); i++) {
            out.add(arr(i, i * LINE, (i + 1) * LINE, lines.get(i)[0], lines.get(i)[0], lines.get(i)[1], 1));
        }
        return out;
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    // ---- exercises ------------------------------------------------------------------------------

    /**
     * Exercise row, 14 columns (exerBook reader): [id, type, question, image names, image urls,
     * answer, media file, media url, option 1..3, answer index, last score, reaction time].
     */
    JsonArray exerciseRow(JsonObject x, Store.User user) {
        List<String> names = strings(x, "names"), opts = strings(x, "opts");
        StringBuilder urls = new StringBuilder();
        int type = num(x, "type");
        if (type == 2 || type == 6) {   // [3] picture names; other types use [3] for text (hint, meaning, question lines)
            for (int i = 0; i < names.size(); i++) urls.append(i == 0 ? "" : "\r\n").append(url(names.get(i)));
        }
        String file = str(x, "file");
        int[] sc = user.exerScores.get(id(x));
        return arr(id(x), num(x, "type"), str(x, "q"), String.join("\r\n", names), urls.toString(), str(x, "answer"),
                file, url(file), opts.size() > 0 ? opts.get(0) : "", opts.size() > 1 ? opts.get(1) : "",
                opts.size() > 2 ? opts.get(2) : "", x.has("key") ? num(x, "key") : -1, sc == null ? -1 : sc[0], "-1");
    }

    // ---- phonetics ------------------------------------------------------------------------------

    /**
     * oneword (137/138) row, 24 columns (PhoneticHome): 0 symbol, 1 tips, 2 phonetic, 3-6 audio0/url/audio1/url,
     * 7-8 video/url, 9-10 photo/url, 11-12 read-along video/url, 17 examples ("en##zh" CRLF lines),
     * 18/19 their "##" audio names/urls, 21 similar-sound words: CRLF lines alternating word and its
     * phonetic, 22/23 "##" audio names/urls, one per line (word audio, then phonetic audio).
     */
    JsonArray symbolRow(int id) {
        JsonObject s = symbols.get(id);
        String en = s != null ? str(s, "en") : id == num(root.getAsJsonObject("phonetics"), "introId") ? "国际音标简介" : "symbol " + id;
        String cn = s != null ? str(s, "cn") : "国际音标共48个：20个元音，28个辅音。";
        List<String[]> examples = pairs(s, "examples");
        StringBuilder ex = new StringBuilder(), exAudio = new StringBuilder(), exUrl = new StringBuilder();
        for (int i = 0; i < examples.size(); i++) {
            String sep = i == 0 ? "" : "##", name = id + "x" + (i + 1) + ".mp3";
            ex.append(i == 0 ? "" : "\r\n").append(examples.get(i)[0]).append("##").append(examples.get(i)[1]);
            exAudio.append(sep).append(name);
            exUrl.append(sep).append(url(name));
        }
        List<String[]> similar = pairs(s, "similar");
        StringBuilder same = new StringBuilder(), sameAudio = new StringBuilder(), sameUrl = new StringBuilder();
        for (int i = 0; i < similar.size(); i++) {
            String word = id + "y" + (i + 1) + "w.mp3", ph = id + "y" + (i + 1) + "p.mp3";
            String sep = i == 0 ? "" : "\r\n", sep2 = i == 0 ? "" : "##";
            same.append(sep).append(similar.get(i)[0]).append("\r\n").append(similar.get(i)[1]);
            sameAudio.append(sep2).append(word).append("##").append(ph);
            sameUrl.append(sep2).append(url(word)).append("##").append(url(ph));
        }
        return arr(en, cn, s != null ? str(s, "ph") : "", id + "a.mp3", url(id + "a.mp3"), id + "b.mp3", url(id + "b.mp3"),
                id + "v.mp4", url(id + "v.mp4"), id + ".png", url(id + ".png"), id + "s.mp4", url(id + "s.mp4"),
                "", "", "", "", ex.toString(), exAudio.toString(), exUrl.toString(), "",
                same.toString(), sameAudio.toString(), sameUrl.toString());
    }

    /**
     * wordexercises (139) rows of a phonetic symbol, as PhoneticRead reads them: [0 id, 1 qtype, 2 -, 3 question /
     * word, 4 options ("\r\n" lines; for 8/17 the phonetic), 5 -, 6 answer = 0-based option index (always an int
     * string), 7 audio, 8 audio url, 9 translations ("\r\n", one per option; for 8/17 the meaning)]; qtypes 8
     * (follow-read), 4 (single choice), 17 (say fast), as listed in the type parameter "(4,8,17)".
     */
    JsonArray symbolExercises(int id, String typeList) {
        List<String> types = new ArrayList<>();
        for (String t : typeList.replaceAll("[()\\[\\]\\s]", "").split(",")) if (!t.isEmpty()) types.add(t);
        JsonArray out = new JsonArray();
        JsonObject s = symbols.get(id);
        List<String[]> examples = pairs(s, "examples");
        if (s == null) {
            JsonObject w = words.get(id);
            if (w == null) return out;
            if (types.contains("1") || types.contains("2")) return wordExercises(w);
            examples.add(new String[]{str(w, "en"), str(w, "cn")});
        }
        String ph = s == null ? "" : str(s, "ph");
        for (int i = 0; types.contains("8") && i < examples.size(); i++) {
            String name = id + "x" + (i + 1) + ".mp3";
            out.add(arr(id * 100 + i + 1, 8, "跟读单词", examples.get(i)[0], ph, "", "0", name, url(name), examples.get(i)[1]));
        }
        if (types.contains("4") && !examples.isEmpty()) {
            List<String[]> other = new ArrayList<>();
            for (JsonObject o : symbols.values()) {
                if (id(o) != id && !pairs(o, "examples").isEmpty()) other.add(pairs(o, "examples").get(0));
            }
            StringBuilder items = new StringBuilder(examples.get(0)[0]), trans = new StringBuilder(examples.get(0)[1]);
            for (int i = 0; i < Math.min(2, other.size()); i++) {
                items.append("\r\n").append(other.get(i)[0]);
                trans.append("\r\n").append(other.get(i)[1]);
            }
            out.add(arr(id * 100 + 40, 4, "选出含有该音标的单词", "Which word has " + ph + "?",
                    items.toString(), "", "0", id + "a.mp3", url(id + "a.mp3"), trans.toString()));
        }
        for (int i = 0; types.contains("17") && i < examples.size(); i++) {
            String name = id + "x" + (i + 1) + ".mp3";
            out.add(arr(id * 100 + 70 + i, 17, "看谁说得快", examples.get(i)[0], ph, "", "0", name, url(name), examples.get(i)[1]));
        }
        return out;
    }

    // ---- picture books ------------------------------------------------------------------------

    /** hbwords (135) "hb" rows, one per page; "wd" rows, one per word.
     *  A page row (read by hbMain): 4 page title, 8 image name, 9 lines "english##chinese" (CRLF),
     *  10 "##" line audio names, 12 image url, 13 "##" line audio urls. */
    JsonArray pictureBookRows(int bookId, boolean pages) {
        JsonArray out = new JsonArray();
        JsonObject b = pictureBooks.get(bookId);
        if (b == null) return out;
        if (pages) {
            List<JsonObject> ps = list(b, "pages");
            for (int p = 0; p < ps.size(); p++) {
                String prefix = "hb" + bookId + "_" + (p + 1);
                StringBuilder lines = new StringBuilder(), audios = new StringBuilder(), urls = new StringBuilder();
                List<String[]> ls = pairs(ps.get(p), "lines");
                for (int i = 0; i < ls.size(); i++) {
                    String name = prefix + "_" + (i + 1) + ".mp3";
                    lines.append(i == 0 ? "" : "\r\n").append(ls.get(i)[0]).append("##").append(ls.get(i)[1]);
                    audios.append(i == 0 ? "" : "##").append(name);
                    urls.append(i == 0 ? "" : "##").append(url(name));
                }
                out.add(arr(bookId, 1, p + 1, str(b, "title"), str(ps.get(p), "title"), "", "", "",
                        prefix + ".png", lines.toString(), audios.toString(), prefix + ".mp3",
                        url(prefix + ".png"), urls.toString()));
            }
        } else {
            for (JsonObject w : list(b, "words")) {
                int id = id(w);
                out.add(arr(bookId, 1, id, "", str(w, "en"), str(w, "cn"), str(w, "ph"), url(id + "a.mp3"),
                        id + ".png", id + "a.mp3", "", str(w, "ex"), url(id + ".png")));
            }
        }
        return out;
    }
}
