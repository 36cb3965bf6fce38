/*
 * Shows an LED whose brightness is the widget value read as 0 to 255. That number sets the view's
 * alpha and, through pickPaletteColor over the 0 to 255 range, its color. onBind and onUnbind hold
 * the view reference that updates and theming use.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources.IdRes;
import com.zenbefen.android.AppResources.LayoutRes;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Led;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.GraphicsUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.led.LEDStateView;

public class LedWidget extends BaseWidget {

    private LEDStateView ledView;

    public LedWidget() {
        super(LayoutRes.control_led, WidgetType.LED.getEmptyTitleResId());
    }

    @Override
    public void onBind(Context context, View viewForWidget, Project project, Widget widget) {
        ledView = (LEDStateView) viewForWidget.findViewById(IdRes.led_state);
    }

    @Override
    public void onWidgetUpdate(View viewForWidget, Project project, Widget widget) {
        setTitle(widget.getLabel());
        final Led led = (Led) widget;
        int brightness = parseBrightness(led.getValue());
        int color = GraphicsUtils.pickPaletteColor(0, 255, brightness, led.getColor(), ThemeManager.getInstance().getProjectTheme(project).getPalette());
        ledView.setColor(color);
        ledView.setAlpha(brightness);
    }

    /**
     * Null text, or text with any character that is not a digit (such as a sign or a decimal
     * point), gives 0. Digit-only text goes to NumberParser with 255 as the default; for example,
     * "128" gives 128. An empty string counts as digits only, so it reaches the parser.
     */
    private int parseBrightness(String value) {
        if (value == null || !TextUtils.isDigitsOnly(value)) {
            return 0;
        }
        return NumberParser.parseInt(value, 255);
    }

    @Override
    protected void onUnbind(View viewForWidget) {
        ledView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View viewForWidget, ThemeManager themeManager, AppTheme theme, Widget widget) {
        ledView.setStyle(theme);
    }
}
