/*
 * Converts SparseArray<LinkedList<T>> to and from a single JSON object. Member names are the int
 * keys as strings, and member values are arrays of elements, as in {"3":[{...},{...}],"9":[]}.
 * Lists are written whole through a private plain Gson. Reading rebuilds each list one element at
 * a time using elementClass, and any input that is not null must start with an object, because
 * beginObject is called without a token check.
 */
package com.zenbefen.android.util.gson;

import android.util.SparseArray;

import com.zenbefen.android.util.NumberParser;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Gson adapter to handle SparseArray<LinkedList<T>>.
 */
public class SparseListAdapter<T> extends TypeAdapter<SparseArray<LinkedList<T>>> {

    private final Gson gson = new Gson();
    private final Class<T> elementClass;

    public SparseListAdapter(Class<T> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public void write(JsonWriter writer, SparseArray<LinkedList<T>> map) throws IOException {
        if (map == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();

        int size = map.size();
        for (int i = 0; i < size; i++) {
            final int key = map.keyAt(i);
            final LinkedList<T> l = map.valueAt(i);

            writer.name(String.valueOf(key)).jsonValue(gson.toJson(l));
        }

        writer.endObject();
    }

    @Override
    public SparseArray<LinkedList<T>> read(JsonReader reader) throws IOException {
        JsonToken peek = reader.peek();
        if (peek == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        SparseArray<LinkedList<T>> map = new SparseArray<>();

        reader.beginObject();
        while ((peek = reader.peek()) == JsonToken.NAME) {
            //Read the key
            String key = reader.nextName();
            int intKey = NumberParser.parseIntOrDefault(key, -1);

            if (intKey != -1) {
                LinkedList<T> list = new LinkedList<>();
                // The list is stored in the map before it is filled, so a repeated key replaces
                // the earlier list with this new one.
                map.put(intKey, list);

                //Read the list of values
                reader.beginArray();
                // Only object elements are collected. The first non-object ends the loop, and
                // endArray then requires the array to be closed at that point.
                while ((peek = reader.peek()) == JsonToken.BEGIN_OBJECT) {
                    final T value = gson.fromJson(reader, elementClass);
                    list.add(value);
                }
                reader.endArray();
            } else {
                // A member whose key gives the -1 default is skipped whole, whatever its value.
                reader.skipValue();
            }
        }
        reader.endObject();

        return map;
    }

}
