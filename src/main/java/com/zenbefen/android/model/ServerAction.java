/*
 * Holds one outgoing server command as a short action id, a text body and a separately assigned
 * int id, and makes it Parcelable so it can pass between Android components. Subclasses choose the
 * action id through the protected constructor and fill the body through setBody. Equality and
 * hashing use only the action id and body, so two actions that differ only in id are equal.
 */
package com.zenbefen.android.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class ServerAction implements Parcelable {

    private short actionId;
    private String body;
    private int id;

    /**
     * Subclasses fix the action id here, and it has no setter afterwards; the id field stays 0
     * until setId is called.
     */
    protected ServerAction(short actionId) {
        this.actionId = actionId;
    }

    protected void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public short getActionId() {
        return actionId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return (getClass().getSimpleName() + "{"
                + "actiondId=" + actionId
                + ", body=" + body
                + "}");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        // The id is left out of the comparison, so an action keeps the same equality before and
        // after setId.
        ServerAction action = (ServerAction) o;

        if (actionId != action.actionId)
            return false;
        if (body != null ? !body.equals(action.body) : action.body != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = actionId;
        result = 31 * result + (body != null ? body.hashCode() : 0);
        return result;
    }

    /**
     * Must read in the exact order writeToParcel writes: id, action id, body. The action id
     * travels as an int and is narrowed back to short here.
     */
    protected ServerAction(Parcel in) {
        id = in.readInt();
        actionId = (short) in.readInt();
        body = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(actionId);
        dest.writeString(body);
    }

    /**
     * Does nothing in this class, so subclasses can override it to free what they hold.
     */
    public void release() {
    }

}
