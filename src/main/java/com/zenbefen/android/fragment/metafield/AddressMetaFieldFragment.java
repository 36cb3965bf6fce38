/*
 * Shows an address meta field as up to five labelled inputs: street, city, state, zip and country.
 * Each row is hidden when the field disables that part. The base fragment inflates the layout,
 * calls bindViews to look up the views, and then calls bindField with the field restored from
 * saved state or from the arguments. getMetaField later runs readField, which copies the enabled
 * inputs back into that same field object. One shared watcher sets the inherited changed flag on
 * any edit.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AddressMetaField;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class AddressMetaFieldFragment extends IconMetaFieldFragment {

    /**
     * Each address part has a separator, a label and an input. bindField hides all three together
     * when that part is disabled.
     */
    private Separator separatorStreet;
    private Separator separatorCity;
    private Separator separatorState;
    private Separator separatorZip;
    private Separator separatorCountry;

    private ThemedTextView labelStreet;
    private ThemedTextView labelCity;
    private ThemedTextView labelState;
    private ThemedTextView labelZip;
    private ThemedTextView labelCountry;

    private ThemedEditText editStreet;
    private ThemedEditText editCity;
    private ThemedEditText editState;
    private ThemedEditText editZip;
    private ThemedEditText editCountry;

    /**
     * The framework recreates fragments through this no-argument constructor, so the project,
     * device and field travel only in the bundle built by newInstance or in saved state.
     */
    public AddressMetaFieldFragment() {
    }

    /**
     * The superclass is used without a type argument, so this override receives a plain MetaField
     * and casts it. Any other field subtype throws ClassCastException here.
     */
    @Override
    protected void bindField(MetaField metaField) {
        bindField((AddressMetaField) metaField);
    }

    /**
     * Returns the field after copying the current input text into it, so callers see unsaved edits
     * rather than the values bound at start.
     */
    @Override
    public MetaField getMetaField() {
        return readField();
    }

    /**
     * The keys must match those read in MetaFieldFragment.onCreateView and written in
     * onSaveInstanceState. A null field is accepted; onViewCreated then skips bindField and every
     * row stays as the layout defines it.
     */
    public static AddressMetaFieldFragment newInstance(int projectId, int deviceId, @Nullable AddressMetaField addressMetaField) {
        AddressMetaFieldFragment fragment = new AddressMetaFieldFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("projectId", projectId);
        bundle.putInt("deviceId", deviceId);
        bundle.putParcelable("metafield", addressMetaField);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.fr_device_metafield_address;
    }

    @Override
    protected void bindViews(View view) {
        // The base lookup runs first so the icon and title views exist before bindField uses them.
        super.bindViews(view);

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
     * Mutates and returns the bound field itself, and disabled parts keep the values the field
     * arrived with. With no bound field it returns null without touching the inputs. Otherwise it
     * needs bindViews to have run, because the inputs are dereferenced without checks.
     */
    public AddressMetaField readField() {
        if (metaField != null) {
            if (((AddressMetaField) metaField).isStreetAddressEnabled()) {
                ((AddressMetaField) metaField).setStreetAddress(editStreet.getText().toString());
            }
            if (((AddressMetaField) metaField).isCityEnabled()) {
                ((AddressMetaField) metaField).setCity(editCity.getText().toString());
            }
            if (((AddressMetaField) metaField).isStateEnabled()) {
                ((AddressMetaField) metaField).setState(editState.getText().toString());
            }
            if (((AddressMetaField) metaField).isZipEnabled()) {
                ((AddressMetaField) metaField).setZip(editZip.getText().toString());
            }
            if (((AddressMetaField) metaField).isCountryEnabled()) {
                ((AddressMetaField) metaField).setCountry(editCountry.getText().toString());
            }
        }
        return (AddressMetaField) metaField;
    }

    /**
     * Disabled parts are set to GONE so they take no space. Enabled parts get the stored text
     * first and the watcher second, so this initial fill does not mark the field as changed.
     */
    protected void bindField(AddressMetaField metaField) {
        super.bindField(metaField);

        // Example: a field with only city and zip enabled shows two rows, and readField later
        // overwrites only city and zip.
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
     * Shared by all five inputs, only afterTextChanged acts. It sets changed to true on any edit,
     * even one that restores the original text, because no values are compared.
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
