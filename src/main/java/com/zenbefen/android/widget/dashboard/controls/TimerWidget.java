/*
 * Shows a Timer's start time as text in a value layout, in 12- or 24-hour style according to the
 * device setting and colored with the model's color. While the project is not active, the text is
 * prefixed with the name of the pin bound to the timer, if there is one. cachedColor remembers the
 * last color applied so that updates call setTextColor only when the color changes; onBind resets
 * it, and onApplyTheme applies the color unconditionally and updates the cache.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.widget.dashboard.factory.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.util.Locale;

/**
 * Widget for app's UI which based on {@link Timer} model.
 */
public class TimerWidget extends ValueWidget {

    /**
     * Color.TRANSPARENT is 0, the same value onBind resets it to.
     */
    private int cachedColor = Color.TRANSPARENT;

    public TimerWidget() {
        super(WidgetType.TIMER);
    }

    @Override
    protected void onBind(Context context, View widgetRoot, Project project, Widget widget) {
        super.onBind(context, widgetRoot, project, widget);
        // Resetting the cache makes the next update apply the model color; a model color of 0
        // matches the reset value and is applied only by onApplyTheme.
        cachedColor = 0;
    }

    @Override
    protected void styleValueView(FontSizeDependentTextView textView) {
        // Removes the padding and centers the time in the value view.
        textView.setPaddingRelative(0, 0, 0, 0);
        textView.setGravity(Gravity.CENTER);
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        // The base class gets MEDIUM, while onWidgetUpdate then applies the model's own font size
        // to the view.
        return FontSize.MEDIUM;
    }

    @Override
    public void onWidgetUpdate(View widgetRoot, Project project, Widget widget) {
        super.onWidgetUpdate(widgetRoot, project, widget);
        Timer timer = (Timer) widget;

        WidgetValueLayout widgetLayout = (WidgetValueLayout) widgetRoot;
        FontSizeDependentTextView valueView = widgetLayout.getValueView();

        // The start time is stored in UTC and converted to the device's default time zone before
        // formatting.
        String value = FormatUtils.formatTime(Time.createTimeFromUTCToDefaultTZ(timer.getStartTime()),
                DateFormat.is24HourFormat(widgetRoot.getContext()));
        FontSize fontSize = timer.getFontSize();
        // The font size is set only when it differs from the view's current size.
        if (fontSize != valueView.getFontSize()) {
            valueView.setFontSize(fontSize);
        }

        if (project.isActive()) {
            valueView.setText(value);
        } else {
            //showing the pin name next to the value
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, timer);
            if (pin == null) {
                valueView.setText(value);
            } else {
                // An empty time is replaced by the app's empty-value text, so the label never ends
                // in a bare colon.
                if (TextUtils.isEmpty(value)) {
                    value = valueView.getResources().getString(AppResources.StringRes.empty);
                }
                // The result has the form "pin name: time"; Locale.ENGLISH keeps the formatting
                // independent of the device locale.
                valueView.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), value));
            }
        }

        if (cachedColor != timer.getColor()) {
            cachedColor = timer.getColor();
            valueView.setTextColor(cachedColor);
        }
    }

    @Override
    protected void onApplyTheme(Context context, View widgetRoot,
                                ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, widgetRoot, themeManager, appTheme, widget);
        WidgetValueLayout widgetLayout = (WidgetValueLayout) widgetRoot;
        // The color is applied even when it matches the cache, because applying the theme may have
        // reset the text color.
        cachedColor = ((Timer) widget).getColor();
        widgetLayout.getValueView().setTextColor(cachedColor);
    }
}
