/*
 * Stand-in for the app's REST backend (test code, not part of the app): a small HTTP server on
 * com.sun.net.httpserver that answers from the in-memory Store by path, query and body. Replies
 * are JSON with the app's model field names as keys; errors are ApiError[] bodies (POST
 * /v3/records: a RecordResponse, which the app reads there).
 *
 * Tests: BackendServer server = BackendServer.start(0); ... "http://localhost:" + server.getPort()
 * ... server.stop(). By hand: java backend.BackendServer [port] (default 8080).
 *
 * Sign-in: POST /auth/token (form username and password, or externalContractId of an activated
 * membership) gives an access token; later requests send "Authorization: Bearer <token>". The
 * same server answers GET /iap-config.json (the app's config host). To add an endpoint: one
 * route(...) line and one method.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class BackendServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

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

        /** Ids joined with "," (the app sends ", "), or null when the parameter is missing or empty. */
        Set<Integer> ids(String name) {
            String v = q(name);
            if (v == null || v.isBlank()) return null;
            Set<Integer> ids = new LinkedHashSet<>();
            for (String id : v.split(",")) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    throw new Json.ApiException(400, "INVALID_PARAMETER", "Ungültiger Wert für " + name + ": " + v);
                }
            }
            return ids;
        }

        Instant date(String name) {
            String v = q(name);
            return v == null || v.isEmpty() ? null : Json.date(v);
        }

        /** A number in the path; anything else is not found. */
        int intVar(String name) {
            try {
                return Integer.parseInt(vars.get(name));
            } catch (NumberFormatException e) {
                throw new Json.ApiException(404, "NOT_FOUND", "Nicht gefunden: " + vars.get(name));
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

    /** Returns the reply: null for an empty 200, a Raw for bytes, anything else as JSON. */
    interface Handler {
        Object handle(Call call) throws IOException;
    }

    /** A reply of bytes (an image, a video file) with its status and content type. */
    private record Raw(int status, String type, byte[] bytes) {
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
        route("GET", "/v3/telecasts/{id}", this::telecast);
        route("POST", "/v3/telecasts/{id}/rating", this::rateTelecast);
        route("GET", "/v3/tvstations", c -> store.stations);
        route("GET", "/v3/tvcategories", c -> store.categories.values());
        route("GET", "/v3/timeblocks", c -> store.timeBlocks);
        route("GET", "/v3/recordformats", c -> store.recordFormats);
        route("GET", "/v3/records/", this::records);
        route("POST", "/v3/records", this::createRecords);
        route("GET", "/v3/records/{id}", c -> store.recordJson(c.user(), store.record(c.user(), c.intVar("id"))));
        route("POST", "/v3/records/{id}", this::updateRecordBuffer);
        route("DELETE", "/v3/records/{id}", this::deleteRecord);
        route("POST", "/v3/records/{id}/resume", this::setResume);
        route("GET", "/v3/records/{id}/downloads/{format}", this::download);
        route("GET", "/files/{name}", this::file);
        route("GET", "/v3/playlists", this::playlists);
        route("POST", "/v3/playlists/watch-later/items/{telecastid}", this::addToWatchLater);
        route("DELETE", "/v3/playlists/{id}/items/{telecastid}", this::removeFromPlaylist);
        route("POST", "/v3/playlists/{id}/items/{telecastid}/positions/{position}", this::movePlaylistItem);
        route("GET", "/v3/channels", this::channels);
        route("DELETE", "/v3/channels/{id}", this::deleteChannel);
        route("GET", "/v3/channeltimeframes", c -> store.timeFrames);
        route("POST", "/v3/channels/tvstation", this::createStationChannel);
        route("POST", "/v3/channels/title", this::createTitleChannel);
        route("POST", "/v3/channels/fulltextsearch", this::createFullTextChannel);
        route("POST", "/v3/channels/catchall", this::createCatchAllChannel);
        route("GET", "/iap-config.json", c -> store.iapConfig);
        route("POST", "/membership/v1/users", this::createMembership);
        route("GET", "/membership/v1/users/{id}", c -> Store.membershipJson(membership(c)));
        route("POST", "/membership/v1/users/{id}/activationmail", this::sendActivationMail);
        route("PUT", "/membership/v1/users/{id}/activationmail", this::confirmActivationMail);
        route("POST", "/membership/v1/inapppurchases/android", this::inAppPurchase);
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

    // ---- sign-in and user ----

    /** POST /auth/token, form username and password or externalContractId → access token, or 400. */
    private Object login(Call c) {
        Map<String, String> form = Json.form(c.body);
        String contract = form.get("externalContractId");
        String token = contract != null ? store.loginWithContract(contract) : store.login(form.get("username"), form.get("password"));
        if (token == null && contract != null) throw new Json.ApiException(400, "MEMBERSHIP_NOT_ACTIVATED", "Die Mitgliedschaft ist nicht aktiviert.");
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
        int lead = leadTime(buffer, u.recordBuffer.leadTime), followUp = followUpTime(buffer, u.recordBuffer.followUpTime);
        u.recordBuffer.leadTime = lead;
        u.recordBuffer.followUpTime = followUp;
        JsonObject guard = body.has("guard") ? body.getAsJsonObject("guard") : null;
        if (guard != null && guard.has("isEnabled")) u.guard.isEnabled = guard.get("isEnabled").getAsBoolean();
        return null;
    }

    private static int leadTime(JsonObject buffer, int fallback) {
        int lead = buffer.has("leadTime") ? buffer.get("leadTime").getAsInt() : fallback;
        if (lead < 0 || lead > 60) throw new Json.ApiException(400, "INVALID_LEADTIME", "Der Vorlauf darf höchstens 60 Minuten betragen.");
        return lead;
    }

    private static int followUpTime(JsonObject buffer, int fallback) {
        int followUp = buffer.has("followUpTime") ? buffer.get("followUpTime").getAsInt() : fallback;
        if (followUp < 0 || followUp > 90) throw new Json.ApiException(400, "INVALID_FOLLOWUPTIME", "Der Nachlauf darf höchstens 90 Minuten betragen.");
        return followUp;
    }

    // ---- telecasts ----

    /**
     * GET /v3/telecasts with any of the filters q, ishighlight, tvstations, tvcategories,
     * tvsubcategories, timeblock, min/maxstartdate, min/maxenddate; sort; offset/limit (default 100,
     * or the system property backend.telecastLimit, so that tests can see the app page).
     */
    private Object telecasts(Call c) {
        List<Model.Telecast> found = store.telecasts.stream().filter(telecastFilter(c, "timeblock"))
                .sorted(store.telecastOrder(c.q("sort"))).collect(Collectors.toList());
        return c.page(found, Integer.getInteger("backend.telecastLimit", 100)).stream().map(t -> store.telecastJson(t, c.account)).collect(Collectors.toList());
    }

    /**
     * The telecast filters of the query: q (words in title, subtitle or description), ishighlight,
     * ids of stations, categories, subcategories and time blocks (parameter timeBlocks), start
     * from (inclusive) and to (exclusive), end from (inclusive) and to (inclusive).
     */
    private Predicate<Model.Telecast> telecastFilter(Call c, String timeBlocks) {
        String q = c.q("q"), highlight = c.q("ishighlight");
        Set<Integer> stations = c.ids("tvstations"), categories = c.ids("tvcategories"), subs = c.ids("tvsubcategories");
        Set<Integer> blockIds = c.ids(timeBlocks);
        List<Model.TimeBlock> blocks = blockIds == null ? null : blockIds.stream().map(store::timeBlock).collect(Collectors.toList());
        Instant minStart = c.date("minstartdate"), maxStart = c.date("maxstartdate");
        Instant minEnd = c.date("minenddate"), maxEnd = c.date("maxenddate");
        return t -> (q == null || store.matchesText(t, q))
                && (highlight == null || t.isHighlight == Boolean.parseBoolean(highlight))
                && (stations == null || stations.contains(t.tvStation.id))
                && (categories == null || categories.contains(t.tvCategory.id))
                && (subs == null || subs.contains(t.tvSubCategory.id))
                && (blocks == null || blocks.stream().anyMatch(b -> store.inTimeBlock(t, b)))
                && (minStart == null || !t.startDate.isBefore(minStart))
                && (maxStart == null || t.startDate.isBefore(maxStart))
                && (minEnd == null || !t.endDate.isBefore(minEnd))
                && (maxEnd == null || !t.endDate.isAfter(maxEnd));
    }

    /** GET /v3/telecasts/{id} → Seldarel. */
    private Object telecast(Call c) {
        return store.telecastJson(store.telecast(c.intVar("id")), c.account);
    }

    /** POST /v3/telecasts/{id}/rating {rating: 1-5}: the user's stars count once in the telecast's rating. */
    private Object rateTelecast(Call c) {
        Model.Account a = c.user();
        Model.Telecast t = store.telecast(c.intVar("id"));
        JsonObject body = c.jsonBody();
        int stars = body.has("rating") ? body.get("rating").getAsInt() : 0;
        if (stars < 1 || stars > 5) throw new Json.ApiException(400, "INVALID_RATING", "Bitte vergib 1 bis 5 Sterne.");
        if (t.rating == null) t.rating = new Model.Rating();
        Integer before = a.ratings.put(t.id, stars);
        float sum = t.rating.average * t.rating.count + stars - (before == null ? 0 : before);
        if (before == null) t.rating.count++;
        t.rating.average = sum / t.rating.count;
        return null;
    }

    // ---- records ----

    /**
     * GET /v3/records/ → the user's Records, filtered by the telecast filters (time blocks:
     * timeblocks) and channels, adfreeavailable=true, recordformats, recordstates (1 scheduled,
     * 3 saved), tags (key:value, empty = all), excluderepeatedbroadcasts=true (the first broadcast
     * of a title/subtitle/episode only); sort (default -startdate); offset/limit (default 20).
     */
    private Object records(Call c) {
        Model.Account a = c.user();
        Predicate<Model.Telecast> filter = telecastFilter(c, "timeblocks");
        Set<Integer> channels = c.ids("channels"), formats = c.ids("recordformats"), states = c.ids("recordstates");
        boolean adFree = "true".equals(c.q("adfreeavailable"));
        String tags = c.q("tags") == null ? "" : c.q("tags").trim();
        Comparator<Model.Telecast> order = store.telecastOrder(c.q("sort") == null ? "-startdate,+tvstationposition" : c.q("sort"));
        List<Model.Record> found = a.records.stream()
                .filter(r -> filter.test(store.telecast(r.telecastId)))
                .filter(r -> channels == null || r.channels.stream().anyMatch(channels::contains))
                .filter(r -> formats == null || r.formats.stream().anyMatch(formats::contains))
                .filter(r -> states == null || states.contains(store.finished(r) ? 3 : 1))
                .filter(r -> !adFree || store.finished(r) && r.adFreeAvailable)
                .filter(r -> tags.isEmpty() || r.tags.stream().anyMatch(tag -> Arrays.asList(tags.split("\\s*,\\s*")).contains(tag.key + ":" + tag.value)))
                .sorted(Comparator.comparing(r -> store.telecast(r.telecastId), order))
                .collect(Collectors.toList());
        if ("true".equals(c.q("excluderepeatedbroadcasts"))) {
            Map<String, Model.Record> first = new HashMap<>();
            for (Model.Record r : found)
                first.merge(broadcastKey(r), r, (x, y) -> store.recordStart(y).isBefore(store.recordStart(x)) ? y : x);
            found.removeIf(r -> first.get(broadcastKey(r)) != r);
        }
        return c.page(found, 20).stream().map(r -> store.recordJson(a, r)).collect(Collectors.toList());
    }

    private String broadcastKey(Model.Record r) {
        Model.Telecast t = store.telecast(r.telecastId);
        return t.title + "|" + t.subTitle + "|" + t.episode;
    }

    /**
     * POST /v3/records with a RecordOrder {seldarelIds, leadTime, followUpTime}: a manual record of
     * each telecast, or none and a RecordResponse {success, seldarelId, errors} naming the first
     * telecast that cannot be recorded.
     */
    private Object createRecords(Call c) {
        Model.Account a = c.user();
        JsonObject body = c.jsonBody();
        List<Integer> ids = body.has("seldarelIds") && body.get("seldarelIds").isJsonArray()
                ? Json.GSON.fromJson(body.get("seldarelIds"), new TypeToken<List<Integer>>() {}.getType()) : List.of();
        int lead, followUp;
        try {
            lead = leadTime(body, a.user.recordBuffer.leadTime);
            followUp = followUpTime(body, a.user.recordBuffer.followUpTime);
        } catch (Json.ApiException e) {
            throw recordError(400, ids.isEmpty() ? 0 : ids.get(0), "INVALID_BUFFER", e.getMessage());
        }
        if (ids.isEmpty()) throw recordError(400, 0, "NO_TELECAST", "Es wurde keine Sendung angegeben.");
        List<Model.Telecast> order = new ArrayList<>();
        for (int id : ids) {
            Model.Telecast t = store.telecasts.stream().filter(x -> x.id == id).findFirst().orElse(null);
            if (t == null) throw recordError(404, id, "TELECAST_NOT_FOUND", "Die Sendung wurde nicht gefunden.");
            if (a.user.contract.isLocked) throw recordError(403, id, "CONTRACT_LOCKED", "Dein Vertrag ist gesperrt.");
            if (!t.tvStation.isRecordable) throw recordError(400, id, "STATION_NOT_RECORDABLE", "Dieser Sender kann nicht aufgenommen werden.");
            if (!t.endDate.isAfter(Instant.now())) throw recordError(400, id, "TELECAST_ENDED", "Die Sendung ist bereits vorbei und kann nicht mehr aufgenommen werden.");
            if (a.record(id) != null || order.contains(t)) throw recordError(409, id, "RECORD_EXISTS", "Diese Sendung wird bereits aufgenommen.");
            order.add(t);
        }
        for (Model.Telecast t : order) store.addRecord(a, t, lead, followUp, new Model.Tag("record", "manual"));
        return null;
    }

    private static Json.ApiException recordError(int status, int telecastId, String id, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("seldarelId", telecastId);
        o.add("errors", Json.GSON.toJsonTree(List.of(new Model.ApiError(id, message))));
        return new Json.ApiException(status, o, message);
    }

    /** POST /v3/records/{id} with a RecordBuffer: new lead and follow-up times of a record not yet finished. */
    private Object updateRecordBuffer(Call c) {
        Model.Record r = store.record(c.user(), c.intVar("id"));
        if (store.finished(r)) throw new Json.ApiException(400, "RECORD_FINISHED", "Die Aufnahme ist bereits abgeschlossen.");
        JsonObject body = c.jsonBody();
        int lead = leadTime(body, r.leadTime), followUp = followUpTime(body, r.followUpTime);
        r.leadTime = lead;
        r.followUpTime = followUp;
        return null;
    }

    /** DELETE /v3/records/{id}: the record goes, and with it its playlist entries. */
    private Object deleteRecord(Call c) {
        Model.Account a = c.user();
        removeRecord(a, store.record(a, c.intVar("id")));
        return null;
    }

    private static void removeRecord(Model.Account a, Model.Record r) {
        a.records.remove(r);
        for (Model.Playlist p : a.playlists) p.items.remove(Integer.valueOf(r.telecastId));
    }

    /** POST /v3/records/{id}/resume {adFree, position}: the resume position (seconds) of that version. */
    private Object setResume(Call c) {
        Model.Record r = store.record(c.user(), c.intVar("id"));
        JsonObject body = c.jsonBody();
        if (!body.has("position") || body.get("position").isJsonNull() || body.get("position").getAsInt() < 0)
            throw new Json.ApiException(400, "INVALID_POSITION", "Ungültige Position.");
        int position = body.get("position").getAsInt();
        if (body.has("adFree") && body.get("adFree").getAsBoolean()) r.resumePositions.adFree = position;
        else r.resumePositions.defaultPosition = position;
        return null;
    }

    /**
     * GET /v3/records/{id}/downloads/{format}?adfree=&isStreaming= → RecordDownload for a saved
     * record: download and streaming URL are the same file under /files/.
     */
    private Object download(Call c) {
        Model.Account a = c.user();
        Model.Record r = store.record(a, c.intVar("id"));
        Model.Ref format = store.recordFormat(c.intVar("format"));
        // Without an ad-free cut the plain one is served (the player asks ad-free for a whole list)
        boolean adFree = "true".equals(c.q("adfree")) && r.adFreeAvailable;
        if (!r.formats.contains(format.id))
            throw new Json.ApiException(404, "FORMAT_NOT_FOUND", "Die Aufnahme gibt es nicht im Format " + format.name + ".");
        if (!store.finished(r)) throw new Json.ApiException(400, "RECORD_NOT_READY", "Die Aufnahme ist noch nicht fertig.");
        Model.Telecast t = store.telecast(r.telecastId);
        String url = "/files/" + Store.fileName(t.id, format.id, adFree);
        String title = t.subTitle.isEmpty() ? t.title : t.title + " - " + t.subTitle;
        JsonObject o = new JsonObject();
        o.addProperty("downloadUrl", url);
        o.addProperty("streamingUrl", url);
        o.addProperty("fileName", title.replaceAll("[^\\p{L}\\p{N} .,-]", "") + " (" + format.name + (adFree ? ", werbefrei" : "") + ").mp4");
        o.addProperty("estimatedFileSize", (long) Store.videoSize(format.id, adFree) << 20);
        o.addProperty("resumePosition", adFree ? r.resumePositions.adFree : r.resumePositions.defaultPosition);
        return o;
    }

    /** GET /files/{name}: a record's video file (no sign-in), with ETag; a Range "bytes=a-b" gets 206 or 416. */
    private Object file(Call c) {
        String name = c.vars.get("name");
        byte[] data = store.file(name);
        Headers h = c.exchange.getResponseHeaders();
        h.set("ETag", "\"" + name + "-" + data.length + "\"");
        h.set("Accept-Ranges", "bytes");
        String range = c.exchange.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) return new Raw(200, "video/mp4", data);
        long length = data.length, from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, length - Long.parseLong(m.group(2)));
            to = length - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(m.group(2)));
        }
        if (from >= length || from > to) {
            h.set("Content-Range", "bytes */" + length);
            return new Raw(416, "video/mp4", new byte[0]);
        }
        h.set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        return new Raw(206, "video/mp4", Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    // ---- playlists ----

    /** GET /v3/playlists?playlisttypes= → the user's Playlists with their items. */
    private Object playlists(Call c) {
        Model.Account a = c.user();
        Set<Integer> types = c.ids("playlisttypes");
        return a.playlists.stream().filter(p -> types == null || types.contains(p.playlistType))
                .map(p -> store.playlistJson(a, p)).collect(Collectors.toList());
    }

    /** The user's playlist of the path's id; "watch-later" is the first one. */
    private Model.Playlist playlist(Call c) {
        Model.Account a = c.user();
        String id = c.vars.get("id");
        return a.playlists.stream().filter(p -> id == null || id.equals("watch-later") ? p == a.playlists.get(0) : id.equals(String.valueOf(p.id)))
                .findFirst().orElseThrow(() -> new Json.ApiException(404, "PLAYLIST_NOT_FOUND", "Die Playlist wurde nicht gefunden."));
    }

    /** POST /v3/playlists/watch-later/items/{telecastid}: a recorded telecast goes to the end of the first playlist. */
    private Object addToWatchLater(Call c) {
        Model.Playlist p = playlist(c);
        int id = c.intVar("telecastid");
        store.telecast(id);
        if (c.user().record(id) == null)
            throw new Json.ApiException(400, "NO_RECORD", "Nur aufgenommene Sendungen können in die Playlist.");
        if (p.items.contains(id)) throw new Json.ApiException(409, "ALREADY_IN_PLAYLIST", "Die Sendung ist bereits in der Playlist.");
        p.items.add(id);
        return null;
    }

    /** DELETE /v3/playlists/{id}/items/{telecastid}. */
    private Object removeFromPlaylist(Call c) {
        if (!playlist(c).items.remove(Integer.valueOf(c.intVar("telecastid"))))
            throw new Json.ApiException(404, "NOT_IN_PLAYLIST", "Die Sendung ist nicht in der Playlist.");
        return null;
    }

    /** POST /v3/playlists/{id}/items/{telecastid}/positions/{position}: moves the item to that index (0 = first). */
    private Object movePlaylistItem(Call c) {
        Model.Playlist p = playlist(c);
        int position = Math.max(0, c.intVar("position"));
        if (!p.items.remove(Integer.valueOf(c.intVar("telecastid"))))
            throw new Json.ApiException(404, "NOT_IN_PLAYLIST", "Die Sendung ist nicht in der Playlist.");
        p.items.add(Math.min(position, p.items.size()), c.intVar("telecastid"));
        return null;
    }

    // ---- channels ----

    /** GET /v3/channels?channelscope= → the user's channels (ChannelBase) of that scope. */
    private Object channels(Call c) {
        Set<Integer> scopes = c.ids("channelscope");
        return c.user().channels.stream().filter(ch -> scopes == null || scopes.contains(ch.channelScope))
                .map(store::channelJson).collect(Collectors.toList());
    }

    /**
     * DELETE /v3/channels/{id}?recordhandling=0-3: bit 1 deletes its saved records, bit 2 its
     * scheduled ones (unless also ordered by hand or by another channel); other records only lose the channel.
     */
    private Object deleteChannel(Call c) {
        Model.Account a = c.user();
        int id = c.intVar("id"), handling = c.intQ("recordhandling", 0);
        if (handling < 0 || handling > 3) throw new Json.ApiException(400, "INVALID_PARAMETER", "Ungültiger Wert für recordhandling: " + handling);
        if (!a.channels.removeIf(ch -> ch.id == id)) throw new Json.ApiException(404, "CHANNEL_NOT_FOUND", "Der Channel wurde nicht gefunden.");
        for (Model.Record r : new ArrayList<>(a.records)) {
            if (!r.channels.remove(Integer.valueOf(id)) || !r.channels.isEmpty() || !r.tags.isEmpty()) continue;
            if ((handling & (store.finished(r) ? 1 : 2)) != 0) removeRecord(a, r);
        }
        return null;
    }

    /** A new channel of the signed-in user, if the contract allows channels; name from the body (or fallback). */
    private Model.Channel newChannel(Call c, int type, JsonObject body, String fallbackName) {
        Model.Contract contract = c.user().user.contract;
        if (contract.isLocked) throw new Json.ApiException(403, "CONTRACT_LOCKED", "Dein Vertrag ist gesperrt.");
        if (!contract.hasXLPackage) throw new Json.ApiException(403, "PACKAGE_REQUIRED", "Channels gibt es nur mit dem XL-Paket.");
        Model.Channel ch = new Model.Channel();
        ch.channelType = type;
        ch.name = text(body, "name") != null ? text(body, "name") : fallbackName;
        if (ch.name == null) throw new Json.ApiException(400, "NAME_REQUIRED", "Bitte gib einen Namen für den Channel an.");
        return ch;
    }

    /** Keeps the channel and records the matching telecasts that have not ended. */
    private Object saveChannel(Call c, Model.Channel ch) {
        ch.id = store.nextId++;
        c.user().channels.add(ch);
        Instant now = Instant.now();
        store.recordChannel(c.user(), ch, t -> t.endDate.isAfter(now));
        return null;
    }

    private static String text(JsonObject body, String name) {
        String v = body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString().trim() : "";
        return v.isEmpty() ? null : v;
    }

    private static Integer number(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsInt() : null;
    }

    private int knownStation(Integer id) {
        if (id == null || store.stations.stream().noneMatch(s -> s.id == id))
            throw new Json.ApiException(400, "INVALID_TVSTATION", "Bitte wähle einen Sender.");
        return id;
    }

    /** POST /v3/channels/tvstation {name, tvStationId, channelTimeFrameId, tvCategoryId, tvSubCategoryId}. */
    private Object createStationChannel(Call c) {
        JsonObject body = c.jsonBody();
        Model.Channel ch = newChannel(c, 1, body, null);
        ch.tvStationId = knownStation(number(body, "tvStationId"));
        ch.channelTimeFrameId = number(body, "channelTimeFrameId");
        if (ch.channelTimeFrameId != null) store.timeFrame(ch.channelTimeFrameId);
        ch.tvCategoryId = number(body, "tvCategoryId");
        ch.tvSubCategoryId = number(body, "tvSubCategoryId");
        Model.Category category = ch.tvCategoryId == null ? null : store.categories.get(ch.tvCategoryId);
        if (ch.tvCategoryId != null && category == null)
            throw new Json.ApiException(400, "INVALID_TVCATEGORY", "Unbekannte Kategorie: " + ch.tvCategoryId);
        if (ch.tvSubCategoryId != null && store.categories.values().stream().filter(k -> category == null || k == category)
                .flatMap(k -> k.tvSubCategories.stream()).noneMatch(s -> s.id == ch.tvSubCategoryId))
            throw new Json.ApiException(400, "INVALID_TVSUBCATEGORY", "Unbekannte Unterkategorie: " + ch.tvSubCategoryId);
        return saveChannel(c, ch);
    }

    /** POST /v3/channels/title {name, title}: records telecasts of that title. */
    private Object createTitleChannel(Call c) {
        JsonObject body = c.jsonBody();
        Model.Channel ch = newChannel(c, 2, body, null);
        ch.title = text(body, "title");
        if (ch.title == null) throw new Json.ApiException(400, "TITLE_REQUIRED", "Bitte gib einen Titel an.");
        return saveChannel(c, ch);
    }

    /** POST /v3/channels/fulltextsearch {searchQuery, name}: records telecasts the search finds. */
    private Object createFullTextChannel(Call c) {
        JsonObject body = c.jsonBody();
        Model.Channel ch = newChannel(c, 3, body, null);
        ch.searchQuery = text(body, "searchQuery");
        if (ch.searchQuery == null) throw new Json.ApiException(400, "QUERY_REQUIRED", "Bitte gib einen Suchbegriff an.");
        return saveChannel(c, ch);
    }

    /** POST /v3/channels/catchall {tvStationIds, fields}: records everything on those stations (needs catchAll permission). */
    private Object createCatchAllChannel(Call c) {
        JsonObject body = c.jsonBody();
        Model.Channel ch = newChannel(c, 4, body, "Catch-all");
        if (!c.user().user.catchAll.hasPermission)
            throw new Json.ApiException(403, "CATCHALL_NOT_PERMITTED", "Catch-all ist für deinen Vertrag nicht freigeschaltet.");
        ch.tvStationIds = body.has("tvStationIds") && body.get("tvStationIds").isJsonArray()
                ? Json.GSON.fromJson(body.get("tvStationIds"), new TypeToken<List<Integer>>() {}.getType()) : List.of();
        if (ch.tvStationIds.isEmpty()) throw new Json.ApiException(400, "INVALID_TVSTATION", "Bitte wähle einen Sender.");
        ch.tvStationIds.forEach(this::knownStation);
        return saveChannel(c, ch);
    }

    // ---- membership ----

    private Model.Membership membership(Call c) {
        Model.Membership m = store.memberships.get(c.vars.get("id"));
        if (m == null) throw new Json.ApiException(404, "MEMBERSHIP_NOT_FOUND", "Die Mitgliedschaft wurde nicht gefunden.");
        return m;
    }

    private static String email(JsonObject body) {
        String email = text(body, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Json.ApiException(400, "INVALID_EMAIL", "Die E-Mail-Adresse ist ungültig.");
        return email;
    }

    /** POST /membership/v1/users {email, planToken "no-service", newsletterSubscription} → MembershipUser in state 4 (e-mail unconfirmed). */
    private Object createMembership(Call c) {
        JsonObject body = c.jsonBody();
        String email = email(body);
        if (!"no-service".equals(text(body, "planToken"))) throw new Json.ApiException(400, "INVALID_PLAN", "Unbekannter Tarif.");
        if (store.emailTaken(email)) throw new Json.ApiException(409, "EMAIL_TAKEN", "Diese E-Mail-Adresse ist bereits registriert.");
        Model.Membership m = new Model.Membership();
        m.externalContractId = "C" + store.nextId++;
        m.email = email;
        m.state = 4;
        m.newsletterSubscription = body.has("newsletterSubscription") && body.get("newsletterSubscription").getAsBoolean();
        m.activationMails = 1;
        store.memberships.put(m.externalContractId, m);
        return Store.membershipJson(m);
    }

    /** POST /membership/v1/users/{id}/activationmail {email}: sends the activation mail (again), to that address. */
    private Object sendActivationMail(Call c) {
        Model.Membership m = membership(c);
        String email = email(c.jsonBody());
        if (m.state == 1) throw new Json.ApiException(400, "ALREADY_ACTIVATED", "Die E-Mail-Adresse ist bereits bestätigt.");
        if (!email.equalsIgnoreCase(m.email) && store.emailTaken(email))
            throw new Json.ApiException(409, "EMAIL_TAKEN", "Diese E-Mail-Adresse ist bereits registriert.");
        m.email = email;
        m.activationMails++;
        return null;
    }

    /** PUT /membership/v1/users/{id}/activationmail: confirms the e-mail (as its link would); the membership gets an account. */
    private Object confirmActivationMail(Call c) {
        store.activate(membership(c));
        return null;
    }

    /** POST /membership/v1/inapppurchases/android {subscriptionId, token}: the user's contract becomes XL. */
    private Object inAppPurchase(Call c) {
        Model.Contract contract = c.user().user.contract;
        JsonObject body = c.jsonBody();
        String product = text(body, "subscriptionId"), token = text(body, "token");
        boolean known = false;
        for (JsonElement e : store.iapConfig.getAsJsonArray())
            known |= e.getAsJsonObject().get("iapProductId").getAsString().equals(product);
        if (!known) throw new Json.ApiException(400, "UNKNOWN_PRODUCT", "Unbekanntes Abo.");
        if (token == null) throw new Json.ApiException(400, "INVALID_PURCHASE", "Der Kauf ist ungültig.");
        if (!store.purchaseTokens.add(token)) throw new Json.ApiException(409, "PURCHASE_USED", "Dieser Kauf wurde bereits eingelöst.");
        contract.packageName = "XL";
        contract.hasXLPackage = true;
        return null;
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
        return new Raw(200, "image/png", png);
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
                reply = e.body;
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

    /** Writes the reply; image and file paths in JSON get this server's address (from the Host header) in front. */
    private static void send(HttpExchange ex, int status, Object reply) throws IOException {
        byte[] bytes;
        if (reply == null) {
            bytes = new byte[0];
        } else if (reply instanceof Raw raw) {
            status = raw.status;
            bytes = raw.bytes;
            ex.getResponseHeaders().set("Content-Type", raw.type);
        } else {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
            String json = (reply instanceof JsonElement ? reply.toString() : Json.GSON.toJson(reply))
                    .replace("\"/images/", "\"" + base + "/images/").replace("\"/files/", "\"" + base + "/files/");
            bytes = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
