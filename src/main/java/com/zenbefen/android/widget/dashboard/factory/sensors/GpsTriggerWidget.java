/*
 * Icon widget for a GPS trigger. The icon shows whether the trigger fires on entering or on
 * leaving, and its colour shows whether it can currently act. onApplyTheme takes the disabled
 * colour from the theme's GPS style, and each onWidgetUpdate reads it.
 */
package com.zenbefen.android.widget.dashboard.factory.sensors;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.util.LocationUtils;
import com.zenbefen.android.widget.dashboard.factory.PinIconTitleWidget;

public class GpsTriggerWidget extends PinIconTitleWidget {

    /**
     * Holds the themed disabled colour; it is 0 until onApplyTheme runs.
     */
    private int disabledColor;

    public GpsTriggerWidget() {
        super(WidgetType.GPS_TRIGGER, AppResources.DrawableRes.gps_trigger_in);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        super.onWidgetUpdate(view, project, widget);

        GPSTrigger gps = (GPSTrigger) widget;
        // The icon follows isTriggerOnEnter; the widget colour is used only when location services
        // are on and a pin is set, otherwise disabledColor.
        setIconAndColor(gps.isTriggerOnEnter() ? AppResources.DrawableRes.gps_trigger_in : AppResources.DrawableRes.gps_trigger_out,
                LocationUtils.isLocationEnabled(view.getContext()) && gps.isPinNotEmpty() ? gps.getColor() : disabledColor);
    }

    @Override
    protected void onApplyTheme(Context ctx, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // Only stores the disabled colour; it shows up at the next onWidgetUpdate.
        GPSStyle style = appTheme.widget.gps;
        disabledColor = appTheme.parseColor(style.disabledColor, style.disabledAlpha);
    }
}
