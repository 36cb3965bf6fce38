/*
 * A plain text meta field that builds on AbstractTextMetaField. Its copy step also accepts number
 * fields and turns their value into text.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.zenbefen.android.util.FormatUtils;

public class TextMetaField extends AbstractTextMetaField {

    public TextMetaField() {
        super(MetaFieldType.Text);
    }

    protected TextMetaField(Parcel in) {
        super(in);
    }

    /**
     * Takes the text of any AbstractTextMetaField as-is. From an AbstractNumberMetaField it
     * formats the number with the pattern "#.##". Any other field type is ignored and leaves the
     * current value in place.
     */
    @Override
    public void copy(MetaField field) {
        if (field instanceof AbstractTextMetaField) {
            setValue(((AbstractTextMetaField) field).getValue());
        } else if (field instanceof AbstractNumberMetaField) {
            setValue(FormatUtils.createFormat("#.##").format(((AbstractNumberMetaField) field).getValue()));
        }
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<TextMetaField> CREATOR = new Parcelable.Creator<TextMetaField>() {
        @Override
        public TextMetaField createFromParcel(Parcel parcel) {
            return new TextMetaField(parcel);
        }

        @Override
        public TextMetaField[] newArray(int i) {
            return new TextMetaField[i];
        }
    };

}
