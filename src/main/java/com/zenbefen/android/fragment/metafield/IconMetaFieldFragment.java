/*
 * Adds an icon and a title above the subclass inputs; both are optional in the layout. bindViews
 * finds them, bindField fills them from the field, and applyTheme recolors them from the current
 * theme's provisioning style.
 */
package com.zenbefen.android.fragment.metafield;

import android.graphics.Color;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.IconView;
import com.zenbefen.android.widget.themed.ThemedTextView;

abstract public class IconMetaFieldFragment<T extends MetaField> extends MetaFieldFragment<T> {

    private IconView iconView;
    private ThemedTextView titleView;

    /**
     * Starts white and is replaced in applyTheme. It is kept in a field because applyTheme runs in
     * onCreateView, before bindField runs in onViewCreated, so bindField can apply the themed
     * color again when it sets the icon.
     */
    private int iconColor = Color.WHITE;

    public IconMetaFieldFragment() {
    }

    /**
     * Subclasses call this first. A layout without these ids leaves the fields null, which
     * bindField and applyTheme check before use.
     */
    @Override
    protected void bindViews(View view) {
        iconView = (IconView) view.findViewById(AppResources.IdRes.icon);
        titleView = (ThemedTextView) view.findViewById(AppResources.IdRes.title);
    }

    @Override
    protected void bindField(T metaField) {
        if (iconView != null) {
            iconView.setIcon(metaField.getIcon());
            iconView.setTextColor(iconColor);
        }

        if (titleView != null) {
            titleView.setText(metaField.getName());
        }
    }

    @Override
    protected void applyTheme(View view) {
        super.applyTheme(view);

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        ProvisioningStyle style = appTheme.provisioning;

        iconColor = appTheme.parseColor(style.getIconColor());
        if (iconView != null) {
            iconView.setTextColor(iconColor);
        }

        if (titleView != null) {
            titleView.applyTheme(appTheme, appTheme.getTextStyle(style.getDeviceSetupScreenStyle().getTitleTextStyle()));
        }
    }
}
