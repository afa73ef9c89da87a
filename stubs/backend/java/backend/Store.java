/*
 * Stand-in for the app's REST backend (test code, not part of the app): the in-memory data,
 * seeded from stubs/backend/data.json. Telecast dates are made at load from day offset (0 = today
 * in the server's time zone), local start time and length in minutes. Image URLs are paths under
 * /images/, file URLs under /files/; the server puts its own address in front when it writes them.
 * Records are addressed by telecast id: a record whose end (telecast end + follow-up time) has
 * passed is saved (format state 4), else scheduled (state 1). A seeded channel records every
 * telecast it matches; a channel made later records the matching telecasts that have not ended.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    private static final Pattern FILE_NAME = Pattern.compile("(\\d+)-(\\d+)(-werbefrei)?\\.mp4");

    final List<Model.Station> stations = new ArrayList<>();
    final Map<Integer, Model.Category> categories = new LinkedHashMap<>();
    final List<Model.Telecast> telecasts = new ArrayList<>();
    final Map<String, Model.Account> accounts = new LinkedHashMap<>();
    /** Access token to login. */
    final Map<String, String> tokens = new HashMap<>();
    final List<Model.Ref> recordFormats;
    final List<Model.TimeBlock> timeBlocks;
    final List<Model.ChannelTimeFrame> timeFrames;
    /** By external contract id. */
    final Map<String, Model.Membership> memberships = new LinkedHashMap<>();
    /** The reply of GET /iap-config.json as data.json has it. */
    final JsonElement iapConfig;
    /** The user an activated membership gets (id and fullName are set then). */
    private final JsonObject memberUser;
    /** In-app purchase tokens already used. */
    final Set<String> purchaseTokens = new HashSet<>();
    /** Made-up video files by name (see file). */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Next id of a channel, playlist or contract. */
    int nextId = 5000;

    /** The seed file: system property backend.data, else stubs/backend/data.json in the working directory or above. */
    static Path dataFile() {
        String prop = System.getProperty("backend.data");
        if (prop != null) return Paths.get(prop);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/backend/data.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IllegalStateException("stubs/backend/data.json not found from " + Paths.get("").toAbsolutePath());
    }

    Store(Path file) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("stations")) {
            Model.Station s = Json.GSON.fromJson(e, Model.Station.class);
            if (s.largeLogoUrl == null) s.largeLogoUrl = "/images/station-" + s.id + "-large.png";
            if (s.smallLogoUrl == null) s.smallLogoUrl = "/images/station-" + s.id + "-small.png";
            stations.add(s);
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            Model.Category c = Json.GSON.fromJson(e, Model.Category.class);
            categories.put(c.id, c);
        }
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        for (JsonElement e : seed.getAsJsonArray("telecasts")) {
            JsonObject o = e.getAsJsonObject();
            Model.Telecast t = Json.GSON.fromJson(o, Model.Telecast.class);
            t.startDate = today.plusDays(o.get("day").getAsInt()).atTime(LocalTime.parse(o.get("start").getAsString()))
                    .atZone(ZoneId.systemDefault()).toInstant();
            t.endDate = t.startDate.plusSeconds(60L * o.get("minutes").getAsInt());
            t.tvStation = station(o.get("station").getAsInt());
            Model.Category c = categories.get(o.get("category").getAsInt());
            t.tvCategory = c.copy();
            int sub = o.get("subCategory").getAsInt();
            t.tvSubCategory = c.tvSubCategories.stream().filter(s -> s.id == sub).findFirst().orElseThrow().copy();
            if (t.episode == null) t.episode = "";
            if (t.subTitle == null) t.subTitle = "";
            if (t.roles == null) t.roles = new ArrayList<>();
            if (t.imageUrl100 == null) t.imageUrl100 = "/images/telecast-" + t.id + "-100.png";
            if (t.imageUrl250 == null) t.imageUrl250 = "/images/telecast-" + t.id + "-250.png";
            if (t.imageUrl500 == null) t.imageUrl500 = "/images/telecast-" + t.id + "-500.png";
            telecasts.add(t);
        }
        recordFormats = Json.GSON.fromJson(seed.get("recordFormats"), new TypeToken<List<Model.Ref>>() {}.getType());
        timeBlocks = Json.GSON.fromJson(seed.get("timeBlocks"), new TypeToken<List<Model.TimeBlock>>() {}.getType());
        timeFrames = Json.GSON.fromJson(seed.get("channelTimeFrames"), new TypeToken<List<Model.ChannelTimeFrame>>() {}.getType());
        iapConfig = seed.get("iapConfig");
        memberUser = seed.getAsJsonObject("memberUser");
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Model.Account a = Json.GSON.fromJson(e, Model.Account.class);
            for (Model.Record r : a.records) {
                if (r.leadTime == null) r.leadTime = a.user.recordBuffer.leadTime;
                if (r.followUpTime == null) r.followUpTime = a.user.recordBuffer.followUpTime;
                if (r.tags.isEmpty()) r.tags.add(new Model.Tag("record", "manual"));
            }
            for (Model.Channel ch : a.channels) recordChannel(a, ch, t -> true);
            accounts.put(a.login, a);
        }
        for (JsonElement e : seed.getAsJsonArray("memberships")) {
            Model.Membership m = Json.GSON.fromJson(e, Model.Membership.class);
            memberships.put(m.externalContractId, m);
        }
    }

    Model.Station station(int id) {
        return stations.stream().filter(s -> s.id == id).findFirst()
                .orElseThrow(() -> new IllegalStateException("no station " + id));
    }

    // ---- sign-in and memberships ----

    /** Checks a login and hands out a new access token, or null. */
    String login(String login, String password) {
        Model.Account a = accounts.get(login);
        if (a == null || a.password == null || !a.password.equals(password)) return null;
        return token(login);
    }

    /** An access token for the account of an activated membership, or null. */
    String loginWithContract(String externalContractId) {
        Model.Membership m = memberships.get(externalContractId);
        return m == null || m.state != 1 ? null : token(m.login);
    }

    private String token(String login) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, login);
        return token;
    }

    /** The account of an access token, or null. */
    Model.Account account(String token) {
        String login = token == null ? null : tokens.get(token);
        return login == null ? null : accounts.get(login);
    }

    /** True if an account or a membership already uses the e-mail address. */
    boolean emailTaken(String email) {
        return accounts.values().stream().anyMatch(a -> email.equalsIgnoreCase(a.email))
                || memberships.values().stream().anyMatch(m -> email.equalsIgnoreCase(m.email));
    }

    /** Confirms a membership's e-mail: state 1 and an account (login = contract id, no password) with a watch-later list. */
    void activate(Model.Membership m) {
        if (m.state == 1) return;
        m.state = 1;
        m.login = m.externalContractId;
        Model.Account a = new Model.Account();
        a.login = m.login;
        a.email = m.email;
        a.user = Json.GSON.fromJson(memberUser, Model.User.class);
        a.user.id = m.externalContractId;
        a.user.fullName = m.email;
        Model.Playlist watchLater = new Model.Playlist();
        watchLater.id = nextId++;
        watchLater.name = "Später ansehen";
        watchLater.playlistType = 1;
        a.playlists.add(watchLater);
        accounts.put(a.login, a);
    }

    // ---- telecasts, records, channels ----

    Model.Telecast telecast(int id) {
        return telecasts.stream().filter(t -> t.id == id).findFirst()
                .orElseThrow(() -> new Json.ApiException(404, "TELECAST_NOT_FOUND", "Die Sendung wurde nicht gefunden."));
    }

    Model.Record record(Model.Account a, int telecastId) {
        Model.Record r = a.record(telecastId);
        if (r == null) throw new Json.ApiException(404, "RECORD_NOT_FOUND", "Die Aufnahme wurde nicht gefunden.");
        return r;
    }

    Instant recordStart(Model.Record r) {
        return telecast(r.telecastId).startDate.minusSeconds(60L * r.leadTime);
    }

    Instant recordEnd(Model.Record r) {
        return telecast(r.telecastId).endDate.plusSeconds(60L * r.followUpTime);
    }

    /** A saved record: its end has passed. */
    boolean finished(Model.Record r) {
        return recordEnd(r).isBefore(Instant.now());
    }

    /** Adds a record of t for a with the buffer and tag (null: none) given. */
    Model.Record addRecord(Model.Account a, Model.Telecast t, int leadTime, int followUpTime, Model.Tag tag) {
        Model.Record r = new Model.Record();
        r.telecastId = t.id;
        r.leadTime = leadTime;
        r.followUpTime = followUpTime;
        if (tag != null) r.tags.add(tag);
        a.records.add(r);
        return r;
    }

    /** Records each recordable telecast that the channel matches and when allows: a new record, or the channel added to one. */
    void recordChannel(Model.Account a, Model.Channel ch, Predicate<Model.Telecast> when) {
        for (Model.Telecast t : telecasts) {
            if (!t.tvStation.isRecordable || !when.test(t) || !matches(ch, t)) continue;
            Model.Record r = a.record(t.id);
            if (r == null) r = addRecord(a, t, a.user.recordBuffer.leadTime, a.user.recordBuffer.followUpTime, null);
            if (!r.channels.contains(ch.id)) r.channels.add(ch.id);
        }
    }

    boolean matches(Model.Channel ch, Model.Telecast t) {
        switch (ch.channelType) {
            case 1:
                Model.ChannelTimeFrame f = ch.channelTimeFrameId == null ? null : timeFrame(ch.channelTimeFrameId);
                return t.tvStation.id == ch.tvStationId
                        && (ch.tvCategoryId == null || t.tvCategory.id == ch.tvCategoryId)
                        && (ch.tvSubCategoryId == null || t.tvSubCategory.id == ch.tvSubCategoryId)
                        && (f == null || startsWithin(t, LocalTime.of(f.startTime.hour, f.startTime.minute),
                        LocalTime.of(f.endTime.hour, f.endTime.minute).plusSeconds(59), f.endTime.hour < f.startTime.hour));
            case 2:
                return t.title.equalsIgnoreCase(ch.title.trim());
            case 3:
                return matchesText(t, ch.searchQuery);
            default:
                return ch.tvStationIds.contains(t.tvStation.id);
        }
    }

    /** Every word of q occurs in the title, subtitle or description (ignoring case); a blank q matches all. */
    boolean matchesText(Model.Telecast t, String q) {
        String text = (t.title + " " + t.subTitle + " " + t.description).toLowerCase(Locale.GERMAN);
        for (String word : q.toLowerCase(Locale.GERMAN).trim().split("\\s+"))
            if (!text.contains(word)) return false;
        return true;
    }

    /** The telecast starts (local time) in the time block. */
    boolean inTimeBlock(Model.Telecast t, Model.TimeBlock b) {
        return startsWithin(t, LocalTime.parse(b.filterStartTime), LocalTime.parse(b.filterEndTime),
                b.endTimeDayOffset > b.startTimeDayOffset);
    }

    private static boolean startsWithin(Model.Telecast t, LocalTime from, LocalTime to, boolean overMidnight) {
        LocalTime start = LocalTime.ofInstant(t.startDate, ZoneId.systemDefault());
        boolean afterFrom = !start.isBefore(from), beforeTo = start.isBefore(to);
        return overMidnight ? afterFrom || beforeTo : afterFrom && beforeTo;
    }

    Model.TimeBlock timeBlock(int id) {
        return timeBlocks.stream().filter(b -> b.id == id).findFirst()
                .orElseThrow(() -> new Json.ApiException(400, "INVALID_TIMEBLOCK", "Unbekannter Zeitblock: " + id));
    }

    Model.ChannelTimeFrame timeFrame(int id) {
        return timeFrames.stream().filter(f -> f.id == id).findFirst()
                .orElseThrow(() -> new Json.ApiException(400, "INVALID_TIMEFRAME", "Unbekannter Zeitraum: " + id));
    }

    Model.Ref recordFormat(int id) {
        return recordFormats.stream().filter(f -> f.id == id).findFirst()
                .orElseThrow(() -> new Json.ApiException(404, "FORMAT_NOT_FOUND", "Unbekanntes Aufnahmeformat: " + id));
    }

    /** Size in MiB of a record's video: 2, 3, 4 for formats 4, 5, 6; the ad-free cut is 1 MiB less. */
    static int videoSize(int format, boolean adFree) {
        return format - 2 - (adFree ? 1 : 0);
    }

    /** Playing time of the ad-free cut in seconds: the telecast without its ads (85 %). */
    static int adFreeLength(Model.Telecast t) {
        return (int) (Duration.between(t.startDate, t.endDate).getSeconds() * 85 / 100);
    }

    /** Days a record's format is kept for the user. */
    static int retentionDays(Model.User u, int format) {
        return format == 6 ? u.retentionTime.daysH264hd : format == 5 ? u.retentionTime.daysH264mobile : u.retentionTime.daysH264sd;
    }

    /** Name of the video file of a record in a format, as it is served under /files/. */
    static String fileName(int telecastId, int format, boolean adFree) {
        return telecastId + "-" + format + (adFree ? "-werbefrei" : "") + ".mp4";
    }

    /**
     * The bytes of a video file named as fileName makes it, if some account has a saved record of
     * that telecast in that format (ad-free only where it has a cut), else a 404. The content is
     * an MP4 "ftyp" box and a "free" box of made-up bytes, the same on every call.
     */
    byte[] file(String name) {
        Matcher m = FILE_NAME.matcher(name);
        boolean known = m.matches() && accounts.values().stream().map(a -> a.record(Integer.parseInt(m.group(1))))
                .anyMatch(r -> r != null && finished(r) && r.formats.contains(Integer.parseInt(m.group(2)))
                        && (m.group(3) == null || r.adFreeAvailable));
        if (!known) throw new Json.ApiException(404, "FILE_NOT_FOUND", "Die Datei wurde nicht gefunden.");
        return files.computeIfAbsent(name, n -> {
            byte[] b = new byte[videoSize(Integer.parseInt(m.group(2)), m.group(3) != null) << 20];
            new Random(n.hashCode()).nextBytes(b);
            int free = b.length - 24;
            byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                    (byte) (free >>> 24), (byte) (free >>> 16), (byte) (free >>> 8), (byte) free, 'f', 'r', 'e', 'e'};
            System.arraycopy(head, 0, b, 0, head.length);
            return b;
        });
    }

    /**
     * Telecast order from a sort value such as "+startdate,+tvstationposition" (a "+" may arrive
     * decoded as a space; "-" sorts descending). Keys: startdate, enddate, tvstationposition, id, title.
     */
    Comparator<Model.Telecast> telecastOrder(String sort) {
        Comparator<Model.Telecast> order = (a, b) -> 0;
        if (sort == null) return order;
        for (String key : sort.split(",")) {
            key = key.trim();
            boolean desc = key.startsWith("-");
            if (desc || key.startsWith("+")) key = key.substring(1);
            Comparator<Model.Telecast> c;
            switch (key) {
                case "startdate": c = Comparator.comparing(t -> t.startDate); break;
                case "enddate": c = Comparator.comparing(t -> t.endDate); break;
                case "tvstationposition": c = Comparator.comparingInt(t -> stations.indexOf(t.tvStation)); break;
                case "id": c = Comparator.comparingInt(t -> t.id); break;
                case "title": c = Comparator.comparing(t -> t.title, String.CASE_INSENSITIVE_ORDER); break;
                default: throw new Json.ApiException(400, "INVALID_SORT", "Unbekannte Sortierung: " + key);
            }
            order = order.thenComparing(desc ? c.reversed() : c);
        }
        return order;
    }

    // ---- JSON in the app's models ----

    /** A telecast as JSON for this reader: existsRecord is true if the signed-in user has a record of it. */
    JsonObject telecastJson(Model.Telecast t, Model.Account reader) {
        JsonObject o = Json.GSON.toJsonTree(t).getAsJsonObject();
        o.addProperty("existsRecord", reader != null && reader.record(t.id) != null);
        return o;
    }

    /** The app's Record: dates with the buffer, formats with state and sizes, channels, playlists, telecast, tags. */
    JsonObject recordJson(Model.Account a, Model.Record r) {
        Model.Telecast t = telecast(r.telecastId);
        boolean done = finished(r), adFree = done && r.adFreeAvailable;
        JsonObject o = new JsonObject();
        o.addProperty("seldarelId", t.id);
        o.add("startDate", Json.GSON.toJsonTree(recordStart(r)));
        o.add("endDate", Json.GSON.toJsonTree(recordEnd(r)));
        o.addProperty("adFreeAvailable", adFree);
        o.addProperty("adFreeLength", adFree ? adFreeLength(t) : 0);
        JsonArray formats = new JsonArray();
        for (int id : r.formats) {
            JsonObject f = new JsonObject(), state = new JsonObject();
            state.addProperty("id", done ? 4 : 1);
            f.add("recordState", state);
            f.add("recordFormat", Json.GSON.toJsonTree(recordFormat(id)));
            f.add("retentionDate", Json.GSON.toJsonTree(t.endDate.plus(Duration.ofDays(retentionDays(a.user, id)))));
            f.addProperty("uncutVideoSize", done ? videoSize(id, false) : 0);
            f.addProperty("cutVideoSize", adFree ? videoSize(id, true) : 0);
            formats.add(f);
        }
        o.add("formats", formats);
        o.add("resumePositions", Json.GSON.toJsonTree(r.resumePositions));
        JsonArray channels = new JsonArray();
        a.channels.stream().filter(ch -> r.channels.contains(ch.id)).forEach(ch -> channels.add(channelJson(ch)));
        o.add("channels", channels);
        JsonArray playlists = new JsonArray();
        for (Model.Playlist p : a.playlists) {
            if (!p.items.contains(t.id)) continue;
            JsonObject po = new JsonObject();
            po.addProperty("id", p.id);
            po.addProperty("name", p.name);
            playlists.add(po);
        }
        o.add("playlists", playlists);
        o.add("seldarel", telecastJson(t, a));
        o.add("tags", Json.GSON.toJsonTree(r.tags));
        return o;
    }

    /** The app's ChannelBase. */
    JsonObject channelJson(Model.Channel ch) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ch.id);
        o.addProperty("name", ch.name);
        o.addProperty("channelScope", ch.channelScope);
        o.addProperty("channelType", ch.channelType);
        if (ch.tvStationId != null) o.add("tvStation", Json.GSON.toJsonTree(station(ch.tvStationId)));
        return o;
    }

    /** The app's Playlist with its items (fullTitle, seldarelId, seldarel, record). */
    JsonObject playlistJson(Model.Account a, Model.Playlist p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        JsonArray items = new JsonArray();
        for (int id : p.items) {
            Model.Telecast t = telecast(id);
            JsonObject item = new JsonObject();
            item.addProperty("fullTitle", t.subTitle.isEmpty() ? t.title : t.title + " - " + t.subTitle);
            item.addProperty("seldarelId", id);
            item.add("seldarel", telecastJson(t, a));
            item.add("record", recordJson(a, record(a, id)));
            items.add(item);
        }
        o.add("items", items);
        o.addProperty("itemsCount", p.items.size());
        o.addProperty("lastSeldarelId", p.items.isEmpty() ? 0 : p.items.get(p.items.size() - 1));
        o.addProperty("isPublic", p.isPublic);
        o.addProperty("playlistType", p.playlistType);
        return o;
    }

    /** The app's MembershipUser. */
    static JsonObject membershipJson(Model.Membership m) {
        JsonObject o = new JsonObject(), state = new JsonObject();
        o.addProperty("externalContractId", m.externalContractId);
        state.addProperty("id", m.state);
        state.addProperty("name", m.state == 1 ? "activated" : "emailnotconfirmed");
        o.add("userState", state);
        return o;
    }
}
