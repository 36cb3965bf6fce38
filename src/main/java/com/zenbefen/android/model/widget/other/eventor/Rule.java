/*
 * Describes one rule: an optional trigger pin or trigger time, an optional condition, a list of
 * actions and an active flag. The rule is written to and read from an Android Parcel field by
 * field, so the two methods must keep the same order.
 */
package com.zenbefen.android.model.widget.other.eventor;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;

import java.util.ArrayList;

public class Rule implements Parcelable {
    public SplitPin triggerPin;
    public TriggerTime triggerTime;
    public ArrayList<BaseAction> actions;
    public BaseCondition condition;
    public boolean isActive;

    /**
     * Starts active, with every other field null, including the action list.
     */
    public Rule() {
        isActive = true;
    }

    private Rule(Parcel in) {
        triggerPin = in.readParcelable(SplitPin.class.getClassLoader());
        triggerTime = in.readParcelable(TriggerTime.class.getClassLoader());
        condition = in.readParcelable(BaseCondition.class.getClassLoader());

        // readList appends into an existing list, so it is created first. The read order (pin,
        // time, condition, actions, active) must match writeToParcel.
        actions = new ArrayList<>();
        in.readList(actions, BaseAction.class.getClassLoader());
        // The active flag is stored as one byte, 1 for true and 0 for false.
        isActive = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(triggerPin, flags);
        dest.writeParcelable(triggerTime, flags);
        dest.writeParcelable(condition, flags);
        // writeList stores each action with its class name, so readList rebuilds the concrete
        // action type through that class's CREATOR.
        dest.writeList(actions);
        dest.writeByte((byte) (isActive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rule> CREATOR = new Creator<Rule>() {
        @Override
        public Rule createFromParcel(Parcel in) {
            return new Rule(in);
        }
        @Override
        public Rule[] newArray(int size) {
            return new Rule[size];
        }
    };
}
