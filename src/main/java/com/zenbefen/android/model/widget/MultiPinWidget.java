/*
 * Keeps a fixed-size array of split pins for widgets that drive several pins, each with its own
 * binding, value, range and range-mapping flag. The constructor builds the array from pinsCount,
 * and checkAndFix rebuilds it with fresh pins whenever its length no longer matches. Index-based
 * accessors read and write one pin. The pin-matching setValue and isSame scan all pins for a type
 * and index, with optional cross-type matching between analog and PWM-mode digital pins. Target
 * model changes drop physical bindings and move default ranges to the new model's defaults.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;

import java.util.Arrays;

public abstract class MultiPinWidget extends TargetWidget {

    /**
     * Not serialized; only the constructor sets it, and checkAndFix sizes the pins array to it.
     */
    private transient int pinsCount;
    private SplitPin[] pins;

    public MultiPinWidget(WidgetType type, int pinsCount) {
        super(type);
        this.pinsCount = pinsCount;
        this.pins = new SplitPin[pinsCount];
        for (int i = 0; i < pinsCount; i++) {
            pins[i] = new SplitPin();
        }
    }

    protected SplitPin[] getPins() {
        return pins;
    }

    @Override
    public void copy(Widget fromWidget) {
        super.copy(fromWidget);

        if (fromWidget instanceof MultiPinWidget) {
            MultiPinWidget multiPinWidget = (MultiPinWidget) fromWidget;

            // Pin settings are copied only when both widgets have the same count, and only min,
            // max, range mapping and label are copied, not bindings or values.
            int pinsCount = multiPinWidget.getPinsCount();
            if (pinsCount == getPinsCount()) {
                for (int i = 0; i < pinsCount; i++) {
                    SplitPin pin = multiPinWidget.pins[i];
                    this.pins[i].setMax(pin.getMax());
                    this.pins[i].setMin(pin.getMin());
                    this.pins[i].setRangeMappingOn(pin.isRangeMappingOn());
                    this.pins[i].setLabel(pin.getLabel());
                }
            }
        }
    }

    @Override
    public boolean checkAndFix() {
        // A length mismatch throws away every existing pin, including its binding and range, and
        // starts over with empty ones.
        if (pins.length != pinsCount) {
            pins = new SplitPin[pinsCount];
            for (int i = 0; i < pinsCount; i++) {
                pins[i] = new SplitPin();
            }
        }
        return false;
    }

    @Override
    public void initTargetModel(HardwareModel model) {
        WidgetType type = getType();
        // Every pin gets the same default range for this widget type on the given model.
        int min = type.getDefaultMinValue(model);
        int max = type.getDefaultMaxValue(model);

        for (SplitPin pin : pins) {
            pin.setMin(min);
            pin.setMax(max);
        }
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldModel, HardwareModel newModel) {
        boolean changed = false;

        WidgetType type = getType();
        int oldMin = type.getDefaultMinValue(oldModel);
        int oldMax = type.getDefaultMaxValue(oldModel);
        int newMin = type.getDefaultMinValue(newModel);
        int newMax = type.getDefaultMaxValue(newModel);

        // A pin bound to a physical pin (typed, not virtual, non-negative index) is unbound.
        // Separately, a pin whose range still equals the old model's default moves to the new
        // default and has its value cleared: with old 0..255 and new 0..1023, a 0..255 pin becomes
        // 0..1023, while a user-set 10..200 stays.
        for (SplitPin pin : pins) {
            if (pin.getPinType() != null
                    && pin.getPinType() != PinType.VIRTUAL && pin.getPinIndex() >= 0) {
                pin.reset();
                changed = true;
            }
            if (Float.compare(pin.getMin(), oldMin) == 0
                    && Float.compare(pin.getMax(), oldMax) == 0) {
                pin.setMin(newMin);
                pin.setMax(newMax);
                pin.setValue(null);
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public void clear() {
        for (SplitPin pin : pins) {
            pin.setValue(null);
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // The default range depends on the widget group: controllers compare against the model's
        // PWM range, and all other groups against its Ar range. When no model is found for the
        // target, only pin bindings count as a change.
        HardwareModel model = HardwareModelsManager.getInstance().getModelByTargetId(project, getTargetId());
        if (model != null) {
            int min;
            int max;

            WidgetGroup widgetGroup = getType().getWidgetGroup();
            if (widgetGroup == WidgetGroup.CONTROLLERS) {
                min = model.getPwmMin();
                max = model.getPwmMax();
            } else {
                min = model.getArMin();
                max = model.getArMax();
            }

            for (int i = 0; i < getPinsCount(); i++) {
                SplitPin pin = getPin(i);
                // Any bound pin, or any range that differs from the model default, marks the
                // widget as changed.
                if (SplitPin.isNotEmpty(pin)) {
                    return true;
                }
                if (Float.compare(pin.getMin(), min) != 0 || Float.compare(pin.getMax(), max) != 0) {
                    return true;
                }
            }
        } else {
            for (SplitPin pin : pins) {
                if (SplitPin.isNotEmpty(pin)) {
                    return true;
                }
            }
        }

        return super.isChanged(project);
    }

    public int getPinsCount() {
        return pinsCount;
    }

    public SplitPin getPin(int index) {
        return pins[index];
    }

    public void setPinMin(int index, float min) {
        pins[index].setMin(min);
    }

    public float getPinMin(int index) {
        return pins[index].getMin();
    }

    public void setPinMax(int index, float max) {
        pins[index].setMax(max);
    }

    public float getPinMax(int index) {
        return pins[index].getMax();
    }

    public int getPinIndex(int index) {
        return pins[index].getPinIndex();
    }

    /**
     * Bound means a non-negative index together with a pin type; isPinEmpty is its exact
     * complement.
     */
    public boolean isPinNotEmpty(int index) {
        return pins[index].getPinIndex() >= 0 && pins[index].getPinType() != null;
    }

    public boolean isPinEmpty(int index) {
        return pins[index].getPinIndex() < 0 || pins[index].getPinType() == null;
    }

    public PinType getPinType(int index) {
        return pins[index].getPinType();
    }

    public abstract boolean isSplit();

    public void setPin(int index, Pin pin) {
        this.pins[index].setUiPin(pin);
    }

    public boolean isPwmMode(int index) {
        return pins[index].isPwmMode();
    }

    public void setValue(int index, String value) {
        pins[index].setValue(value);
    }

    public String getValue(int index) {
        return pins[index].getValue();
    }

    public boolean isRangeMappingOn(int index) {
        return pins[index].isRangeMappingOn();
    }

    public void setRangeMappingOn(int index, boolean enable) {
        pins[index].setRangeMappingOn(enable);
    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean compatible) {
        if (isPinTransparent()) {
            return false;
        }
        if (getTargetId() != targetId) {
            return false;
        }
        int pinsCount = getPinsCount();
        for (int i = 0; i < pinsCount; i++) {
            if (pinType == getPinType(i) && pinIndex == getPinIndex(i)) {
                return true;
            } else if (compatible) {
                WidgetType uiWidgetType = getType();
                if (uiWidgetType.isDigitalPWMAsAnalogSupported()
                        && pinType == PinType.ANALOG) {
                    if (PinType.DIGITAL == getPinType(i)
                            && pinIndex == getPinIndex(i)
                            && isPwmMode(i)) {
                        return true;
                    }
                } else if (uiWidgetType.isAnalogAsDigitalSupported()
                        && pinType == PinType.DIGITAL) {
                    if (PinType.ANALOG == getPinType(i)
                            && pinIndex == getPinIndex(i)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        int pinsCount = getPinsCount();
        String[] values = HardwareMessage.split(value);
        int k = 0;
        for (int i = 0; i < pinsCount; i++) {
            if (pinType == getPinType(i) && pinIndex == getPinIndex(i)) {
                setValue(i, values[k]);
                k++;
                if (k >= values.length) {
                    break;
                }
            } else if (compatible) {
                WidgetType uiWidgetType = getType();
                if (uiWidgetType.isDigitalPWMAsAnalogSupported()
                        && pinType == PinType.ANALOG) {
                    if (PinType.DIGITAL == getPinType(i)
                            && pinIndex == getPinIndex(i)
                            && isPwmMode(i)) {
                        setValue(i, values[k]);
                        k++;
                        if (k >= values.length) {
                            break;
                        }
                    }
                } else if (uiWidgetType.isAnalogAsDigitalSupported()
                        && pinType == PinType.DIGITAL) {
                    if (PinType.ANALOG == getPinType(i)
                            && pinIndex == getPinIndex(i)) {
                        setValue(i, values[k]);
                        k++;
                        if (k >= values.length) {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        int pinsCount = getPinsCount();
        for (int i = 0; i < pinsCount; i++) {
            if (isPinNotEmpty(i)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return super.toString() +
                "\nMultiPinWidget{" +
                "pins=" + Arrays.toString(pins) +
                ", pinsCount=" + pinsCount +
                '}';
    }
}
