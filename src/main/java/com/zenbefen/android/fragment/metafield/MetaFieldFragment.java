/*
 * Base for fragments that edit one meta field of a device in a project. onCreateView inflates the
 * subclass layout and restores projectId, deviceId and the field from saved state, or else from
 * the arguments. It then calls bindViews and applyTheme, and onViewCreated calls bindField only if
 * a field was found. Subclasses set changed, and callers read it through isChanged.
 */
package com.zenbefen.android.fragment.metafield;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.fragment.CommunicationFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

abstract public class MetaFieldFragment<T extends MetaField> extends CommunicationFragment {

    protected int projectId;
    protected int deviceId;

    protected T metaField;

    /**
     * Not written to the saved state, so after the fragment is recreated it starts false again
     * even if edits were made.
     */
    protected boolean changed;

    public MetaFieldFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        // Saved state wins over the arguments, so a recreated fragment keeps the field as last
        // saved rather than the one first passed in. Missing keys give 0 for the ids and null for
        // the field.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            projectId = bundle.getInt("projectId");
            deviceId = bundle.getInt("deviceId");
            metaField = bundle.getParcelable("metafield");
        }

        // bindViews must come before applyTheme, because subclass applyTheme overrides use the
        // views it looks up.
        bindViews(view);
        applyTheme(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (metaField != null) {
            bindField(metaField);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
        // Saves the field object as it is at this moment. Text still only in the inputs is not
        // copied in unless readField ran earlier.
        outState.putParcelable("metafield", metaField);
    }

    protected void applyTheme(View view) {
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();

        Drawable background = appTheme.provisioning.getBackgroundDrawable(appTheme);
        view.setBackground(background);
    }

    protected Project getProject() {
        return UserProfile.INSTANCE.getProjectById(projectId);
    }

    /**
     * Returns null when no project matches projectId; otherwise it returns whatever the project
     * gives for deviceId.
     */
    protected Device getDevice() {
        Project project = getProject();
        if (project == null) {
            return null;
        }
        return project.getDevice(deviceId);
    }

    /**
     * Subclasses override this to copy their input values into the field first.
     */
    public T getMetaField() {
        return metaField;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public void onConnectionStateChanged(boolean on) {
    }

    @Override
    public void onServerResponse(ServerResponse response) {
    }

    protected abstract @LayoutRes
    int getLayoutId();

    protected abstract void bindViews(View view);

    protected abstract void bindField(@NonNull T metaField);

}
