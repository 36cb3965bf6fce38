/*
 * Snapshot of one meta field's display data, taken when the item is built. Only the text can
 * change later. Equality, and with it the adapter's content diff, depends only on the field id and
 * that text.
 */
package com.zenbefen.android.widget.metafields;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.ContactMetaField;

class MetaFieldItem {

    final int fieldId;
    final String fieldName;
    final boolean contactable;
    final boolean valid;
    final String icon;
    /**
     * Not final because MetaFieldAdapter.updateField rewrites it in place.
     */
    String text;

    MetaFieldItem(MetaField field) {
        this.fieldId = field.getId();
        this.fieldName = field.getName();
        this.icon = field.getIcon();
        this.text = field.getAsText(true);
        this.valid = field.validate();
        if (field instanceof ContactMetaField) {
            ContactMetaField contactField = (ContactMetaField) field;
            // True only for a ContactMetaField with phone or email enabled; every other field type
            // is never contactable.
            this.contactable = contactField.isPhoneEnabled() || contactField.isEmailEnabled();
        } else {
            this.contactable = false;
        }
    }

    /**
     * The name, icon, valid and contactable flags are left out, and hashCode matches this by using
     * only the id and the text.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MetaFieldItem that = (MetaFieldItem) o;

        if (fieldId != that.fieldId) return false;
        //noinspection RedundantIfStatement
        if (text != null ? !text.equals(that.text) : that.text != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = fieldId;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

}
