/*
 * Address field made of five text parts (street, city, state, zip and country), each paired with a
 * flag that turns it on. The flags drive validate, which demands text in every enabled part, and
 * getAsText, which joins the enabled non-empty parts in a fixed order. Parceling appends the five
 * part and flag pairs and then the defaults flag after the base fields. The private Parcel
 * constructor reads them back in that order, and copy moves only the text parts from another
 * address.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

public class AddressMetaField extends MetaField {

    /**
     * Rebuilds instances from a parcel through the private constructor, which reads the base
     * fields before the address data.
     */
    public static final Parcelable.Creator<AddressMetaField> CREATOR = new Parcelable.Creator<AddressMetaField>() {
        @Override
        public AddressMetaField createFromParcel(Parcel parcel) {
            return new AddressMetaField(parcel);
        }

        @Override
        public AddressMetaField[] newArray(int size) {
            return new AddressMetaField[size];
        }
    };

    private String streetAddress;
    /**
     * Each enabled flag decides whether the part above it is required by validate and shown by
     * getAsText.
     */
    private boolean isStreetAddressEnabled;

    private String city;
    private boolean isCityEnabled;

    private String state;
    private boolean isStateEnabled;

    private String zip;
    private boolean isZipEnabled;

    private String country;
    private boolean isCountryEnabled;

    /**
     * Parceled and compared in equals, but not read by validate, getAsText or copy.
     */
    private boolean isDefaultsEnabled;

    public AddressMetaField() {
        super(MetaFieldType.Address);
    }

    /**
     * Reads strings and flag bytes alternately, in the order writeToParcel writes them; any change
     * to one must be mirrored in the other.
     */
    private AddressMetaField(Parcel in) {
        super(in);
        this.streetAddress = in.readString();
        this.isStreetAddressEnabled = in.readByte() != 0;
        this.city = in.readString();
        this.isCityEnabled = in.readByte() != 0;
        this.state = in.readString();
        this.isStateEnabled = in.readByte() != 0;
        this.zip = in.readString();
        this.isZipEnabled = in.readByte() != 0;
        this.country = in.readString();
        this.isCountryEnabled = in.readByte() != 0;
        this.isDefaultsEnabled = in.readByte() != 0;
    }

    @Override
    public void copy(MetaField another) {
        // Copies the five text parts but not the enabled flags, so the target's own flags still
        // govern validation and display; a source that is not an address is ignored.
        if (another instanceof AddressMetaField) {
            AddressMetaField anotherAddress = (AddressMetaField) another;
            this.streetAddress = anotherAddress.streetAddress;
            this.city = anotherAddress.city;
            this.state = anotherAddress.state;
            this.zip = anotherAddress.zip;
            this.country = anotherAddress.country;
        }
    }

    @Override
    public boolean validate() {
        // Checks parts in order and fails on the first enabled part that is null or empty, while
        // disabled parts may be empty. With city enabled and empty, validate returns false even if
        // every other part is filled.
        if (isStreetAddressEnabled && TextUtils.isEmpty(streetAddress))
            return false;
        if (isCityEnabled && TextUtils.isEmpty(city))
            return false;
        if (isStateEnabled && TextUtils.isEmpty(state))
            return false;
        if (isZipEnabled && TextUtils.isEmpty(zip))
            return false;
        return !(isCountryEnabled && TextUtils.isEmpty(country));
    }

    /**
     * Separator between parts when everything is on one line; the multiline form puts a blank line
     * between parts.
     */
    private static final String LINE_DELIMITER = ", ";
    private static final String MULTILINE_DELIMITER = "\n\n";

    @Override
    public String getAsText(boolean multiline) {
        // Appends enabled non-empty parts in street, city, state, zip, country order. With street
        // disabled, city Paris and country France give Paris, France, or Paris, a blank line and
        // France when multiline is true.
        StringBuilder builder = new StringBuilder();
        if (isStreetAddressEnabled && !TextUtils.isEmpty(streetAddress)) {
            builder.append(streetAddress);
        }
        if (isCityEnabled && !TextUtils.isEmpty(city)) {
            // A delimiter goes in only after something has already been appended, so skipped parts
            // never leave leading or doubled separators.
            if (builder.length() > 0) {
                builder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            builder.append(city);
        }
        if (isStateEnabled && !TextUtils.isEmpty(state)) {
            if (builder.length() > 0) {
                builder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            builder.append(state);
        }
        if (isZipEnabled && !TextUtils.isEmpty(zip)) {
            if (builder.length() > 0) {
                builder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            builder.append(zip);
        }
        if (isCountryEnabled && !TextUtils.isEmpty(country)) {
            if (builder.length() > 0) {
                builder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            builder.append(country);
        }
        return builder.toString();
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public boolean isStreetAddressEnabled() {
        return isStreetAddressEnabled;
    }

    public void setStreetAddressEnabled(boolean streetAddressEnabled) {
        isStreetAddressEnabled = streetAddressEnabled;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isCityEnabled() {
        return isCityEnabled;
    }

    public void setCityEnabled(boolean cityEnabled) {
        isCityEnabled = cityEnabled;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isStateEnabled() {
        return isStateEnabled;
    }

    public void setStateEnabled(boolean stateEnabled) {
        isStateEnabled = stateEnabled;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public boolean isZipEnabled() {
        return isZipEnabled;
    }

    public void setZipEnabled(boolean zipEnabled) {
        isZipEnabled = zipEnabled;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isCountryEnabled() {
        return isCountryEnabled;
    }

    public void setCountryEnabled(boolean countryEnabled) {
        isCountryEnabled = countryEnabled;
    }

    public boolean isDefaultsEnabled() {
        return isDefaultsEnabled;
    }

    public void setDefaultsEnabled(boolean defaultsEnabled) {
        isDefaultsEnabled = defaultsEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, then each part's string followed by its enabled byte, and last
        // the defaults flag.
        super.writeToParcel(dest, flags);
        dest.writeString(this.streetAddress);
        dest.writeByte(this.isStreetAddressEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.city);
        dest.writeByte(this.isCityEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.state);
        dest.writeByte(this.isStateEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.zip);
        dest.writeByte(this.isZipEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.country);
        dest.writeByte(this.isCountryEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefaultsEnabled ? (byte) 1 : (byte) 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AddressMetaField that = (AddressMetaField) o;

        // Compares all six flags, then all five parts with null-safe checks, after the base class
        // has matched class, id and type.
        if (isStreetAddressEnabled != that.isStreetAddressEnabled) return false;
        if (isCityEnabled != that.isCityEnabled) return false;
        if (isStateEnabled != that.isStateEnabled) return false;
        if (isZipEnabled != that.isZipEnabled) return false;
        if (isCountryEnabled != that.isCountryEnabled) return false;
        if (isDefaultsEnabled != that.isDefaultsEnabled) return false;
        if (streetAddress != null ? !streetAddress.equals(that.streetAddress) : that.streetAddress != null)
            return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if (zip != null ? !zip.equals(that.zip) : that.zip != null) return false;
        return country != null ? country.equals(that.country) : that.country == null;

    }

}
