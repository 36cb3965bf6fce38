/*
 * Keeps a fixed number of PinValueMap instances, one per position, and forwards converter setup,
 * filling and lookups to the map at that index. Valid positions run from 0 to size minus 1; any
 * other index makes ArrayList.get throw.
 */
package com.zenbefen.android.widget.dashboard.interpolation;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;

import java.util.ArrayList;

public class PinValueMapList {

    private final ArrayList<PinValueMap> maps;

    /**
     * Creates every map up front, so each position can take a converter before its first fill.
     */
    public PinValueMapList(int size) {
        this.maps = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            maps.add(new PinValueMap());
        }
    }

    protected void setConverter(int position, PinValueMap.ValueConverter converter) {
        maps.get(position).setConverter(converter);
    }

    protected void fill(Project project, int position, int deviceId, SplitPin splitPin, int threshold1, int threshold2) {
        maps.get(position).fill(project, deviceId, splitPin, threshold1, threshold2);
    }

    protected float getValue(int position, int fraction) {
        return maps.get(position).getValue(fraction);
    }

    protected float getConvertedValue(int position, int fraction) {
        return maps.get(position).getConvertedValue(fraction);
    }

}
