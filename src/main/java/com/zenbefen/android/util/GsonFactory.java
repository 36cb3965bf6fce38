/*
 * Builds Gson instances for the app's model classes. The main setup uses gson-fire type selectors
 * to pick a concrete subclass for widgets, eventor actions and conditions, tile templates,
 * reports, report sources and meta fields from a string field of each JSON object. It adds
 * adapters for GraphPeriod, Color, PinStorage, Joda DateTime and WidgetList, and runs
 * WidgetAdapter after each Widget is read or written. createGson and createGsonSkippingAnnotated
 * share that setup, the second also dropping fields marked @Expose, and each has a getter that
 * caches one instance; createIdentityGson and createPlainGson carry none of it. writeJsonElement
 * streams a parsed tree to a JsonWriter.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.PinStorage;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileMode;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.util.gson.WidgetListAdapter;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.PostProcessor;
import io.gsonfire.TypeSelector;

public final class GsonFactory {

    /**
     * Each selector needs the element to be a JSON object holding its discriminator as a string,
     * since get returns null for an absent key and getAsString is called on the result. The string
     * goes through the enum's find, and the enum entry supplies the class to instantiate.
     */
    private static GsonFireBuilder createRuntimeTypeBuilder() {
        return new GsonFireBuilder()
                .registerTypeSelector(Widget.class, new TypeSelector<Widget>() {

                    @Override
                    public Class<? extends Widget> getClassForElement(JsonElement in) {
                        WidgetType type = WidgetType.find(in.getAsJsonObject().get("type").getAsString());
                        return type.getWidgetClass();
                    }
                })
                .registerTypeSelector(BaseAction.class, new TypeSelector<BaseAction>() {

                    @Override
                    public Class<? extends BaseAction> getClassForElement(JsonElement in) {
                        ActionType type = ActionType.find(in.getAsJsonObject().get("type").getAsString());
                        return type.getActionClass();
                    }
                })
                .registerTypeSelector(BaseCondition.class, new TypeSelector<BaseCondition>() {

                    @Override
                    public Class<? extends BaseCondition> getClassForElement(JsonElement in) {
                        ConditionType type = ConditionType.find(in.getAsJsonObject().get("type").getAsString());
                        return type.getConditionClass();
                    }
                })
                .registerTypeSelector(TileTemplate.class, new TypeSelector<TileTemplate>() {

                    @Override
                    public Class<? extends TileTemplate> getClassForElement(JsonElement in) {
                        // Tile templates are told apart by "mode" rather than "type".
                        TileMode type = TileMode.find(in.getAsJsonObject().get("mode").getAsString());
                        return type.getTemplateClass();
                    }
                })
                .registerTypeSelector(ReportType.class, new TypeSelector<ReportType>() {

                    @Override
                    public Class<? extends ReportType> getClassForElement(JsonElement in) {
                        ReportType.Type type = ReportType.Type.find(in.getAsJsonObject().get("type").getAsString());
                        return type.getReportClass();
                    }
                })
                .registerTypeSelector(ReportSource.class, new TypeSelector<ReportSource>() {

                    @Override
                    public Class<? extends ReportSource> getClassForElement(JsonElement in) {
                        ReportSource.Type type = ReportSource.Type.find(in.getAsJsonObject().get("type").getAsString());
                        return type.getReportSourceClass();
                    }
                })
                .registerTypeSelector(MetaField.class, new TypeSelector<MetaField>() {

                    @Override
                    public Class<? extends MetaField> getClassForElement(JsonElement in) {
                        MetaFieldType type = MetaFieldType.find(in.getAsJsonObject().get("type").getAsString());
                        // A Text meta field whose "name" is exactly "DEVICE TIMEZONE" is read as
                        // the Tz meta field class instead; the compare is case-sensitive, and such
                        // Text fields must carry a string "name".
                        if (type == MetaFieldType.Text) {
                            if (org.apache.commons.lang3.StringUtils.equals("DEVICE TIMEZONE", in.getAsJsonObject().get("name").getAsString())) {
                                return MetaFieldType.Tz.getMetafieldClass();
                            }
                        }
                        return type.getMetafieldClass();
                    }
                });
    }

    private static GsonBuilder registerTypeAdapters(GsonBuilder gsonBuilder) {
        // The adapters go on the plain GsonBuilder after gson-fire has produced it. IDENTITY
        // naming keeps each JSON key equal to the Java field name, so renaming a field changes the
        // JSON key it reads and writes.
        return gsonBuilder.registerTypeAdapter(GraphPeriod.class, new GraphPeriodAdapter())
                .registerTypeAdapter(Color.class, new ColorAdapter())
                .registerTypeAdapter(PinStorage.class, new PinStorageAdapter())
                .registerTypeAdapter(org.joda.time.DateTime.class, new DateTimeAdapter())
                .registerTypeAdapter(WidgetList.class, new WidgetListAdapter())
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
    }

    public static Gson createGson() {
        // Each call builds a separate Gson with the full setup; getGson keeps one for reuse.
        return registerTypeAdapters(
                createRuntimeTypeBuilder()
                        .registerPostProcessor(Widget.class, new WidgetAdapter())
                        .createGsonBuilder()
        ).create();
    }

    /**
     * Set on the first getGson call and returned by every later one.
     */
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = createGson();
        }
        return gson;
    }

    public static Gson createGsonSkippingAnnotated() {
        // The strategy skips every field that carries @Expose, whatever its flags, and strategies
        // set this way apply to both reading and writing. This is the reverse of Gson's
        // excludeFieldsWithoutExposeAnnotation, which keeps only annotated fields.
        return registerTypeAdapters(
                createRuntimeTypeBuilder()
                        .registerPostProcessor(Widget.class, new WidgetAdapter())
                        .createGsonBuilder()
        )
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        return fieldAttributes.getAnnotation(com.google.gson.annotations.Expose.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        // No class is excluded as a whole.
                        return false;
                    }
                })
                .create();
    }

    private static Gson gsonSkippingAnnotated;

    /**
     * Shared instance of createGsonSkippingAnnotated, built on first use like getGson.
     */
    public static Gson getGsonSkippingAnnotated() {
        if (gsonSkippingAnnotated == null) {
            gsonSkippingAnnotated = createGsonSkippingAnnotated();
        }
        return gsonSkippingAnnotated;
    }

    public static Gson createIdentityGson() {
        // There are no type selectors, custom adapters or widget post-processing, so fields are
        // read as their declared types; enableExposeMethodResult makes gson-fire add the results
        // of methods annotated with @ExposeMethodResult to serialized output.
        return (new GsonFireBuilder()).enableExposeMethodResult()
                .createGsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    public static Gson createPlainGson() {
        // The same as createIdentityGson, but method results are not added to output.
        return (new GsonFireBuilder()).createGsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    /**
     * Recurses through objects and arrays, writing object keys in the tree's entry order. String
     * and boolean primitives are checked first, so every other primitive is written as a number.
     */
    public static void writeJsonElement(JsonWriter writer, JsonElement json) throws IOException {
        if (json.isJsonObject()) {
            writer.beginObject();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                writer.name(entry.getKey());
                writeJsonElement(writer, entry.getValue());
            }
            writer.endObject();
        } else if (json.isJsonArray()) {
            writer.beginArray();
            JsonArray jsonArray = json.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                writeJsonElement(writer, jsonArray.get(i));
            }
            writer.endArray();
        } else if (json.isJsonNull()) {
            writer.nullValue();
        } else {
            JsonPrimitive prim = json.getAsJsonPrimitive();
            if (prim.isString()) {
                writer.value(prim.getAsString());
            } else if (prim.isBoolean()) {
                writer.value(prim.getAsBoolean());
            } else {
                writer.value(json.getAsNumber());
            }
        }
    }

    /**
     * gson-fire calls this after each Widget is read or written, in both setups that register it.
     */
    private static class WidgetAdapter implements PostProcessor<Widget> {

        @Override
        public void postDeserialize(Widget src, JsonElement jsonWidget, Gson gson) {
            final WidgetType widgetType = src.getType();

            // Every top-level property of the source JSON is copied into the unsupported widget's
            // values map, so postSerialize can write the same properties back. A widget whose type
            // came back null is marked NOT_SUPPORTED.
            if (src instanceof NotSupportedWidget) {
                JsonObject jsonObject = jsonWidget.getAsJsonObject();

                NotSupportedWidget unknownWidget = (NotSupportedWidget) src;
                for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    unknownWidget.addValue(entry.getKey(), entry.getValue());
                }

                if (widgetType == null) {
                    unknownWidget.setType(WidgetType.NOT_SUPPORTED);
                }
            }

            if (src instanceof FrequencyWidget) {
                FrequencyWidget fw = (FrequencyWidget) src;
                int freq = fw.getFrequency();
                // Frequencies from 1 to 999 are raised to 1000, so 250 becomes 1000; 0, negative
                // values and values of 1000 or more are kept.
                if (freq > 0 && freq < 1000) {
                    fw.setFrequency(1000);
                }
            }
        }

        @Override
        public void postSerialize(JsonElement t, Widget src, Gson gson) {
            // Gson's own output for the values, pins, pin and pinType fields is removed first, and
            // each stored property is then written at the top level under its original key. A
            // stored key equal to one of the remaining field names replaces that field's output,
            // since JsonObject keeps one value per key. Primitives are re-added by kind, and
            // arrays, objects and nulls are added as they are.
            if (src instanceof NotSupportedWidget) {
                NotSupportedWidget unknownWidget = (NotSupportedWidget) src;

                JsonObject root = t.getAsJsonObject();
                root.remove("values");
                root.remove("pins");
                root.remove("pin");
                root.remove("pinType");

                Map<String, JsonElement> values = unknownWidget.getValues();

                for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (value.isJsonPrimitive()) {
                        JsonPrimitive newValue = value.getAsJsonPrimitive();
                        if (newValue.isBoolean()) { //boolean
                            root.addProperty(entry.getKey(), newValue.getAsBoolean());
                        } else if (newValue.isNumber()) { //number
                            root.addProperty(entry.getKey(), newValue.getAsNumber());
                        } else if (newValue.isString()) { //String
                            root.addProperty(entry.getKey(), newValue.getAsString());
                        }
                    } else {
                        root.add(entry.getKey(), value);
                    }
                }
            }
        }
    }

    /**
     * Joda DateTime is read and written as one ISO 8601 string with milliseconds and offset. Text
     * in any other form makes Joda's parser throw IllegalArgumentException, not
     * JsonParseException.
     */
    private static final class DateTimeAdapter implements JsonDeserializer, JsonSerializer<org.joda.time.DateTime> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return readDateTime(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(org.joda.time.DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(org.joda.time.format.ISODateTimeFormat.dateTime().print(src));
        }

        public org.joda.time.DateTime readDateTime(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return org.joda.time.format.ISODateTimeFormat.dateTime().parseDateTime(json.getAsString());
        }
    }

    /**
     * Colors are written as JSON numbers passed through GraphicsUtils.reorderColorUnlessSpecial
     * and read back through GraphicsUtils.restoreSpecialColor. Anything other than a numeric
     * primitive, such as a string or an object, reads as a new Color().
     */
    private static final class ColorAdapter implements JsonDeserializer, JsonSerializer<Color> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return readColor(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Color src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(GraphicsUtils.reorderColorUnlessSpecial(src.getInt()));
        }

        public Color readColor(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonPrimitive()) {
                JsonPrimitive colorJson = json.getAsJsonPrimitive();
                if (colorJson.isNumber()) {
                    int val = colorJson.getAsInt();
                    return new Color(GraphicsUtils.restoreSpecialColor(val));
                }
            }
            return new Color();
        }
    }

    public static final class PinStorageAdapter implements JsonDeserializer, JsonSerializer<PinStorage> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return readPinStorage(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(PinStorage src, Type typeOfSrc, JsonSerializationContext context) {
            // Always JSON null, so the storage's contents are never written.
            return JsonNull.INSTANCE;
        }

        public PinStorage readPinStorage(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PinStorage pinStorage = new PinStorage();

            // Only primitive members of an object are kept, each as its string form, so {"a": 5,
            // "b": [1]} stores "a" as "5" and skips "b". JSON nulls, arrays and objects are
            // dropped, and input that is not an object gives an empty PinStorage.
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();

                    if (!value.isJsonPrimitive()) {
                        continue;
                    }

                    pinStorage.put(entry.getKey(), value.getAsString());
                }
            }
            return pinStorage;
        }
    }

    /**
     * Periods are written as their tag string and matched back by exact, case-sensitive tag; an
     * unknown tag or a non-primitive value falls back to DAY.
     */
    private static final class GraphPeriodAdapter implements JsonDeserializer, JsonSerializer<GraphPeriod> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return readGraphPeriod(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(GraphPeriod src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.tag);
        }

        public GraphPeriod readGraphPeriod(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonPrimitive()) {
                String strVal = json.getAsString();

                for (GraphPeriod graphPeriod : GraphPeriod.values()) {
                    if (strVal.equals(graphPeriod.tag)) {
                        return graphPeriod;
                    }
                }
            }

            return GraphPeriod.DAY;
        }
    }
}
