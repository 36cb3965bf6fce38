/*
 * Describes a price in a currency for a quantity of some measurement unit, parceled after the base
 * class data in the order currency, price, perValue, units. The unit enum travels as its ordinal,
 * with -1 standing for no unit. equals compares all four fields, while copy takes over only the
 * price from another cost field.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

public class CostMetaField extends MetaField {

    private String currency;
    private double price;
    private double perValue;
    private MeasurementUnit units;

    public CostMetaField() {
        super(MetaFieldType.Cost);
    }

    private CostMetaField(Parcel in) {
        super(in);
        currency = in.readString();
        price = in.readDouble();
        perValue = in.readDouble();
        // -1 maps back to null; any other number indexes MeasurementUnit.values(), so writer and
        // reader must see the constants in the same declaration order. A number outside the
        // array's range throws an index exception.
        int tmpUnit = in.readInt();
        this.units = tmpUnit == -1 ? null : MeasurementUnit.values()[tmpUnit];
    }

    public static final Creator<CostMetaField> CREATOR = new Creator<CostMetaField>() {
        @Override
        public CostMetaField createFromParcel(Parcel in) {
            return new CostMetaField(in);
        }

        @Override
        public CostMetaField[] newArray(int size) {
            return new CostMetaField[size];
        }
    };

    /**
     * Only the price is copied; currency, perValue and units keep this object's values, and an
     * argument that is not a cost field changes nothing.
     */
    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof CostMetaField) {
            CostMetaField newMetaField = (CostMetaField) metaField;
            this.price = newMetaField.price;
        }
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPerValue() {
        return perValue;
    }

    public void setPerValue(double perValue) {
        this.perValue = perValue;
    }

    public MeasurementUnit getUnits() {
        return units;
    }

    public void setUnits(MeasurementUnit units) {
        this.units = units;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(currency);
        dest.writeDouble(price);
        dest.writeDouble(perValue);
        // Example: null units writes -1, while the third declared constant writes 2.
        dest.writeInt(this.units == null ? -1 : this.units.ordinal());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CostMetaField that = (CostMetaField) o;

        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0.
        if (Double.compare(that.price, price) != 0) return false;
        if (Double.compare(that.perValue, perValue) != 0) return false;
        if (currency != null ? !currency.equals(that.currency) : that.currency != null)
            return false;
        return units == that.units;
    }

}
