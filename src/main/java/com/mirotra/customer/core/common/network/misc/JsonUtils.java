/*
 * Builds one shared Gson with a UTC date adapter, the week-period factory and an ApiError factory,
 * and offers thin parse and print helpers over it. Dates are read from epoch milliseconds or from
 * strings tried against DATE_PATTERNS in order. ApiError objects are routed to a subclass by their
 * keys on read and written through their own subclass adapter.
 */
package com.mirotra.customer.core.common.network.misc;

import app.common.util.AppLogger;
import app.common.util.FormatUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mirotra.customer.core.common.network.errors.ApiError;
import com.mirotra.customer.core.common.serialization.WeekPeriodGsonFactory;
import com.mirotra.customer.core.order.network.dto.ModifierAvailabilityError;
import com.mirotra.customer.core.order.network.dto.OrderItemAvailabilityError;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The one Gson of the app and shortcuts to it. Dates are UTC: written as FormatUtils.ISO_PATTERN,
 * read with or without the trailing "Z" and fraction of a second. An error detail naming an order
 * line or a modifier is read as the availability error it is.
 */
public class JsonUtils {
    /**
     * Tried in this order on read; only ISO_PATTERN is used on write.
     */
    private static final String[] DATE_PATTERNS = {
            FormatUtils.ISO_PATTERN,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd"
    };

    /**
     * nullSafe makes JSON null read as a null Date and a null Date write as null, so the adapter
     * itself never sees null.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new UtcDateAdapter().nullSafe())
            .registerTypeAdapterFactory(new WeekPeriodGsonFactory())
            .registerTypeAdapterFactory(new ApiErrorAdapterFactory())
            .create();

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON for the type.
     */
    public static <T> T fromJsonSafe(String json, Class<T> type) {
        // Gson's syntax errors are JsonParseException subclasses and are caught here; other
        // runtime errors still propagate.
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            AppLogger.warn("JsonUtils", "cannot read " + type.getSimpleName() + ": " + e);
            return null;
        }
    }

    private static class UtcDateAdapter extends TypeAdapter<Date> {

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(format(FormatUtils.ISO_PATTERN).format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // A JSON number is taken as milliseconds since the epoch.
            if (in.peek() == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            String text = in.nextString();
            for (String pattern : DATE_PATTERNS) {
                SimpleDateFormat format = format(pattern);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year.
                format.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(text, position);
                // parse stops at the first character it cannot use and leaves the index there.
                // Requiring the whole text to be consumed keeps the day-only pattern from
                // accepting a full timestamp and dropping its time.
                if (date != null && position.getIndex() == text.length()) {
                    return date;
                }
            }
            throw new JsonParseException("Unparseable date: " + text);
        }

        /**
         * A new formatter for each call, since SimpleDateFormat is not thread-safe and GSON is
         * shared; the UTC zone applies to both parsing and formatting.
         */
        private static SimpleDateFormat format(String pattern) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    }

    private static class ApiErrorAdapterFactory implements TypeAdapterFactory {

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != ApiError.class) {
                return null;
            }
            // The delegate skips this factory, so it is Gson's own ApiError adapter and never
            // loops back. The subclass adapters reach this factory only to be declined, because
            // their raw type is not ApiError.
            final TypeAdapter<ApiError> plain = gson.getDelegateAdapter(this, TypeToken.get(ApiError.class));
            final TypeAdapter<OrderItemAvailabilityError> itemError = gson.getAdapter(OrderItemAvailabilityError.class);
            final TypeAdapter<ModifierAvailabilityError> modifierError = gson.getAdapter(ModifierAvailabilityError.class);
            final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<ApiError>() {
                @Override
                public void write(JsonWriter out, ApiError value) throws IOException {
                    // The instance check picks the subclass adapter so that fields declared only
                    // on the subclass are written too.
                    if (value instanceof ModifierAvailabilityError) {
                        modifierError.write(out, (ModifierAvailabilityError) value);
                    } else if (value instanceof OrderItemAvailabilityError) {
                        itemError.write(out, (OrderItemAvailabilityError) value);
                    } else {
                        plain.write(out, value);
                    }
                }

                @Override
                public ApiError read(JsonReader in) throws IOException {
                    // The whole object is read as a tree first so its keys can be checked.
                    // originalModifierId is tested first, so an object with both keys becomes a
                    // ModifierAvailabilityError.
                    JsonElement tree = elements.read(in);
                    if (tree != null && tree.isJsonObject()) {
                        JsonObject object = tree.getAsJsonObject();
                        if (object.has("originalModifierId")) {
                            return modifierError.fromJsonTree(tree);
                        }
                        if (object.has("orderItemId")) {
                            return itemError.fromJsonTree(tree);
                        }
                    }
                    // Non-objects and objects with neither key go to the plain adapter.
                    return plain.fromJsonTree(tree);
                }
            };
        }
    }
}
