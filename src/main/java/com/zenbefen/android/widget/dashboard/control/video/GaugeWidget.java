/*
 * Binds a gauge widget model to a GaugeView. onBind looks the view up, onWidgetUpdate pushes into
 * it the title, pin name, size, range, font size, animation length, progress, text and color, and
 * onUnbind drops the reference. Progress and text come from updateValueText, which maps the pin
 * value through RangeMapping and, when a value format is set, puts the formatted number in place
 * of the first placeholder match. The color is picked last, from the progress the view now holds,
 * so empty and filled pins go through the same color step. onWidgetUpdate needs a prior onBind,
 * because it dereferences gaugeView.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources.IdRes;
import com.zenbefen.android.AppResources.LayoutRes;
import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Gauge;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.GraphicsUtils;
import com.zenbefen.android.util.PatternUtils;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.dashboard.factory.PinNameWidget;
import com.zenbefen.android.widget.dashboard.views.gauge.GaugeView;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GaugeWidget extends PinNameWidget {

    /**
     * Compiled once and shared by all instances; each update creates its own Matcher from it.
     */
    public static final Pattern valuePlaceholderPattern = PatternUtils.valuePattern();
    /**
     * Default number format, used when there is no format string, when the format string has no
     * placeholder, and for every long value.
     */
    private static final DecimalFormat decimalFormat = FormatUtils.createDecimalFormat();
    /**
     * Set in onBind and cleared in onUnbind; onWidgetUpdate dereferences it, so it must only run
     * between those two calls.
     */
    private GaugeView gaugeView;

    public GaugeWidget() {
        super(LayoutRes.control_gauge, WidgetType.GAUGE.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View viewForWidget, Project project, Widget widget) {
        super.onBind(context, viewForWidget, project, widget);
        gaugeView = (GaugeView) viewForWidget.findViewById(IdRes.gauge);
    }

    @Override
    public void onWidgetUpdate(View viewForWidget, Project project, Widget widget) {
        setTitle(widget.getLabel());
        updatePinName(project, widget);

        Gauge gauge = ((Gauge) widget);

        gaugeView.updateSize(gauge.getWidth(), gauge.getHeight());

        // Min and max are set before any progress call, so setProgressAnimated and the color step
        // at the end both see the current range.
        gaugeView.setMin(gauge.getMin());
        gaugeView.setMax(gauge.getMax());

        FontSize fontSize = gauge.getFontSize();
        if (gaugeView.getFontSize() != fontSize) {
            gaugeView.setFontSize(fontSize);
        }

        int duration;
        // With a frequency of 0, the platform's medium animation time is used. Otherwise the
        // animation takes four fifths of the frequency, capped at the platform's long animation
        // time; for example, 1000 gives min(800, long time).
        if (gauge.getFrequency() == 0) {
            duration = viewForWidget.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        } else {
            duration = Math.min((gauge.getFrequency() * 4) / 5, viewForWidget.getResources().getInteger(android.R.integer.config_longAnimTime));
        }
        if (gaugeView.getMaxAnimationDuration() != duration) {
            gaugeView.setMaxAnimationDuration(duration);
        }

        // An empty pin moves the gauge to its minimum and shows the empty-field prompt; the
        // project's active state is passed along as the second argument.
        if (gauge.isPinEmpty()) {
            gaugeView.setProgressAnimated(gauge.getMin(), project.isActive());
            gaugeView.setProgressText(gaugeView.getResources().getString(StringRes.prompt_field_empty));
        } else {
            // The Value is released right after updateValueText, so that method must not keep a
            // reference to it.
            Value value = Value.obtain(gauge.getValue(), gauge.getPinType());

            updateValueText(gaugeView, project, gauge, value);

            value.release();
        }

        // The view's min and max are cast to int for the color pick, so a range of 0.5 to 9.5 is
        // treated as 0 to 9.
        int color = GraphicsUtils.pickPaletteColor((int) gaugeView.getMin(), (int) gaugeView.getMax(), gaugeView.getProgress(), gauge.getColor(), ThemeManager.getInstance().getProjectTheme(project).getPalette());
        gaugeView.setProgressColor(color);
        gaugeView.setValueTextColor(color);
    }

    @Override
    protected void onUnbind(View viewForWidget) {
        super.onUnbind(viewForWidget);
        gaugeView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View viewForWidget, ThemeManager themeManager, AppTheme theme, Widget widget) {
        super.onApplyTheme(context, viewForWidget, themeManager, theme, widget);

        ((GaugeView) viewForWidget.findViewById(IdRes.gauge)).onThemeChanged(theme);
    }

    /**
     * Sets both progress and text for a non-empty pin. Without a format string, float and long
     * values are range-mapped and printed with the shared format, and any other value kind falls
     * back to the minimum and the empty prompt. With a format string, the first placeholder match
     * is replaced, and setStyledText gets the span of the inserted value: a match at index 5 and
     * the value "21.5" give a span from 5 to 9.
     */
    private void updateValueText(GaugeView gaugeView, Project project, Gauge gauge, Value pinValue) {
        final String valueFormatting = gauge.getValueFormatting();
        final HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, gauge);
        final boolean active = project.isActive();

        if (TextUtils.isEmpty(valueFormatting)) {
            if (pinValue.isFloat()) {

                gaugeView.setProgressAnimated(RangeMapping.mapRangeValue(hardwareModel, gauge, pinValue.getFloat()), active);
                gaugeView.setProgressText(RangeMapping.formatValue(hardwareModel, gauge, pinValue, decimalFormat));
            } else if (pinValue.isLong()) {
                gaugeView.setProgressAnimated(RangeMapping.mapRangeValue(hardwareModel, gauge, pinValue.getLong()), active);
                gaugeView.setProgressText(RangeMapping.formatValue(hardwareModel, gauge, pinValue, decimalFormat));
            } else {
                gaugeView.setProgressAnimated(gauge.getMin(), active);
                gaugeView.setProgressText(gaugeView.getResources().getString(StringRes.prompt_field_empty));
            }
            // Returning here keeps the format-string handling below from running a second time.
            return;
        }

        if (pinValue.isFloat()) {
            gaugeView.setProgressAnimated(RangeMapping.mapRangeValue(hardwareModel, gauge, pinValue.getFloat()), active);
            // For floats, the DecimalFormat is built from the matched placeholder text itself, so
            // the format string sets the precision. Long values below use the shared format
            // instead.
            Matcher matcher = valuePlaceholderPattern.matcher(valueFormatting);
            if (matcher.find()) {
                String patternText = matcher.group();
                DecimalFormat valueFormat = FormatUtils.createFormatFromPattern(patternText);
                String value = RangeMapping.formatValue(hardwareModel, gauge, pinValue, valueFormat);
                int start = matcher.start();
                // The end comes from the length of the value, not of the placeholder, because
                // after replaceFirst the value fills start to start plus its length in the new
                // text.
                int end = start + value.length();
                // quoteReplacement stops a '$' or '\' in the value from being read as a group
                // reference by replaceFirst.
                gaugeView.setStyledText(matcher.replaceFirst(Matcher.quoteReplacement(value)), value, start, end);
            } else {
                gaugeView.setProgressText(RangeMapping.formatValue(hardwareModel, gauge, pinValue, decimalFormat));
            }
        } else if (pinValue.isLong()) {
            gaugeView.setProgressAnimated(RangeMapping.mapRangeValue(hardwareModel, gauge, pinValue.getLong()), active);

            Matcher matcher = valuePlaceholderPattern.matcher(valueFormatting);
            if (matcher.find()) {
                String value = RangeMapping.formatValue(hardwareModel, gauge, pinValue, decimalFormat);
                int start = matcher.start();
                int end = start + value.length();
                gaugeView.setStyledText(matcher.replaceFirst(Matcher.quoteReplacement(value)), value, start, end);
            } else {
                gaugeView.setProgressText(RangeMapping.formatValue(hardwareModel, gauge, pinValue, decimalFormat));
            }
        } else {
            // Values that are neither float nor long show the minimum and the empty prompt, the
            // same as an empty pin.
            gaugeView.setProgressAnimated(gauge.getMin(), active);
            gaugeView.setProgressText(gaugeView.getResources().getString(StringRes.prompt_field_empty));
        }
    }

}
