/*
 * Adds a measurement unit to the number field that the superclass provides. The unit is carried in
 * a Parcel as a Serializable after the superclass state, and it takes part in equality.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaFieldType;

public class MeasurementUnitMetaField extends AbstractNumberMetaField {
    /**
     * There is no setter and no copy step here, so outside the constructors this value comes only
     * from a Parcel or from JSON.
     */
    private MeasurementUnit units;

    public MeasurementUnitMetaField() {
        super(MetaFieldType.Measurement);
    }

    /**
     * Must read after super(in), because writeToParcel appends the unit after the superclass
     * state.
     */
    private MeasurementUnitMetaField(Parcel in) {
        super(in);
        this.units = (MeasurementUnit) in.readSerializable();
    }

    public MeasurementUnit getUnits() {
        return units;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeSerializable(this.units);
    }

    /**
     * Units are compared by identity (==), in addition to the superclass comparison.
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
        MeasurementUnitMetaField that = (MeasurementUnitMetaField) o;
        return units == that.units &&
                super.equals(o);
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<MeasurementUnitMetaField> CREATOR = new Parcelable.Creator<MeasurementUnitMetaField>() {
        @Override
        public MeasurementUnitMetaField createFromParcel(Parcel parcel) {
            return new MeasurementUnitMetaField(parcel);
        }

        @Override
        public MeasurementUnitMetaField[] newArray(int i) {
            return new MeasurementUnitMetaField[i];
        }
    };

}
