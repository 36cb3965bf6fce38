/*
 * Pools ping requests. obtain hands out a released instance when one is waiting and otherwise
 * creates a new one, and release puts the instance back. The pool is a static, thread-safe queue
 * shared by all callers, so one object is reused across pings; it sets no body of its own.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PingAction extends ServerAction {

    /**
     * ConcurrentLinkedQueue lets obtain and release run from different threads without extra
     * locking.
     */
    private static final AbstractQueue<PingAction> pingActions = new ConcurrentLinkedQueue<>();

    private PingAction() {
        super(Action.PING);
    }

    public static PingAction obtain() {
        PingAction pingAction = pingActions.poll();
        return (pingAction == null) ? new PingAction() : pingAction;
    }

    @Override
    public void release() {
        // Release each obtained instance only once and stop using it afterwards, because the queue
        // accepts the same object twice and would then hand it to two callers.
        pingActions.offer(this);
    }

    private PingAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<PingAction> CREATOR = new Parcelable.Creator<PingAction>() {
        @Override
        public PingAction createFromParcel(Parcel source) {
            return new PingAction(source);
        }

        @Override
        public PingAction[] newArray(int size) {
            return new PingAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
