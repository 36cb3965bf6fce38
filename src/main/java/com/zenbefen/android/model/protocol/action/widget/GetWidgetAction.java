/*
 * Requests one widget from the project server by id. The body holds the message id and the widget
 * id. The widget id is also kept as a field, so getWidgetId can report which widget was asked for
 * without parsing the body, and it is parceled after the superclass data.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class GetWidgetAction extends ProjectServerAction {

    public static final Parcelable.Creator<GetWidgetAction> CREATOR = new Parcelable.Creator<GetWidgetAction>() {
        @Override
        public GetWidgetAction createFromParcel(Parcel in) {
            return new GetWidgetAction(in);
        }

        @Override
        public GetWidgetAction[] newArray(int size) {
            return new GetWidgetAction[size];
        }
    };

    private final int widgetId;

    public GetWidgetAction(int messageId, int widgetId) {
        // messageId is the superclass id, and it is also the first field of the hardware message.
        super(messageId, Action.GET_WIDGET);
        setBody(HardwareMessage.create(messageId, widgetId));

        this.widgetId = widgetId;
    }

    private GetWidgetAction(Parcel in) {
        super(in);
        // Must stay in step with writeToParcel, which writes the widget id after the superclass
        // data.
        this.widgetId = in.readInt();
    }

    /**
     * @return - Id of the requested widget.
     */
    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(widgetId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
