/*
 * Base for widgets with a pin text view that shows the name of the pin a single-pin widget uses.
 * onBind caches the view, and onApplyTheme styles it with the pin-label text style. updatePinName
 * is not called by bind, so subclasses must call it to fill the name. setEnabledRecursive hides
 * the view when enabling and shows it when disabling.
 */
package com.zenbefen.android.widget.dashboard.factory;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

public abstract class PinNameWidget extends BaseWidget {

    private TextView pinView;

    public PinNameWidget(int layoutResId,
                         int emptyTitleResId) {
        super(layoutResId, emptyTitleResId);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        pinView = (TextView) view.findViewById(AppResources.IdRes.pin);
    }

    @Override
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean enable) {
        super.setEnabledRecursive(view, project, widget, enable);
        if (pinView != null) {
            // GONE frees the pin's space, so enabling the widget can change the layout of its
            // other views.
            pinView.setVisibility(enable ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Writes only when the view exists, the project is not active and the model is a OnePinWidget;
     * otherwise the current text is kept. A pin that cannot be resolved clears the text.
     */
    protected void updatePinName(Project project, Widget widget) {
        if (pinView != null && !project.isActive()
                && widget instanceof OnePinWidget) {
            final Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, (OnePinWidget) widget);
            if (pin == null) {
                pinView.setText("");
            } else {
                pinView.setText(pin.getName());
            }
        }
    }

    @Override
    protected void onUnbind(View view) {
        // Dropping the reference makes later updatePinName and setEnabledRecursive calls skip the
        // pin view.
        pinView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        if (pinView != null) {
            WidgetBaseStyle widgetStyle = appTheme.widget;
            TextStyle textStyle = appTheme.getTextStyle(widgetStyle.getPinLabelTextStyle());
            ThemedTextView.applyStyle(pinView, appTheme, textStyle);
        }
    }
}
