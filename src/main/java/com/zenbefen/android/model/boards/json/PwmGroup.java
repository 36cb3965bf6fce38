/*
 * Lists PWM-capable pin aliases and an optional write range whose bounds default to 0 and 255.
 */
package com.zenbefen.android.model.boards.json;

import java.util.Set;

public class PwmGroup {

    public Set<String> pins;
    public int[] awRange;
    public String[] ops;

    public int getMin() {
        return awRange == null ? 0 : awRange[0];
    }

    public int getMax() {
        return awRange == null ? 255 : awRange[1];
    }

}
