/*
 * Shows one pin value as text, translating the raw model string by pin type and choosing a text
 * colour from the project theme. onWidgetUpdate first brings the view's font size in line with the
 * model and then calls updateValue. updateValue shows HIGH or LOW for digital pins and range-maps
 * numeric values through the board model. In an inactive project it prefixes the pin name to the
 * value.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.GraphicsUtils;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.dashboard.factory.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.text.DecimalFormat;
import java.util.Locale;

public class ValueDisplayWidget extends ValueWidget {

    /**
     * Formats mapped floats with at most two fraction digits, so 3.14159 shows as "3.14" and 2.0
     * as "2".
     */
    private final DecimalFormat decimalFormat = FormatUtils.createFormat("#.##");

    public ValueDisplayWidget() {
        super(WidgetType.DIGIT4_DISPLAY);
    }

    @Override
    protected void styleValueView(FontSizeDependentTextView textView) {
        textView.setPaddingRelative(0, 0, 0, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget newWidget) {
        super.onWidgetUpdate(root, project, newWidget);

        final WidgetValueLayout layout = (WidgetValueLayout) root;
        final ValueDisplay valueDisplay = (ValueDisplay) newWidget;
        final FontSizeDependentTextView textView = layout.getValueView();

        FontSize newFontSize = valueDisplay.getFontSize();
        // The font size is only reassigned when it differs from the view's current one.
        if (newFontSize != textView.getFontSize()) {
            textView.setFontSize(newFontSize);
        }

        updateValue(project, valueDisplay, textView);
    }

    @Override
    protected FontSize getFontSize(Widget newWidget) {
        final ValueDisplay valueDisplay = (ValueDisplay) newWidget;
        return valueDisplay.getFontSize();
    }

    private void updateValue(Project project, ValueDisplay valueDisplay, TextView valueView) {
        int color = valueDisplay.getColor();

        String value = valueDisplay.getValue();

        int textColor;
        // With no value, no pin index or no pin type, the raw value (possibly empty) is shown in
        // the palette colour selected with the flag set to true.
        if (TextUtils.isEmpty(value) || valueDisplay.getPinIndex() < 0 || valueDisplay.getPinType() == null) {
            textColor = GraphicsUtils.pickPaletteColor(
                    ThemeManager.getInstance().getProjectTheme(project).getPalette(),
                    color,
                    true
            );
        } else {
            // Digital pins show "HIGH" only for exactly "1", using the palette colour selected
            // with the flag set to false; any other string, "0" included, shows "LOW".
            if (valueDisplay.getPinType() == PinType.DIGITAL) {
                if ("1".equals(value)) {
                    value = "HIGH";
                    textColor = GraphicsUtils.pickPaletteColor(
                            ThemeManager.getInstance().getProjectTheme(project).getPalette(),
                            color,
                            false
                    );
                } else {
                    value = "LOW";
                    textColor = GraphicsUtils.pickPaletteColor(
                            ThemeManager.getInstance().getProjectTheme(project).getPalette(),
                            color,
                            true
                    );
                }
            } else {
                // The raw string is parsed for the pin type into a Value object; it is released
                // after the branch and must not be used after that.
                Value valueObj = Value.obtain(valueDisplay.getValue(), valueDisplay.getPinType());
                if (valueObj.isLong()) {
                    // Integers are mapped through the board model's range mapping, and the mapped
                    // number is both shown and used to pick a colour within the widget's min and
                    // max.
                    long longValue = RangeMapping.mapValue(
                            HardwareModelsManager.getInstance().getModelByWidget(project, valueDisplay),
                            valueDisplay,
                            valueObj.getLong()
                    );
                    value = String.valueOf(longValue);
                    textColor = GraphicsUtils.pickRangeColor(
                            valueDisplay.getMin(),
                            valueDisplay.getMax(),
                            longValue,
                            color,
                            ThemeManager.getInstance().getProjectTheme(project).getPalette()
                    );
                } else if (valueObj.isFloat()) {
                    // The colour is picked from the unformatted mapped float, so rounding to two
                    // digits does not affect it.
                    float floatValue = RangeMapping.mapValue(
                            HardwareModelsManager.getInstance().getModelByWidget(project, valueDisplay),
                            valueDisplay,
                            valueObj.getFloat()
                    );
                    textColor = GraphicsUtils.pickRangeColor(
                            valueDisplay.getMin(),
                            valueDisplay.getMax(),
                            floatValue,
                            color,
                            ThemeManager.getInstance().getProjectTheme(project).getPalette()
                    );
                    value = decimalFormat.format(floatValue);
                } else {
                    // Values that are neither long nor float are shown as their string form in the
                    // palette colour.
                    value = valueObj.toString();
                    textColor = GraphicsUtils.pickPaletteColor(
                            ThemeManager.getInstance().getProjectTheme(project).getPalette(),
                            color,
                            true
                    );
                }
                valueObj.release();
            }
        }

        // In an active project only the value is shown; otherwise a known pin adds its name, so a
        // pin named A0 with value 512 shows "A0: 512", and an empty value shows the empty-string
        // resource after the colon.
        if (project.isActive()) {
            valueView.setText(value);
        } else {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, valueDisplay);
            if (pin == null) {
                valueView.setText(value);
            } else {
                String text = TextUtils.isEmpty(value)
                        ? valueView.getResources().getString(AppResources.StringRes.empty)
                        : value;
                // Locale.ENGLISH keeps this formatting independent of the device locale.
                value = String.format(Locale.ENGLISH, "%s: %s", pin.getName(), text);
                valueView.setText(value);
            }
        }

        valueView.setTextColor(textColor);
    }
}
