/*
 * Binds a slider widget to one pin. onWidgetUpdate turns the stored pin value into slider progress
 * and a label, and the inner SliderListener turns drags back into pin values and WriteValueAction
 * writes. Progress runs from 0 to the size of the min..max range and is measured from min toward
 * max, so a reversed range (min above max) works. One listener instance lives with the control.
 * Its target is reset on each onWidgetUpdate and cleared on unbind, so callbacks before the first
 * update or after unbind are ignored.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.dashboard.factory.PinLabelWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.slider.AbstractSliderView;

import java.text.DecimalFormat;

public class SliderControl extends PinLabelWidget {

    /**
     * Formats the label in onWidgetUpdate; the listener keeps its own format, and each gets the
     * widget's fraction digits before use.
     */
    private final DecimalFormat format = FormatUtils.createDefaultFormat();
    private final SliderListener sliderListener = new SliderListener();
    private AbstractSliderView sliderView;
    /**
     * Last colour handed to the view, so an update with the same colour skips setColor; onBind
     * resets it and onApplyTheme sets it.
     */
    private int currentColor = 0;

    SliderControl(int containerLayout) {
        super(containerLayout, AppResources.StringRes.widget_slider_title);
    }

    public SliderControl() {
        this(AppResources.LayoutRes.control_slider);
    }

    @Override
    public void setChangeListener(View parent, WidgetActionListener widgetActionListener) {
        super.setChangeListener(parent, widgetActionListener);

        // No null check: this expects onBind to have set sliderView.
        if (sliderView.getOnSliderChangedListener() instanceof SliderListener) {
            ((SliderListener) sliderView.getOnSliderChangedListener()).setDashboardListener(widgetActionListener);
        }
    }

    @Override
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean enable) {
        super.setEnabledRecursive(view, project, widget, enable);
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        updateTitle(root, widget);

        Slider slider = (Slider) widget;

        // Retargeted on every update so drags write into the widget now shown.
        sliderListener.setTarget(project, slider);

        if (currentColor != slider.getColor()) {
            currentColor = slider.getColor();
            sliderView.setColor(currentColor);
        }

        float sliderMinValue = slider.getMin();
        float sliderMaxValue = slider.getMax();
        boolean rangeMappingOn = slider.isRangeMappingOn();

        // The view's max is the range size: min 10 and max 0 give 10.
        float max = Math.abs(sliderMaxValue - sliderMinValue);
        sliderView.setMax(max);
        String currentPinValue = slider.getValue();
        float progress = 0;
        //shown in the label; stays at the minimum while the pin value is unknown
        float displayValue = sliderMinValue;
        if (currentPinValue != null) {
            float pinValue;
            boolean valueParsed;
            try {
                // An unparsable value is logged and leaves progress at 0 and the label at the
                // minimum.
                pinValue = Float.parseFloat(currentPinValue);
                valueParsed = true;
            } catch (NumberFormatException e) {
                AppLogger.error(SliderControl.class.getSimpleName(), "parse progress", e);
                valueParsed = false;
                pinValue = 0;
            }
            if (valueParsed) {
                if (rangeMappingOn) {
                    HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, slider);
                    // The pin value is brought back to slider scale before clamping and progress.
                    pinValue = RangeMapping.mapValueFromHardware(hardwareModel, slider, pinValue);
                }
                // Clamps to the range whatever its order: min 0, max 100 and value 150 give 100
                // for the label; progress itself is not clamped.
                float clampedValue = Math.max(Math.min(sliderMinValue, sliderMaxValue),
                        Math.min(Math.max(sliderMinValue, sliderMaxValue), pinValue));

                // Reversed range: min 100, max 0 and value 30 give progress 70.
                if (sliderMinValue > sliderMaxValue) {
                    progress = sliderMinValue - pinValue;
                    displayValue = clampedValue;
                } else {
                    progress = pinValue - sliderMinValue;
                    displayValue = clampedValue;
                }
            }
        }
        sliderView.setProgress(progress);

        // The pin name, or null when none resolves, is tagged on the slider view.
        Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, slider);
        if (pin == null) {
            sliderView.setTag(AppResources.IdRes.tag_control_pin_name, null);
        } else {
            sliderView.setTag(AppResources.IdRes.tag_control_pin_name, pin.getName());
        }

        if (slider.isShowValueOn()) {
            int fractionDigits = slider.getMaximumFractionDigits();
            FormatUtils.setFractionDigits(format, fractionDigits);
            setPinText(FormatUtils.formatNamedFloat(pin, displayValue, !project.isActive(), format));
            showPin();
        } else {
            hidePin();
        }
    }

    @Override
    protected void onBind(Context context, View container, Project project, Widget widget) {
        super.onBind(context, container, project, widget);

        // Reset so the next update or theme call always pushes the colour to the newly bound view.
        currentColor = 0;

        sliderView = container.findViewById(AppResources.IdRes.seek);
        sliderView.setOnSliderChangedListener(sliderListener);
    }

    @Override
    protected void onApplyTheme(Context context, View contentView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, contentView, themeManager, appTheme, widget);

        sliderView.applyTheme(appTheme);

        currentColor = ((Slider) widget).getColor();

        sliderView.setColor(currentColor);
    }

    @Override
    protected void onUnbind(View contentView) {
        super.onUnbind(contentView);

        // Clearing the target and detaching the listener keep late callbacks from touching the
        // released widget.
        sliderListener.clear();

        sliderView.setOnSliderChangedListener(null);
        sliderView = null;
    }

    private final class SliderListener implements AbstractSliderView.OnSliderChangedListener {
        private Project project;
        private Slider slider;

        private WidgetActionListener dashboardListener;

        /**
         * Sentinel no real progress is expected to equal, so the first change is not dropped as a
         * duplicate.
         */
        private float lastValue = Integer.MAX_VALUE;

        private DecimalFormat format = FormatUtils.createDefaultFormat();

        void setTarget(Project project, Slider slider) {
            this.project = project;
            this.slider = slider;
        }

        void setDashboardListener(WidgetActionListener dashboardListener) {
            this.dashboardListener = dashboardListener;
        }

        void updateLabel(String newValue) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, slider);
            String label = FormatUtils.formatNamedPinValue(
                    pin, newValue, !project.isActive());
            setPinText(label);
        }

        /**
         * Turns progress into a slider-scale value (min 10, max 0, progress 3 gives 7). The label
         * uses that value, while the model gets the value after range mapping to hardware,
         * formatted with the same fraction digits.
         */
        void updateValue(float progress) {
            float sliderMinValue = slider.getMin();
            float sliderMaxValue = slider.getMax();
            float newValue;
            if (sliderMinValue < sliderMaxValue) {
                newValue = sliderMinValue + progress;
            } else {
                newValue = sliderMinValue - progress;
            }
            int fractionDigits = slider.getMaximumFractionDigits();
            FormatUtils.setFractionDigits(format, fractionDigits);
            String newPinValue = format.format(newValue);
            if (slider.isRangeMappingOn()) {
                HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, slider);
                newValue = RangeMapping.mapValueToHardware(hardwareModel, slider, newValue);
            }
            String newValueString = format.format(newValue);
            slider.setValue(newValueString);
            updateLabel(newPinValue);
        }

        void sendValue(boolean immediate) {
            // Nothing is sent when no pin is set or no dashboard listener is attached.
            if (slider.isPinNotEmpty()) {
                WriteValueAction action = WriteValueAction.obtain(slider, project.getId());
                action.setImmediate(immediate);
                if (dashboardListener != null) {
                    dashboardListener.onServerAction(action);
                }
            }
        }

        @Override
        public void onProgressChanged(AbstractSliderView seekBar, float progress) {
            if (project == null || slider == null) {
                return;
            }
            // Repeated callbacks with the same progress neither update nor send.
            if (Float.compare(progress, lastValue) == 0) {
                return;
            }
            lastValue = progress;

            updateValue(progress);

            // With send-on-release off, values stream as non-immediate writes while dragging.
            if (!slider.isSendOnReleaseOn()) {
                sendValue(false);
            }
        }

        @Override
        public void onProgressChangeFinished(AbstractSliderView seekBar, float progress) {
            if (project == null || slider == null) {
                return;
            }

            // Release always updates the value, even for an unchanged progress, and sends an
            // immediate write only when send-on-release is on.
            lastValue = progress;
            updateValue(progress);

            if (slider.isSendOnReleaseOn()) {
                sendValue(true);
            }
        }

        void clear() {
            project = null;
            slider = null;
        }
    }

}
