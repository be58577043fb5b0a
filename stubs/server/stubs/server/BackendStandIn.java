// Stands in for the app's backend, which can't be had: an HTTP server on this machine's loopback that answers
// POST /{distro}/api/api.php (message handlers in MessageHandlers), serves placeholder files, the calendar file of
// an event, and the S3 bucket used by the AWS stand-in. State: StandInState, loaded from stubs/server/seed.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final String baseUrl;
    private final Path filesDir;
    private final StandInState state;
    private final MessageHandlers handlers;

    private BackendStandIn(int port) throws Exception {
        Path seedFile = Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json")).toAbsolutePath();
        Map<String, String> branding = readBrandingXml(brandingXml(seedFile));
        String distro = branding.getOrDefault("ApiDistro", "/demo").replace("/", "");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        filesDir = seedFile.getParent().resolve("files");
        state = new StandInState(seedFile, baseUrl, baseUrl + "/" + distro + "/files/");
        Map<String, String> appKeys = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : branding.entrySet())
            if (e.getKey().matches("[0-9A-F]{32}")) appKeys.put(e.getKey(), e.getValue());
        handlers = new MessageHandlers(state, baseUrl, appKeys);
        server.createContext("/", this::route);
    }

    /** Starts the stand-in on the loopback address; port 0 takes any free port. */
    public static BackendStandIn start(int port) throws Exception {
        BackendStandIn s = new BackendStandIn(port);
        s.server.start();
        return s;
    }

    /** The port named by ApiHostRelease in src/main/res/xml/branding.xml, where the app looks for the server. */
    public static int configuredPort() throws Exception {
        Path seedFile = Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json")).toAbsolutePath();
        return URI.create(readBrandingXml(brandingXml(seedFile)).get("ApiHostRelease")).getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    public StandInState state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
        BackendStandIn s = start(port);
        System.out.println("Backend stand-in listening on " + s.baseUrl());
    }

    private static Path brandingXml(Path seedFile) {
        String p = System.getProperty("standin.branding");
        if (p != null) return Paths.get(p);
        // seed: <project>/stubs/server/seed.json
        return seedFile.getParent().getParent().getParent().resolve("src/main/res/xml/branding.xml");
    }

    /** The key/string pairs of the branding resource (its values are only compared, never interpreted). */
    static Map<String, String> readBrandingXml(Path xml) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String text = new String(Files.readAllBytes(xml), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<key>\\s*([^<]*?)\\s*</key>\\s*<string>([^<]*)</string>").matcher(text);
        while (m.find()) map.put(m.group(1), m.group(2).trim());
        return map;
    }

    // ---------------------------------------------------------------- HTTP

    private void route(HttpExchange ex) throws IOException {
        try {
            // From the raw request line: a doubled slash ("//demo/...", a host saved with a trailing '/') is no authority.
            String path = ex.getRequestURI().toString().split("\\?", 2)[0].replaceAll("/+", "/");
            String[] seg = path.substring(1).split("/", 3);
            String method = ex.getRequestMethod();
            if (seg.length == 3 && seg[1].equals("api") && seg[2].equals("api.php") && method.equals("POST")) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                JsonObject reply = handlers.handle(seg[0], body);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (seg.length == 3 && seg[1].equals("files") && (method.equals("GET") || method.equals("HEAD"))) {
                serveFile(ex, seg[2]);
            } else if (seg.length == 3 && seg[1].equals("public") && seg[2].equals("generate-ics.php")
                    && (method.equals("GET") || method.equals("HEAD"))) {
                serveIcs(ex);
            } else if (seg.length == 3 && seg[0].equals("s3")) {
                serveBucket(ex, seg[1], seg[2]);
            } else {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        JsonObject aliases = state.seed.getAsJsonObject("files");
        String file = aliases.has(name) ? aliases.get(name).getAsString() : name;
        Path p = filesDir.resolve(file).normalize();
        if (!p.startsWith(filesDir) || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", ("No file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(file), Files.readAllBytes(p));
    }

    private void serveIcs(HttpExchange ex) throws IOException {
        String id = query(ex.getRequestURI().toString().contains("?") ? ex.getRequestURI().toString().split("\\?", 2)[1] : null, "Id");
        JsonObject event = null;
        synchronized (state) {
            for (JsonElement e : state.list("events"))
                if (e.getAsJsonObject().get("EventId").getAsString().equals(id)) event = e.getAsJsonObject().deepCopy();
        }
        if (event == null) {
            send(ex, 404, "text/plain", ("No event " + id).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"event-" + id + ".ics\"");
        send(ex, 200, "text/calendar; charset=utf-8", ics(event, id).getBytes(StandardCharsets.UTF_8));
    }

    private void serveBucket(HttpExchange ex, String bucketName, String key) throws IOException {
        String k = bucketName + "/" + key;
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (state) {
                state.bucket.put(k, body);
                state.bucketTypes.put(k, type == null ? contentType(key) : type);
            }
            send(ex, 200, "text/plain", new byte[0]);
            return;
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        byte[] data;
        String type;
        synchronized (state) {
            data = state.bucket.get(k);
            type = state.bucketTypes.get(k);
        }
        JsonObject seeded = state.seed.getAsJsonObject("bucketObjects");
        if (data == null && seeded.has(k)) {
            Path p = filesDir.resolve(seeded.get(k).getAsString());
            data = Files.readAllBytes(p);
            type = contentType(p.toString());
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("No object " + k).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type, data);
    }

    /** An iCalendar of one event: DateTime/ExpirationDateTime ("yyyy-MM-dd HH:mm:ss") as local times. */
    static String ics(JsonObject e, String id) {
        java.time.format.DateTimeFormatter in = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        java.time.format.DateTimeFormatter out = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
        java.time.LocalDateTime start = java.time.LocalDateTime.parse(e.get("DateTime").getAsString(), in);
        java.time.LocalDateTime end = e.has("ExpirationDateTime")
                ? java.time.LocalDateTime.parse(e.get("ExpirationDateTime").getAsString(), in) : start.plusHours(1);
        StringBuilder location = new StringBuilder();
        for (String k : new String[]{"Street", "City", "State", "ZipCode", "Country"}) {
            if (e.has(k) && !e.get(k).getAsString().isEmpty()) {
                if (location.length() > 0) location.append(", ");
                location.append(e.get(k).getAsString());
            }
        }
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//backend stand-in//events//EN\r\nBEGIN:VEVENT\r\n"
                + "UID:event-" + id + "@stand-in\r\n"
                + "DTSTAMP:" + java.time.LocalDateTime.now().format(out) + "\r\n"
                + "DTSTART:" + start.format(out) + "\r\n"
                + "DTEND:" + end.format(out) + "\r\n"
                + "SUMMARY:" + icsText(e, "Title") + "\r\n"
                + "DESCRIPTION:" + icsText(e, "Description") + "\r\n"
                + "LOCATION:" + location.toString().replace(",", "\\,") + "\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    private static String icsText(JsonObject e, String key) {
        String v = e.has(key) ? e.get(key).getAsString() : "";
        return v.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            if (k.equals(name)) return i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** Parses a request body; null when it isn't a JSON object. */
    static JsonObject parse(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
