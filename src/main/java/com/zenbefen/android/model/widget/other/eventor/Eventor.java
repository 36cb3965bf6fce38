/*
 * Holds an event widget: an ordered list of rules plus a colour and a flag for whether that colour
 * is still the theme default. Theme setup and theme switches go through the colour state, and a
 * colour change also queues a server action for the dashboard. The widget is not bound to pin
 * values, so pin updates are ignored and no pin ever matches it. check walks every rule to confirm
 * the pins it uses exist on a given hardware model.
 */
package com.zenbefen.android.model.widget.other.eventor;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPin;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;
import com.zenbefen.android.themes.AppTheme;

import java.util.ArrayList;
import java.util.List;

public class Eventor
extends TargetWidget
implements ColorWidget {

    private ArrayList<Rule> rules;
    private Color color;
    private boolean isDefaultColor;

    /**
     * A new widget starts with no rules, the default-colour flag set, and a default size of width
     * 2 by height 1.
     */
    public Eventor() {
        super(WidgetType.EVENTOR);

        rules = new ArrayList<>();
        color = new Color();
        isDefaultColor = true;

        setWidth(2);
        setHeight(1);
    }

    /**
     * Only the colour state is copied, and only when the source is a ColorWidget; the rule list of
     * this widget is left as it is.
     */
    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        if (widget instanceof ColorWidget) {
            ColorWidget colorWidget = (ColorWidget) widget;
            color.set(colorWidget.getColor());
            isDefaultColor = colorWidget.isDefaultColor();
        }
    }

    @Override
    public void initTheme(AppTheme theme) {
        setColor(theme.getDefaultColor(getType()));
    }

    /**
     * The new colour goes out as a server action only when ColorWidget.changeColor reports a
     * change, and the same flag is returned so the caller can tell whether anything was queued.
     */
    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors, List<ServerAction> actions, int dashId) {
        boolean isChanged = ColorWidget.changeColor(this, oldTheme, newTheme, updateColors);
        if (isChanged) {
            actions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, getId(), getColor()));
        }

        return isChanged;
    }

    @Override
    public void initTargetModel(HardwareModel hardwareModel) {
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldModel, HardwareModel newModel) {
        return false;
    }

    /**
     * Left empty, so incoming pin values never change this widget.
     */
    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean compatible) {
        return false;
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    @Override
    public void setColor(int value) {
        this.color.set(value);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean value) {
        this.isDefaultColor = value;
    }

    /**
     * Having at least one rule counts as a change even when the base class reports none.
     */
    @Override
    public boolean isChanged(Project project) {
        return ((rules  != null && !rules.isEmpty()) || super.isChanged(project));
    }

    /**
     * Returns false as soon as one rule's trigger pin, or the pin of one of its SETPIN actions, is
     * missing from the hardware model; a null pin is skipped. Other action types are not checked.
     * For example, a rule that sets pin index 5 passes only if getPin(5, type) returns a pin.
     */
    public boolean check(HardwareModel hardwareModel) {
        for (Rule rule : rules) {
            if (rule.triggerPin != null &&
                hardwareModel.getPin(rule.triggerPin.getPinIndex(), rule.triggerPin.getPinType()) == null) {
                return false;
            }

            for (BaseAction action : rule.actions) {
                if (action.type == ActionType.SETPIN) {
                    SetPin setPin = (SetPin) action;
                    if (setPin.pin != null &&
                            hardwareModel.getPin(setPin.pin.getPinIndex(), setPin.pin.getPinType()) == null) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public ArrayList<Rule> getRules() {
        return rules;
    }

}
