/*
 * Field holding a float value together with min, max and step settings, which new instances set to
 * 0, 255 and 1. The four floats are parceled after the base fields. copy takes the value from
 * another number field or parses it from a text field, and getAsText formats it with at most two
 * fraction digits.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

public abstract class AbstractNumberMetaField extends MetaField {

    private float value;
    private float min = 0;
    private float max = 255;
    private float step = 1;

    AbstractNumberMetaField(Parcel source) {
        super(source);

        // Read in the same order writeToParcel writes them: value, min, max, step.
        this.value = source.readFloat();
        this.min = source.readFloat();
        this.max = source.readFloat();
        this.step = source.readFloat();
    }

    AbstractNumberMetaField(MetaFieldType type) {
        super(type);
    }

    @Override
    public void copy(MetaField another) {
        if (another instanceof AbstractNumberMetaField) {
            // Only the value is copied; this field keeps its own min, max and step.
            this.value = ((AbstractNumberMetaField) another).value;
        } else if (another instanceof TextMetaField) {
            // The text value goes to the parser with this field's min as the default, so the
            // result depends on this field's lower bound.
            this.value = NumberParser.parseOrDefault(
                    ((AbstractTextMetaField) another).getValue(),
                    min);
        }
    }

    @Override
    public String getAsText(boolean versionIsHigh) {
        // In decimal format pattern syntax, #.## keeps up to two fraction digits and drops
        // trailing zeros, so 3.5 shows as 3.5 and 2.0 as 2.
        return FormatUtils.createFormat("#.##").format(this.value);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getStep() {
        return step;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeFloat(this.value);
        dest.writeFloat(this.min);
        dest.writeFloat(this.max);
        dest.writeFloat(this.step);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AbstractNumberMetaField that = (AbstractNumberMetaField) o;

        // value, bounds and step are all compared.
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        if (Float.compare(that.value, value) != 0) return false;
        if (Float.compare(that.min, min) != 0) return false;
        if (Float.compare(that.max, max) != 0) return false;
        return Float.compare(that.step, step) == 0;
    }

}
