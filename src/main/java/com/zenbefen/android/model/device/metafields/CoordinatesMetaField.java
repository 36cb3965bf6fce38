/*
 * Stores one latitude and longitude pair as two doubles and moves it through a Parcel after the
 * base class data, with lat read and written before lon. copy takes both numbers from another
 * coordinates field and ignores any other type.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

public class CoordinatesMetaField extends MetaField {

    private double lat;
    private double lon;

    public CoordinatesMetaField() {
        super(MetaFieldType.Coordinates);
    }

    /**
     * Reads lat then lon, the same order in which writeToParcel writes them.
     */
    private CoordinatesMetaField(Parcel in) {
        super(in);
        lat = in.readDouble();
        lon = in.readDouble();
    }

    public static final Creator<CoordinatesMetaField> CREATOR = new Creator<CoordinatesMetaField>() {
        @Override
        public CoordinatesMetaField createFromParcel(Parcel in) {
            return new CoordinatesMetaField(in);
        }

        @Override
        public CoordinatesMetaField[] newArray(int size) {
            return new CoordinatesMetaField[size];
        }
    };

    /**
     * Any MetaField that is not a CoordinatesMetaField leaves this object unchanged.
     */
    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof CoordinatesMetaField) {
            CoordinatesMetaField newMetaField = (CoordinatesMetaField) metaField;
            this.lat = newMetaField.lat;
            this.lon = newMetaField.lon;
        }
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    /**
     * Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. For
     * example, two fields that both hold a NaN latitude and the same longitude compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CoordinatesMetaField that = (CoordinatesMetaField) o;

        if (Double.compare(that.lat, lat) != 0) return false;
        return Double.compare(that.lon, lon) == 0;
    }

}
