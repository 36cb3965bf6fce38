/*
 * Subclass of TextMetaField that adds no fields. The time zone id is the inherited text value, and
 * CREATOR rebuilds the object from the TextMetaField parcel layout.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

/**
 * A text field named "DEVICE TIMEZONE" whose value is a time zone id such as "Europe/Kiev". It
 * keeps the Text type, so it round-trips as a plain text field; GsonFactory picks this class by
 * the name.
 */
public class TimeZoneMetaField extends TextMetaField {

    public TimeZoneMetaField() {
        super();
    }

    private TimeZoneMetaField(Parcel in) {
        super(in);
    }

    /**
     * Having its own CREATOR means a parcel restores this subclass rather than a plain
     * TextMetaField.
     */
    public static final Creator<TimeZoneMetaField> CREATOR = new Creator<TimeZoneMetaField>() {
        @Override
        public TimeZoneMetaField createFromParcel(Parcel in) {
            return new TimeZoneMetaField(in);
        }

        @Override
        public TimeZoneMetaField[] newArray(int size) {
            return new TimeZoneMetaField[size];
        }
    };

}
