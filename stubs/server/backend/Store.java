// Part of the stand-in for the app's backend: its state (tables seeded from data.json, sessions, SMS codes,
// uploaded files in a temporary folder, the seed's images beside data.json) and the endpoints the app calls.
// The SMS sender is a stand-in that prints "SMS <phone> <code>".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

final class Store {
    private static final String[] SUGGEST_TYPES = {"", "投诉", "建议", "提问"};
    final JsonObject db;
    final Map<String, String> tokens = new HashMap<>(); // token -> UserId
    final Map<String, String> codes = new HashMap<>(); // phone -> last SMS code
    private final File uploads, seeds;
    private final Random random = new Random();

    Store(URL data) throws IOException {
        db = JsonParser.parseReader(new InputStreamReader(data.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        seeds = new File(URI.create(data.toString())).getParentFile();
        for (JsonObject p : rows("products")) if (!p.has("Attouchments")) p.add("Attouchments", new JsonArray());
        uploads = Files.createTempDirectory("earthnanny").toFile();
    }

    Object handle(BackendServer.Req r) throws IOException {
        if (r.route.startsWith("uploadfiles/")) {
            File file = new File(uploads, r.path.substring(12));
            if (!file.isFile()) file = new File(seeds, r.path);
            return file.isFile() && !r.path.contains("..") ? file : 404;
        }
        switch (r.route) {
            case "api/account/sendsms": return sendSms(r.f(""));
            case "api/account/register": return register(r);
            case "api/account/login": return login(r);
            case "api/account/logout":
                tokens.remove(r.auth);
                tokens.remove(r.cookie);
                return "已退出登录";
            case "api/app/checkversion": {
                JsonObject v = db.getAsJsonObject("release").deepCopy();
                v.addProperty("apkUrl", "http://" + r.host + "/" + s(v, "apkUrl"));
                return v;
            }
            case "api/ads/adslist": {
                List<JsonObject> ads = sorted(match("ads", "posCode", r.q("posCode")), "showOrder", false);
                return ok(ads.subList(0, Math.min(Math.max(n(r.q("count"), ads.size()), 0), ads.size())));
            }
            case "api/category/get": return page(r, rows("categories"));
            case "api/products/get": return products(r);
            case "api/products/details": return some(match("products", "pId", r.id), "信息不存在");
            case "api/leproduct/getcategorylist": return ok(rows("leCategories"));
            case "api/regioninfo/get": return some(match("regions", "regionCode", r.id), "暂无该地区的信息");
            case "api/regioninfo/specialty": return ok(infos("1", r.id, null, ""));
            case "api/regioninfo/crops": return ok(infos("2", r.q("regionCode"), r.q("category"), ""));
            case "api/regioninfo/search": return ok(infos(null, r.q("regionCode"), null, r.q("keyword")));
            case "api/regioninfo/details": return some(match("infos", "InfoId", r.id), "暂无该信息");
            case "api/linqbbs/get": return page(r, sorted(rows("questions"), "pubDt", true));
            case "api/news/get": {
                String c = r.q("categoryId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : rows("news")) {
                    if ((c.isEmpty() || c.equals("0") || c.equals(s(o, "CATEGORYID"))) && has(o, r.q("keyword"), "TITLE", "summary")) out.add(o);
                }
                return page(r, sorted(out, "MODTIME", true));
            }
            case "api/iproducts/getcategories": return ok(match("iCategories", "parentId", r.id));
            case "api/iproducts/get": return ok(match("iItems", "iCategoryId", r.q("CategoryId")));
            case "api/iproducts/getpriceinfo": return ok(sorted(match("prices", "iProId", r.id), "pubDt", false));
            case "api/account/search": return search(r.q("keyword"));
        }
        if (!r.route.startsWith("api/")) return 404;
        // Everything below acts for the user of the session.
        JsonObject me = user(r.auth) != null ? user(r.auth) : user(r.cookie);
        if (me == null) return 401;
        String uid = s(me, "UserId");
        switch (r.route) {
            case "api/account/details": return ok(pub(me));
            case "api/account/update":
                copy(r, me, "NickName", "Sex", "presenterCode", "Reference", "PhotoFolder");
                if (!r.f("UserPwd").isEmpty()) me.addProperty("UserPwd", r.f("UserPwd"));
                return "修改成功";
            case "api/account/updateuserinfo":
                copy(r, me, "Addr", "Zip", "Tel", "Mob", "TrueName", "Mark", "Photo", "Addr2", "Email", "PhotoFolder");
                if (n(r.f("QQ"), -1) >= 0) me.addProperty("QQ", n(r.f("QQ"), 0));
                return "修改成功";
            case "api/account/updateuserphoto": {
                if (r.files.isEmpty()) return fail("请选择图片");
                String name = id() + ext(r.files.get(0));
                save(r.files.get(0), "user/" + name);
                me.addProperty("Photo", name);
                me.addProperty("PhotoFolder", "uploadfiles/user/");
                return ok(obj("file", name, "errmsg", "头像上传成功"));
            }
            case "api/account/sign": {
                String today = now("yyyy-MM-dd");
                if (today.equals(s(me, "signDt"))) return "今天已经签到过了";
                int add = rule("signScore");
                me.addProperty("signDt", today);
                me.addProperty("Score", n(s(me, "Score"), 0) + add);
                return "签到成功，积分+" + add;
            }
            case "api/account/checkstatus": return "已登录";
            case "api/mywallet/get": {
                int money = n(s(me, "Money"), 0);
                return ok(obj("UserId", uid, "UserName", s(me, "UserName"), "Score", s(me, "Score"), "Money", money,
                        "MoneyText", String.format(Locale.ROOT, "%.2f", money / 100.0)));
            }
            case "api/products/post":
            case "api/leproduct/post": return post(r, uid);
            case "api/products/myproducts": {
                int sta = n(r.q("sta"), 0);
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject p : match("products", "pPublisherId", uid)) if ((status(p) & sta) == sta) out.add(p);
                return page(r, sorted(out, "pPubDt", true));
            }
            case "api/products/delete": {
                JsonObject p = find("products", "pId", r.id);
                if (p == null || !uid.equals(s(p, "pPublisherId"))) return fail("信息不存在");
                p.addProperty("pStatus", status(p) | 8);
                return ok("删除成功");
            }
            case "api/products/grabgogo": return grab(r.id, uid);
            case "api/orders/myorders": {
                boolean onMine = "1".equals(r.q("type")); // 1: orders on my posts, else the orders I grabbed
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : rows("orders")) {
                    JsonObject p = find("products", "pId", s(o, "pId"));
                    if (p == null || !uid.equals(onMine ? s(p, "pPublisherId") : s(o, "oUserId"))) continue;
                    JsonObject c = find("categories", "cId", s(p, "pCategory"));
                    JsonObject row = join(p, o);
                    row.addProperty("cTitle", c == null ? "" : s(c, "cTitle"));
                    out.add(row);
                }
                return page(r, sorted(out, "oCreatDt", true));
            }
            case "api/orders/confirmorder": return confirm(r.f(""), uid, 0, 2, "订单已确认");
            case "api/orders/confirmpay": return confirm(r.f(""), uid, 2, 8, "已确认付款，订单完成");
            case "api/myfavorite/get": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject f : match("favorites", "fUserId", uid)) {
                    JsonObject p = find("products", "pId", s(f, "fProductId"));
                    if (p != null) out.add(join(p, f));
                }
                return page(r, sorted(out, "faddDt", true));
            }
            case "api/myfavorite/post": {
                String pid = r.f("");
                if (find("products", "pId", pid) == null) return fail("信息不存在");
                for (JsonObject f : match("favorites", "fUserId", uid)) if (pid.equals(s(f, "fProductId"))) return ok("您已经收藏过了");
                add("favorites", obj("fId", id(), "fProductId", pid, "fUserId", uid, "faddDt", now()));
                return ok("收藏成功");
            }
            case "api/myfavorite/delete": {
                JsonObject f = find("favorites", "fId", r.id);
                if (f == null || !uid.equals(s(f, "fUserId"))) return fail("收藏不存在");
                db.getAsJsonArray("favorites").remove(f);
                return ok("删除成功");
            }
            case "api/linqbbs/post": {
                JsonObject q = obj("bbsId", id(), "UserId", uid, "Title", r.f("Title"), "Content", r.f("Content"), "ReplyCount", 0, "pubDt", now());
                if (!r.files.isEmpty()) {
                    String name = "bbs/" + id() + ext(r.files.get(0));
                    save(r.files.get(0), name);
                    q.addProperty("Photo", "uploadfiles/" + name);
                }
                add("questions", q);
                return ok(obj("errmsg", "发布成功"));
            }
            case "api/suggest/post": {
                int type = n(r.f("type"), 0);
                if (type < 1 || type >= SUGGEST_TYPES.length) return obj("code", 2, "message", "请选择留言类型");
                add("suggests", obj("suggesId", id(), "UserId", uid, "Title", SUGGEST_TYPES[type], "Content", r.f("content"), "State", 0, "pubDt", now()));
                return obj("code", 0, "message", "留言成功"); // the app counts code 0 as success here
            }
            case "api/suggest/get": return page(r, sorted(match("suggests", "UserId", uid), "pubDt", true));
            default: return 404;
        }
    }

    private JsonObject sendSms(String phone) {
        if (find("users", "UserName", phone) != null) return obj("code", "400", "message", "此用户已存在");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        return obj("code", "200", "message", "");
    }

    private JsonObject register(BackendServer.Req r) {
        String phone = r.f("UserName");
        if (find("users", "UserName", phone) != null) return fail("此用户已存在");
        if (!r.f("smsKey").equals(codes.get(phone))) return fail("验证码错误");
        codes.remove(phone);
        JsonObject u = obj("UserId", id(), "UserName", phone, "UserPwd", r.f("UserPwd"), "NickName", phone, "Mob", phone,
                "Sex", "", "Photo", "", "PhotoFolder", "uploadfiles/user/", "RegDt", now(), "Status", 1, "UserSN", rows("users").size() + 1,
                "LogonTimes", 0, "Score", 0, "Money", 0);
        add("users", u);
        return ok(pub(u));
    }

    private JsonObject login(BackendServer.Req r) {
        JsonObject u = find("users", "UserName", r.f("UserName"));
        if (u == null || !s(u, "UserPwd").equals(r.f("UserPwd"))) {
            JsonArray why = new JsonArray();
            why.add(obj("Message", "用户名或密码错误"));
            return obj("code", 0, "message", "用户名或密码错误", "result", why);
        }
        u.addProperty("LogonTimes", n(s(u, "LogonTimes"), 0) + 1);
        u.addProperty("LastLogDt", now());
        r.token = id();
        tokens.put(r.token, s(u, "UserId"));
        return ok(pub(u));
    }

    /**
     * Live products filtered by category, keyword, area code and type; with lat and lon each gets pDis in km,
     * and those without a place are left out.
     */
    private JsonObject products(BackendServer.Req r) {
        String c = r.q("categoryId"), type = r.q("type"), area = r.q("addr").replaceAll("(00)+$", "");
        double lat = num(r.q("lat")), lon = num(r.q("lon"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rows("products")) {
            if (!live(p) || !has(p, r.q("key"), "pTitle", "pContent") || !s(p, "pShengshiCode").startsWith(area)
                    || !type.isEmpty() && !type.equals(s(p, "pType"))
                    || !c.isEmpty() && !c.equals(s(p, "pCategory")) && !c.equals(s(p, "pCategory1")) && !c.equals(s(p, "pCategory2"))) continue;
            p = p.deepCopy();
            double la = Math.toRadians(num(s(p, "pLat"))), lb = Math.toRadians(lat), dl = Math.toRadians(num(s(p, "pLon")) - lon);
            double km = 6371 * Math.acos(Math.min(1, Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(dl)));
            if (!Double.isNaN(km)) p.addProperty("pDis", String.format(Locale.ROOT, "%.2f", km));
            else if (!Double.isNaN(lat + lon)) continue; // a post without a place: its distance is unknown
            out.add(p);
        }
        out = sorted(out, "pPubDt", true);
        if ("d1".equals(r.q("order"))) out.sort(Comparator.comparingDouble(p -> num(s(p, "pDis"))));
        return page(r, out);
    }

    /** A post from either release form; once the free posts are used up it waits for a fee (error 10). */
    private JsonObject post(BackendServer.Req r, String uid) throws IOException {
        int posted = match("products", "pPublisherId", uid).size(), fen = n(r.f("Price1"), -1);
        String pid = id();
        // The two forms name some fields differently; each sends one name of a pair.
        JsonObject p = obj("pId", pid, "pPublisherId", uid, "pType", n(r.f("type"), 2), "pStatus", 0,
                "pTitle", r.f("title"), "pContent", r.f("content"), "pAddress", r.f("address"), "pShengshi", r.f("shengshi"),
                "pShengshiCode", r.f("areacode") + r.f("addrcode"), "pContact", r.f("contacts") + r.f("Contact"),
                "pTel", r.f("mob") + r.f("pTel"), "pLat", r.f("lat"), "pLon", r.f("lon"), "pEndDt", r.f("indate"),
                "pNowPrice", fen < 0 ? r.f("price") : String.format(Locale.ROOT, "%.2f", fen / 100.0), "pMallPrice", Math.max(fen, 0),
                "pStockCount", n(r.f("Stock"), 0), "pCategory", r.f("category"), "pCategory1", r.f("category1"),
                "pCategory2", r.f("category2"), "pStartDt", now(), "pPubDt", now());
        copy(r, p, "MinBuyCount", "OnSellTime", "Style");
        JsonArray atts = new JsonArray();
        List<String> photos = new ArrayList<>();
        for (Multipart m : r.files) {
            String name = id(), ext = ext(m);
            boolean audio = ext.matches("\\.(wav|amr|mp3|aac|m4a|3gp)")
                    || new String(m.data, 0, Math.min(12, m.data.length), StandardCharsets.ISO_8859_1).matches("(?s)RIFF....WAVE");
            save(m, "products/" + name + ext);
            atts.add(obj("aId", id(), "aFileType", audio ? 2 : 1, "aDirectory", "uploadfiles/products/", "aFileName", name,
                    "aFileExt", ext, "aThumName1", name + ext, "aPubLisherId", uid, "aDt", now()));
            if (!audio) photos.add("uploadfiles/products/" + name + ext);
        }
        int main = n(r.f("imgindex"), 0);
        p.addProperty("pPhotos", photos.isEmpty() ? "" : photos.get(main >= 0 && main < photos.size() ? main : 0));
        p.add("Attouchments", atts);
        int fee = posted >= rule("freePosts") ? rule("fee") : 0;
        if (fee > 0) p.addProperty("pFee", fee);
        add("products", p);
        return ok(obj("pid", pid, "error", fee > 0 ? 10 : 0, "fee", fee, "errmsg", fee > 0 ? "免费发布次数已用完，请支付发布费" : "发布成功"));
    }

    private JsonObject grab(String pid, String uid) {
        JsonObject p = find("products", "pId", pid);
        String why = p == null || !live(p) ? "信息不存在或已下架" : uid.equals(s(p, "pPublisherId")) ? "您不能抢自己的订单"
                : !"1".equals(s(p, "pType")) ? "供应信息不能抢单" : null;
        for (JsonObject o : match("orders", "pId", pid)) if (why == null && uid.equals(s(o, "oUserId"))) why = "您已经抢过此单";
        if (why != null) return obj("code", "0", "result", why);
        add("orders", obj("oId", id(), "oSn", now("yyyyMMddHHmmssSSS"), "pId", pid, "oUserId", uid, "oStatus", "0", "oCreatDt", now()));
        p.addProperty("pStatus", status(p) | 64);
        return obj("code", "1", "result", "抢单成功，请等待发布方确认");
    }

    /** Moves an order on one of the user's posts from status from to status to. */
    private JsonObject confirm(String oid, String uid, int from, int to, String done) {
        JsonObject o = find("orders", "oId", oid);
        JsonObject p = o == null ? null : find("products", "pId", s(o, "pId"));
        if (p == null || !uid.equals(s(p, "pPublisherId"))) return fail("订单不存在");
        if (n(s(o, "oStatus"), 0) != from) return fail("订单当前状态不能确认");
        o.addProperty("oStatus", String.valueOf(to));
        if (to == 8) p.addProperty("pStatus", status(p) | 32);
        return ok(done);
    }

    private JsonObject search(String key) {
        JsonArray goods = new JsonArray(), infos = new JsonArray();
        for (JsonObject p : rows("products")) {
            if (live(p) && has(p, key, "pTitle", "pContent")) goods.add(obj("id", s(p, "pId"), "title", s(p, "pTitle"), "pic", s(p, "pPhotos"), "summary", s(p, "pContent")));
        }
        for (JsonObject o : infos(null, "", null, key)) {
            infos.add(obj("id", s(o, "InfoId"), "title", s(o, "iTitle"), "pic", s(o, "iPic"), "summary", s(o, "iContent")));
        }
        return ok(Arrays.asList(obj("type", 0, "data", goods), obj("type", 1, "data", infos)));
    }

    /** Region information rows: specialties (iType 1) and crops (iType 2); an empty region means every region. */
    private List<JsonObject> infos(String type, String region, String category, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows("infos")) {
            if ((type == null || type.equals(s(o, "iType"))) && (region.isEmpty() || region.equals(s(o, "regionCode")))
                    && (category == null || category.equals(s(o, "iCategory"))) && has(o, key, "iTitle", "iContent")) out.add(o);
        }
        return out;
    }

    private JsonObject user(String token) {
        String uid = tokens.get(token);
        return uid == null ? null : find("users", "UserId", uid);
    }

    List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String table, String key, String value) {
        List<JsonObject> found = match(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JsonObject> match(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(table)) if (s(o, key).equals(value)) out.add(o);
        return out;
    }

    private void add(String table, JsonObject row) {
        db.getAsJsonArray(table).add(row);
    }

    private int rule(String name) {
        return db.getAsJsonObject("rules").get(name).getAsInt();
    }

    private void save(Multipart m, String path) throws IOException {
        File file = new File(uploads, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), m.data);
    }

    void clear() {
        try (Stream<Path> files = Files.walk(uploads.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    private static boolean live(JsonObject p) {
        return (status(p) & 12) == 0 && !p.has("pFee");
    }

    private static int status(JsonObject p) {
        return n(s(p, "pStatus"), 0);
    }

    private static boolean has(JsonObject o, String key, String... fields) {
        for (String f : fields) if (s(o, f).contains(key)) return true;
        return false;
    }

    private static void copy(BackendServer.Req r, JsonObject into, String... keys) {
        for (String k : keys) if (r.form.containsKey(k)) into.addProperty(k, r.f(k));
    }

    private static JsonObject join(JsonObject p, JsonObject o) {
        JsonObject row = p.deepCopy();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) row.add(e.getKey(), e.getValue());
        return row;
    }

    private static JsonObject pub(JsonObject u) {
        JsonObject c = u.deepCopy();
        c.remove("UserPwd");
        return c;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String key, boolean newestFirst) {
        Comparator<JsonObject> by = Comparator.comparing(o -> s(o, key));
        rows.sort(newestFirst ? by.reversed() : by);
        return rows;
    }

    private static JsonObject page(BackendServer.Req r, List<JsonObject> rows) {
        int size = Math.max(n(r.q("pageSize"), rows.size()), 0), from = Math.max(n(r.q("pageIndex"), 0), 0) * size;
        return ok(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    private static JsonObject some(List<JsonObject> rows, String none) {
        return rows.isEmpty() ? fail(none) : ok(rows);
    }

    static JsonObject ok(List<?> rows) {
        JsonArray a = new JsonArray();
        for (Object o : rows) a.add(json(o));
        return obj("code", 1, "message", "", "result", a);
    }

    static JsonObject ok(Object row) {
        return ok(Collections.singletonList(row));
    }

    static JsonObject fail(String message) {
        return obj("code", 0, "message", message);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    private static JsonElement json(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v));
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int n(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String ext(Multipart m) {
        int i = m.file == null ? -1 : m.file.lastIndexOf('.');
        return i < 0 ? "" : m.file.substring(i).toLowerCase(Locale.ROOT);
    }

    private static String id() {
        return UUID.randomUUID().toString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    private static String now() {
        return now("yyyy-MM-dd HH:mm:ss");
    }
}
