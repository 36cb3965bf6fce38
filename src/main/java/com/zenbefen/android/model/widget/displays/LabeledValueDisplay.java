/*
 * LabeledValueDisplay widget model: a ranged, colour-graded single-pin display with a refresh
 * frequency, a font size, a text alignment and a value format string. The constructor fixes the
 * defaults: 4x1 cells, frequency 1000 and white, with MEDIUM font and LEFT alignment from the
 * field initializers. copy and updateProperty call super first and then add their own fields.
 * isChanged returns true as soon as any of these settings leaves its default.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;
import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;

public final class LabeledValueDisplay extends ColorRangedOnePinWidget
        implements GradientColorWidget, FrequencyWidget {

    private int frequency;
    private FontSize fontSize = FontSize.MEDIUM;
    private TextAlignment textAlignment = TextAlignment.LEFT;
    private String valueFormatting;

    /**
     * Transient, so the last request time is left out of serialized widget state.
     */
    private transient long lastRequestTS;

    public LabeledValueDisplay() {
        super(WidgetType.LABELED_VALUE_DISPLAY);
        setWidth(4);
        setHeight(1);
        setFrequency(1000);
        setColor(Color.WHITE);
    }

    /**
     * After the superclass handles the property, a valueFormatting key also replaces the format
     * string with the given value, null included.
     */
    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        if ("valueFormatting".equals(property)) {
            this.valueFormatting = value;
        }
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        // These settings are taken only from another LabeledValueDisplay; lastRequestTS is not
        // copied.
        if (widget instanceof LabeledValueDisplay) {
            LabeledValueDisplay lvd = (LabeledValueDisplay) widget;
            this.frequency = lvd.frequency;
            this.fontSize = lvd.fontSize;
            this.textAlignment = lvd.textAlignment;
            this.valueFormatting = lvd.valueFormatting;
        }
    }

    /**
     * For example, a null or empty format with LEFT alignment, MEDIUM font and frequency 1000
     * falls through to the superclass, while format text of any length returns true.
     */
    @Override
    public boolean isChanged(Project project) {
        if (frequency != 1000 || fontSize != FontSize.MEDIUM) {
            return true;
        }
        if (!TextUtils.isEmpty(valueFormatting)) {
            return true;
        }
        if (textAlignment != TextAlignment.LEFT) {
            return true;
        }

        return super.isChanged(project);
    }

    public String getValueFormatting() {
        return valueFormatting;
    }

    public void setValueFormatting(String valueFormatting) {
        this.valueFormatting = valueFormatting;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    @Override
    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

}
