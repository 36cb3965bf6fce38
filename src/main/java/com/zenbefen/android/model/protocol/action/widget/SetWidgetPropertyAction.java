/*
 * Sends a property change for one widget as a hardware message holding the project id, widget id,
 * property name and string value. Only color changes are public. Both factories turn an int color
 * into a hex string and reach the constructor only through newPropertyChangeAction. No fields are
 * added, so parceling is left to the superclass.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class SetWidgetPropertyAction extends ProjectServerAction {

    public static final Parcelable.Creator<SetWidgetPropertyAction> CREATOR = new Parcelable.Creator<SetWidgetPropertyAction>() {
        @Override
        public SetWidgetPropertyAction createFromParcel(Parcel in) {
            return new SetWidgetPropertyAction(in);
        }

        @Override
        public SetWidgetPropertyAction[] newArray(int size) {
            return new SetWidgetPropertyAction[size];
        }
    };

    private SetWidgetPropertyAction(int projectId, int widgetId, String property, String value) {
        // projectId is the superclass id and also the first field of the message.
        super(projectId, Action.SET_WIDGET_PROPERTY);
        setBody(HardwareMessage.create(projectId, widgetId, property, value));
    }

    private SetWidgetPropertyAction(Parcel in) {
        super(in);
    }

    /**
     * @param widgetId   target widget Id.
     * @param color      color value, sent in #RRGGBB format.
     */
    public static SetWidgetPropertyAction newColorChangeAction(int projectId, int widgetId, int color) {
        // Uses "color" as the property name.
        return newColorChangeAction(projectId, widgetId, "color", color);
    }

    /**
     * @param widgetId   target widget Id.
     * @param color      color value, sent in #RRGGBB format.
     */
    public static SetWidgetPropertyAction newColorChangeAction(int projectId, int widgetId, String property, int color) {
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads the result to six upper-case
        // hex digits. For example, 0x80FF8000 becomes "#FF8000" and 255 becomes "#0000FF".
        return newPropertyChangeAction(projectId, widgetId, property, String.format("#%06X", (0xFFFFFF & color)));
    }

    /**
     * @param widgetId   target widget Id.
     * @param property   property to change.
     * @param value      new property value.
     */
    private static SetWidgetPropertyAction newPropertyChangeAction(int projectId, int widgetId, String property, String value) {
        return new SetWidgetPropertyAction(projectId, widgetId, property, value);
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
