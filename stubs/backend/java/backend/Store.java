/*
 * Stand-in for the app's REST backend (test code, not part of the app): the in-memory data,
 * seeded from stubs/backend/data.json. Telecast dates are made at load from day offset (0 = today
 * in the server's time zone), local start time and length in minutes. Image URLs are paths under
 * /images/; the server puts its own address in front when it writes them.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

    final List<Model.Station> stations = new ArrayList<>();
    final Map<Integer, Model.Category> categories = new LinkedHashMap<>();
    final List<Model.Telecast> telecasts = new ArrayList<>();
    final Map<String, Model.Account> accounts = new LinkedHashMap<>();
    /** Access token to login. */
    final Map<String, String> tokens = new HashMap<>();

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
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Model.Account a = Json.GSON.fromJson(e, Model.Account.class);
            accounts.put(a.login, a);
        }
    }

    Model.Station station(int id) {
        return stations.stream().filter(s -> s.id == id).findFirst()
                .orElseThrow(() -> new IllegalStateException("no station " + id));
    }

    /** Checks a login and hands out a new access token, or null. */
    String login(String login, String password) {
        Model.Account a = accounts.get(login);
        if (a == null || !a.password.equals(password)) return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, login);
        return token;
    }

    /** The account of an access token, or null. */
    Model.Account account(String token) {
        String login = token == null ? null : tokens.get(token);
        return login == null ? null : accounts.get(login);
    }

    /**
     * Telecast order from a sort value such as "+startdate,+tvstationposition" (a "+" may arrive
     * decoded as a space; "-" sorts descending). Keys: startdate, enddate, tvstationposition, id.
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
                default: throw new Json.ApiException(400, "INVALID_SORT", "Unbekannte Sortierung: " + key);
            }
            order = order.thenComparing(desc ? c.reversed() : c);
        }
        return order;
    }

    /** A telecast as JSON for this reader: existsRecord is true if the signed-in user has a record of it. */
    JsonObject telecastJson(Model.Telecast t, Model.Account reader) {
        JsonObject o = Json.GSON.toJsonTree(t).getAsJsonObject();
        o.addProperty("existsRecord", reader != null && reader.records.contains(t.id));
        return o;
    }
}
