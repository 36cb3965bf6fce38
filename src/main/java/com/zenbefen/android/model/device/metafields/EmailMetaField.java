/*
 * Text meta field that accepts only a well-formed email address; it adds no fields, so value
 * storage and parceling are inherited from the base class.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaFieldType;

import org.apache.commons.validator.routines.EmailValidator;

public class EmailMetaField extends AbstractTextMetaField {

    public EmailMetaField() {
        super(MetaFieldType.Email);
    }

    private EmailMetaField(Parcel in) {
        super(in);
    }

    public static final Creator<EmailMetaField> CREATOR = new Creator<EmailMetaField>() {
        @Override
        public EmailMetaField createFromParcel(Parcel in) {
            return new EmailMetaField(in);
        }

        @Override
        public EmailMetaField[] newArray(int size) {
            return new EmailMetaField[size];
        }
    };

    /**
     * A null or empty value fails before the shared EmailValidator is consulted.
     */
    @Override
    public boolean validate() {
        String value = getValue();
        return !TextUtils.isEmpty(value) && EmailValidator.getInstance().isValid(value);
    }

}
