package api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter that formats / parses from/to ISO date string.
 *
 */
public class IsoDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    // Date formatters for serialization and de-serialization
    private static final SimpleDateFormat utcFormat;
    /**
     * Accepts and writes three fractional digits, e.g. 2020-01-02T03:04:05.678Z.
     */
    private static final SimpleDateFormat utcMillisFormat;

    static {
        utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcMillisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Gson invokes this call-back method during deserialization when it encounters a field of the
     * specified type.
     *
     * @param json    The Json data being deserialized
     * @param typeOfT The type of the Object to deserialize to
     * @return a <T> object based on the passed in Json (may be {@code null})
     * @throws JsonParseException if the specified value is not parseable as a {@link java.util.Date}
     */
    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
                  JsonDeserializationContext context)
            throws JsonParseException {
        // One lock guards both formatters, since each method touches one or both.
        synchronized (utcFormat) {
            try {
                // Tries the whole-second form first; a millisecond string fails here and falls
                // through.
                return utcFormat.parse(json.getAsString());
            } catch (ParseException pe) {
                try {
                    // Second attempt; if this also fails, the raw string becomes the exception
                    // message.
                    return utcMillisFormat.parse(json.getAsString());
                } catch (ParseException ee) {
                    throw new JsonParseException(json.getAsString(), ee);
                }
            }
        }
    }

    /**
     * Gson invokes this call-back method during serialization when it encounters a field of the
     * specified type.
     * <p>
     * <p>In the implementation of this call-back method, you should consider invoking
     * {@link JsonSerializationContext#serialize(Object, Type)} method to create
     * JsonElements for any non-trivial field of the {@code src} object. However, you should never
     * invoke it on the {@code src} object itself since that will cause an infinite loop (Gson will
     * call your call-back method again).</p>
     *
     * @param src       the object that needs to be converted to Json.
     * @param typeOfSrc the actual type (fully genericized version) of the source object.
     * @return a JsonElement corresponding to the specified object.
     */
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return formatDate(src, typeOfSrc, context);
    }


    public JsonElement formatDate(Date src, Type typeOfSrc, JsonSerializationContext context) {
        synchronized (utcFormat) {
            // Always writes milliseconds, so serialized dates never use the whole-second form.
            return new JsonPrimitive(utcMillisFormat.format(src));
        }
    }
}
