/*
 * Builds a project action that asks the server to delete a device-tiles template. The body comes
 * from HardwareMessage.create with the project id, widget id and numeric template id; no JSON is
 * involved. The two ids are also stored as fields and parcelled after the base state. No getters
 * expose them.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class DeleteDeviceTilesTemplateAction extends ProjectServerAction {

    public static final Parcelable.Creator<DeleteDeviceTilesTemplateAction> CREATOR = new Parcelable.Creator<DeleteDeviceTilesTemplateAction>() {
        @Override
        public DeleteDeviceTilesTemplateAction createFromParcel(Parcel source) {
            return new DeleteDeviceTilesTemplateAction(source);
        }

        @Override
        public DeleteDeviceTilesTemplateAction[] newArray(int size) {
            return new DeleteDeviceTilesTemplateAction[size];
        }
    };

    private int widgetId;
    private int templateId;

    public DeleteDeviceTilesTemplateAction(int projectId, int widgetId, int templateId) {
        super(projectId, Action.DELETE_TILE_TEMPLATE);
        this.widgetId = widgetId;
        this.templateId = templateId;

        // The template id goes in as a number, unlike create and update, which send a JSON string.
        setBody(HardwareMessage.create(projectId, widgetId, templateId));
    }

    /**
     * Reads the ids in the same order writeToParcel writes them, after the base state.
     */
    private DeleteDeviceTilesTemplateAction(Parcel in) {
        super(in);
        this.widgetId = in.readInt();
        this.templateId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.widgetId);
        dest.writeInt(this.templateId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
