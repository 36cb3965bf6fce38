/*
 * Builds the request that asks the server to export a graph widget's data, as a Parcelable with no
 * fields of its own. Both constructors tag the action EXPORT_GRAPH_DATA. The three-argument one
 * targets a device by pairing the message id with a device id, while the two-argument one sends
 * the message id and widget id only. The widget id exists only inside the message body, so
 * parcelling just delegates to the base class.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class ExportGraphDataAction extends ProjectServerAction {

    public ExportGraphDataAction(int messageId, int deviceId, int widgetId) {
        super(messageId, Action.EXPORT_GRAPH_DATA);
        setBody(HardwareMessage.create(HardwareMessage.createTargetPair(messageId, deviceId),
                widgetId));
    }

    public ExportGraphDataAction(int messageId, int widgetId) {
        super(messageId, Action.EXPORT_GRAPH_DATA);
        setBody(HardwareMessage.create(messageId, widgetId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelling part

    private ExportGraphDataAction(Parcel in) {
        // Nothing beyond the base-class state is written, so nothing more is read here.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ExportGraphDataAction> CREATOR =
            new Parcelable.Creator<ExportGraphDataAction>() {

                @Override
                public ExportGraphDataAction createFromParcel(Parcel source) {
                    return new ExportGraphDataAction(source);
                }

                @Override
                public ExportGraphDataAction[] newArray(int size) {
                    return new ExportGraphDataAction[size];
                }
            };
}
