/*
 * Extends InputField with three text sizes: small, medium and large, defaulting to 12, 16 and 20.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.settings.InputField;

public class NumberInputStyle extends InputField {

    private int smallTextSize = 12;
    private int mediumTextSize = 16;
    private int largeTextSize = 20;

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }
}
