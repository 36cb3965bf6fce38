/*
 * Precomputes, for one split pin, a value for each integer step in a range, plus that value mapped
 * through RangeMapping for the target hardware model. An optional ValueConverter, set before fill,
 * turns each step into a value; without one the step number itself is used. Both getters return
 * the pin minimum for steps that were not filled.
 */
package com.zenbefen.android.widget.dashboard.interpolation;

import android.util.SparseArray;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.util.RangeMapping;

public final class PinValueMap {

    /**
     * Keyed by step index: values holds the converter output, convertedValues the hardware-mapped
     * result.
     */
    private final SparseArray<Float> values;
    private final SparseArray<Float> convertedValues;

    private ValueConverter converter;

    /**
     * Pin minimum from the last fill, used as the fallback value; 0 before any fill.
     */
    private float minValue;

    public PinValueMap() {
        values = new SparseArray<>();
        convertedValues = new SparseArray<>();
    }

    void setConverter(ValueConverter converter) {
        this.converter = converter;
    }

    // caches the raw and the hardware-mapped value for every step in the given range
    protected void fill(Project project, int deviceId, SplitPin splitPin, int firstThreshold, int lastThreshold) {
        values.clear();
        convertedValues.clear();

        this.minValue = splitPin.getMin();
        float maxValue = splitPin.getMax();

        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByTargetId(project, deviceId);

        // Both ends are inclusive, so thresholds 0 and 255 store 256 entries; if the first exceeds
        // the last, nothing is stored.
        for (int i = firstThreshold; i <= lastThreshold; i++) {
            float value;
            if (converter != null) {
                value = converter.convert(i, minValue, maxValue);
            } else {
                value = i;
            }
            values.put(i, value);

            float convertedValue = RangeMapping.mapValue(hardwareModel, splitPin, value);
            convertedValues.put(i, convertedValue);
        }
    }

    protected float getValue(int fraction) {
        return values.get(fraction, minValue);
    }

    float getConvertedValue(int fraction) {
        return convertedValues.get(fraction, minValue);
    }

    /**
     * Turns a step index into a pin value, given the pin's minimum and maximum.
     */
    public interface ValueConverter {

        float convert(int widthFraction, float minValue, float maxValue);

    }

}
