/*
 * Base model for a typed device field that carries an id, name, icon, role ids and two flags, and
 * writes itself to an Android Parcel. Subclasses append their own data after the base fields in
 * writeToParcel and read it back in the same order after calling the Parcel constructor. copy,
 * getAsText and validate are do-nothing defaults for subclasses to override.
 */
package com.zenbefen.android.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public abstract class MetaField implements Parcelable {

    public static final String DEVICE_OWNER = "DEVICE OWNER";
    public static final String DEVICE_NAME = "DEVICE NAME";

    private final MetaFieldType type;

    private int id;
    private String name;
    private String icon;

    /**
     * Starts as an empty array rather than null.
     */
    private int[] roleIds = new int[0];

    private boolean isDefault = false;
    private boolean includeInProvision = true;

    /**
     * Reads values in exactly the order writeToParcel writes them; a stored ordinal of -1 restores
     * a null type.
     */
    protected MetaField(Parcel source) {
        int ordinal = source.readInt();

        type = ordinal == -1 ? null : MetaFieldType.values()[ordinal];

        id = source.readInt();
        name = source.readString();
        icon = source.readString();

        isDefault = source.readByte() != 0;
        includeInProvision = source.readByte() != 0;

        roleIds = source.createIntArray();
    }

    public MetaField(MetaFieldType type) {
        this.type = type;
    }

    public MetaFieldType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isIncludeInProvision() {
        return includeInProvision;
    }

    /**
     * Compares fields by id and type.
     *
     * @param o object to compare.
     * @return true if objects are equal and false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MetaField field = (MetaField) o;

        // Fields are equal when they have the same class, id and type. hashCode hashes only id, so
        // equal fields still hash alike.
        return id == field.id && type == field.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public void copy(MetaField another) {
    }

    public String getAsText(boolean versionIsHigh) {
        return "";
    }

    public boolean validate() {
        return true;
    }

    public int[] getRoleIds() {
        return roleIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type is stored as its enum ordinal, or -1 when null, so reordering the enum constants
        // changes how stored parcels decode.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.includeInProvision ? (byte) 1 : (byte) 0);
        dest.writeIntArray(this.roleIds);
    }

}
