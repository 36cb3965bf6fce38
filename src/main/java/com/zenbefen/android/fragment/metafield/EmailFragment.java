/*
 * Builds an editor for an email metafield that reuses its base class's text-field behaviour and
 * only chooses the email layout.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.R;
import com.zenbefen.android.model.device.metafields.EmailMetaField;

public class EmailFragment extends TextMetaFieldFragment<EmailMetaField> {

    public static EmailFragment newInstance(int projectId, int deviceId, EmailMetaField metaField) {
        EmailFragment fragment = new EmailFragment();

        // The bundle carries the project id, the device id and the metafield itself, parcelled
        // under the "metafield" key.
        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fr_device_metafield_email;
    }

}
