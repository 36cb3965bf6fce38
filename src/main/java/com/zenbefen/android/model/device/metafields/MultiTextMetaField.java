/*
 * Holds a list of strings as one meta field. It can copy that list from another field of the same
 * type, join it into text, and carry it in a Parcel after the superclass state. The array is
 * public and is handed out and taken in by reference, so callers share it with this object.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class MultiTextMetaField extends MetaField {


    /**
     * Starts as an empty array rather than null, so getAsText on a new object returns "".
     */
    public String[] values = new String[0];

    public MultiTextMetaField() {
        super(MetaFieldType.MultiText);
    }

    private MultiTextMetaField(Parcel in) {
        super(in);
        this.values = in.createStringArray();
    }

    /**
     * ArrayUtils.clone makes a new array, so later changes to the source's array do not show here.
     * The strings inside are still shared, and a null source array gives null.
     */
    @Override
    public void copy(MetaField field) {
        if (field instanceof MultiTextMetaField) {
            this.values = ArrayUtils.clone(((MultiTextMetaField) field).values);
        }
    }

    /**
     * Joins with a newline or a comma and no space, for example {"a","b"} gives "a\nb" or "a,b". A
     * null array gives null.
     */
    @Override
    public String getAsText(boolean multiline) {
        return StringUtils.join(values, multiline ? '\n' : ',');
    }

    public String[] getValues() {
        return values;
    }

    /**
     * Stores the caller's array itself, so later edits to it change this field.
     */
    public void setValues(String[] values) {
        this.values = values;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeStringArray(this.values);
    }

    /**
     * Arrays.equals compares the elements in order, so {"a","b"} and {"b","a"} differ, and two
     * null arrays match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) return false;
        MultiTextMetaField that = (MultiTextMetaField) o;
        return Arrays.equals(values, that.values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MultiTextMetaField> CREATOR = new Parcelable.Creator<MultiTextMetaField>() {
        @Override
        public MultiTextMetaField createFromParcel(Parcel parcel) {
            return new MultiTextMetaField(parcel);
        }

        @Override
        public MultiTextMetaField[] newArray(int i) {
            return new MultiTextMetaField[i];
        }
    };

}
