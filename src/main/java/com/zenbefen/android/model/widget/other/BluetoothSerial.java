/*
 * Widget of type BLUETOOTH_SERIAL with a default size of two by one and a single optional name as
 * its own state. Every pin-facing override is inert: setValue and initTargetModel have empty
 * bodies, and isSame and onTargetModelChanged return false for any input. clear and
 * prepareForExport both null the name, copy takes it only from another BluetoothSerial, and
 * isChanged reports true for any non-null name before falling back to the superclass.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;

public final class BluetoothSerial extends TargetWidget {

    private String name;

    public BluetoothSerial() {
        super(WidgetType.BLUETOOTH_SERIAL);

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
        name = null;
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        // A source of any other type leaves the current name in place after the superclass copy.
        if (src instanceof BluetoothSerial) {
            this.name = ((BluetoothSerial) src).name;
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
