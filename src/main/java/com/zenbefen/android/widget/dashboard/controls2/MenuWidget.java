/*
 * Shows a menu widget's current selection as text in a value view with a dropdown icon at its end.
 * The model value is a 1-based item number turned into an index into the labels: an index in range
 * shows that label, anything else shows the hint, which falls back to "Choose...". While the
 * project is inactive the text is prefixed with the bound pin's name. The icon tint is reapplied
 * only when the model's icon colour differs from the last one applied.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.factory.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

import java.util.Locale;

public class MenuWidget extends ValueWidget {

    /**
     * Color.TRANSPARENT means no tint applied yet, and it is reset on each bind so a new view gets
     * tinted. An icon colour that is exactly transparent is therefore never applied.
     */
    private int lastIconColor;

    public MenuWidget() {
        super(WidgetType.MENU);
        this.lastIconColor = Color.TRANSPARENT;
    }

    @Override
    protected void onBind(Context appContext, View rootView, Project project, Widget widget) {
        super.onBind(appContext, rootView, project, widget);
        lastIconColor = Color.TRANSPARENT;
    }

    @Override
    protected void styleValueView(FontSizeDependentTextView textView) {
        Context context = textView.getContext();

        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

        //icon
        Drawable menuIcn = ContextCompat.getDrawable(context, AppResources.DrawableRes.icn_menu_dropdown);
        if (menuIcn != null) {
            // mutate keeps the tint from reaching other users of the same drawable. Bounds must be
            // set because setCompoundDrawablesRelative uses the drawable's existing bounds.
            Drawable wrapFocused = DrawableCompat.wrap(menuIcn.mutate());
            wrapFocused.setBounds(0, 0, wrapFocused.getIntrinsicWidth(), wrapFocused.getIntrinsicHeight());
            menuIcn = wrapFocused;
        }
        // The icon goes in the end slot, which onWidgetUpdate reads back as index 2.
        textView.setCompoundDrawablesRelative(null, null, menuIcn, null);

        //background
        textView.setBackground(new EditTextBackgroundDrawable());
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        super.onWidgetUpdate(view, project, widget);

        Menu menuWidget = (Menu) widget;
        WidgetValueLayout container = (WidgetValueLayout) view;
        FontSizeDependentTextView menuView = container.getValueView();

        FontSize fontSize = menuWidget.getFontSize();

        // Only changes the font size when it differs from the current one.
        if (fontSize != menuView.getFontSize()) {
            menuView.setFontSize(fontSize);
        }

        String menuValue = menuWidget.getValue();
        if (!TextUtils.isEmpty(menuValue)) {
            // Converts the 1-based value to an index, e.g. "3" gives 2. "0" gives -1, and a number
            // past the last label is out of range too; both show the hint.
            int index = NumberParser.parseInt(menuValue) - 1;
            String[] items = menuWidget.getLabels();

            if (index >= 0 && index < items.length) {
                setLabelText(menuView, index, menuWidget, project);
            } else {
                setHintText(menuView, menuWidget, project);
            }
        } else {
            setHintText(menuView, menuWidget, project);
        }

        int iconColor = menuWidget.getIconColor();
        if (lastIconColor != iconColor) {
            lastIconColor = iconColor;
            // Index 2 is the end drawable set in styleValueView; mutate again so only this view's
            // icon is tinted.
            Drawable icnDrawable = menuView.getCompoundDrawablesRelative()[2].mutate();
            icnDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setHintText(TextView valueView, Menu menuWidget, Project project) {
        String hint = menuWidget.getHint();
        if (TextUtils.isEmpty(hint)) {
            hint = "Choose...";
        }
        // Inactive projects prefix the pin name, giving text like "name: Choose...".
        if (!project.isActive()) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, menuWidget);
            if (pin != null) {
                hint = String.format(Locale.ENGLISH, "%s: %s", pin.getName(), hint);
            }
        }
        valueView.setText(hint);
        // Alpha 122 dims the hint relative to a selected label, which uses the full colour.
        valueView.setTextColor(ColorUtils.setAlphaComponent(menuWidget.getColor(), 122));
    }

    private void setLabelText(TextView valueView, int index, Menu menuWidget, Project project) {
        String label = menuWidget.getLabels()[index];
        if (TextUtils.isEmpty(label)) {
            // An empty label falls back to a formatted hint that uses the 1-based item number.
            label = valueView.getResources().getString(AppResources.StringRes.format_menu_item_hint, index + 1);
        }
        if (!project.isActive()) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, menuWidget);
            if (pin != null) {
                label = String.format(Locale.ENGLISH, "%s: %s", pin.getName(), label);
            }
        }

        valueView.setText(label);
        valueView.setTextColor(menuWidget.getColor());
    }

    @Override
    protected void onUnbind(View view) {
        //nothing
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, rootView, themeManager, appTheme, widget);

        WidgetValueLayout container = (WidgetValueLayout) rootView;
        FontSizeDependentTextView menuView = container.getValueView();

        // 8dp is used both as start and end padding and as the gap between the text and the icon.
        int paddingPx = DimensionUtils.dpToPxInt(8, context);
        menuView.setPaddingRelative(paddingPx, 0, paddingPx, 0);
        menuView.setCompoundDrawablePadding(paddingPx);

        menuView.setTextColor(((Menu) widget).getColor());
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((Menu) widget).getFontSize();
    }

}
