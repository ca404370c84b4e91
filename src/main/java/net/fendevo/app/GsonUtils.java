/*
 * JSON helpers on Gson with lenient reading of Boolean values. toJson and fromJson each build a
 * new Gson that uses booleanAdapter for Boolean. That adapter accepts JSON booleans, numbers and
 * strings, so 1, 0 and "1" all become booleans, while a null Boolean is written as JSON null.
 */
package net.fendevo.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GsonUtils {

    private static final TypeAdapter<Boolean> booleanAdapter = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    // Any nonzero integer is true; a non-integer number such as 1.5 makes nextInt
                    // throw NumberFormatException.
                    return in.nextInt() != 0;
                case STRING:
                    String stringValue = in.nextString();
                    // "1" is true; any other string goes to parseBoolean, which is true only for
                    // "true" in any case, so "0", "yes" and an empty string give false.
                    if (stringValue.equalsIgnoreCase("1")) {
                        return true;
                    } else {
                        return Boolean.parseBoolean(stringValue);
                    }
                default:
                    // Objects and arrays are rejected with this exception.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + token);
            }
        }
    };

    public static String toJson(Object data) {
        return createGson().toJson(data);
    }

    public static <T> T fromJson(String data, Class<T> type) {
        return createGson().fromJson(data, type);
    }

    private static Gson createGson() {
        // A new Gson is built on every call; nothing is cached between calls.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Boolean.class, booleanAdapter);
        return builder.create();
    }

}
