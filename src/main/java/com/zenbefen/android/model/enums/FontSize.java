/*
 * Three text sizes, each given as a fraction of the largest size.
 */
package com.zenbefen.android.model.enums;

/**
 * Widget text size. getFactor scales a maximum text size (LARGE uses all of it);
 * getLargeHeightFactor scales a text size that was measured for MEDIUM.
 */
public enum FontSize {

    SMALL(0.5f),
    MEDIUM(0.75f),
    LARGE(1f);

    private final float factor;

    FontSize(float factor) {
        this.factor = factor;
    }

    public float getFactor() {
        return factor;
    }

    public float getLargeHeightFactor() {
        // Ratio against MEDIUM: SMALL gives 0.5/0.75, about 0.67; MEDIUM gives 1; LARGE gives
        // 1/0.75, about 1.33.
        return factor / MEDIUM.factor;
    }

}
