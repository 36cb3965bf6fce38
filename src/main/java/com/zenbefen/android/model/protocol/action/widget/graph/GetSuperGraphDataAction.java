/*
 * Builds the request for one page of a graph widget's data over a chosen period, and keeps the
 * request parameters so a reply can be matched back to them. The static factories choose between
 * the device-targeted constructor and the plain one from the SuperGraph's target id. Each
 * constructor adds the page to the body only when it is positive. The fields are stored on the
 * object and parcelled after the base-class state, with the period written as its enum ordinal.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

public final class GetSuperGraphDataAction extends ProjectServerAction {

    private final int deviceId;
    private final int widgetId;
    private final int page;
    private final GraphPeriod graphPeriod;

    /**
     * graphPeriod must not be null here, because its tag is read to build the body.
     */
    public GetSuperGraphDataAction(int messageId, int widgetId, GraphPeriod graphPeriod, int page) {
        super(messageId, Action.GET_GRAPH_DATA);
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        this.page = page;
        // -1 marks that no device target was given, and getDeviceId returns it in that case.
        this.deviceId = -1;
        // A page of 0 or less is left out of the body, so page 0 sends messageId, widgetId and the
        // period tag only, while page 2 appends 2 as a fourth value.
        if (page > 0) {
            setBody(HardwareMessage.create(messageId, widgetId, graphPeriod.tag, page));
        } else {
            setBody(HardwareMessage.create(messageId, widgetId, graphPeriod.tag));
        }
    }

    public GetSuperGraphDataAction(int messageId,
            int deviceId,
            int widgetId,
            GraphPeriod graphPeriod,
            int page) {
        super(messageId, Action.GET_GRAPH_DATA);
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        this.page = page;
        this.deviceId = deviceId;
        if (page > 0) {
            setBody(HardwareMessage.create(HardwareMessage.createTargetPair(messageId, deviceId),
                    widgetId, graphPeriod.tag, page));
        } else {
            setBody(HardwareMessage.create(HardwareMessage.createTargetPair(messageId, deviceId),
                    widgetId, graphPeriod.tag));
        }
    }

    /**
     * This overload is shorthand for page 0, so the body never carries a page number. A target id
     * of -1 means the graph has no device target and the plain constructor is used; any other
     * value, say 7, becomes the deviceId.
     */
    public static GetSuperGraphDataAction createGetSuperGraphDataAction(int messageId,
            SuperGraph superGraph,
            GraphPeriod graphPeriod) {
        if (superGraph.getTargetId() == -1) {
            return new GetSuperGraphDataAction(messageId, superGraph.getId(), graphPeriod, 0);
        } else {
            return new GetSuperGraphDataAction(messageId, superGraph.getTargetId(),
                    superGraph.getId(), graphPeriod, 0);
        }
    }

    public static GetSuperGraphDataAction createGetSuperGraphDataAction(int messageId,
            SuperGraph superGraph,
            GraphPeriod graphPeriod,
            int page) {
        if (superGraph.getTargetId() == -1) {
            return new GetSuperGraphDataAction(messageId, superGraph.getId(), graphPeriod, page);
        } else {
            return new GetSuperGraphDataAction(messageId, superGraph.getTargetId(),
                    superGraph.getId(), graphPeriod, page);
        }
    }

    public GraphPeriod getGraphPeriod() {
        return graphPeriod;
    }

    public int getPage() {
        return page;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelling part

    private GetSuperGraphDataAction(Parcel in) {
        super(in);
        deviceId = in.readInt();
        widgetId = in.readInt();
        page = in.readInt();
        // The period was written as its ordinal, with -1 standing for null, so both ends must see
        // the same GraphPeriod declaration order; reordering the enum would change which period an
        // index decodes to.
        int index = in.readInt();
        graphPeriod = index == -1 ? null : GraphPeriod.values()[index];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order here (deviceId, widgetId, page, period) must match the read order in the
        // Parcel constructor.
        dest.writeInt(deviceId);
        dest.writeInt(widgetId);
        dest.writeInt(page);
        dest.writeInt(graphPeriod == null ? -1 : graphPeriod.ordinal());
    }

    public static final Parcelable.Creator<GetSuperGraphDataAction> CREATOR =
            new Parcelable.Creator<GetSuperGraphDataAction>() {

                @Override
                public GetSuperGraphDataAction createFromParcel(Parcel source) {
                    return new GetSuperGraphDataAction(source);
                }

                @Override
                public GetSuperGraphDataAction[] newArray(int size) {
                    return new GetSuperGraphDataAction[size];
                }
            };
}
