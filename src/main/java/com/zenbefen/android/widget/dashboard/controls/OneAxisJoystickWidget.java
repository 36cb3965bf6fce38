/*
 * Drives a joystick view limited to one axis and maps its position onto the widget's min to max
 * range. onBind attaches a JoystickMoveListener holding the project, model and pin label view;
 * setChangeListener later finds that listener on the view and gives it the WidgetActionListener,
 * and onUnbind clears its references. onWidgetUpdate sizes the movement range, moves the handle to
 * the stored value and rewrites the label, while onMoved turns handle offsets back into values,
 * relabels and sends WriteValueActions. Offsets count from the center round((max + min) / 2), and
 * a range with max below min reverses their direction.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.OneAxisJoystick;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.util.OrientationUtils;
import com.zenbefen.android.widget.dashboard.factory.PinLabelWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickListener;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickView;

/**
 * One-axis joystick widget that writes its position along X or Y to a pin.
 */
public class OneAxisJoystickWidget extends PinLabelWidget {

    public OneAxisJoystickWidget() {
        super(AppResources.LayoutRes.control_joystick, WidgetType.ONE_AXIS_JOYSTICK.getEmptyTitleResId());
    }

    /**
     * Returns half the value span, rounded, then widened by 5 percent when the view dimension in
     * pixels is smaller than the span, otherwise by one step for halves up to 10 and 10 percent
     * above that. For min 0 and max 255 the half is round(127.5) = 128, which becomes 134 at 200
     * pixels and 141 at 300 pixels; for min 0 and max 10 at 300 pixels, 5 becomes 6. A zero span
     * or zero dimension returns the plain half.
     */
    private static int computeMovementRange(float min, float max, int dimensPixels) {
        // Math.abs gives a range with max below min the same positive half as its mirror.
        float lengthOfOneAxis = Math.abs(max - min);
        int movementRange = Math.round(lengthOfOneAxis / 2);
        if (Float.compare(lengthOfOneAxis, 0) == 0 ||  dimensPixels == 0) {
            return movementRange;
        }

        // widen the range slightly beyond half of the value span
        if (dimensPixels < lengthOfOneAxis) {
            movementRange = movementRange + Math.round(movementRange * 0.05f);
        } else {
            if (movementRange <= 10) {
                movementRange++;
            } else {
                movementRange = movementRange + Math.round(movementRange * 0.1f);
            }
        }
        return movementRange;
    }

