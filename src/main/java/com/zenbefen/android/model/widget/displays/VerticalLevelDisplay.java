/*
 * Defines a level display variant whose only difference from LevelDisplay is the widget type
 * passed to the superclass constructor.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * A level display that fills from the bottom up; it behaves as a LevelDisplay.
 */
public class VerticalLevelDisplay extends LevelDisplay {

    public VerticalLevelDisplay() {
        super(WidgetType.VERTICAL_LEVEL_DISPLAY);
    }

}
