/*
 * Shows a numeric value with a minus and a plus button that change it by the model's step size,
 * either clamped to or wrapped around the model's min and max. onBind finds the buttons and
 * divider and gives each button its own StepClickListener, one with direction -1 and one with +1.
 * setChangeListener passes the action listener to both, and onWidgetUpdate passes them the current
 * project and Step model, so a click does nothing until an update has run. A click writes the new
 * value into the model and, when a pin is set, sends a write action; onUnbind clears both
 * listeners and drops the view references.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Step;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.factory.PinLabelWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;

import java.text.DecimalFormat;

/**
 * Widget for app's UI which based on {@link Step} model.
 * That is a control with 2 buttons to increase or decrease a value stored in a hardware pin.
 */
public class StepWidget extends PinLabelWidget {

    /**
     * Display format with at most two decimals, shared by the label in onWidgetUpdate and by both
     * click listeners, so 2.5 shows as "2.5" and 3.14159 as "3.14".
     */
    private final DecimalFormat valueFormat = FormatUtils.createFormat("#.##");

    private OffsetImageButton minusButton;
    private OffsetImageButton plusButton;

    private View divider;

    /*package*/ StepWidget(WidgetType widgetType) {
        // WidgetType.STEP gets the horizontal layout; any other type passed in gets the vertical
        // one.
        super(widgetType == WidgetType.STEP ? AppResources.LayoutRes.control_step
                : AppResources.LayoutRes.control_vertical_step, widgetType.getTitleResId());
    }

    public StepWidget() {
        this(WidgetType.STEP);
    }

    @Override
    protected void onBind(Context context, View widgetRoot, Project project, Widget widget) {
        super.onBind(context, widgetRoot, project, widget);
        TextView valueView = getPinLabelView();

        // The divider is only recolored in onApplyTheme, which therefore must run after onBind has
        // set it.
        divider = widgetRoot.findViewById(AppResources.IdRes.divider);

        minusButton = widgetRoot.findViewById(AppResources.IdRes.button_minus);
        // Both listeners share the same label and format and differ only in direction, which
        // onClick multiplies by the step size.
        minusButton.setOnClickListener(new StepClickListener(valueView, valueFormat, -1));
        plusButton = widgetRoot.findViewById(AppResources.IdRes.button_plus);
        plusButton.setOnClickListener(new StepClickListener(valueView, valueFormat, 1));
    }

    @Override
    public void setChangeListener(View widgetRoot, WidgetActionListener actionListener) {
        super.setChangeListener(widgetRoot, actionListener);
        // The check skips the call when no listener is attached to the button; the cast assumes
        // the listener is the StepClickListener set in onBind.
        if (minusButton.getOnClickListener() != null) {
            ((StepClickListener) minusButton.getOnClickListener()).setActionListener(actionListener);
        }
        if (plusButton.getOnClickListener() != null) {
            ((StepClickListener) plusButton.getOnClickListener()).setActionListener(actionListener);
        }
    }

    @Override
    public void onWidgetUpdate(View widgetRoot, Project project, Widget widget) {
        this.updateTitle(widgetRoot, widget);

        Step step = (Step) widget;

        int widgetColor = step.getColor();

        // With arrows on, the icons come from getArrowIcon; otherwise the plain minus and plus
        // drawables are used.
        if (!step.isArrowsOn()) {
            minusButton.setImageResource(AppResources.DrawableRes.minus_step);
        } else {
            minusButton.setImageResource(getArrowIcon(true));
        }
        // SRC_IN paints the icon's shape in the widget color and keeps the icon's transparency.
        minusButton.setColorFilter(widgetColor, PorterDuff.Mode.SRC_IN);
        ((StepClickListener) minusButton.getOnClickListener()).setWidget(project, step);

        if (!step.isArrowsOn()) {
            plusButton.setImageResource(AppResources.DrawableRes.plus_step);
        } else {
            plusButton.setImageResource(getArrowIcon(false));
        }
        plusButton.setColorFilter(widgetColor, PorterDuff.Mode.SRC_IN);
        ((StepClickListener) plusButton.getOnClickListener()).setWidget(project, step);

        // When the value is hidden the label is hidden too, but clicks still change and send the
        // value.
        if (step.isShowValueOn()) {
            //updating value
            String value = step.getValue();

            float min = step.getMin();
            if (value != null) {
                // A stored value is parsed with min as the second argument, the same value that is
                // shown when no value is stored.
                float v = NumberParser.parseFloat(value, min);
                // The stored value is in pin units; with range mapping on it is converted to
                // display units before formatting, which matches what onClick shows after a click.
                if (step.isRangeMappingOn()) {
                    v = RangeMapping.mapToDisplay(HardwareModelsManager.getInstance().getModelByWidget(project, step), step, v);
                }

                value = valueFormat.format(v);
            } else {
                value = valueFormat.format(min);
            }

            setPinText(value);
            showPin();
        } else {
            this.hidePin();
        }
    }

