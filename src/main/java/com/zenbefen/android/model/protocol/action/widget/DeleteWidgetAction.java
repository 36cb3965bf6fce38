/*
 * Builds a retryable project-server request to delete a widget. Its body is a hardware message
 * holding the message id and the widget's id, so nothing else about the widget is sent. It adds no
 * fields, so parceling is left entirely to the superclass.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;

/**
 * Deletes specific widget by {@link Widget#getId()}.
 */
public class DeleteWidgetAction extends RetryProjectServerAction {

    public static final Parcelable.Creator<DeleteWidgetAction> CREATOR = new Parcelable.Creator<DeleteWidgetAction>() {
        @Override
        public DeleteWidgetAction createFromParcel(Parcel in) {
            return new DeleteWidgetAction(in);
        }

        @Override
        public DeleteWidgetAction[] newArray(int size) {
            return new DeleteWidgetAction[size];
        }
    };

    /**
     * @param widget widget to delete.
     */
    public DeleteWidgetAction(int messageId, Widget widget) {
        super(messageId, Action.DELETE_WIDGET);
        // Only widget.getId() is read, so the widget must be non-null but may otherwise be stale.
        setBody(HardwareMessage.create(messageId, widget.getId()));
    }

    private DeleteWidgetAction(Parcel in) {
        // Nothing beyond superclass state is restored, because the class declares no fields of its
        // own.
        super(in);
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
