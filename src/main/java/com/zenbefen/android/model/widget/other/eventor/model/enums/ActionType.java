/*
 * Resolves an action's type string to a constant, and the constant to the action class that reads
 * it.
 */
package com.zenbefen.android.model.widget.other.eventor.model.enums;

import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPin;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetProperty;

/**
 * What an eventor rule does when it fires: write a pin or set a widget property. The constant
 * name is the action's JSON "type"; the order is part of the parcel format (BaseAction writes the
 * ordinal).
 */
public enum ActionType {

    /**
     * Reordering these constants or inserting one before them changes the ordinals already written
     * to parcels.
     */
    SETPIN,
    SET_PROP;

    /**
     * Matches on the constant name. Null or an unknown name gives SETPIN.
     */
    public static ActionType find(String typeStr) {
        // A name match is used instead of valueOf so that an unknown or null string yields SETPIN
        // rather than an exception.
        for (ActionType type : values()) {
            if (type.toString().equals(typeStr)) {
                return type;
            }
        }
        return SETPIN;
    }

    public Class<? extends BaseAction> getActionClass() {
        switch (this) {
            case SET_PROP:
                return SetProperty.class;
            // SETPIN and any constant without its own case map to SetPin.
            default:
                return SetPin.class;
        }
    }

}