    /**
     * Subclasses may override this; true gives the left-arrow icon for minus, and false gives the
     * step-arrow icon for plus.
     */
    protected int getArrowIcon(boolean minus) {
        return minus ? AppResources.DrawableRes.ic_arrow_left
                : AppResources.DrawableRes.arrow_step;
    }

    @Override
    protected void onUnbind(View widgetRoot) {
        super.onUnbind(widgetRoot);

        // clear drops the model, label and format, so a click that arrives later returns at the
        // null-step check in onClick.
        if (minusButton.getOnClickListener() != null) {
            ((StepClickListener) minusButton.getOnClickListener()).clear();
            minusButton.setOnClickListener(null);
        }

        if (plusButton.getOnClickListener() != null) {
            ((StepClickListener) plusButton.getOnClickListener()).clear();
            plusButton.setOnClickListener(null);
        }

        minusButton = null;
        plusButton = null;

        divider = null;
    }

    @Override
    protected void onApplyTheme(Context context, View widgetRoot,
                                ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, widgetRoot, themeManager, appTheme, widget);
        Body bodySettings = appTheme.widgetSettings.body;
        // The separator color and alpha from the theme's widget body settings are combined into
        // one color for the divider.
        divider.setBackgroundColor(appTheme.parseColor(bodySettings.getSeparatorColor(), bodySettings.getSeparatorAlpha()));
    }

    /**
     * Computes, shows, stores and sends the next value for one button on each click.
     */
    private static final class StepClickListener implements View.OnClickListener {
        private final int direction;

        /**
         * The model keeps up to five decimals so that repeated small steps keep more precision
         * than the two-decimal label.
         */
        private final DecimalFormat preciseFormat = FormatUtils.createFormat("#.#####");

        private DecimalFormat format;
        private TextView valueView;

        private WidgetActionListener actionListener;

        private Step step;
        private Project project;

        StepClickListener(TextView valueView, DecimalFormat format, int direction) {
            this.valueView = valueView;
            this.direction = direction;
            this.format = format;
        }

        void setWidget(Project project, Step step) {
            this.project = project;
            this.step = step;
        }

        void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        void clear() {
            this.step = null;
            this.valueView = null;
            this.format = null;
        }

        @Override
        public void onClick(View v) {
            // The model is null until onWidgetUpdate calls setWidget, and again after clear.
            if (step == null) {
                return;
            }

            float max = step.getMax();
            float min = step.getMin();
            String value = step.getValue();

            float curValue;

            // A null or empty value starts from min, not from zero.
            if (TextUtils.isEmpty(value)) {
                curValue = min;
            } else {
                curValue = NumberParser.parseFloat(value, min);
                if (step.isRangeMappingOn()) {
                    // The current value is converted to display units so that the step is added in
                    // the same units the user sees.
                    curValue = RangeMapping.mapToDisplay(HardwareModelsManager.getInstance().getModelByWidget(project, step), step, curValue);
                }
            }

            // Example: step 0.5 on the minus button gives a delta of -0.5.
            float delta = step.getStep() * direction;
            float newValue = curValue + delta;

            //actual max/min in case they are passed in wrong order
            float calcMax = max;
            float calcMin = min;
            // If min is greater than max they are swapped, so min 10 and max 0 become the range 0
            // to 10.
            if (Float.compare(min, max) > 0) {
                calcMax = min;
                calcMin = max;
            }
            // Looping jumps to the opposite end rather than carrying the overshoot: in range 0 to
            // 10 with step 3, plus from 9 gives 12, which becomes 0, and minus from 1 gives -2,
            // which becomes 10.
            if (step.isLoopOn()) {
                if (Float.compare(newValue, calcMax) > 0) {
                    newValue = calcMin;
                }
                if (Float.compare(newValue, calcMin) < 0) {
                    newValue = calcMax;
                }
            } else {
                // Without looping the value is clamped: in range 0 to 10, plus from 9 with step 3
                // stops at 10.
                if (Float.compare(newValue, calcMax) > 0) {
                    newValue = calcMax;
                }
                if (Float.compare(newValue, calcMin) < 0) {
                    newValue = calcMin;
                }
            }

            // The label shows the display-unit value before it is converted back to pin units.
            if (valueView != null) {
                valueView.setText(format.format(newValue));
            }

            if (step.isRangeMappingOn()) {
                // mapToPin undoes the display mapping, so the model always holds pin units.
                newValue = RangeMapping.mapToPin(HardwareModelsManager.getInstance().getModelByWidget(project, step), step, newValue);
            }

            step.setValue(preciseFormat.format(newValue));
            if (actionListener != null && step.isPinNotEmpty()) {
                // In send-step mode the delta itself is sent as text, such as "-0.5"; otherwise
                // the action is built from the model, which already holds the new value.
                if (step.isSendStep()) {
                    actionListener.onServerAction(WriteValueAction.obtain(step, delta + "", project.getId()));
                } else {
                    actionListener.onServerAction(WriteValueAction.obtain(step, project.getId()));
                }
            }
        }
    }
}
