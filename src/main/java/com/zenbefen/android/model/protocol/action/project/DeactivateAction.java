/*
 * Builds the request to deactivate one project, with the decimal project id as the body. It
 * carries an optional tag that is set only through setTag and travels with the action when it is
 * parceled.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class DeactivateAction extends ProjectServerAction {

    public final static String EXIT = "exit";

    /**
     * Null until setTag is called; Parcel.writeString and readString carry null through unchanged.
     */
    private String tag;

    public DeactivateAction(int projectId) {
        super(projectId, Action.DEACTIVATE_PROJECT);
        setBody(String.valueOf(projectId));
    }

    protected DeactivateAction(Parcel in) {
        super(in);
        // Read after the superclass data to match the order that writeToParcel uses.
        tag = in.readString();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeactivateAction> CREATOR = new Creator<DeactivateAction>() {
        @Override
        public DeactivateAction createFromParcel(Parcel source) {
            return new DeactivateAction(source);
        }

        @Override
        public DeactivateAction[] newArray(int size) {
            return new DeactivateAction[size];
        }
    };

}
