// Stands in for the app's backend (the server at APIs.HOST): an HTTP server on 127.0.0.1 answering the
// endpoints the app calls, from state held in memory and seeded from data.json beside this class.
// Run it alone with: java -cp <classes>:<gson jar> backend.BackendServer [port]
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(BackendServer.class.getResource("data.json"));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9999);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend listening on http://127.0.0.1:" + s.port() + "/");
    }

    /** Starts on 127.0.0.1:port (0: any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        store.clear();
    }

    /** A copy of the user whose phone (UserName) this is, or null. */
    public JsonObject user(String phone) {
        synchronized (store) {
            JsonObject u = store.find("users", "UserName", phone);
            return u == null ? null : u.deepCopy();
        }
    }

    /** The last SMS code sent to this phone and not yet used, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** Copies of the rows a table of data.json now holds (users, products, orders, favorites, suggests, questions...). */
    public List<JsonObject> rows(String table) {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : store.rows(table)) out.add(o.deepCopy());
            return out;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = null;
        Object out;
        try {
            r = new Req(ex);
            synchronized (store) {
                out = store.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = 500;
        }
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (out instanceof Integer) {
            code = (Integer) out;
            body = Store.obj("code", 0, "message", code == 401 ? "请先登录" : "出错啦").toString().getBytes(StandardCharsets.UTF_8);
        } else if (out instanceof File) {
            body = Files.readAllBytes(((File) out).toPath());
            type = URLConnection.guessContentTypeFromName(((File) out).getName());
            if (type == null) type = "application/octet-stream";
        } else if (out instanceof String) {
            body = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            body = out.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (r != null && r.token != null) ex.getResponseHeaders().add("Set-Cookie", ".AuthCookie=" + r.token + "; path=/");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** One request: its route (the first three path parts, lower case), the rest as id, query, form and files. */
    static final class Req {
        final String path, route, id, host, auth, cookie;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final List<Multipart> files = new ArrayList<>();
        String token; // set by login, sent back as the cookie

        Req(HttpExchange ex) throws IOException {
            // The raw target: a path starting "//" would read as a host name to URI.
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            path = target[0].replaceAll("/+", "/").replaceAll("^/|/$", "");
            String[] seg = path.split("/", 4);
            route = String.join("/", Arrays.copyOf(seg, Math.min(3, seg.length))).toLowerCase(Locale.ROOT);
            id = seg.length > 3 ? seg[3] : "";
            host = ex.getRequestHeaders().getFirst("Host");
            parse(target.length > 1 ? target[1] : null, query);
            byte[] body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && m.find()) {
                for (Multipart p : Multipart.parse(body, m.group(1))) {
                    if (p.file == null) form.put(p.name, p.text());
                    else files.add(p);
                }
            } else {
                parse(new String(body, StandardCharsets.UTF_8), form);
            }
            String a = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            auth = a.regionMatches(true, 0, "basic ", 0, 6) ? a.substring(6).trim() : "";
            Matcher c = Pattern.compile("\\.AuthCookie=([^;]*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            cookie = c.find() ? c.group(1) : "";
        }

        String q(String key) {
            return query.getOrDefault(key, "");
        }

        String f(String key) {
            return form.getOrDefault(key, "");
        }

        private static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private static byte[] read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
