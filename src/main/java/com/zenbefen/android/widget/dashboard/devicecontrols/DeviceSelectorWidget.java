/*
 * Shows the device chosen in a DeviceSelector widget as a dropdown-style text field.
 * styleValueView gives the value view an end dropdown drawable and an input-field background,
 * onApplyTheme themes that background and sets padding and text color, and onWidgetUpdate shows
 * either the selected device's name with an optional start icon or a faded hint. The fields
 * iconResId, iconColor and dropDownColor record what has already been applied to the view's
 * compound drawables, so updates rebuild or retint them only when something changed.
 * styleValueView resets all three because it replaces those drawables.
 */
package com.zenbefen.android.widget.dashboard.devicecontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

/**
 * Device selector widget.
 */
public class DeviceSelectorWidget extends ValueWidget {

    /**
     * -1 means no device icon is set. Any other value is the resource of the start drawable now
     * shown, which setDeviceText compares against to skip reloading.
     */
    private int iconResId = -1;
    /**
     * Tint last applied to the device icon. When the selector color differs from it, setDeviceText
     * retints the existing drawable instead of reloading it.
     */
    private int iconColor = 0x00;
    /**
     * Tint last applied to the end dropdown drawable by updateIconColor.
     */
    private int dropDownColor = 0x00;

    public DeviceSelectorWidget() {
        super(WidgetType.DEVICE_SELECTOR);
    }

    @Override
    protected void styleValueView(FontSizeDependentTextView valueView) {
        // The drawables set below are new and untinted, so the caches must be reset. Otherwise a
        // later update would find matching cached values and skip the tint or the icon.
        iconColor = 0x00;
        dropDownColor = 0x00;
        iconResId = -1;

        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // The dropdown goes in the end slot, index 2 of getCompoundDrawablesRelative. setHintText,
        // setDeviceText and updateIconColor read it back from there and keep it in place.
        Drawable dropDown = ContextCompat.getDrawable(valueView.getContext(), AppResources.DrawableRes.icn_menu_dropdown);
        if (dropDown != null) {
            // mutate() gives this view its own drawable state, so later tinting does not reach
            // other users of the resource. Bounds must be set because setCompoundDrawablesRelative
            // uses them exactly as given.
            dropDown = DrawableCompat.wrap(dropDown.mutate());
            dropDown.setBounds(0, 0, dropDown.getIntrinsicWidth(), dropDown.getIntrinsicHeight());

        }
        valueView.setCompoundDrawablesRelative(null, null, dropDown, null);

        // onApplyTheme finds this background with an instanceof check and applies the input-field
        // theme to it.
        valueView.setBackground(new EditTextBackgroundDrawable());
    }

    @Override
    public void onWidgetUpdate(View widgetView, Project project, Widget widget) {
        super.onWidgetUpdate(widgetView, project, widget);

        DeviceSelector deviceSelector = (DeviceSelector) widget;

        updateIconColor(widgetView, deviceSelector);

        //updating value
        WidgetValueLayout widgetLayout = (WidgetValueLayout) widgetView;
        FontSizeDependentTextView valueView = widgetLayout.getValueView();

        //updating font size if changed
        FontSize fontSize = deviceSelector.getFontSize();
        if (fontSize != valueView.getFontSize()) {
            valueView.setFontSize(fontSize);
        }

        String value = deviceSelector.getValue();
        // A value of "17" parses to 17. Anything NumberParser cannot read falls back to -1, which
        // the check below treats as no selection.
        int deviceId = NumberParser.parseInt(value, -1);

        // The device is shown only when all three tests pass. For example, an id that parses but
        // is no longer in the project, or a device that is not connected, falls back to the hint.
        if (deviceId != -1
                && project.containsDevice(deviceId)
                && deviceSelector.isDeviceConnected(deviceId)) {
            Device device = project.getDevice(deviceId);
            setDeviceText(valueView, device, deviceSelector);
        } else {
            String hint = deviceSelector.getHint();
            setHintText(valueView, hint, deviceSelector);
        }
    }

    protected void setHintText(TextView valueView, String hint, DeviceSelector deviceSelector) {
        if (TextUtils.isEmpty(hint)) {
            valueView.setText("Choose Device...");
        } else {
            valueView.setText(hint);
        }
        int color = deviceSelector.getColor();

        // An alpha of 122 out of 255, about 48% opacity, fades the hint. A selected device uses
        // the color unchanged.
        color = ColorUtils.setAlphaComponent(color, 122);
        valueView.setTextColor(color);

        //removing device icon, keeping the dropdown one
        valueView.setCompoundDrawablesRelative(null, null, valueView.getCompoundDrawablesRelative()[2], null);
        // Clearing the cache makes the next setDeviceText load and set the icon again, even when
        // it is the same resource as before.
        iconResId = -1;
    }

