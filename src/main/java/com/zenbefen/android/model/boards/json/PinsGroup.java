/*
 * Holds one group's alias-to-pin map and an optional read range whose bounds default to 0 and
 * 1023.
 */
package com.zenbefen.android.model.boards.json;

import java.util.Map;

public class PinsGroup {

    public Map<String, Integer> pins;
    public int[] arRange;
    public String[] ops;

    public int getMin() {
        return arRange == null ? 0 : arRange[0];
    }

    public int getMax() {
        return arRange == null ? 1023 : arRange[1];
    }

}
