/*
 * Number kind of meta field. Whatever range, step and value handling exists sits in
 * AbstractNumberMetaField; this class sets the kind to Number and provides the Parcelable CREATOR.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.model.device.MetaFieldType;

/**
 * A plain number with a min..max range and a step.
 */
public class NumberMetaField extends AbstractNumberMetaField {

    public NumberMetaField() {
        super(MetaFieldType.Number);
    }

    /**
     * Private parcel constructor, so CREATOR is the only way to reach it.
     */
    private NumberMetaField(Parcel in) {
        super(in);
    }

    public static final Creator<NumberMetaField> CREATOR = new Creator<NumberMetaField>() {
        @Override
        public NumberMetaField createFromParcel(Parcel in) {
            return new NumberMetaField(in);
        }

        @Override
        public NumberMetaField[] newArray(int size) {
            return new NumberMetaField[size];
        }
    };

}
