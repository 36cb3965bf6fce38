/*
 * Base for widgets that address several hardware targets at once, each listed by getTargets.
 * Per-target model setup, model-change handling, reset and pin lookup are left to subclasses, all
 * keyed by target id.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.WidgetType;

import java.util.List;

public abstract class MultiTargetWidget extends Widget {

    //not serializable
    private transient int targetId = -1;

    public MultiTargetWidget(WidgetType type) {
        super(type);
    }

    /**
     * Linear scan of getTargets for the id; returns false when the array is empty.
     */
    public boolean hasTarget(int id) {
        for (int targetId : getTargets()) {
            if (targetId == id) {
                return true;
            }
        }

        return false;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public abstract void initTargetModel(int targetId, HardwareModel model);

    public abstract boolean onTargetModelChanged(int targetId, HardwareModel oldModel, HardwareModel newModel,
                                                 int dashId, List<ServerAction> serverActions);

    public abstract void reset(int targetId, HardwareModel model);

    public abstract Pin[] getPins(int targetId);

    /**
     * Empty by default; subclasses may override it to react to a selector moving from oldTargetId
     * to targetId and add server actions to the list.
     */
    public void onSelectorTargetChanged(int targetId, int oldTargetId, int dashId, List<ServerAction> serverActions) {
    }

    public abstract int[] getTargets();

}
