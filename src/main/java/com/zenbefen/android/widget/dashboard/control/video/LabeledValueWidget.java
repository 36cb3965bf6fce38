/*
 * Shows a labeled value display as text in a WidgetValueLayout. onWidgetUpdate first runs the
 * ValueWidget update, then builds the text and color in updateValueText, then applies alignment
 * and font size. Every placeholder match in the widget's format string is replaced by the value.
 * Digital pins become HIGH or LOW, and other pins that are set are formatted through RangeMapping
 * with a pattern taken from the placeholder. The color starts as the widget's own color and may be
 * replaced by a palette color through resolveColor or pickPaletteColor. When the project is not
 * active and a pin is found, the text is prefixed with the pin name.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.BodyPalette;
import com.zenbefen.android.themes.styles.widgets.ValueDisplayStyle;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.GraphicsUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.PatternUtils;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.dashboard.factory.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LabeledValueWidget extends ValueWidget {

    /**
     * Compiled once; updateValueText creates a fresh Matcher from it on each call.
     */
    private static final Pattern valueFormatPattern = PatternUtils.valuePattern();

    public LabeledValueWidget() {
        super(WidgetType.LABELED_VALUE_DISPLAY);
    }

    @Override
    protected void styleValueView(FontSizeDependentTextView valueTextView) {
        // Text that is too long is cut with an ellipsis at the end.
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        // This is only the starting gravity; every onWidgetUpdate replaces it with the alignment
        // chosen on the widget.
        valueTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
    }

    @Override
    public void onWidgetUpdate(View viewForWidget, Project project, Widget widget) {
        super.onWidgetUpdate(viewForWidget, project, widget);

        WidgetValueLayout layout = (WidgetValueLayout) viewForWidget;
        LabeledValueDisplay display = (LabeledValueDisplay) widget;

        FontSizeDependentTextView textView = layout.getValueView();
        updateValueText(project, display, textView);

        int gravity;
        // LEFT and RIGHT keep the text centered vertically; any other alignment centers it both
        // ways.
        switch (display.getTextAlignment()) {
            case LEFT:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case RIGHT:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            default:
                gravity = Gravity.CENTER;
                break;
        }
        textView.setGravity(gravity);

        FontSize fontSize = display.getFontSize();
        if (fontSize != textView.getFontSize()) {
            textView.setFontSize(fontSize);
        }
    }

    @Override
    protected void onApplyTheme(Context context, View viewForWidget, ThemeManager themeManager, AppTheme theme, Widget widget) {
        // Falls back to the general value-display style when the theme defines no labeled-value
        // style; the style read on the next line must not be null.
        ValueDisplayStyle style = theme.widget.labeledValue != null ? theme.widget.labeledValue : theme.widget.valueDisplay;
        WidgetValueLayout layout = (WidgetValueLayout) viewForWidget;
        layout.applyThemeWithStyle(theme, theme.getTextStyle(style.getValueTextStyle()));

        LabeledValueDisplay display = (LabeledValueDisplay) widget;
        layout.getValueView().setFontSize(display.getFontSize());
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((LabeledValueDisplay) widget).getFontSize();
    }

    /**
     * Builds the text and color from the widget's value and format string. There are two paths:
     * with no value, placeholders are removed and an end color of the palette is used; with a
     * value, placeholders are filled and the color follows the value when it is numeric. Both
     * paths end with the same active or inactive text handling.
     */
    private void updateValueText(Project project, LabeledValueDisplay display, TextView valueView) {
        int color = display.getColor();

        String value = display.getValue();

        String valueFormatting = display.getValueFormatting();
        BodyPalette palette = ThemeManager.getInstance().getProjectTheme(project).getPalette();

        // If there is no format - treat it like /pin/
        if (TextUtils.isEmpty(valueFormatting)) {
            valueFormatting = "/pin/";
        }

        if (TextUtils.isEmpty(value)) {
            // replaceAll removes every match and trim drops the outer spaces, so a format made
            // only of a placeholder becomes an empty string here.
            Matcher matcher = valueFormatPattern.matcher(valueFormatting);
            if (matcher.find()) {
                valueFormatting = matcher.replaceAll("").trim();
            }

            // Without a value the last palette color is used
            color = resolveColor(palette, color, false);

            // Active projects show the text as is. Otherwise the pin name goes in front when a pin
            // is found; for example, pin "V5" and text "12" give "V5: 12". An empty text is first
            // replaced by the empty-string resource.
            if (project.isActive()) {
                valueView.setText(valueFormatting);
            } else {
                Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, display);
                if (pin == null) {
                    valueView.setText(valueFormatting);
                } else {
                    if (TextUtils.isEmpty(valueFormatting)) {
                        valueFormatting = valueView.getResources().getString(StringRes.empty);
                    }
                    valueView.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), valueFormatting));
                }
            }
            valueView.setTextColor(color);

            return;
        }

        Value pinValue = null;
        // Only the exact text "1" counts as HIGH, which takes the palette's first color. Any other
        // text, such as "0" or "1.0", shows LOW with the last color.
        if (display.getPinType() == PinType.DIGITAL) {
            if ("1".equals(value)) {
                value = "HIGH";
                color = resolveColor(palette, color, true);
            } else {
                value = "LOW";
                color = resolveColor(palette, color, false);
            }
        } else {
            // A Value is made only when a pin is set. Without one, the raw text is inserted
            // unchanged and the palette's end color is used.
            if (display.isPinNotEmpty()) {
                pinValue = Value.obtain(value, display.getPinType());
            } else {
                color = resolveColor(palette, color, false);
            }
        }

        Matcher matcher = valueFormatPattern.matcher(valueFormatting);
        if (matcher.find()) {
            // Without a Value, the raw text or HIGH/LOW replaces every placeholder match as it is.
            if (pinValue == null) {
                valueFormatting = matcher.replaceAll(Matcher.quoteReplacement(value));
            } else {
                String patternText = matcher.group();
                // The format comes from the first match, but the result replaces every match, so
                // all placeholders show the same text.
                DecimalFormat valueFormat = FormatUtils.createFormatFromPattern(patternText);
                value = RangeMapping.formatValue(HardwareModelsManager.getInstance().getModelByWidget(project, display), display, pinValue, valueFormat);

                // If the formatted text does not parse, Float.MIN_VALUE comes back as the default
                // and the color falls to the palette's end. Otherwise the color follows the value
                // between the widget's min and max.
                float valueFloat = NumberParser.parseFloat(value, Float.MIN_VALUE);
                if (valueFloat == Float.MIN_VALUE) {
                    color = resolveColor(palette, color, false);
                } else {
                    color = GraphicsUtils.pickPaletteColor(display.getMin(), display.getMax(), valueFloat, color, palette);
                }

                valueFormatting = matcher.replaceAll(Matcher.quoteReplacement(value));
            }
        } else {
            // With no placeholder, the format string is shown as it stands, and the palette's end
            // color is used.
            color = resolveColor(palette, color, false);
        }

        // Released before the text is set, since only the formatted string is needed from here on.
        if (pinValue != null) {
            pinValue.release();
        }

        if (project.isActive()) {
            valueView.setText(valueFormatting);
        } else {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, display);
            if (pin == null) {
                valueView.setText(valueFormatting);
            } else {
                if (TextUtils.isEmpty(valueFormatting)) {
                    valueFormatting = valueView.getResources().getString(StringRes.empty);
                }
                valueView.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), valueFormatting));
            }
        }
        valueView.setTextColor(color);
    }

    /**
     * Turns four reserved color values into one end of a palette array: Integer.MAX_VALUE selects
     * the warm colors, Integer.MIN_VALUE the cold ones, 0x7ffffffe the reversed warm and
     * 0x80000001 the reversed cold. start picks index 0, otherwise the last index is used. Any
     * other color, or a null array, is returned unchanged.
     */
    private int resolveColor(BodyPalette palette, int color, boolean start) {
        if (color == Integer.MAX_VALUE) {
            int[] warmColors = palette.getWarmColors();
            if (warmColors != null) {
                color = warmColors[start ? 0 : warmColors.length - 1];
            }
        } else if (color == Integer.MIN_VALUE) {
            int[] coldColors = palette.getColdColors();
            if (coldColors != null) {
                color = coldColors[start ? 0 : coldColors.length - 1];
            }
        } else if (color == 0x7ffffffe) {
            int[] warmColorsReversed = palette.getWarmColorsReversed();
            if (warmColorsReversed != null) {
                color = warmColorsReversed[start ? 0 : warmColorsReversed.length - 1];
            }
        } else if (color == 0x80000001) {
            int[] coldColorsReversed = palette.getColdColorsReversed();
            if (coldColorsReversed != null) {
                color = coldColorsReversed[start ? 0 : coldColorsReversed.length - 1];
            }
        }
        return color;
    }

}
