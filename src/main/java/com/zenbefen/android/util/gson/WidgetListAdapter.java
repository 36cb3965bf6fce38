/*
 * Writes a WidgetList as a JSON array of its widgets and reads such an array back into a new
 * WidgetList. Each Widget goes through the Gson from GsonFactory rather than a plain instance. A
 * null list maps to JSON null, and back again.
 */
package com.zenbefen.android.util.gson;

import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter to handle WidgetList type.
 */
public class WidgetListAdapter extends TypeAdapter<WidgetList> {

    @Override
    public void write(JsonWriter writer, WidgetList widgets) throws IOException {
        if (widgets == null) {
            writer.nullValue();
            return;
        }

        writer.beginArray();

        int size = widgets.size();
        Gson gson = GsonFactory.getGson();
        // Widgets are visited by position through valueAt. Each one is converted to a tree first,
        // so that GsonFactory.writeJsonElement can stream it into the open array.
        for (int i = 0; i < size; i++) {
            final Widget widget = widgets.valueAt(i);
            JsonElement jsonElement = gson.toJsonTree(widget);
            GsonFactory.writeJsonElement(writer, jsonElement);
        }

        writer.endArray();
    }

    @Override
    public WidgetList read(JsonReader reader) throws IOException {
        JsonToken peek = reader.peek();
        if (peek == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        WidgetList widgets = new WidgetList();
        reader.beginArray();
        JsonToken token = reader.peek();
        Gson gson = GsonFactory.getGson();
        // Loops until the closing bracket, deserializing every element as Widget and appending it
        // in order. An empty array yields an empty WidgetList, and input that is not an array
        // fails at beginArray.
        while (token != JsonToken.END_ARRAY) {
            final Widget widget = gson.fromJson(reader, Widget.class);
            widgets.add(widget);
            token = reader.peek();
        }
        reader.endArray();

        return widgets;
    }

}