    /**
     * Builds the label as the pin name while a pin is set and the project is not active, otherwise
     * X or Y by orientation, then ": " and the value as FormatUtils.formatPinFloat renders it. The
     * pin is looked up in both cases because the formatting takes it too.
     */
    private static String buildLabel(Project project, OneAxisJoystick joystick, float value) {
        StringBuilder label = new StringBuilder();

        HardwareModelsManager hwModels = HardwareModelsManager.getInstance();
        Pin pin = hwModels.getPinByWidget(project, joystick);

        if (joystick.getPinIndex() >= 0 && !project.isActive()) {
            // A pin the hardware model cannot find gives an empty name, leaving just ": " and the
            // value.
            label.append(pin == null ? "" : pin.getName());
        } else {
            if (joystick.isHorizontal()) {
                label.append('X');
            } else {
                label.append('Y');
            }
        }
        label.append(':');
        label.append(' ');

        label.append(FormatUtils.formatPinFloat(pin, value));

        return label.toString();
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        super.onBind(context, view, project, widget);
        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.IdRes.joystick);
        joystickView.setYAxisInverted(false);
        // Each bind builds a new listener that captures this project and model; the pin label view
        // is available here because super.onBind ran first.
        joystickView.setOnJostickMovedListener(new JoystickMoveListener(project, (OneAxisJoystick) widget, getPinLabelView()));
    }

    @Override
    public void setChangeListener(View view, WidgetActionListener listener) {
        super.setChangeListener(view, listener);
        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.IdRes.joystick);
        // The listener is recovered from the view, so this takes effect only once onBind has
        // installed a JoystickMoveListener.
        if (joystickView != null && joystickView.getOnJostickMoveListener() instanceof JoystickMoveListener) {
            ((JoystickMoveListener) joystickView.getOnJostickMoveListener()).setWidgetListener(listener);
        }
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        super.updateTitle(view, widget);
        OneAxisJoystick joystickWidget = (OneAxisJoystick) widget;

        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.IdRes.joystick);
        joystickView.setSizeLevel(joystickWidget.getWidth(), joystickWidget.getHeight());

        int dimension;
        // Horizontal widgets use the measured width and vertical ones the height; both are 0
        // before the view has been measured, which makes computeMovementRange return the plain
        // half span.
        if (joystickWidget.isHorizontal()) {
            joystickView.setOrientation(1);
            dimension = joystickView.getMeasuredWidth();
        } else {
            joystickView.setOrientation(2);
            dimension = joystickView.getMeasuredHeight();
        }

        float range = computeMovementRange(joystickWidget.getMin(), joystickWidget.getMax(), dimension);
        // Both axes get the same range, since only one of them moves.
        joystickView.setMovementRangeX(range);
        joystickView.setMovementRangeY(range);

        // Orientation and axis inversion are reset to fixed settings on every update rather than
        // taken from the model.
        joystickView.setScreenOrientation(OrientationUtils.ScreenOrientation.PORTRAIT);
        joystickView.setXAxisInverted(false);
        joystickView.setYAxisInverted(false);

        joystickView.setAutoReturnToCenter(joystickWidget.isAutoReturn());

        if (joystickView.getHandleColor() != joystickWidget.getColor()) {
            joystickView.setHandleColor(joystickWidget.getColor());
        }

        // The center of the range, for example round((0 + 255) / 2) = 128.
        int center = Math.round((joystickWidget.getMax() + joystickWidget.getMin()) / 2.f);
        int value;
        String valueStr = joystickWidget.getValue();
        if (valueStr != null && !TextUtils.isEmpty(valueStr)) {
            // The stored text is read as an int, with 0 passed to NumberParser as the fallback.
            value = NumberParser.parseInt(valueStr, 0);

            if (joystickWidget.isRangeMappingOn()) {
                // With range mapping on, the stored pin value is converted with mapFromPin before
                // positioning, while onMoved converts with mapToPin before storing.
                value = RangeMapping.mapFromPin(HardwareModelsManager.getInstance().getModelByWidget(project, joystickWidget), joystickWidget, value);
            }

            // The handle offset is value minus center, negated when the rounded half range is
            // negative (max below min); for min 0, max 255 and value 200 the handle goes to 200 -
            // 128 = 72.
            int moveTo = Math.round((joystickWidget.getMax() - joystickWidget.getMin()) / 2.f) >= 0 ? value - center : center - value;
            if (joystickWidget.isHorizontal()) {
                joystickView.setPosition(moveTo, 0);
            } else {
                joystickView.setPosition(0, moveTo);
            }

        } else {
            // With no stored value the label shows the center and the handle is reset.
            value = Math.round((joystickWidget.getMax() + joystickWidget.getMin()) / 2.f);
            joystickView.reset();
        }

        setPinText(buildLabel(project, joystickWidget, value));
    }

    @Override
    protected void onUnbind(View view) {
        super.onUnbind(view);

        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.IdRes.joystick);
        if (joystickView != null && joystickView.getOnJostickMoveListener() instanceof JoystickMoveListener) {
            ((JoystickMoveListener) joystickView.getOnJostickMoveListener()).clear();
        }
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, view, themeManager, appTheme, widget);
        JoystickView joystickView = (JoystickView) view.findViewById(AppResources.IdRes.joystick);
        OneAxisJoystick joystickWidget = (OneAxisJoystick) widget;
        joystickView.applyStyle(appTheme, appTheme.widget.joystick);
        if (joystickView.getHandleColor() != joystickWidget.getColor()) {
            joystickView.setHandleColor(joystickWidget.getColor());
        }
    }

    /**
     * Converts handle offsets to values and writes them; clear nulls its references on unbind,
     * after which onMoved returns at once.
     */
    private static class JoystickMoveListener implements JoystickListener {

        private Project project;
        private OneAxisJoystick joystickWidget;
        private WidgetActionListener widgetListener;
        private TextView valueView;
        /**
         * The last value handled, so repeated events with the same value neither relabel nor send.
         */
        float lastValue = Float.MIN_VALUE;

        JoystickMoveListener(Project project, OneAxisJoystick joystickWidget, TextView valueView) {
            this.project = project;
            this.joystickWidget = joystickWidget;
            this.valueView = valueView;
        }

        public void setWidgetListener(WidgetActionListener widgetListener) {
            this.widgetListener = widgetListener;
        }

        @Override
        public void onReturnedToCenter(JoystickView joystickView) {
        }

        @Override
        public void onReleased(JoystickView joystickView) {
        }

        @Override
        public void onMoved(JoystickView joystickView, int xPosition, int yPosition) {
            if (project == null || joystickWidget == null) {
                return;
            }
            boolean immediate = false;

            final float value;
            // Uses the unwidened half span, so offsets at or past it clamp to the range ends and
            // mark the action immediate. For min 0 and max 255 this is 128: x -128 gives 0, x 128
            // gives 255, and x 10 gives 128 + 10 = 138.
            int movementRange = Math.round((joystickWidget.getMax() - joystickWidget.getMin()) / 2.f);
            if (joystickWidget.isHorizontal()) {
                if (movementRange >= 0) {
                    if (xPosition <= -movementRange) {
                        value = joystickWidget.getMin();
                        immediate = true;
                    } else if (xPosition >= movementRange) {
                        value = joystickWidget.getMax();
                        immediate = true;
                    } else {
                        value = Math.round((joystickWidget.getMax() + joystickWidget.getMin()) / 2.f) + xPosition;
                    }
                } else {
                    // With max below min the half is negative and the directions swap: for min 255
                    // and max 0 it is round(-127.5) = -127, so x of 127 or more gives max 0, x of
                    // -127 or less gives min 255, and x 10 gives 128 - 10 = 118.
                    if (xPosition >= -movementRange) {
                        value = joystickWidget.getMax();
                        immediate = true;
                    } else if (xPosition <= movementRange) {
                        value = joystickWidget.getMin();
                        immediate = true;
                    } else {
                        value = Math.round((joystickWidget.getMax() + joystickWidget.getMin()) / 2.f) - xPosition;
                    }
                }
            } else {
                // The vertical branch applies the same rules to yPosition.
                if (movementRange >= 0) {
                    if (yPosition <= -movementRange) {
                        value = joystickWidget.getMin();
                        immediate = true;
                    } else if (yPosition >= movementRange) {
                        value = joystickWidget.getMax();
                        immediate = true;
                    } else {
                        value = Math.round((joystickWidget.getMax() + joystickWidget.getMin()) / 2.f) + yPosition;
                    }
                } else {
                    if (yPosition >= -movementRange) {
                        value = joystickWidget.getMax();
                        immediate = true;
                    } else if (yPosition <= movementRange) {
                        value = joystickWidget.getMin();
                        immediate = true;
                    } else {
                        value = Math.round((joystickWidget.getMax() + joystickWidget.getMin()) / 2.f) - yPosition;
                    }
                }
            }

            if (lastValue == value) {
                return;
            }

            lastValue = value;

            if (valueView != null) {
                // The label shows the value on the widget's own scale, before any pin mapping.
                valueView.setText(buildLabel(project, joystickWidget, value));
            }

            float inputValue = value;
            if (joystickWidget.isRangeMappingOn()) {
                // Only the stored pin value is mapped; lastValue and the label keep the unmapped
                // value.
                inputValue = RangeMapping.mapToPin(HardwareModelsManager.getInstance().getModelByWidget(project, joystickWidget), joystickWidget, value);
            }
            // String.valueOf of a float always carries a fraction, so 138 is stored as 138.0,
            // unlike the whole-number form ButtonWidget writes.
            joystickWidget.setValue(String.valueOf(inputValue));

            if (joystickWidget.isPinNotEmpty()) {
                WriteValueAction action = WriteValueAction.obtain(joystickWidget, project.getId());
                // Immediate is true only when the position clamped to min or max.
                action.setImmediate(immediate);
                if (widgetListener != null) {
                    widgetListener.onServerAction(action);
                }
            }
        }

        public void clear() {
            project = null;
            joystickWidget = null;
            valueView = null;
        }
    }

}
