/*
 * Builds a project action that asks the server to create a device-tiles template. The constructor
 * serializes the whole template to JSON with GsonFactory's default Gson and wraps it, with the
 * project and widget ids, via HardwareMessage.create into the body. Only widgetId and
 * tileTemplateId are kept as fields, so they can be read back after parcelling.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.util.GsonFactory;

public class CreateDeviceTilesTemplateAction extends ProjectServerAction {

    public static final Parcelable.Creator<CreateDeviceTilesTemplateAction> CREATOR = new Parcelable.Creator<CreateDeviceTilesTemplateAction>() {
        @Override
        public CreateDeviceTilesTemplateAction createFromParcel(Parcel source) {
            return new CreateDeviceTilesTemplateAction(source);
        }

        @Override
        public CreateDeviceTilesTemplateAction[] newArray(int size) {
            return new CreateDeviceTilesTemplateAction[size];
        }
    };

    private int widgetId;
    private int tileTemplateId;

    public CreateDeviceTilesTemplateAction(int projectId, int widgetId, TileTemplate tileTemplate) {
        super(projectId, Action.CREATE_TILE_TEMPLATE);
        this.widgetId = widgetId;
        // Only the id is kept; the full template lives only in the serialized body.
        this.tileTemplateId = tileTemplate.getId();

        String body = GsonFactory.getGson().toJson(tileTemplate);
        setBody(HardwareMessage.create(projectId, widgetId, body));
    }

    /**
     * Reads the two ids after the base state, in the same order writeToParcel writes them.
     */
    private CreateDeviceTilesTemplateAction(Parcel in) {
        super(in);
        this.widgetId = in.readInt();
        this.tileTemplateId = in.readInt();
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getTileTemplateId() {
        return tileTemplateId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the Parcel constructor: widgetId first, then tileTemplateId.
        dest.writeInt(this.widgetId);
        dest.writeInt(this.tileTemplateId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
