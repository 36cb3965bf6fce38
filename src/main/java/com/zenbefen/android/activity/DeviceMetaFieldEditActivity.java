/*
 * Edits one meta field of a device and saves it when the user leaves. The project, device and
 * field ids come from the launching intent, or from the saved state after a restore. They are kept
 * as plain ints, so the device is looked up again from UserProfile each time it is needed rather
 * than held. onCreate resolves the field and hosts the editing fragment. onBackPressed reads the
 * edited field back from that fragment, sends it, updates the local device and returns the ids, or
 * cancels when the device or fragment can no longer be found.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenbefen.android.R;
import com.zenbefen.android.fragment.metafield.MetaFieldFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceMetaFieldAction;

/**
 * Edits one meta field of a device in the fragment MetaFieldHelper makes for it. Back or home
 * saves the field (UpdateDeviceMetaFieldAction and the local device copy) and returns its id as
 * "metaFieldId" with RESULT_OK.
 */
public class DeviceMetaFieldEditActivity extends AbstractActivity {

    /**
     * -1 marks an id that was not passed; getDevice then finds no project or device, and onCreate
     * closes the screen with RESULT_CANCELED.
     */
    private int projectId = -1;
    private int deviceId = -1;
    private int metaFieldId = -1;

    public static Intent createIntent(Context context, int projectId, int deviceId, int metaFieldId) {
        Intent intent = new Intent(context, DeviceMetaFieldEditActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("metaFieldId", metaFieldId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_metafield_edit);
        enableBackNavigation();

        // Saved state wins over the extras because onSaveInstanceState writes the same three keys,
        // so a restored screen reopens on the same field.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            projectId = bundle.getInt("projectId", -1);
            deviceId = bundle.getInt("deviceId", -1);
            metaFieldId = bundle.getInt("metaFieldId", -1);
        }

        Device device = getDevice();
        MetaField metaField = device == null ? null : device.getMetaField(metaFieldId);
        // This covers both a device removed from the project and a field id the device no longer
        // has; the screen closes before any fragment is added.
        if (metaField == null) {
            Toast.makeText(this, R.string.error_device_removed, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setTitle(metaField.getName());

        // After a restore the fragment manager brings the fragment back with its own state.
        if (savedInstanceState == null) {
            Fragment fragment = getZenbefenApp().getMetaFieldHelper().createFragment(projectId, device, metaField);
            // When the helper makes no fragment for this field, the screen cancels instead of
            // showing an empty layout.
            if (fragment == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fr, fragment)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
        outState.putInt("metaFieldId", metaFieldId);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_fr);
        // Only a MetaFieldFragment can hand back the edited field; any other content, or none,
        // falls through to RESULT_CANCELED below.
        if (fragment instanceof MetaFieldFragment) {
            MetaField field = ((MetaFieldFragment) fragment).getMetaField();
            Device device = getDevice();
            if (field != null && device != null) {
                // Both the server and the local device copy get the new field, so the caller
                // already sees the new value when it handles the result.
                sendAction(new UpdateDeviceMetaFieldAction(deviceId, field));
                device.updateMetaField(field);

                Intent data = new Intent();
                data.putExtra("projectId", projectId);
                data.putExtra("deviceId", deviceId);
                // The id is taken from the edited field rather than from the stored metaFieldId.
                data.putExtra("metaFieldId", field.getId());
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The project and device are looked up fresh on every call, so a device removed while this
     * screen was open yields null.
     */
    private Device getDevice() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null && project.containsDevice(deviceId)) {
            return project.getDevice(deviceId);
        }
        return null;
    }
}
