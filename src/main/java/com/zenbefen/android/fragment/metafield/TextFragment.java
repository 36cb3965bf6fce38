/*
 * Creates the text meta field screen. newInstance packs the project id, the device id and the
 * field into the fragment arguments, and getLayoutId names the layout resource this subclass uses.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.device.metafields.TextMetaField;

public class TextFragment extends TextMetaFieldFragment<TextMetaField> {

    /**
     * Uses the same three argument keys as TimeZoneMetaFieldFragment.newInstance; this subclass
     * differs only in its layout.
     */
    public static TextFragment newInstance(int projectId, int deviceId, TextMetaField metaField) {
        TextFragment fragment = new TextFragment();
        // Sized for exactly the three entries put below. The keys are plain strings, so any change
        // here must be matched wherever these arguments are read back.
        Bundle arguments = new Bundle(3);
        arguments.putInt("projectId", projectId);
        arguments.putInt("deviceId", deviceId);
        // The field is stored as a Parcelable, so the fragment gets it back through the field's
        // own parcel format.
        arguments.putParcelable("metafield", metaField);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // This is the plain text meta field layout; behaviour comes from TextMetaFieldFragment.
        return AppResources.LayoutRes.fr_device_metafield_text;
    }

}
