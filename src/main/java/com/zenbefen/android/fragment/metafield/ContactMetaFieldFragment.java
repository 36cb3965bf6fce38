/*
 * Shows a contact meta field as up to nine labelled inputs: four for the person (first name, last
 * name, email, phone) and five for the address. Each row is hidden when the field disables that
 * part. After the base fragment has looked up the views through bindViews, bindField fills the
 * enabled inputs and attaches one shared watcher that sets changed. getMetaField runs readField,
 * which writes the enabled inputs back into the same field object and returns it.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.ContactMetaField;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ContactMetaFieldFragment extends IconMetaFieldFragment {

    /**
     * Separators, labels and inputs come in matching triples per part, and bindField hides a whole
     * triple at once. Adding a part therefore means adding all three fields, a lookup in
     * bindViews, a branch in bindField and a setter in readField.
     */
    private Separator separatorFirstName;
    private Separator separatorLastName;
    private Separator separatorEmail;
    private Separator separatorPhone;

    private Separator separatorStreet;
    private Separator separatorCity;
    private Separator separatorState;
    private Separator separatorZip;
    private Separator separatorCountry;

    /**
     * Labels are only hidden here and never given text, so their text comes from the layout.
     */
    private ThemedTextView labelFirstName;
    private ThemedTextView labelLastName;
    private ThemedTextView labelEmail;
    private ThemedTextView labelPhone;

    private ThemedTextView labelStreet;
    private ThemedTextView labelCity;
    private ThemedTextView labelState;
    private ThemedTextView labelZip;
    private ThemedTextView labelCountry;

    /**
     * Inputs for disabled parts are still looked up, but they stay hidden and readField never
     * reads them.
     */
    private ThemedEditText editFirstName;
    private ThemedEditText editLastName;
    private ThemedEditText editEmail;
    private ThemedEditText editPhone;

    private ThemedEditText editStreet;
    private ThemedEditText editCity;
    private ThemedEditText editState;
    private ThemedEditText editZip;
    private ThemedEditText editCountry;

    /**
     * The framework needs this no-argument constructor to recreate the fragment. State comes from
     * the bundle built by newInstance or from saved state.
     */
    public ContactMetaFieldFragment() {
    }

    /**
     * The superclass is raw here, so this override takes a MetaField and casts it. Passing a field
     * that is not a ContactMetaField throws ClassCastException.
     */
    @Override
    protected void bindField(MetaField metaField) {
        bindField((ContactMetaField) metaField);
    }

    /**
     * Copies the inputs into the field before returning it, so the result reflects edits not yet
     * saved anywhere.
     */
    @Override
    public MetaField getMetaField() {
        return readField();
    }

    /**
     * The bundle keys are the ones MetaFieldFragment reads back. With a null field, bindField is
     * never called and every row stays as laid out.
     */
    public static ContactMetaFieldFragment newInstance(int projectId, int deviceId, @Nullable ContactMetaField contactMetaField) {
        ContactMetaFieldFragment fragment = new ContactMetaFieldFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("projectId", projectId);
        bundle.putInt("deviceId", deviceId);
        bundle.putParcelable("metafield", contactMetaField);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.fr_device_metafield_contact;
    }

    @Override
    protected void bindViews(View view) {
        // The base call finds the icon and title. A view id missing from the contact layout leaves
        // a null field, which bindField and readField then dereference without checks.
        super.bindViews(view);
        separatorFirstName = (Separator) view.findViewById(AppResources.IdRes.separator_first_name);
        labelFirstName = (ThemedTextView) view.findViewById(AppResources.IdRes.label_first_name);
        editFirstName = (ThemedEditText) view.findViewById(AppResources.IdRes.edit_first_name);

        separatorLastName = (Separator) view.findViewById(AppResources.IdRes.separator_last_name);
        labelLastName = (ThemedTextView) view.findViewById(AppResources.IdRes.label_last_name);
        editLastName = (ThemedEditText) view.findViewById(AppResources.IdRes.edit_last_name);

        separatorEmail = (Separator) view.findViewById(AppResources.IdRes.separator_email);
        labelEmail = (ThemedTextView) view.findViewById(AppResources.IdRes.label_email);
        editEmail = (ThemedEditText) view.findViewById(AppResources.IdRes.edit_email);

        separatorPhone = (Separator) view.findViewById(AppResources.IdRes.separator_phone);
        labelPhone = (ThemedTextView) view.findViewById(AppResources.IdRes.label_phone);
        editPhone = (ThemedEditText) view.findViewById(AppResources.IdRes.edit_phone);

        separatorStreet = (Separator) view.findViewById(AppResources.IdRes.separator_street);
        labelStreet = (ThemedTextView) view.findViewById(AppResources.IdRes.label_street);
        editStreet = (ThemedEditText) view.findViewById(AppResources.IdRes.edit_street);

        separatorCity = (Separator) view.findViewById(AppResources.IdRes.separator_city);
        labelCity = (ThemedTextView) view.findViewById(AppResources.IdRes.label_city);
        editCity = (ThemedEditText) view.findViewById(AppResources.IdRes.edit_city);

        separatorState = (Separator) view.findViewById(AppResources.IdRes.separator_state);
        labelState = (ThemedTextView) view.findViewById(AppResources.IdRes.label_state);
        editState = (ThemedEditText) view.findViewById(AppResources.IdRes.edit_state);

        separatorZip = (Separator) view.findViewById(AppResources.IdRes.separator_zip);
        labelZip = (ThemedTextView) view.findViewById(AppResources.IdRes.label_zip);
        editZip = (ThemedEditText) view.findViewById(AppResources.IdRes.edit_zip);

        separatorCountry = (Separator) view.findViewById(AppResources.IdRes.separator_country);
        labelCountry = (ThemedTextView) view.findViewById(AppResources.IdRes.label_country);
        editCountry = (ThemedEditText) view.findViewById(AppResources.IdRes.edit_country);
    }

    /**
     * Only enabled parts are overwritten, so a disabled part keeps the value the field arrived
     * with. Returns null if no field is bound; otherwise it returns the same instance, changed in
     * place.
     */
    public ContactMetaField readField() {
        if (metaField != null) {
            // Example: with only email and phone enabled, the result carries the typed email and
            // phone, plus the original names and address.
            if (((ContactMetaField) metaField).isEmailEnabled()) {
                ((ContactMetaField) metaField).setEmail(editEmail.getText().toString());
            }
            if (((ContactMetaField) metaField).isFirstNameEnabled()) {
                ((ContactMetaField) metaField).setFirstName(editFirstName.getText().toString());
            }
            if (((ContactMetaField) metaField).isLastNameEnabled()) {
                ((ContactMetaField) metaField).setLastName(editLastName.getText().toString());
            }
            if (((ContactMetaField) metaField).isPhoneEnabled()) {
                ((ContactMetaField) metaField).setPhone(editPhone.getText().toString());
            }
            if (((ContactMetaField) metaField).isStreetAddressEnabled()) {
                ((ContactMetaField) metaField).setStreetAddress(editStreet.getText().toString());
            }
            if (((ContactMetaField) metaField).isCityEnabled()) {
                ((ContactMetaField) metaField).setCity(editCity.getText().toString());
            }
            if (((ContactMetaField) metaField).isStateEnabled()) {
                ((ContactMetaField) metaField).setState(editState.getText().toString());
            }
            if (((ContactMetaField) metaField).isZipEnabled()) {
                ((ContactMetaField) metaField).setZip(editZip.getText().toString());
            }
            if (((ContactMetaField) metaField).isCountryEnabled()) {
                ((ContactMetaField) metaField).setCountry(editCountry.getText().toString());
            }
        }
        return (ContactMetaField) metaField;
    }

    /**
     * Each branch either hides the whole row, or fills the input and then attaches the watcher.
     * The order matters: a watcher attached before setText would see the initial fill and mark the
     * field changed.
     */
    protected void bindField(ContactMetaField metaField) {
        super.bindField(metaField);

        if (!metaField.isFirstNameEnabled()) {
            separatorFirstName.setVisibility(View.GONE);
            labelFirstName.setVisibility(View.GONE);
            editFirstName.setVisibility(View.GONE);
        } else {
            editFirstName.setText(metaField.getFirstName());
            editFirstName.addTextChangedListener(textWatcher);
        }
        if (!metaField.isLastNameEnabled()) {
            separatorLastName.setVisibility(View.GONE);
            labelLastName.setVisibility(View.GONE);
            editLastName.setVisibility(View.GONE);
        } else {
            editLastName.setText(metaField.getLastName());
            editLastName.addTextChangedListener(textWatcher);
        }
        if (!metaField.isEmailEnabled()) {
            separatorEmail.setVisibility(View.GONE);
            labelEmail.setVisibility(View.GONE);
            editEmail.setVisibility(View.GONE);
        } else {
            editEmail.setText(metaField.getEmail());
            editEmail.addTextChangedListener(textWatcher);
        }
        if (!metaField.isPhoneEnabled()) {
            separatorPhone.setVisibility(View.GONE);
            labelPhone.setVisibility(View.GONE);
            editPhone.setVisibility(View.GONE);
        } else {
            editPhone.setText(metaField.getPhone());
            editPhone.addTextChangedListener(textWatcher);
        }

        // The address block mirrors AddressMetaFieldFragment and uses the same view ids.
        if (!metaField.isStreetAddressEnabled()) {
            separatorStreet.setVisibility(View.GONE);
            labelStreet.setVisibility(View.GONE);
            editStreet.setVisibility(View.GONE);
        } else {
            editStreet.setText(metaField.getStreetAddress());
            editStreet.addTextChangedListener(textWatcher);
        }
        if (!metaField.isCityEnabled()) {
            separatorCity.setVisibility(View.GONE);
            labelCity.setVisibility(View.GONE);
            editCity.setVisibility(View.GONE);
        } else {
            editCity.setText(metaField.getCity());
            editCity.addTextChangedListener(textWatcher);
        }
        if (!metaField.isStateEnabled()) {
            separatorState.setVisibility(View.GONE);
            labelState.setVisibility(View.GONE);
            editState.setVisibility(View.GONE);
        } else {
            editState.setText(metaField.getState());
            editState.addTextChangedListener(textWatcher);
        }
        if (!metaField.isZipEnabled()) {
            separatorZip.setVisibility(View.GONE);
            labelZip.setVisibility(View.GONE);
            editZip.setVisibility(View.GONE);
        } else {
            editZip.setText(metaField.getZip());
            editZip.addTextChangedListener(textWatcher);
        }
        if (!metaField.isCountryEnabled()) {
            separatorCountry.setVisibility(View.GONE);
            labelCountry.setVisibility(View.GONE);
            editCountry.setVisibility(View.GONE);
        } else {
            editCountry.setText(metaField.getCountry());
            editCountry.addTextChangedListener(textWatcher);
        }
    }

    /**
     * One instance serves all nine inputs, so changed tells only that some enabled input was
     * edited, not which one. It stays true even if the text is edited back to its original value.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            changed = true;
        }
    };
}
