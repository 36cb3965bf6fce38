/*
 * Single-pin colour widget of type PLAYER, eight wide by two high, that tracks whether playback is
 * on. The flag follows the pin values "play" and "stop" through setValue and the "isOnPlay"
 * property through updateProperty.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

public final class Player extends ColorOnePinWidget {

    public static final String PLAY = "play";
    public static final String STOP = "stop";
    public static final String NEXT = "next";
    public static final String PREV = "prev";

    private boolean isOnPlay;

    public Player() {
        super(WidgetType.PLAYER);
        setWidth(8);
        setHeight(2);
    }

    public boolean isOnPlay() {
        return isOnPlay;
    }

    public void setOnPlay(boolean isOnPlay) {
        this.isOnPlay = isOnPlay;
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        // "next", "prev" and any other value leave the flag as it is, and every value still
        // reaches the superclass afterwards.
        if (PLAY.equals(value)) {
            isOnPlay = true;
        } else
        if (STOP.equals(value)) {
            isOnPlay = false;
        }
        super.setValue(targetId, pinType, pinIndex, value, compatible);
    }

    @Override
    public void updateProperty(String property, String propertyValue) {
        super.updateProperty(property, propertyValue);

        if ("isOnPlay".equals(property)) {
            // Only the exact text "true" turns it on; "TRUE", null or anything else sets it to
            // false.
            isOnPlay = "true".equals(propertyValue);
        }
    }
}
