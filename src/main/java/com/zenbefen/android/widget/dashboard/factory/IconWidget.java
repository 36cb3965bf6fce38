/*
 * Base for widgets that show one icon. onBind finds the icon view and sets the drawable chosen at
 * construction. onApplyTheme tints that icon with the theme's default colour for the widget type,
 * and onWidgetUpdate tints ColorWidget models with their own colour instead. iconView is cached
 * from onBind until onUnbind, so the protected setters work only while a view is bound.
 */
package com.zenbefen.android.widget.dashboard.factory;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

public abstract class IconWidget extends BaseWidget {

    /**
     * Drawable set on every bind; the shorter constructors take it from the widget type.
     */
    private final int iconResId;
    private final WidgetType widgetType;
    private ImageView iconView;

    public IconWidget(WidgetType widgetType,
                      @DrawableRes int iconResId) {
        this(AppResources.LayoutRes.control_default_icon, widgetType, iconResId);
    }

    public IconWidget(WidgetType widgetType) {
        this(AppResources.LayoutRes.control_default_icon, widgetType, widgetType.getIconResId());
    }

    IconWidget(int layoutResId, WidgetType widgetType,
               @DrawableRes int iconResId) {
        // The empty-title placeholder comes from the widget type.
        super(layoutResId, widgetType.getEmptyTitleResId());
        this.iconResId = iconResId;
        this.widgetType = widgetType;
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        iconView = (ImageView) view.findViewById(AppResources.IdRes.icon);
        iconView.setImageResource(iconResId);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        if (widget instanceof ColorWidget) {
            getIconView().setColorFilter(((ColorWidget) widget).getColor());
        }
    }

    @Override
    protected void onUnbind(View view) {
        this.iconView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // ColorWidget models are skipped so that a later theme change does not overwrite the
        // colour onWidgetUpdate gave them.
        if (!(widget instanceof ColorWidget)) {
            int iconColor = getDefaultIconColor(appTheme);
            setIconColor(iconColor);
        }
    }

    protected ImageView getIconView() {
        return iconView;
    }

    private int getDefaultIconColor(AppTheme appTheme) {
        return appTheme.getDefaultColor(widgetType);
    }

    protected void setIconAndColor(@DrawableRes int iconResId, int color) {
        iconView.setImageResource(iconResId);
        // SRC_ATOP recolours only the icon's drawn pixels and keeps its transparent areas.
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    protected void setIconColor(int color) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
