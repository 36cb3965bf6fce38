/*
 * Maps each meta field kind to the class that holds it. find turns the JSON type string into a
 * constant, and getMetafieldClass then gives the class to build for that kind.
 */
package com.zenbefen.android.model.device;

import com.zenbefen.android.model.device.metafields.AddressMetaField;
import com.zenbefen.android.model.device.metafields.ContactMetaField;
import com.zenbefen.android.model.device.metafields.CoordinatesMetaField;
import com.zenbefen.android.model.device.metafields.CostMetaField;
import com.zenbefen.android.model.device.metafields.DeviceNameMetaField;
import com.zenbefen.android.model.device.metafields.DeviceOwnerMetaField;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.device.metafields.EmailMetaField;
import com.zenbefen.android.model.device.metafields.ListMetaField;
import com.zenbefen.android.model.device.metafields.LocationMetaField;
import com.zenbefen.android.model.device.metafields.MeasurementUnitMetaField;
import com.zenbefen.android.model.device.metafields.MultiTextMetaField;
import com.zenbefen.android.model.device.metafields.NumberMetaField;
import com.zenbefen.android.model.device.metafields.RangeTimeMetaField;
import com.zenbefen.android.model.device.metafields.ShiftMetaField;
import com.zenbefen.android.model.device.metafields.TextMetaField;
import com.zenbefen.android.model.device.metafields.TimeZoneMetaField;

/**
 * Kind of a device meta field. The constant name is the JSON "type" value, and each constant names
 * the class GsonFactory builds for it. Tz is never sent: a Text field named "DEVICE TIMEZONE" is
 * built as its class. The order is part of the parcel format (MetaField writes the ordinal).
 */
public enum MetaFieldType {

    /**
     * Ordinal 0. Because the parcel stores the ordinal, a new constant must go after Tz, and no
     * constant may be moved, so that existing ordinals keep their meaning.
     */
    Text(TextMetaField.class),
    Number(NumberMetaField.class),
    Range(RangeTimeMetaField.class),
    Location(LocationMetaField.class),
    Contact(ContactMetaField.class),
    Measurement(MeasurementUnitMetaField.class),
    Cost(CostMetaField.class),
    MultiText(MultiTextMetaField.class),
    Coordinates(CoordinatesMetaField.class),
    Address(AddressMetaField.class),
    DeviceReference(DeviceReferenceMetaField.class),
    DeviceOwner(DeviceOwnerMetaField.class),
    DeviceName(DeviceNameMetaField.class),
    Email(EmailMetaField.class),
    Shift(ShiftMetaField.class),
    List(ListMetaField.class),
    /**
     * Last constant, ordinal 16. find still returns it for the exact name Tz, like any other
     * constant.
     */
    Tz(TimeZoneMetaField.class);

    /**
     * The bound limits this to MetaField subclasses, so the compiler rejects any class outside
     * that hierarchy.
     */
    private final Class<? extends MetaField> metafieldClass;

    MetaFieldType(Class<? extends MetaField> metafieldClass) {
        this.metafieldClass = metafieldClass;
    }

    public Class<? extends MetaField> getMetafieldClass() {
        return metafieldClass;
    }

    /**
     * The constant with exactly this name. An unknown or null name reads as Text, so a field of a
     * newer kind still loads as plain text.
     */
    public static MetaFieldType find(String name) {
        // Linear scan over all 17 constants by exact, case-sensitive name. For example,
        // find("Number") gives Number, but find("number") falls through and gives Text.
        for (MetaFieldType type : values()) {
            // equals is called on the constant's name, which is never null. A null argument
            // therefore fails to match instead of throwing.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return Text;
    }

}
