/*
 * Builds the request that asks the server to clear a graph widget's stored data, and makes it
 * Parcelable so it can be passed between Android components. Each constructor tags the action
 * CLEAR_GRAPH_DATA, records the widget id and hands a HardwareMessage body to the base class. The
 * three-argument form first pairs the message id with a device id through createTargetPair.
 * Parcelling writes the base-class state first, then the widget id and the stream index, and the
 * private Parcel constructor reads them back in that same order.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class ClearSuperGraphDataAction extends ProjectServerAction {

    private final int widgetId;
    private final int streamIndex;

    public ClearSuperGraphDataAction(int messageId, int widgetId) {
        super(messageId, Action.CLEAR_GRAPH_DATA);
        this.widgetId = widgetId;
        // Neither constructor takes a stream index, so it is always -1 on instances built here.
        this.streamIndex = -1;
        setBody(HardwareMessage.create(messageId, widgetId));
    }

    public ClearSuperGraphDataAction(int messageId, int deviceId, int widgetId) {
        super(messageId, Action.CLEAR_GRAPH_DATA);
        this.widgetId = widgetId;
        this.streamIndex = -1;
        setBody(HardwareMessage.create(HardwareMessage.createTargetPair(messageId, deviceId),
                widgetId));
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelling part

    private ClearSuperGraphDataAction(Parcel in) {
        // super(in) must run first so the base class reads its own part of the parcel before the
        // two ints; changing this order relative to writeToParcel would misalign every field.
        super(in);
        widgetId = in.readInt();
        streamIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
        dest.writeInt(streamIndex);
    }

    /**
     * Android calls CREATOR to rebuild an instance from a Parcel, and it delegates to the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ClearSuperGraphDataAction> CREATOR =
            new Parcelable.Creator<ClearSuperGraphDataAction>() {

                @Override
                public ClearSuperGraphDataAction createFromParcel(Parcel source) {
                    return new ClearSuperGraphDataAction(source);
                }

                @Override
                public ClearSuperGraphDataAction[] newArray(int size) {
                    return new ClearSuperGraphDataAction[size];
                }
            };
}
