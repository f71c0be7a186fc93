// Stands in for the app's backend server, which can't be had: a small HTTP server (JDK
// com.sun.net.httpserver and Gson) on a loopback port that serves every call of
// network/ApiService.kt and answers in the BaseResponse shape {"code", "message", "data"}.
// Start: BackendServer.start(port) (0 = a free port), or main with the port as args[0] or the
// system property backend.port.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public final Store store;
    private final Api api;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Gson gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();

    /** One request as the app's Retrofit sends it: query and form fields, JSON body, file parts. */
    static final class Req {
        String method, path, token, base;
        final Map<String, String> q = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonObject json = new JsonObject();
        Store.User user;

        String s(String k) {
            String v = q.get(k);
            if (v == null && json.has(k) && !json.get(k).isJsonNull()) v = json.get(k).getAsString();
            return v == null ? "" : v.trim();
        }
    }

    /** A reply: code 200 unless the call answers another one (e.g. 203 for deletions). */
    static final class Resp {
        final int code;
        final String msg;
        final Object data;

        Resp(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** A business error (code 11xx or 1000), or an HTTP status when http is true (401). */
    static final class Fail extends RuntimeException {
        final int code;
        final boolean http;

        Fail(int code, String msg) {
            this(code, msg, false);
        }

        Fail(int code, String msg, boolean http) {
            super(msg);
            this.code = code;
            this.http = http;
        }
    }

    private BackendServer(int port) throws IOException {
        store = new Store();
        api = new Api(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            // Started from a daemon thread so that the server's own dispatcher thread is a daemon too.
            Thread t = new Thread(b.server::start, "backend-start");
            t.setDaemon(true);
            t.start();
            t.join();
            return b;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend server failed to start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        String p = args.length > 0 ? args[0] : System.getProperty("backend.port", "8080");
        BackendServer b = start(Integer.parseInt(p));
        System.out.println("backend server on http://127.0.0.1:" + b.port() + "/");
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.token = auth == null ? null : auth.replaceFirst("^Bearer\\s+", "").trim();
            if (r.path.startsWith("media/")) {
                media(ex, r.path.substring(6));
                return;
            }
            form(r.q, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) form(r.q, new String(body, StandardCharsets.UTF_8));
            else if (ct.startsWith("multipart/form-data")) multipart(r, body, ct);
            else if (body.length > 0 && ct.contains("json")) {
                JsonElement j = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (j.isJsonObject()) r.json = j.getAsJsonObject();
            }
            Resp resp;
            synchronized (store) {
                store.calls.merge(r.path, 1, Integer::sum);
                try {
                    resp = api.call(r);
                } catch (Fail f) {
                    if (f.http) {
                        send(ex, f.code, "application/json", json(f.code, f.getMessage(), null, r.base));
                        return;
                    }
                    resp = new Resp(f.code, f.getMessage(), null);
                }
            }
            if (resp == null) send(ex, 404, "application/json", json(404, "not found", null, r.base));
            else send(ex, 200, "application/json", json(resp.code, resp.msg, resp.data, r.base));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(500, String.valueOf(e), null, ""));
        }
    }

    private byte[] json(int code, String msg, Object data, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        // Media paths of the seed data and uploads ("/media/...") become URLs of this server.
        return gson.toJson(o).replace("\"/media/", "\"" + base + "/media/").getBytes(StandardCharsets.UTF_8);
    }

    private void media(HttpExchange ex, String name) throws IOException {
        byte[] b;
        String type;
        synchronized (store) {
            b = store.uploads.get(name);
        }
        if (b != null) type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        else if (name.startsWith("img/")) {
            b = Media.solidPng(name);
            type = "image/png";
        } else if (name.startsWith("pdf/")) {
            b = Media.pdf("Handout " + name.substring(4));
            type = "application/pdf";
        } else if (name.startsWith("video/")) {
            b = Media.video(name);
            type = "video/mp4";
        } else {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** multipart/form-data: file parts go to files (by part name), other parts to q. */
    private static void multipart(Req r, byte[] body, String ct) {
        String boundary = ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, h), content = part.substring(h + 4, part.length() - 2);
            String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                r.fileNames.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                r.q.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
