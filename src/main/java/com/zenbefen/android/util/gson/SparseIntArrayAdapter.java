/*
 * Uses the same array-of-one-member-objects form as SparseArrayAdapter, but for SparseIntArray,
 * with each value written as a JSON number: {3→7, 9→1} becomes [{"3":7},{"9":1}]. Reading maps
 * null to null, rebuilds that array form, and hands any other token to a plain Gson instance.
 */
package com.zenbefen.android.util.gson;

import android.util.SparseIntArray;

import com.zenbefen.android.util.NumberParser;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Gson adapter to handle SparseIntArray type.
 */
public class SparseIntArrayAdapter extends TypeAdapter<SparseIntArray> {

    private final Gson gson = new Gson();
    private final Type type = new TypeToken<SparseIntArray>() {}.getType();

    @Override
    public void write(JsonWriter writer, SparseIntArray value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }

        writer.beginArray();

        int size = value.size();
        for (int i = 0; i < size; i++) {
            final int key = value.keyAt(i);
            final int v = value.valueAt(i);

            writer.beginObject().name(String.valueOf(key)).value(v).endObject();
        }

        writer.endArray();
    }

    @Override
    public SparseIntArray read(JsonReader reader) throws IOException {
        JsonToken peek = reader.peek();
        if (peek == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        if (peek == JsonToken.BEGIN_ARRAY) {
            SparseIntArray values = new SparseIntArray();

            reader.beginArray();
            while ((peek = reader.peek()) == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();

                String key = reader.nextName();
                // nextInt runs before the key check so the value is consumed even for a dropped
                // entry; a value that is not an integer makes it throw.
                final int value = reader.nextInt();
                int intKey = NumberParser.parseIntOrDefault(key, -1);
                // Keys for which parseIntOrDefault returns the -1 default are skipped, and a
                // repeated key keeps the last value.
                if (intKey != -1) {
                    values.put(intKey, value);
                }

                reader.endObject();
            }
            reader.endArray();

            return values;
        }

        // Here failures from Gson are not caught and reach the caller, unlike in
        // SparseArrayAdapter.
        return gson.fromJson(reader, type);
    }

}
