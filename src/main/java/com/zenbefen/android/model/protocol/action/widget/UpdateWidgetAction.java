/*
 * Builds a retryable request that replaces a widget on the server with the full JSON of the given
 * widget. DeviceTiles widgets are serialized with the Gson returned by
 * GsonFactory.createGsonSkippingAnnotated, and all other widgets with the shared instance. The
 * class adds no fields, so parceling is left to the superclass.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;

public class UpdateWidgetAction extends RetryProjectServerAction {

    public static final Parcelable.Creator<UpdateWidgetAction> CREATOR = new Parcelable.Creator<UpdateWidgetAction>() {
        @Override
        public UpdateWidgetAction createFromParcel(Parcel in) {
            return new UpdateWidgetAction(in);
        }

        @Override
        public UpdateWidgetAction[] newArray(int size) {
            return new UpdateWidgetAction[size];
        }
    };

    /**
     * @param widgetToEdit Widget to replace previous one.
     */
    public UpdateWidgetAction(int widgetId, Widget widgetToEdit) {
        // widgetId is passed to the superclass as its id and also becomes the first field of the
        // body.
        super(widgetId, Action.UPDATE_WIDGET);

        Gson gson;
        if (widgetToEdit instanceof DeviceTiles) {
            gson = GsonFactory.createGsonSkippingAnnotated();
        } else {
            gson = GsonFactory.getGson();
        }

        // The JSON is produced once, here; restoring from a parcel keeps only superclass state and
        // does not serialize the widget again.
        setBody(HardwareMessage.create(widgetId, gson.toJson(widgetToEdit)));
    }

    private UpdateWidgetAction(Parcel out) {
        super(out);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
