/*
 * Builds a project action that asks the server to update a device-tiles template. The template is
 * serialized with GsonFactory.getGsonSkippingAnnotated, a different Gson than the create action
 * uses. It is then wrapped with the project and widget ids through HardwareMessage.create.
 * widgetId and tileTemplateId are kept as fields, parcelled after the base state, and exposed by
 * getters.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.util.GsonFactory;

public class UpdateDeviceTilesTemplateAction extends ProjectServerAction {

    public static final Parcelable.Creator<UpdateDeviceTilesTemplateAction> CREATOR = new Parcelable.Creator<UpdateDeviceTilesTemplateAction>() {
        @Override
        public UpdateDeviceTilesTemplateAction createFromParcel(Parcel source) {
            return new UpdateDeviceTilesTemplateAction(source);
        }

        @Override
        public UpdateDeviceTilesTemplateAction[] newArray(int size) {
            return new UpdateDeviceTilesTemplateAction[size];
        }
    };

    private int widgetId;
    private int tileTemplateId;

    public UpdateDeviceTilesTemplateAction(int projectId, int widgetId, TileTemplate tileTemplate) {
        super(projectId, Action.UPDATE_TILE_TEMPLATE);
        this.widgetId = widgetId;
        this.tileTemplateId = tileTemplate.getId();

        // Changing this Gson to the one the create action uses may change which template fields
        // are sent.
        String body = GsonFactory.getGsonSkippingAnnotated().toJson(tileTemplate);
        setBody(HardwareMessage.create(projectId, widgetId, body));
    }

    /**
     * Reads the ids in the same order writeToParcel writes them: widgetId, then tileTemplateId.
     */
    private UpdateDeviceTilesTemplateAction(Parcel in) {
        super(in);
        this.widgetId = in.readInt();
        this.tileTemplateId = in.readInt();
    }

    public int getTileTemplateId() {
        return tileTemplateId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.widgetId);
        dest.writeInt(this.tileTemplateId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
