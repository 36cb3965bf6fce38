/*
 * Package-private base for the single-value sensor widgets: it renders one pin value as text
 * inside a WidgetValueLayout. On each update the parent ValueWidget runs first. A per-type
 * formatter then turns the raw value into display text, and while the project is not active the
 * text is prefixed with the pin name. styleValueView and getFontSize adjust how the parent lays
 * out and sizes the value view.
 */
package com.zenbefen.android.widget.dashboard.factory.sensors;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;
import com.zenbefen.android.widget.dashboard.factory.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.util.Locale;

class SensorValueWidget extends ValueWidget {

    SensorValueWidget(WidgetType widgetType) {
        super(widgetType);
    }

    /**
     * Picks the display format by widget type. TEMPERATURE casts to TemperatureSensor, so a widget
     * of that type must be that class. Types not listed return the value unchanged.
     */
    private static String formatValue(Context ctx, String value, Widget widget) {
        switch (widget.getType()) {
            case TEMPERATURE: {
                TemperatureSensor temperature = (TemperatureSensor) widget;
                if (temperature.isCelsius()) {
                    return ctx.getString(AppResources.StringRes.format_celsius, value);
                } else {
                    return ctx.getString(AppResources.StringRes.format_fahrenheit, value);
                }
            }
            case BAROMETER:
                return ctx.getString(AppResources.StringRes.format_barometer, value);
            case PROXIMITY:
                // Only the exact string "1" counts as near; "0", "1.0" or any other text shows as
                // far.
                if ("1".equals(value)) {
                    return ctx.getString(AppResources.StringRes.prompt_near);
                } else {
                    return ctx.getString(AppResources.StringRes.prompt_far);
                }
            case LIGHT:
                return ctx.getString(AppResources.StringRes.format_lux, value);
            case HUMIDITY:
                // The percent sign is added with %%, so "45" becomes "45%"; no string resource is
                // used here.
                return String.format("%s%%", value);
        }
        return value;
    }

    /**
     * Start-aligned, vertically centred, no padding, and cut with an ellipsis at the end so long
     * text such as a pin-prefixed value fits.
     */
    @Override
    protected void styleValueView(FontSizeDependentTextView valueView) {
        valueView.setPaddingRelative(0, 0, 0, 0);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        valueView.setFontSize(FontSize.MEDIUM);
    }

    /**
     * Returns LARGE for every widget; the argument is not read.
     */
    @Override
    protected FontSize getFontSize(Widget widget) {
        return FontSize.LARGE;
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        super.onWidgetUpdate(view, project, widget);
        // The cast assumes the view is a WidgetValueLayout and throws otherwise.
        FontSizeDependentTextView valueView = ((WidgetValueLayout) view).getValueView();

        // Only single-pin widgets get text here; other widgets skip this step but can still get
        // the colour below.
        if (widget instanceof OnePinWidget) {
            OnePinWidget onePinWidget = (OnePinWidget) widget;
            String value = onePinWidget.getValue();
            String result;
            // A null or empty value shows the empty-string resource and never reaches formatValue,
            // so a proximity widget without data does not read as far.
            if (TextUtils.isEmpty(value)) {
                result = valueView.getResources().getString(AppResources.StringRes.empty);
            } else {
                result = formatValue(valueView.getContext(), value, widget);
            }
            if (project.isActive()) {
                valueView.setText(result);
            } else {
                // in edit mode the value is prefixed with the pin name
                Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, onePinWidget);
                // If no pin matches the widget, the plain result is shown; otherwise a humidity
                // pin named V5 reading "45" shows "V5: 45%".
                if (pin == null) {
                    valueView.setText(result);
                } else {
                    valueView.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), result));
                }
            }
        }

        // The text colour comes from ColorWidget, apart from the text branch above.
        if (widget instanceof ColorWidget) {
            valueView.setTextColor(((ColorWidget) widget).getColor());
        }
    }

}
