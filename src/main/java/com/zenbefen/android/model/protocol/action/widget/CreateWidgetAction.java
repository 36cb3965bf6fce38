/*
 * Builds a retryable project-server request that carries a widget serialized to JSON by the shared
 * Gson instance. It also keeps the widget's type as a separate field. Both public constructors set
 * the action code and the body at once. The Parcel constructor and writeToParcel must match in
 * order: superclass data first, then the type as an int.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.GsonFactory;

public class CreateWidgetAction extends RetryProjectServerAction {

    public static final Parcelable.Creator<CreateWidgetAction> CREATOR = new Parcelable.Creator<CreateWidgetAction>() {
        @Override
        public CreateWidgetAction createFromParcel(Parcel in) {
            return new CreateWidgetAction(in);
        }

        @Override
        public CreateWidgetAction[] newArray(int size) {
            return new CreateWidgetAction[size];
        }
    };

    /**
     * Stored apart from the JSON body so callers can read it through getWidgetType without
     * parsing. It is null only if the widget's type was null.
     */
    private final WidgetType widgetType;

    /**
     * @param widgetToAdd Widget to add.
     */
    public CreateWidgetAction(int widgetId, Widget widgetToAdd) {
        // widgetId is passed to the superclass as its id and is also the first field of the body.
        super(widgetId, Action.CREATE_WIDGET);
        setBody(HardwareMessage.create(widgetId, GsonFactory.getGson().toJson(widgetToAdd)));
        this.widgetType = widgetToAdd.getType();
    }

    /**
     * @param targetId   Id of target
     * @param widgetId   Id of widget
     * @param widgetToAdd Widget to add.
     */
    public CreateWidgetAction(int messageId, int targetId, int widgetId, Widget widgetToAdd) {
        // Here messageId, not widgetId, is the superclass id; the body carries the message, target
        // and widget ids plus the JSON.
        super(messageId, Action.CREATE_WIDGET);
        setBody(HardwareMessage.create(messageId, targetId, widgetId, GsonFactory.getGson().toJson(widgetToAdd)));
        this.widgetType = widgetToAdd.getType();
    }

    private CreateWidgetAction(Parcel in) {
        super(in);
        int tmpType = in.readInt();
        // -1 marks a null type and any other value is an ordinal, so the order of WidgetType
        // constants must match between the writer and the reader.
        this.widgetType = tmpType == -1 ? null : WidgetType.values()[tmpType];
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data, mirroring the read order in the Parcel constructor.
        dest.writeInt(this.widgetType == null ? -1 : this.widgetType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
