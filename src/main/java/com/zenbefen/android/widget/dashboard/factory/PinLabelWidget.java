/*
 * Base for widgets with a pin label text view that subclasses fill with text or values. onBind
 * caches the view and onApplyTheme styles it with the theme's pin-label text style. The protected
 * helpers set its text, change its visibility or format a pin value. Each helper does nothing when
 * the view is absent or unbound. The title itself is left to BaseWidget.
 */
package com.zenbefen.android.widget.dashboard.factory;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.widget.themed.ThemedTextView;

public abstract class PinLabelWidget extends BaseWidget {

    private TextView pinLabelView;

    public PinLabelWidget(int layoutResId,
                          int emptyTitleResId) {
        super(layoutResId, emptyTitleResId);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        pinLabelView = (TextView) view.findViewById(AppResources.IdRes.pin);
    }

    protected void setPinText(CharSequence text) {
        if (pinLabelView != null) {
            pinLabelView.setText(text);
        }
    }

    /**
     * Requests a new layout pass only when the visibility actually changes; a GONE or INVISIBLE
     * label becomes VISIBLE.
     */
    protected void showPin() {
        if (pinLabelView != null) {
            if (pinLabelView.getVisibility() != View.VISIBLE) {
                pinLabelView.setVisibility(View.VISIBLE);
                DimensionUtils.requestLayout(pinLabelView);
            }
        }
    }

    /**
     * GONE frees the label's space. Only a currently VISIBLE label is changed, so an INVISIBLE one
     * stays INVISIBLE.
     */
    protected void hidePin() {
        if (pinLabelView != null) {
            if (pinLabelView.getVisibility() == View.VISIBLE) {
                pinLabelView.setVisibility(View.GONE);
                DimensionUtils.requestLayout(pinLabelView);
            }
        }
    }

    /**
     * An active project shows the raw value. Otherwise the value is passed through
     * FormatUtils.formatNamedPinValue with the pin before display. Reassigning value does not
     * affect the caller's string.
     */
    protected void setPinValue(Project project, Pin pin, String value) {
        if (pinLabelView != null) {
            if (project.isActive()) {
                pinLabelView.setText(value);
            } else {
                value = FormatUtils.formatNamedPinValue(pin, value, true);
                pinLabelView.setText(value);
            }
        }
    }

    @Override
    protected void onUnbind(View view) {
        pinLabelView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        if (pinLabelView != null) {
            WidgetBaseStyle widgetStyle = appTheme.widget;
            TextStyle textStyle = appTheme.getTextStyle(widgetStyle.getPinLabelTextStyle());
            ThemedTextView.applyStyle(pinLabelView, appTheme, textStyle);
        }
    }

    /**
     * Null while unbound or when the layout has no pin view.
     */
    protected TextView getPinLabelView() {
        return pinLabelView;
    }

}
