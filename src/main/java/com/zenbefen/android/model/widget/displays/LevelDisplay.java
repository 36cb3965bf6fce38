/*
 * LevelDisplay widget model: a ranged, colour-graded single-pin display with a refresh frequency
 * and two view flags, axis flip and show value. The package-private constructor lets other types
 * in this package reuse the model under their own WidgetType. copy and isChanged handle the extra
 * fields on top of the inherited ones.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;

public class LevelDisplay extends ColorRangedOnePinWidget
        implements GradientColorWidget, FrequencyWidget {

    private int frequency;
    /**
     * Transient, so the last request time is left out of serialized widget state.
     */
    private transient long lastRequestTS;

    private boolean isAxisFlipOn = false;
    private boolean showValueOn = true;

    /**
     * Sets only the frequency default and leaves the size to the caller; the public constructor
     * below sets it to 3x1.
     */
    LevelDisplay(WidgetType type) {
        super(type);
        setFrequency(1000);
    }

    public LevelDisplay() {
        this(WidgetType.LEVEL_DISPLAY);
        setWidth(3);
        setHeight(1);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        // Fields are taken only from another LevelDisplay; lastRequestTS is not copied.
        if (widget instanceof LevelDisplay) {
            LevelDisplay bar = (LevelDisplay) widget;
            this.frequency = bar.frequency;
            this.isAxisFlipOn = bar.isAxisFlipOn;
            this.showValueOn = bar.showValueOn;
        }
    }

    /**
     * The defaults are frequency 1000, axis flip off and value shown; if any of them has changed,
     * the method returns true before asking the superclass.
     */
    @Override
    public boolean isChanged(Project project) {
        if (frequency != 1000) {
            return true;
        }

        if (isAxisFlipOn || !showValueOn) {
            return true;
        }

        return super.isChanged(project);
    }

    public boolean isShowValueOn() {
        return showValueOn;
    }

    public void setShowValueOn(boolean showValueOn) {
        this.showValueOn = showValueOn;
    }

    public boolean isAxisFlipOn() {
        return isAxisFlipOn;
    }

    public void setAxisFlipOn(boolean axisFlipOn) {
        isAxisFlipOn = axisFlipOn;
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
