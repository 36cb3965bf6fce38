/*
 * Edits a single text value in one input. bindField fills the input from the field and then marks
 * changed on any later edit, and getMetaField copies the input text back into the field through
 * readField.
 */
package com.zenbefen.android.fragment.metafield;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AbstractTextMetaField;
import com.zenbefen.android.widget.themed.ThemedEditText;

abstract public class TextMetaFieldFragment<T extends AbstractTextMetaField> extends IconMetaFieldFragment {

    private ThemedEditText textInput;

    public TextMetaFieldFragment() {
    }

    /**
     * Routes the base callback to the typed overload below.
     */
    @Override
    protected void bindField(MetaField metaField) {
        //noinspection unchecked
        bindField((T) metaField);
    }

    @Override
    public MetaField getMetaField() {
        return readField();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        textInput = (ThemedEditText) view.findViewById(AppResources.IdRes.edit);
    }

    /**
     * Writes the input text into the bound field and returns it. Returns null when no field is
     * bound.
     */
    public T readField() {
        if (metaField != null) {
            ((AbstractTextMetaField) metaField).setValue(textInput.getText().toString());
        }
        //noinspection unchecked
        return (T) metaField;
    }

    protected void bindField(T metaField) {
        super.bindField(metaField);

        textInput.setText(metaField.getValue());

        // A new watcher is added on every bindField call, and only after setText, so the initial
        // fill does not set changed. Any later edit sets it, even one that restores the original
        // text.
        textInput.addTextChangedListener(new TextWatcher() {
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
        });
    }

    /**
     * Returns null until bindViews has run.
     */
    public ThemedEditText getTextInput() {
        return textInput;
    }
}
