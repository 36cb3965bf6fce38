/*
 * ValueDisplay widget model, created with type DIGIT4_DISPLAY: a ranged, colour-graded single-pin
 * display of 2x1 cells that adds a refresh frequency and a font size. copy takes both fields from
 * another ValueDisplay after the inherited copy. isChanged returns true when either field differs
 * from its default, 1000 or MEDIUM, before it asks the superclass.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;

public final class ValueDisplay extends ColorRangedOnePinWidget
        implements GradientColorWidget, FrequencyWidget {

    private int frequency;
    private FontSize fontSize = FontSize.MEDIUM;
    /**
     * Transient, so the last request time is left out of serialized widget state.
     */
    private transient long lastRequestTS;

    public ValueDisplay() {
        super(WidgetType.DIGIT4_DISPLAY);
        setWidth(2);
        setHeight(1);
        setFrequency(1000);
        setColor(Color.WHITE);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        // Other widget types supply only inherited state; lastRequestTS is never copied.
        if (widget instanceof ValueDisplay) {
            ValueDisplay display = (ValueDisplay) widget;
            this.frequency = display.frequency;
            this.fontSize = display.fontSize;
        }
    }

    /**
     * For example, frequency 1000 with LARGE font returns true without consulting the superclass.
     */
    @Override
    public boolean isChanged(Project project) {
        if (frequency != 1000 || fontSize != FontSize.MEDIUM) {
            return true;
        }

        return super.isChanged(project);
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
