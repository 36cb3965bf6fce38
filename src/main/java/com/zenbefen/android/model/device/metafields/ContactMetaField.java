/*
 * Holds a contact card of nine text values, each paired with a flag that says whether that value
 * is in use, plus one extra defaults flag. validate requires every enabled value to be non-empty,
 * and the email must also pass the Commons email validator. getAsText joins the enabled, non-empty
 * values into one string. writeToParcel and the Parcel constructor carry all nineteen fields in
 * the same fixed order, so adding a field means changing both in step. copy takes over only the
 * nine values from another contact and leaves this object's flags as they are.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

import org.apache.commons.validator.routines.EmailValidator;

public class ContactMetaField extends MetaField {

    private static final String LINE_DELIMITER = ", ";
    /**
     * Blank line that getAsText places between values when it is asked for multiline output.
     */
    private static final String MULTILINE_DELIMITER = "\n\n";
    private String firstName;
    /**
     * Each ...Enabled flag decides whether its value is checked by validate and shown by
     * getAsText; a disabled value is still kept, parceled and compared in equals.
     */
    private boolean isFirstNameEnabled;
    private String lastName;
    private boolean isLastNameEnabled;
    private String email;
    private boolean isEmailEnabled;
    private String phone;
    private boolean isPhoneEnabled;
    private String streetAddress;
    private boolean isStreetAddressEnabled;
    private String country;
    private boolean isCountryEnabled;
    private String city;
    private boolean isCityEnabled;
    private String state;
    private boolean isStateEnabled;
    private String zip;
    private boolean isZipEnabled;
    /**
     * Parceled and compared in equals, but read by neither validate nor getAsText.
     */
    private boolean isDefaultsEnabled;

    public ContactMetaField() {
        super(MetaFieldType.Contact);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the base class has
     * read its own part; any byte other than 0 becomes true.
     */
    private ContactMetaField(Parcel in) {
        super(in);
        firstName = in.readString();
        isFirstNameEnabled = in.readByte() != 0;
        lastName = in.readString();
        isLastNameEnabled = in.readByte() != 0;
        email = in.readString();
        isEmailEnabled = in.readByte() != 0;
        phone = in.readString();
        isPhoneEnabled = in.readByte() != 0;
        streetAddress = in.readString();
        isStreetAddressEnabled = in.readByte() != 0;
        country = in.readString();
        isCountryEnabled = in.readByte() != 0;
        city = in.readString();
        isCityEnabled = in.readByte() != 0;
        state = in.readString();
        isStateEnabled = in.readByte() != 0;
        zip = in.readString();
        isZipEnabled = in.readByte() != 0;
        isDefaultsEnabled = in.readByte() != 0;
    }

    /**
     * Parcelable entry point that rebuilds a contact through the private Parcel constructor.
     */
    public static final Creator<ContactMetaField> CREATOR = new Creator<ContactMetaField>() {
        @Override
        public ContactMetaField createFromParcel(Parcel in) {
            return new ContactMetaField(in);
        }

        @Override
        public ContactMetaField[] newArray(int size) {
            return new ContactMetaField[size];
        }
    };

    /**
     * Only another ContactMetaField is accepted; any other type leaves this object unchanged. The
     * nine values are assigned by reference, while every enabled flag and the defaults flag keep
     * this object's settings, so a copied value shows up in text or validation only if its flag
     * here is on.
     */
    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof ContactMetaField) {
            ContactMetaField newMetaField = (ContactMetaField) metaField;
            this.firstName = newMetaField.firstName;
            this.lastName = newMetaField.lastName;
            this.email = newMetaField.email;
            this.phone = newMetaField.phone;
            this.streetAddress = newMetaField.streetAddress;
            this.country = newMetaField.country;
            this.city = newMetaField.city;
            this.state = newMetaField.state;
            this.zip = newMetaField.zip;
        }
    }

    /**
     * Returns false at the first enabled value that is null or empty, checking first name, last
     * name, email, phone, street, city, state, zip, then country. Disabled values never cause a
     * failure, so with every flag off the result is true.
     */
    @Override
    public boolean validate() {
        if (isFirstNameEnabled && TextUtils.isEmpty(firstName)) {
            return false;
        }
        if (isLastNameEnabled && TextUtils.isEmpty(lastName)) {
            return false;
        }
        // An enabled email must be non-empty and must also pass the shared EmailValidator
        // instance; for example, a value with no at sign fails here even though it has text.
        if (isEmailEnabled && (TextUtils.isEmpty(email) || !EmailValidator.getInstance().isValid(email))) {
            return false;
        }
        if (isPhoneEnabled && TextUtils.isEmpty(phone)) {
            return false;
        }
        if (isStreetAddressEnabled && TextUtils.isEmpty(streetAddress)) {
            return false;
        }
        if (isCityEnabled && TextUtils.isEmpty(city)) {
            return false;
        }
        if (isStateEnabled && TextUtils.isEmpty(state)) {
            return false;
        }
        if (isZipEnabled && TextUtils.isEmpty(zip)) {
            return false;
        }
        // Country is the last check and is folded into the return: the result is true when country
        // is disabled or has text.
        return !isCountryEnabled || !TextUtils.isEmpty(country);
    }

    @Override
    public String getAsText(boolean multiline) {
        StringBuilder content = new StringBuilder();
        // hasName records whether the first name was appended, so that the last name can follow it
        // after a single space instead of a delimiter.
        boolean hasName = isFirstNameEnabled && !TextUtils.isEmpty(firstName);
        if (hasName) {
            content.append(firstName);
        }
        if (isLastNameEnabled && !TextUtils.isEmpty(lastName)) {
            if (content.length() > 0) {
                if (hasName) {
                    content.append(' ');
                } else {
                    content.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
                }
            }
            content.append(lastName);
        }
        // This and each later value use the same pattern: a blank line in multiline mode,
        // otherwise a bare comma with no space.
        if (isEmailEnabled && !TextUtils.isEmpty(email)) {
            if (content.length() > 0) {
                content.append(multiline ? MULTILINE_DELIMITER : ',');
            }
            content.append(email);
        }
        if (isPhoneEnabled && !TextUtils.isEmpty(phone)) {
            if (content.length() > 0) {
                content.append(multiline ? MULTILINE_DELIMITER : ',');
            }
            content.append(phone);
        }
        if (isStreetAddressEnabled && !TextUtils.isEmpty(streetAddress)) {
            if (content.length() > 0) {
                content.append(multiline ? MULTILINE_DELIMITER : ',');
            }
            content.append(streetAddress);
        }
        if (isCityEnabled && !TextUtils.isEmpty(city)) {
            if (content.length() > 0) {
                content.append(multiline ? MULTILINE_DELIMITER : ',');
            }
            content.append(city);
        }
        if (isStateEnabled && !TextUtils.isEmpty(state)) {
            if (content.length() > 0) {
                content.append(multiline ? MULTILINE_DELIMITER : ',');
            }
            content.append(state);
        }
        if (isZipEnabled && !TextUtils.isEmpty(zip)) {
            if (content.length() > 0) {
                content.append(multiline ? MULTILINE_DELIMITER : ',');
            }
            content.append(zip);
        }
        // Country comes last in the text, after zip, although it is parceled before city.
        if (isCountryEnabled && !TextUtils.isEmpty(country)) {
            if (content.length() > 0) {
                content.append(multiline ? MULTILINE_DELIMITER : ',');
            }
            content.append(country);
        }
        return content.toString();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isFirstNameEnabled() {
        return isFirstNameEnabled;
    }

    public void setFirstNameEnabled(boolean firstNameEnabled) {
        isFirstNameEnabled = firstNameEnabled;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isLastNameEnabled() {
        return isLastNameEnabled;
    }

    public void setLastNameEnabled(boolean lastNameEnabled) {
        isLastNameEnabled = lastNameEnabled;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmailEnabled() {
        return isEmailEnabled;
    }

    public void setEmailEnabled(boolean emailEnabled) {
        isEmailEnabled = emailEnabled;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isPhoneEnabled() {
        return isPhoneEnabled;
    }

    public void setPhoneEnabled(boolean phoneEnabled) {
        isPhoneEnabled = phoneEnabled;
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

    public boolean isDefaultsEnabled() {
        return isDefaultsEnabled;
    }

    public void setDefaultsEnabled(boolean defaultsEnabled) {
        isDefaultsEnabled = defaultsEnabled;
    }

    /**
     * No file descriptors are written, so the Parcelable content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Base class data goes first, then each value followed by its flag as one byte (1 or 0), and
     * the defaults flag last. This order, with country before city, must stay identical to the
     * Parcel constructor, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(firstName);
        dest.writeByte((byte) (isFirstNameEnabled ? 1 : 0));
        dest.writeString(lastName);
        dest.writeByte((byte) (isLastNameEnabled ? 1 : 0));
        dest.writeString(email);
        dest.writeByte((byte) (isEmailEnabled ? 1 : 0));
        dest.writeString(phone);
        dest.writeByte((byte) (isPhoneEnabled ? 1 : 0));
        dest.writeString(streetAddress);
        dest.writeByte((byte) (isStreetAddressEnabled ? 1 : 0));
        dest.writeString(country);
        dest.writeByte((byte) (isCountryEnabled ? 1 : 0));
        dest.writeString(city);
        dest.writeByte((byte) (isCityEnabled ? 1 : 0));
        dest.writeString(state);
        dest.writeByte((byte) (isStateEnabled ? 1 : 0));
        dest.writeString(zip);
        dest.writeByte((byte) (isZipEnabled ? 1 : 0));
        dest.writeByte((byte) (isDefaultsEnabled ? 1 : 0));
    }

    /**
     * Two contacts are equal only when they are the same class, the base class agrees, and all ten
     * flags and all nine values match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ContactMetaField that = (ContactMetaField) o;

        if (isFirstNameEnabled != that.isFirstNameEnabled) return false;
        if (isLastNameEnabled != that.isLastNameEnabled) return false;
        if (isEmailEnabled != that.isEmailEnabled) return false;
        if (isPhoneEnabled != that.isPhoneEnabled) return false;
        if (isStreetAddressEnabled != that.isStreetAddressEnabled) return false;
        if (isCountryEnabled != that.isCountryEnabled) return false;
        if (isCityEnabled != that.isCityEnabled) return false;
        if (isStateEnabled != that.isStateEnabled) return false;
        if (isZipEnabled != that.isZipEnabled) return false;
        if (isDefaultsEnabled != that.isDefaultsEnabled) return false;
        // Null-safe comparison: a null value equals only another null, and the same pattern
        // repeats for each value below.
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null)
            return false;
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null)
            return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        if (streetAddress != null ? !streetAddress.equals(that.streetAddress) : that.streetAddress != null)
            return false;
        if (country != null ? !country.equals(that.country) : that.country != null) return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        return zip != null ? zip.equals(that.zip) : that.zip == null;
    }

}
