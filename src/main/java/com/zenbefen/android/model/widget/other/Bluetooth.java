/*
 * Widget of type BLUETOOTH, laid out two wide and one high, whose only state of its own is an
 * optional name. Pin and target-model hooks do nothing: setValue and initTargetModel ignore their
 * input, while isSame and onTargetModelChanged always return false. The name is cleared by
 * prepareForExport and clear, taken from another Bluetooth by copy, and a non-null name alone
 * makes isChanged true without asking the superclass.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Bluetooth extends TargetWidget {

    private String name;

    public Bluetooth() {
        super(WidgetType.BLUETOOTH);

        setWidth(2);
        setHeight(1);
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldModel, HardwareModel newModel) {
        return false;
    }

    @Override
    public void initTargetModel(HardwareModel targetModel) {

    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        // Cleared after the superclass step has run, so the exported widget carries no name.
        name = null;
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof Bluetooth) {
            this.name = ((Bluetooth) src).name;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (this.name != null) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public void clear() {
        this.name = null;
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {

    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean compatible) {
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
