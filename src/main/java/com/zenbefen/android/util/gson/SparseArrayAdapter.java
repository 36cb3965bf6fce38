/*
 * Converts SparseArray<T> to and from a JSON array of one-member objects, each pairing an int key
 * written as a string with its element; keys 3 and 9 become [{"3":...},{"9":...}]. Elements go
 * through a private plain Gson instance, not a configured one. Reading accepts null, that array
 * form, or any other JSON, which is handed whole to plain Gson.
 */
package com.zenbefen.android.util.gson;

import android.util.SparseArray;

import com.zenbefen.android.util.NumberParser;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Gson adapter to handle SparseArray type.
 */
public class SparseArrayAdapter<T> extends TypeAdapter<SparseArray<T>> {

    private final Gson gson = new Gson();
    private final Type type = new TypeToken<SparseArray<T>>() {}.getType();

    /**
     * Concrete element class used to deserialize each value, because T itself is erased at
     * runtime.
     */
    private final Class<T> elementClass;

    public SparseArrayAdapter(Class<T> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public void write(JsonWriter writer, SparseArray<T> value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }

        writer.beginArray();

        int size = value.size();
        for (int i = 0; i < size; i++) {
            final int key = value.keyAt(i);
            final T v = value.valueAt(i);

            // jsonValue inserts the element's already-serialized JSON text as the member value,
            // without re-escaping it.
            writer.beginObject().name(String.valueOf(key)).jsonValue(gson.toJson(v)).endObject();
        }

        writer.endArray();
    }

    @Override
    public SparseArray<T> read(JsonReader reader) throws IOException {
        JsonToken peek = reader.peek();
        if (peek == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        if (peek == JsonToken.BEGIN_ARRAY) {
            SparseArray<T> values = new SparseArray<>();

            reader.beginArray();
            // Reading stops at the first element that is not an object. Each object must hold
            // exactly one member, since only one name and one value are read before endObject.
            while ((peek = reader.peek()) == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();


                String key = reader.nextName();
                // The value is read before the key is checked, so the reader has moved past it
                // even when the entry is dropped.
                final T value = gson.fromJson(reader, elementClass);
                int intKey = NumberParser.parseIntOrDefault(key, -1);
                if (intKey != -1) {
                    // Only keys for which parseIntOrDefault does not return the -1 default are
                    // kept, and a repeated key replaces the earlier value.
                    values.put(intKey, value);
                }

                reader.endObject();
            }
            reader.endArray();

            return values;
        }

        // Any other token is passed to plain Gson, and a syntax or I/O failure returns null
        // instead of throwing.
        try {
            return gson.fromJson(reader, type);
        } catch (JsonIOException | JsonSyntaxException e) {
            return null;
        }
    }

}