    protected void setDeviceText(TextView valueView, Device device, DeviceSelector deviceSelector) {
        Context ctx = valueView.getContext();

        String deviceName = device.getName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = ctx.getString(AppResources.StringRes.default_device_name);
        }
        int color = deviceSelector.getColor();

        valueView.setText(deviceName);
        valueView.setTextColor(color);

        if (deviceSelector.isShowIcon()) {
            int newIconResId = DeviceIcons.getDeviceIconRes(device, ctx);
            // The drawable is rebuilt only when the icon resource changes. An update that keeps
            // the resource but has a new color goes to the retint branch instead.
            if (iconResId != newIconResId) {
                iconResId = newIconResId;

                Drawable icon = ContextCompat.getDrawable(ctx, iconResId);
                if (icon != null) {
                    icon = DrawableCompat.wrap(icon.mutate());
                    DrawableCompat.setTint(icon, color);
                    // The icon is always drawn as a 20dp square, whatever its intrinsic size.
                    int iconSize = DimensionUtils.dpToPxInt(20.0F, ctx);
                    icon.setBounds(0, 0, iconSize, iconSize);

                    // The color is recorded only when the drawable actually loaded. If it did not
                    // load, the start slot is cleared below while iconResId still holds the new
                    // resource.
                    iconColor = color;
                }

                valueView.setCompoundDrawablesRelative(icon, null, valueView.getCompoundDrawablesRelative()[2], null);

                //updating text bounds
                valueView.postInvalidate();
            } else if (iconColor != color) {
                // Setting the tinted drawable again and posting an invalidate refreshes the text
                // layout around it.
                Drawable[] drawables = valueView.getCompoundDrawablesRelative();
                if (drawables[0] != null) {
                    DrawableCompat.setTint(drawables[0], color);
                    valueView.setCompoundDrawablesRelative(drawables[0], null, drawables[2], null);
                    //updating text bounds
                    valueView.postInvalidate();

                    iconColor = color;
                }
            }
        } else {
            Drawable[] drawables = valueView.getCompoundDrawablesRelative();
            if (drawables[0] != null) {
                //removing icon
                valueView.setCompoundDrawablesRelative(null, null, drawables[2], null);
                //updating text bounds
                valueView.postInvalidate();
            }
            // Resetting the cache means that turning the icon back on loads it again.
            iconResId = -1;
        }
    }

    /**
     * Tints the end (dropdown) drawable only when the configured icon color differs from the
     * cached one. This uses its own dropDownColor field, separate from the device icon tint
     * written in setDeviceText.
     */
    protected void updateIconColor(View widgetView, DeviceSelector deviceSelector) {
        FontSizeDependentTextView valueView = (FontSizeDependentTextView) widgetView.findViewById(AppResources.IdRes.value);

        int iconColor = deviceSelector.getIconColor();
        if (this.dropDownColor != iconColor) {
            this.dropDownColor = iconColor;

            Drawable[] drawables = valueView.getCompoundDrawablesRelative();
            // This runs only on a change. For example, the first update after styleValueView has
            // reset dropDownColor to 0 applies any nonzero icon color.
            DrawableCompat.setTint(drawables[2], iconColor);
        }
    }

    @Override
    protected void onApplyTheme(Context ctx, View widgetView, ThemeManager themeManager, AppTheme theme, Widget widget) {
        super.onApplyTheme(ctx, widgetView, themeManager, theme, widget);

        WidgetValueLayout widgetLayout = (WidgetValueLayout) widgetView;
        FontSizeDependentTextView valueView = widgetLayout.getValueView();

        //applying background
        Drawable background = valueView.getBackground();
        if (background instanceof EditTextBackgroundDrawable) {
            ((EditTextBackgroundDrawable) background).applyTheme(ctx, theme, theme.widgetSettings.inputField);
        }

        // The same 8dp is used for the start and end padding and for the gap between the text and
        // the compound drawables.
        int padding = DimensionUtils.dpToPx(8.0F, ctx);
        valueView.setPaddingRelative(padding, 0, padding, 0);
        valueView.setCompoundDrawablePadding(padding);

        // This sets the selector color at full strength; the faded hint color comes only from
        // setHintText.
        valueView.setTextColor(((DeviceSelector) widget).getColor());
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((DeviceSelector) widget).getFontSize();
    }
}
