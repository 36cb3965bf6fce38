/*
 * Models a button that writes a low or a high value to one pin, with a push-mode flag, optional
 * on/off labels and a font size. Gson stores the low and high values under the keys "min" and
 * "max", with defaults 0 and 1. clear() writes the low value back, and isChanged treats any
 * setting that differs from its default as a customisation.
 */
package com.zenbefen.android.model.widget.controllers;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

public final class Button extends ColorOnePinWidget {

    public static final int DEFAULT_WIDTH = 2;

    /**
     * Serialized as "min" and "max", so updateProperty also accepts those names for these fields.
     */
    @SerializedName("min")
    private float low = DEFAULT_MIN;
    @SerializedName("max")
    private float high = 1;

    private boolean pushMode = true;
    private String onLabel;
    private String offLabel;

    private FontSize fontSize = FontSize.MEDIUM;

    public Button() {
        super(WidgetType.BUTTON);
        setWidth(DEFAULT_WIDTH);
        setHeight(DEFAULT_WIDTH);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        if (src instanceof Button) {
            Button button = (Button) src;
            this.pushMode = button.pushMode;
            this.onLabel = button.onLabel;
            this.offLabel = button.offLabel;
            this.low = button.low;
            this.high = button.high;
            this.fontSize = button.fontSize;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Each check compares one setting with its default: push mode on, MEDIUM font, no on/off
        // labels and a range of 0..1.
        if (!pushMode) {
            return true;
        }

        if (fontSize != FontSize.MEDIUM) {
            return true;
        }

        if ((!TextUtils.isEmpty(onLabel)) || (!TextUtils.isEmpty(offLabel))) {
            return true;
        }
        if (Float.compare(high, 1) != 0 || Float.compare(low, DEFAULT_MIN) != 0) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void clear() {
        super.clear();
        // The low value is written as text, so a low of 0 yields "0.0".
        setValue(String.valueOf(low));
    }

    @Override
    public void updateProperty(String property, String data) {
        super.updateProperty(property, data);

        if ("onLabel".equals(property)) {
            onLabel = data;
        } else if ("offLabel".equals(property)) {
            offLabel = data;
        } else if ("low".equals(property) || "min".equals(property)) {
            // Passes the fixed defaults 0 and 1 as the fallback, not the current value as
            // RangedOnePinWidget does.
            low = NumberParser.parseFloat(data, DEFAULT_MIN);
        } else if ("high".equals(property) || "max".equals(property)) {
            high = NumberParser.parseFloat(data, 1);
        }
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public String getOffLabel() {
        return offLabel;
    }

    public void setOffLabel(String offLabel) {
        this.offLabel = offLabel;
    }

    public String getOnLabel() {
        return onLabel;
    }

    public void setOnLabel(String onLabel) {
        this.onLabel = onLabel;
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    public static boolean isButtonHigh(Button button) {
        // Parses the current value with low as the fallback, truncates it to an int, then compares
        // it exactly with high. With high 1, the value "1.0" gives true and "0.7" truncates to 0
        // and gives false. A fractional high such as 1.5 never matches.
        return Float.compare((int) NumberParser.parseFloat(button.getValue(), button.getLow()), button.getHigh()) == 0;
    }
}
