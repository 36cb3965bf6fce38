/*
 * Maps each alignment to an Android gravity and a flexbox justify value, so text views and flex
 * layouts align the same way.
 */
package com.zenbefen.android.model.enums;

import android.view.Gravity;

import com.google.android.flexbox.JustifyContent;

/**
 * Horizontal text alignment of a widget, with the matching view gravity (vertically centred) and
 * flexbox justify-content.
 */
public enum TextAlignment {

    /**
     * The gravity flags are OR-ed together: vertical centring plus the horizontal side.
     */
    LEFT(Gravity.CENTER_VERTICAL | Gravity.LEFT, JustifyContent.FLEX_START),
    /**
     * Gravity.CENTER already centres on both axes, so no extra flag is needed.
     */
    MIDDLE(Gravity.CENTER, JustifyContent.CENTER),
    RIGHT(Gravity.CENTER_VERTICAL | Gravity.RIGHT, JustifyContent.FLEX_END);

    private final int gravity;
    private final int flexJustifyContent;

    TextAlignment(int gravity, int flexJustifyContent) {
        this.gravity = gravity;
        this.flexJustifyContent = flexJustifyContent;
    }

    public int getGravity() {
        return gravity;
    }

    public int getFlexJustifyContent() {
        return flexJustifyContent;
    }

}
