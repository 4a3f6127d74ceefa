// Stand-in for the insurer's backend: a small HTTP server on 127.0.0.1 for tests and the start command.
// It routes on the path (the server setting keeps the original path), answers the API under /app/ from an in-memory
// store seeded from seed.json beside this file (see Api), and serves the H5 pages, images, the captcha,
// policy PDFs, the update APK and claim-photo uploads.
package nornezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer {

    /** One parsed request: query and form fields merged (repeated keys kept), plus multipart files. */
    static final class Req {
        final String method, path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<String> fileNames = new ArrayList<>();
        final List<byte[]> files = new ArrayList<>();

        Req(String method, String path) { this.method = method; this.path = path; }

        String p(String key) { List<String> v = params.get(key); return v == null || v.isEmpty() ? null : v.get(0); }

        List<String> all(String key) { return params.getOrDefault(key, new ArrayList<>()); }
    }

    private final HttpServer http;
    private final Api api;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // the seed's pictures are served here, so the app's image loads reach this server too
        api = new Api(read(locate("nornezo/server/seed.json")).replace("https://assets.example", url()), locate("rsa-private.pem"), url());
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; }));
    }

    /** Starts a server with a fresh store from seed.json on a free port. */
    public static StandInServer start() {
        System.setProperty("java.awt.headless", "true");
        try {
            StandInServer s = new StandInServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    // ---- what tests read (copies, so a test cannot change the store behind the API's back) ----

    /** The last SMS code sent to this mobile, or null. */
    public String lastSmsCode(String mobile) { synchronized (api) { return api.sms.get(mobile); } }

    /** The code drawn on the last captcha image served, or null. */
    public String lastPictureCode() { synchronized (api) { return api.picture; } }

    /** The account with this mobile, or null. */
    public JsonObject user(String mobile) { synchronized (api) { JsonObject u = api.find("users", "mobile", mobile); return u == null ? null : u.deepCopy(); } }

    /** The coin balance of the account with this mobile. */
    public double coins(String mobile) { synchronized (api) { return api.find("users", "mobile", mobile).get("money").getAsDouble(); } }

    /** The points of the account with this mobile. */
    public int points(String mobile) { synchronized (api) { return api.find("users", "mobile", mobile).get("point").getAsInt(); } }

    public List<JsonObject> cards(String userId) { return rows("cards", "user_id", userId); }

    public List<JsonObject> insurers(String userId) { return rows("insurers", "user_id", userId); }

    public List<JsonObject> coinRecords(String userId) { return rows("coins", "user_id", userId); }

    public List<JsonObject> mails(String userId) { return rows("mails", "user_id", userId); }

    /** The user's orders, each in the shape the order list page hands to the app (InsuranceDetailBeanByH5). */
    public List<JsonObject> orders(String userId) { return rows("orders", "user_id", userId); }

    public List<JsonObject> comments(String insuranceId) { return rows("discussions", "insurance_id", insuranceId); }

    /** Copies of the rows of any table whose field equals the value (all rows when field is null). */
    public List<JsonObject> rows(String table, String field, String value) {
        synchronized (api) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : api.rows(table, x -> field == null || value.equals(Api.s(x, field)))) out.add(r.deepCopy());
            return out;
        }
    }

    /** Adds a row to a table, e.g. a newer version to "versions", before the app asks for it. */
    public void add(String table, JsonObject row) { synchronized (api) { api.t(table).add(row.deepCopy()); } }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), file = path.substring(path.lastIndexOf('/') + 1), type = null;
        byte[] body = null;
        try {
            Req req = parse(ex);
            synchronized (api) {
                if (path.startsWith("/app/logic/")) { // the API lives under /app/, as AppConfig.BASE_URL says
                    JsonElement json = api.call(path.substring(5), req);
                    if (json != null) { body = utf8(json.toString()); type = "application/json; charset=utf-8"; }
                } else if (path.endsWith("/authCode")) {
                    body = png(Drawing.captcha(api.newPictureCode()));
                } else if (file.endsWith(".html")) {
                    String title = api.pageTitle(file.substring(0, file.length() - 5));
                    if (title != null) body = utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                            + title + "</h1><p>" + file + "</p></body></html>");
                    type = "text/html; charset=utf-8";
                } else if (path.startsWith("/uploads/")) {
                    body = api.uploads.get(file);
                    type = URLConnection.guessContentTypeFromName(file);
                } else if (file.matches(".*\\.(png|jpg|jpeg|gif)")) {
                    body = png(Drawing.picture(path));
                } else if (file.endsWith(".pdf")) {
                    JsonObject o = api.find("orders", "policy_code", file.substring(0, file.length() - 4));
                    if (o != null) body = Drawing.pdf("Policy " + Api.s(o, "policy_code") + " / order " + Api.s(o, "order_id") + " / insurance " + Api.s(o, "insurance_id"));
                    type = "application/pdf";
                } else if (file.endsWith(".apk") && !api.rows("versions", v -> Api.s(v, "url").endsWith("/" + file)).isEmpty()) {
                    body = apk(file);
                    type = "application/vnd.android.package-archive";
                }
            }
            if (body == null) reply(ex, 404, "text/plain", utf8("not found: " + path));
            else reply(ex, 200, type == null ? "image/png" : type, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", utf8(String.valueOf(e)));
        }
    }

    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
        form(req, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/form-data")) multipart(req, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        else if (body.length > 0) form(req, new String(body, StandardCharsets.UTF_8));
        return req;
    }

    private static void form(Req req, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            req.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** Splits a multipart body: file parts go to files (by file name), plain parts to params. */
    private static void multipart(Req req, byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, head = indexOf(body, "\r\n\r\n".getBytes(), start), next = indexOf(body, sep, start);
            if (head < 0 || next < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (file != null) { req.fileNames.add(file); req.files.add(data); }
            else if (name != null) req.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- files ----

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small package file (a zip with a manifest naming the file) for the update download. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"nornezo.app.android\" android:label=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** Finds a file of stubs/server by walking up from the working directory. */
    private static File locate(String name) {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/" + name);
            if (f.exists()) return f;
        }
        return new File("stubs/server/" + name);
    }

    private static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }

    /** Runs the server alone; prints its URL (SMS and captcha codes are printed as they are made). */
    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        System.out.println("stand-in insurer server at " + s.url() + "  (run the app with -Dnornezo.server=" + s.url() + ")");
        Thread.currentThread().join();
    }

    static JsonArray arr(List<? extends JsonElement> list) { JsonArray a = new JsonArray(); list.forEach(a::add); return a; }
}
