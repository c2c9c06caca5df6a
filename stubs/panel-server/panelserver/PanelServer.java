// Stand-in for the research panel's server, which can't be had here: a small working replacement on the JDK's
// HTTP server, listening on loopback, for the calls the app makes — registration, settings, legal documents,
// app strings, time sync with IP location, and DGP uploads. Its panelists, settings and documents are the files in
// its data folder; what it receives (registrations, uploads) is written to its upload folder.
// Start: java stubs/panel-server/panelserver/PanelServer.java <port> <data folder> <upload folder>
package panelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelServer {
    private final HttpServer server;
    private final Path data;
    private final Path uploads;
    private final String base;
    /** client key -> the panelist it was handed out to */
    private final Map<String, JSONObject> clients = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();

    private PanelServer(int port, Path data, Path uploads) throws IOException {
        this.data = data;
        this.uploads = uploads;
        Files.createDirectories(uploads);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        handle("/v1/registration", this::registration);
        handle("/v1/settings", this::settings);
        handle("/v1/dgp", this::dgpUpload);
        handle("/time", this::time);
        handle("/files/", this::file);
        server.start();
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private void handle(String path, Handler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public static PanelServer start(int port, Path data, Path uploads) throws IOException {
        return new PanelServer(port, data, uploads);
    }

    public static void main(String[] args) throws IOException {
        PanelServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("Panel server stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws Exception {
        send(ex, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return params;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private String readData(String name) throws IOException {
        return Files.readString(data.resolve(name)).replace("{base}", base);
    }

    /** Checks the credentials or provider id against panelists.json and hands out a client key. */
    private void registration(HttpExchange ex) throws Exception {
        if (!ex.getRequestMethod().equals("POST")) { send(ex, 200, "text/plain", new byte[0]); return; }
        JSONObject request;
        try {
            request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            sendJson(ex, 400, error(2, "Invalid request")); return;
        }
        String email = request.optString("emailAddress", null);
        String provId = request.optString("provId", null);
        // the account meter signs in a panelist that the app registered, by e-mail alone
        boolean accountMeter = "accountmeter".equals(request.optString("clientType"));
        if ((email == null || !(request.has("password") || accountMeter)) && provId == null) {
            sendJson(ex, 400, error(2, "Invalid request")); return;
        }
        JSONArray panelists = new JSONArray(readData("panelists.json"));
        JSONObject panelist = null;
        for (int i = 0; i < panelists.length(); i++) {
            JSONObject p = panelists.getJSONObject(i);
            boolean byEmail = email != null && email.equalsIgnoreCase(p.optString("email"))
                    && (accountMeter || request.getString("password").equals(p.optString("password")));
            boolean byProvId = provId != null && provId.equals(p.optString("provId", null));
            if (byEmail || byProvId) panelist = p;
        }
        if (panelist == null) { sendJson(ex, 401, error(4, "Invalid credentials")); return; }
        JSONArray identifiers = panelist.optJSONArray("clientIdentifiers");
        String identifier = request.optString("clientIdentifierValue", null);
        if (identifiers != null && identifier == null) {
            JSONArray values = new JSONArray();
            for (int i = 0; i < identifiers.length(); i++) {
                JSONObject id = identifiers.getJSONObject(i);
                values.put(new JSONObject().put("clientIdentifierType", id.getString("type")).put("clientIdentifierValue", id.getString("value")));
            }
            sendJson(ex, 200, new JSONObject().put("result", "AmbiguousClient").put("clientIdentifiers", values)
                    .put("clientIdentifierScreenTitle", panelist.getString("clientIdentifierScreenTitle")));
            return;
        }
        String clientKey = UUID.randomUUID().toString();
        clients.put(clientKey, panelist);
        Files.writeString(uploads.resolve("registration-" + clientKey + ".json"), request.put("clientKey", clientKey).toString());
        sendJson(ex, 200, new JSONObject().put("result", "Registered").put("clientKey", clientKey)
                .put("displayName", panelist.getString("displayName")).put("panelistId", panelist.getString("panelistId")));
    }

    /** The settings of settings.json for a registered client, with their revision. */
    private void settings(HttpExchange ex) throws Exception {
        String clientKey = query(ex).get("clientKey");
        if (ex.getRequestMethod().equals("HEAD")) { send(ex, 200, "application/json", new byte[0]); return; }
        if (clientKey == null || !clients.containsKey(clientKey)) { sendJson(ex, 403, error(3, "Unknown client")); return; }
        sendJson(ex, 200, new JSONObject(readData("settings.json")));
    }

    /** The server's own time and what it knows of the caller's address. */
    private void time(HttpExchange ex) throws Exception {
        JSONObject location = new JSONObject().put("asn", "AS0").put("locale", new JSONObject().put("preferred", "en-GB"))
                .put("country", new JSONObject().put("id", "GB").put("name", "United Kingdom"))
                .put("region", new JSONObject().put("id", "ENG").put("name", "England"))
                .put("city", new JSONObject().put("name", "London"));
        sendJson(ex, 200, new JSONObject().put("ServerTimeUtc", System.currentTimeMillis() / 1000.0).put("location", location)
                .put("ipV4Address", ex.getRemoteAddress().getAddress().getHostAddress()));
    }

    /** Legal documents, FAQ and app strings from the data folder. */
    private void file(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path path = data.resolve(name).normalize();
        if (!path.startsWith(data) || !Files.isRegularFile(path)) { send(ex, 404, "text/plain", new byte[0]); return; }
        if (name.endsWith(".png")) { send(ex, 200, "image/png", Files.readAllBytes(path)); return; }
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".js") ? "application/javascript" : "text/html";
        send(ex, 200, type, readData(name).getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps each multipart DGP upload as it came, for a run to read. */
    private void dgpUpload(HttpExchange ex) throws Exception {
        if (!ex.getRequestMethod().equals("POST")) { send(ex, 200, "text/plain", new byte[0]); return; }
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!text.contains("name=\"clientKey\"")) { sendJson(ex, 400, error(2, "No client key")); return; }
        Files.write(uploads.resolve("dgp-upload-" + uploadCount.incrementAndGet() + ".multipart"), body);
        send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }
}
