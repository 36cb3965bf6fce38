/*
 * Field whose value is one entry chosen from a list of string options. It extends the base parcel
 * layout with the options array and then the selected option. It validates that the selection is
 * among the options and returns the selection as its text.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

abstract class AbstractListMetaField extends MetaField {

    private String[] options;
    private String selectedOption;

    AbstractListMetaField(Parcel source) {
        super(source);

        // Options and selection follow the base fields, matching the order in writeToParcel.
        options = source.createStringArray();

        selectedOption = source.readString();
    }

    AbstractListMetaField(MetaFieldType type) {
        super(type);
        options = new String[0];
    }

    @Override
    public void copy(MetaField another) {
        if (another instanceof AbstractListMetaField) {
            // Only the selection is copied; the target keeps its own options, so the copied value
            // can fail validate afterwards.
            this.selectedOption = ((AbstractListMetaField) another).selectedOption;
        }
    }

    @Override
    public boolean validate() {
        // A selection absent from options fails, and with an empty options array every selection
        // fails.
        return ArrayUtils.contains(options, selectedOption);
    }

    @Override
    public String getAsText(boolean versionIsHigh) {
        // A null selection is shown as an empty string.
        return selectedOption == null ? "" : selectedOption;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeStringArray(this.options);
        dest.writeString(this.selectedOption);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AbstractListMetaField that = (AbstractListMetaField) o;

        if (!Arrays.equals(options, that.options)) return false;
        return selectedOption != null ? selectedOption.equals(that.selectedOption) : that.selectedOption == null;
    }

}
