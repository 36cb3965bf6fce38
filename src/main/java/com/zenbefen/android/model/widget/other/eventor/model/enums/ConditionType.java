/*
 * Resolves a condition's type string to a constant, and the constant to the condition class that
 * reads it.
 */
package com.zenbefen.android.model.widget.other.eventor.model.enums;

import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;
import com.zenbefen.android.model.widget.other.eventor.model.condition.Between;
import com.zenbefen.android.model.widget.other.eventor.model.condition.NotBetween;

/**
 * When an eventor rule fires: the value is inside or outside a range. The constant name is the
 * condition's JSON "type"; the order is part of the parcel format (BaseCondition writes the
 * ordinal).
 */
public enum ConditionType {

    /**
     * Parcels store the ordinal, so BETWEEN must stay 0 and NOT_BETWEEN 1; append new constants
     * after them.
     */
    BETWEEN,
    NOT_BETWEEN;

    /**
     * Matches on the constant name. Null or an unknown name gives BETWEEN.
     */
    public static ConditionType find(String typeStr) {
        // Comparing names avoids valueOf's exception, so a null or unknown type string becomes
        // BETWEEN.
        for (ConditionType type : values()) {
            if (type.toString().equals(typeStr)) {
                return type;
            }
        }
        return BETWEEN;
    }

    public Class<? extends BaseCondition> getConditionClass() {
        switch (this) {
            case NOT_BETWEEN:
                return NotBetween.class;
            // BETWEEN and any constant without its own case map to Between.
            default:
                return Between.class;
        }
    }

}
