/*
 * Base for widgets bound to one target id, which Gson stores under the "deviceId" key. copy
 * carries the id across, and subclasses supply how they react when a target's hardware model is
 * set or changed.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.WidgetType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class TargetWidget extends Widget {

    @SerializedName("deviceId")
    private int targetId = 0;

    public TargetWidget(WidgetType widgetType) {
        super(widgetType);
    }

    public TargetWidget() {
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof TargetWidget) {
            TargetWidget targetWidget = (TargetWidget) src;
            this.targetId = targetWidget.targetId;
        }
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void onSelectorTargetChanged(int oldTargetId, int newTargetId, List<ServerAction> outActionList) {
        // Ignores both ids and the action list and only resets the widget through clear().
        clear();
    }

    public abstract void initTargetModel(HardwareModel targetModel);

    public abstract boolean onTargetModelChanged(HardwareModel oldTargetModel, HardwareModel newTargetModel);
}
