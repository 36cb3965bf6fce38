/*
 * Holds a widget's settings as raw JSON elements keyed by name, alongside the usual widget fields.
 * The position setters update both the widget and that map, while setIndex writes only to the map.
 * Hardware traffic has no effect: isSame always returns false and setValue does nothing, so no pin
 * update ever reaches this widget.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;

public class NotSupportedWidget extends NoPinWidget {

    private HashMap<String, JsonElement> values = new HashMap<>();

    private int pin;
    private PinType pinType;
    private transient Pin uiPin;
    private SplitPin[] pins;

    public Pin getUiPin() {
        return uiPin;
    }

    public SplitPin[] getPins() {
        return pins;
    }

    @Override
    public void setType(WidgetType type) {
        super.setType(type);
    }

    @Override
    public void setX(int x) {
        super.setX(x);
        values.put("x", new JsonPrimitive(x));
    }

    @Override
    public void setY(int y) {
        super.setY(y);
        values.put("y", new JsonPrimitive(y));
    }

    /**
     * Writes the index only into the JSON map under "pin"; the pin field is not touched.
     */
    public void setIndex(int pin) {
        values.put("pin", new JsonPrimitive(pin));
    }

    public HashMap<String, JsonElement> getValues() {
        return values;
    }

    public void addValue(String key, JsonElement value) {
        values.put(key, value);
    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean compatible) {
        return false;
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        //no-op
    }
}
