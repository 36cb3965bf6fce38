/*
 * Binds a widget to one hardware pin on its target and holds the last value received for it. A pin
 * index of -1 or a null pin type means unbound, and reset returns to that state and also clears
 * the value. setPin accepts either raw fields or a Pin, and an empty Pin resets the widget. isSame
 * decides whether an incoming pin update belongs to this widget, and setValue stores a value
 * without checking the pin again.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.google.gson.annotations.SerializedName;

public abstract class OnePinWidget extends TargetWidget {

    private String value;

    private PinType pinType;

    //serialized under the name "pin"
    @SerializedName("pin")
    private int pinIndex = -1;

    /**
     * Whether the bound digital pin is in PWM mode; isSame uses it to accept analog updates for
     * that pin.
     */
    private boolean pwmMode;

    protected OnePinWidget() {
    }

    public OnePinWidget(WidgetType type) {
        super(type);
    }

    @Override
    public void initTargetModel(HardwareModel model) {
        //do nothing
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldModel, HardwareModel newModel) {
        // Only a physical binding (typed, not virtual, index set) is dropped on a model change;
        // virtual bindings survive.
        if (pinType != null
                && pinType != PinType.VIRTUAL && pinIndex >= 0) {
            reset();
            return true;
        }

        return false;
    }

    public boolean isPinNotEmpty() {
        return pinIndex >= 0 && pinType != null;
    }

    public boolean isPinEmpty() {
        return pinIndex < 0 || pinType == null;
    }

    @Override
    public boolean isChanged(Project project) {
        if (isPinNotEmpty()) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public void clear() {
        value = null;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public PinType getPinType() {
        return pinType;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPin(int pin, PinType pinType, boolean pwmMode) {
        this.pinIndex = pin;
        this.pinType = pinType;
        this.pwmMode = pwmMode;
    }

    public void setPin(Pin pin) {
        // An empty Pin unbinds the widget through reset, which also clears the stored value.
        if (Pin.isNotEmptyPin(pin)) {
            this.pinIndex = pin.getIndex();
            this.pinType = pin.getType();
            this.pwmMode = pin.isPWM();
        } else {
            reset();
        }
    }

    public void reset() {
        this.pinIndex = -1;
        this.pinType = null;
        this.pwmMode = false;
        this.clear();
    }

    public boolean isPwmMode() {
        return pwmMode;
    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean compatible) {
        if (isPinTransparent()) {
            return false;
        }
        if (getTargetId() != targetId) {
            return false;
        }
        if (this.pinType == pinType && this.pinIndex == pinIndex) {
            return true;
        } else if (compatible) {
            WidgetType uiWidgetType = getType();
            if (uiWidgetType.isDigitalPWMAsAnalogSupported()
                    && pinType == PinType.ANALOG) {
                if (this.pinType == PinType.DIGITAL
                        && this.pinIndex == pinIndex
                        && pwmMode) {
                    return true;
                }
            } else if (uiWidgetType.isAnalogAsDigitalSupported()
                    && pinType == PinType.DIGITAL) {
                if (this.pinType == PinType.ANALOG
                        && this.pinIndex == pinIndex) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        this.value = value;
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        if ("value".equals(property)) {
            this.value = value;
        }
    }

    @Override
    public boolean isActive() {
        return this.isPinNotEmpty();
    }

    @Override
    public String toString() {
        return super.toString() +
                "\nOnePinWidget{" +
                " pinType=" + pinType +
                ", pinIndex=" + pinIndex +
                "}";
    }
}
