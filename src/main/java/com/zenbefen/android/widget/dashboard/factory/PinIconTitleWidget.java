/*
 * Icon-and-title widget whose layout also has a pin text view. The pin name is written only while
 * the project is not active: onWidgetUpdate resolves it from the hardware model for OnePinWidget
 * models. setEnabledRecursive hides the pin view when enabling and shows it when disabling. On
 * theming, the icon is tinted by the parent class first and then the pin view gets the theme's
 * pin-label text style.
 */
package com.zenbefen.android.widget.dashboard.factory;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

public abstract class PinIconTitleWidget extends IconTitleWidget {

    /**
     * Found in onBind and cleared in onUnbind; it is null while unbound or if the layout has no
     * pin view.
     */
    private TextView pinView;

    public PinIconTitleWidget(WidgetType widgetType) {
        // Both constructors pass the pin layout, replacing the default title-icon layout
        // IconTitleWidget would use.
        super(AppResources.LayoutRes.control_default_title_pin_icon, widgetType, widgetType.getIconResId());
    }

    public PinIconTitleWidget(WidgetType widgetType,
                              @DrawableRes int iconResId) {
        super(AppResources.LayoutRes.control_default_title_pin_icon, widgetType, iconResId);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        super.onBind(context, view, project, widget);
        pinView = (TextView) view.findViewById(AppResources.IdRes.pin);
    }

    @Override
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean enable) {
        super.setEnabledRecursive(view, project, widget, enable);
        if (pinView != null) {
            // INVISIBLE keeps the pin's space reserved, so enabling the widget does not move its
            // other views. PinNameWidget uses GONE instead.
            pinView.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        // The parent class sets the title and the colour tint before the pin name is handled.
        super.onWidgetUpdate(view, project, widget);
        // While the project is active the pin text is left as it was last set.
        if (pinView != null && !project.isActive()) {
            if (widget instanceof OnePinWidget) {
                final Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, (OnePinWidget) widget);
                // An unresolved pin clears the text, so a name from an earlier binding is not left
                // on a reused view.
                if (pin == null) {
                    pinView.setText("");
                } else {
                    pinView.setText(pin.getName());
                }
            }
        }
    }

    @Override
    protected void onUnbind(View view) {
        super.onUnbind(view);
        pinView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // The parent class tints the icon before the pin view is styled.
        super.onApplyTheme(context, view, themeManager, appTheme, widget);
        if (pinView != null) {
            WidgetBaseStyle widgetStyle = appTheme.widget;
            TextStyle textStyle = appTheme.getTextStyle(widgetStyle.getPinLabelTextStyle());
            ThemedTextView.applyStyle(pinView, appTheme, textStyle);
        }
    }
}
