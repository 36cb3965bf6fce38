/*
 * List-kind meta field. All storage and parceling live in AbstractListMetaField; this class fixes
 * the kind to List and supplies the CREATOR.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.model.device.MetaFieldType;

/**
 * A field whose value is one of a fixed list of texts.
 */
public class ListMetaField extends AbstractListMetaField {

    public ListMetaField() {
        super(MetaFieldType.List);
    }

    /**
     * Reads the AbstractListMetaField parcel layout and can only be reached through CREATOR.
     */
    private ListMetaField(Parcel in) {
        super(in);
    }

    public static final Creator<ListMetaField> CREATOR = new Creator<ListMetaField>() {
        @Override
        public ListMetaField createFromParcel(Parcel in) {
            return new ListMetaField(in);
        }

        @Override
        public ListMetaField[] newArray(int size) {
            return new ListMetaField[size];
        }
    };

}
