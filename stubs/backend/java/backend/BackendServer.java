/*
 * Stand-in for the app's REST backend (test code, not part of the app): a small HTTP server on
 * com.sun.net.httpserver that answers from the in-memory Store by path, query and body. Replies
 * are JSON with the app's model field names as keys; errors are ApiError[] bodies.
 *
 * Tests: BackendServer server = BackendServer.start(0); ... "http://localhost:" + server.getPort()
 * ... server.stop(). By hand: java backend.BackendServer [port] (default 8080).
 *
 * Sign-in: POST /auth/token (form username, password) gives an access token; later requests send
 * "Authorization: Bearer <token>". To add an endpoint: one route(...) line and one method.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class BackendServer {

    /** One request as a handler sees it. Response headers may be added through exchange. */
    static final class Call {
        final HttpExchange exchange;
        final Map<String, String> query, vars;
        final String body;
        final Model.Account account;

        Call(HttpExchange exchange, Map<String, String> vars, String body, Model.Account account) {
            this.exchange = exchange;
            this.query = Json.form(exchange.getRequestURI().getRawQuery());
            this.vars = vars;
            this.body = body;
            this.account = account;
        }

        String q(String name) {
            return query.get(name);
        }

        int intQ(String name, int fallback) {
            String v = q(name);
            try {
                return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Json.ApiException(400, "INVALID_PARAMETER", "Ungültiger Wert für " + name + ": " + v);
            }
        }

        /** The signed-in account; without one the request ends with 401. */
        Model.Account user() {
            if (account == null) throw new Json.ApiException(401, "UNAUTHORIZED", "Bitte melden Sie sich an.");
            return account;
        }

        JsonObject jsonBody() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                throw new Json.ApiException(400, "INVALID_BODY", "Ungültige Anfrage.");
            }
        }

        /** One page of a list by offset and limit, with the paging headers. */
        <T> List<T> page(List<T> all, int defaultLimit) {
            int offset = Math.max(0, intQ("offset", 0)), limit = Math.max(0, intQ("limit", defaultLimit));
            exchange.getResponseHeaders().set("X-Total-Count", String.valueOf(all.size()));
            exchange.getResponseHeaders().set("X-Paging-Offset", String.valueOf(offset));
            exchange.getResponseHeaders().set("X-Paging-Limit", String.valueOf(limit));
            return all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit));
        }
    }

    /** Returns the reply: null for an empty 200, byte[] for a PNG, anything else as JSON. */
    interface Handler {
        Object handle(Call call) throws IOException;
    }

    private record Route(String method, String[] parts, Handler handler) {
    }

    private final HttpServer server;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        route("POST", "/auth/token", this::login);
        route("GET", "/v3/user", this::getUser);
        route("POST", "/v3//user", this::updateUser);
        route("GET", "/v3/telecasts", this::telecasts);
        route("POST", "/tracking/v1/adjust/attribution", this::adjustAttribution);
        route("GET", "/images/{name}", this::image);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server with fresh data on the port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, new Store(Store.dataFile()));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at http://localhost:" + s.getPort() + "/");
    }

    // ---- endpoints ----

    /** POST /auth/token, form username and password → access token, or 400. */
    private Object login(Call c) {
        Map<String, String> form = Json.form(c.body);
        String token = store.login(form.get("username"), form.get("password"));
        if (token == null) throw new Json.ApiException(400, "INVALID_CREDENTIALS", "Benutzername oder Passwort falsch");
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 86400);
        return o;
    }

    /** GET /v3/user → the signed-in User (the fields= list is not needed: every field is sent). */
    private Object getUser(Call c) {
        return c.user().user;
    }

    /** POST /v3//user with a UserSetting {guard{isEnabled}, recordBuffer{leadTime, followUpTime}}; parts may be left out. */
    private Object updateUser(Call c) {
        Model.User u = c.user().user;
        JsonObject body = c.jsonBody();
        JsonObject buffer = body.has("recordBuffer") ? body.getAsJsonObject("recordBuffer") : new JsonObject();
        int lead = buffer.has("leadTime") ? buffer.get("leadTime").getAsInt() : u.recordBuffer.leadTime;
        int followUp = buffer.has("followUpTime") ? buffer.get("followUpTime").getAsInt() : u.recordBuffer.followUpTime;
        if (lead < 0 || lead > 60) throw new Json.ApiException(400, "INVALID_LEADTIME", "Der Vorlauf darf höchstens 60 Minuten betragen.");
        if (followUp < 0 || followUp > 90) throw new Json.ApiException(400, "INVALID_FOLLOWUPTIME", "Der Nachlauf darf höchstens 90 Minuten betragen.");
        u.recordBuffer.leadTime = lead;
        u.recordBuffer.followUpTime = followUp;
        JsonObject guard = body.has("guard") ? body.getAsJsonObject("guard") : null;
        if (guard != null && guard.has("isEnabled")) u.guard.isEnabled = guard.get("isEnabled").getAsBoolean();
        return null;
    }

    /** GET /v3/telecasts: filters ishighlight, minenddate; sort; offset/limit (default 100); X-Total-Count. */
    private Object telecasts(Call c) {
        String highlight = c.q("ishighlight");
        Instant minEnd = c.q("minenddate") == null ? null : Json.date(c.q("minenddate"));
        List<Model.Telecast> found = store.telecasts.stream()
                .filter(t -> highlight == null || t.isHighlight == Boolean.parseBoolean(highlight))
                .filter(t -> minEnd == null || !t.endDate.isBefore(minEnd))
                .sorted(store.telecastOrder(c.q("sort")))
                .collect(Collectors.toList());
        return c.page(found, 100).stream().map(t -> store.telecastJson(t, c.account)).collect(Collectors.toList());
    }

    /** POST /tracking/v1/adjust/attribution: keeps the AdjustAttributionData body for the signed-in user. */
    private Object adjustAttribution(Call c) {
        c.user().attributions.add(c.jsonBody());
        return null;
    }

    /** GET /images/{name}: a small PNG in a colour taken from the name, so every image URL shows something. */
    private Object image(Call c) throws IOException {
        String name = c.vars.get("name");
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, png = out.toByteArray());
        }
        return png;
    }

    // ---- routing ----

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/", -1), handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            int status = 200;
            Object reply;
            try {
                reply = dispatch(ex);
            } catch (Json.ApiException e) {
                status = e.status;
                reply = e.errors;
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = List.of(new Model.ApiError("INTERNAL_ERROR", "Interner Fehler: " + e));
            }
            send(ex, status, reply);
        }
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getRawPath().split("/", -1);
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> vars = match(r.parts, parts);
            if (vars == null) continue;
            pathKnown = true;
            if (!r.method.equals(ex.getRequestMethod())) continue;
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
            return r.handler.handle(new Call(ex, vars, body, store.account(token)));
        }
        if (pathKnown) throw new Json.ApiException(405, "METHOD_NOT_ALLOWED", "Methode nicht erlaubt: " + ex.getRequestMethod());
        throw new Json.ApiException(404, "NOT_FOUND", "Nicht gefunden: " + ex.getRequestURI().getRawPath());
    }

    /** Path variables of a route whose parts ("{name}" matches one segment) fit the request's, else null. */
    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) return null;
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            if (pattern[i].startsWith("{") && pattern[i].endsWith("}") && !parts[i].isEmpty()) {
                vars.put(pattern[i].substring(1, pattern[i].length() - 1),
                        URLDecoder.decode(parts[i], StandardCharsets.UTF_8));
            } else if (!pattern[i].equals(parts[i])) {
                return null;
            }
        }
        return vars;
    }

    /** Writes the reply; image paths in JSON get this server's address (from the Host header) in front. */
    private static void send(HttpExchange ex, int status, Object reply) throws IOException {
        byte[] bytes;
        if (reply == null) {
            bytes = new byte[0];
        } else if (reply instanceof byte[]) {
            bytes = (byte[]) reply;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
            String json = (reply instanceof JsonElement ? reply.toString() : Json.GSON.toJson(reply))
                    .replace("\"/images/", "\"" + base + "/images/");
            bytes = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
