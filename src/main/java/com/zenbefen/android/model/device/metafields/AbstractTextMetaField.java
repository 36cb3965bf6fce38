/*
 * Base for meta fields that hold a single string. It stores the value, validates it, copies it
 * from another text field, renders it as text and writes it to the parcel after the MetaField
 * data.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

/**
 * A meta field whose value is one text ("value" in JSON). Valid when the text is not empty.
 */
public abstract class AbstractTextMetaField extends MetaField {

    /**
     * May be null. getAsText turns null into an empty string, and validate treats both null and
     * empty as invalid.
     */
    private String value;

    AbstractTextMetaField(Parcel source) {
        super(source);
        // Read after the MetaField part, in the same order writeToParcel writes it.
        value = source.readString();
    }

    /**
     * Lets a subclass create a new field of its kind with no value yet.
     */
    AbstractTextMetaField(MetaFieldType type) {
        super(type);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Takes the text of another text field; other field types leave this one unchanged.
     */
    @Override
    public void copy(MetaField another) {
        if (another instanceof AbstractTextMetaField) {
            this.value = ((AbstractTextMetaField) another).value;
        }
    }

    @Override
    public boolean validate() {
        return !TextUtils.isEmpty(value);
    }

    @Override
    public String getAsText(boolean versionIsHigh) {
        // versionIsHigh is ignored here, so a text field renders the same either way.
        return value == null ? "" : value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so fields of different subclasses are never equal, even when
        // their text matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AbstractTextMetaField that = (AbstractTextMetaField) o;
        // TextUtils.equals treats two null values as equal.
        return TextUtils.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        // The hash leaves the value out. This still agrees with equals, which only adds conditions
        // on top of super.equals.
        return super.hashCode();
    }

}
