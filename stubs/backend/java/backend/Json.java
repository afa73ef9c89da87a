/*
 * Stand-in for the app's REST backend (test code, not part of the app): JSON, date and form
 * helpers. Dates are UTC, written yyyy-MM-dd'T'HH:mm:ss.SSS'Z' like the app's IsoDateAdapter
 * reads them; query dates come as yyyy-MM-dd'T'HH:mm:ss'Z' (IsoDateString), .SSS accepted too.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC);

    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Instant.class, new TypeAdapter<Instant>() {
        @Override
        public void write(JsonWriter out, Instant value) throws IOException {
            if (value == null) out.nullValue();
            else out.value(DATE.format(value));
        }

        @Override
        public Instant read(JsonReader in) throws IOException {
            return date(in.nextString());
        }
    }).create();

    private Json() {
    }

    /** Parses an ISO UTC date with or without milliseconds; a bad value is a 400. */
    static Instant date(String s) {
        try {
            return Instant.parse(s);
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "INVALID_DATE", "Ungültiges Datum: " + s);
        }
    }

    /** Decodes a query string or a form body (a=1&b=x%20y) into a map; a repeated name keeps its last value. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** An error reply: status and an ApiError[] body of one entry, or another body. */
    static final class ApiException extends RuntimeException {
        final int status;
        final Object body;

        ApiException(int status, String id, String userMessage) {
            this(status, List.of(new Model.ApiError(id, userMessage)), userMessage);
        }

        ApiException(int status, Object body, String message) {
            super(message);
            this.status = status;
            this.body = body;
        }
    }
}
