/*
 * Text meta field whose value must be an email address. It adds no fields of its own, so parceling
 * is left to the base class and the Parcel constructor only calls super.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaFieldType;

import org.apache.commons.validator.routines.EmailValidator;

public class DeviceOwnerMetaField extends AbstractTextMetaField {

    public DeviceOwnerMetaField() {
        super(MetaFieldType.DeviceOwner);
    }

    private DeviceOwnerMetaField(Parcel in) {
        super(in);
    }

    public static final Creator<DeviceOwnerMetaField> CREATOR = new Creator<DeviceOwnerMetaField>() {
        @Override
        public DeviceOwnerMetaField createFromParcel(Parcel in) {
            return new DeviceOwnerMetaField(in);
        }

        @Override
        public DeviceOwnerMetaField[] newArray(int size) {
            return new DeviceOwnerMetaField[size];
        }
    };

    /**
     * Fails on a null or empty value before the shared EmailValidator is consulted, so only a
     * non-empty, well-formed address passes.
     */
    @Override
    public boolean validate() {
        String email = getValue();
        return !TextUtils.isEmpty(email) && EmailValidator.getInstance().isValid(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
