/*
 * Gives a widget with several split pins one color that follows the app theme. The color lives in
 * a Color holder next to a flag that says whether it is still the theme default. copy takes both
 * from any ColorWidget source, and initTheme seeds the color from the theme. changeTheme hands the
 * recoloring decision to ColorWidget.changeColor and appends a color-change action for this
 * dashboard and widget id to the caller's list only when the color actually changed.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public abstract class ColorMultiPinWidget extends MultiPinWidget implements ColorWidget {

    private Color color = new Color();
    /**
     * True while the color is the theme's default for this widget type; in that case
     * ColorWidget.changeColor replaces it outright on a theme switch instead of keeping a custom
     * color.
     */
    private boolean isDefaultColor = true;

    public ColorMultiPinWidget(WidgetType type, int pinsCount) {
        super(type, pinsCount);
        setDefaultColor(true);
    }

    @Override
    public void copy(Widget fromWidget) {
        super.copy(fromWidget);
        if (fromWidget instanceof ColorWidget) {
            ColorWidget defaultWidget = (ColorWidget) fromWidget;
            this.color.set(defaultWidget.getColor());
            this.isDefaultColor = defaultWidget.isDefaultColor();
        }
    }

    @Override
    public void initTheme(AppTheme theme) {
        // Sets only the color; the default flag keeps its current value, which is true from
        // construction.
        setColor(theme.getDefaultColor(getType()));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme,
                               boolean updateColors,
                               List<ServerAction> serverActions, int dashId) {
        if (ColorWidget.changeColor(this, oldTheme, newTheme, updateColors)) {
            serverActions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, getId(), getColor()));
            return true;
        }

        return false;
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        isDefaultColor = defaultColor;
    }

}
