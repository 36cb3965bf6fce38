/*
 * Shows a meta field with an icon in place of the state marker. It reuses the base holder's title,
 * value and theming, styles the icon view with the size and colour of the theme's metafield name
 * text style, and sets the item's icon on each bind.
 */
package com.zenbefen.android.widget.metafields;

import android.util.TypedValue;
import android.view.View;

import com.zenbefen.android.AppResources.id;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.IconView;

class IconMetaFieldViewHolder extends MetaFieldViewHolder {

    private IconView iconView;

    IconMetaFieldViewHolder(View convertView) {
        super(convertView);
        this.iconView = convertView.findViewById(id.icon);
    }

    @Override
    void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        TextStyle textStyle = appTheme.getTextStyle(appTheme.devices.getMetafieldNameTextStyle());
        // The size is given in scaled pixels, so the icon follows the user's font scale just as
        // the text does.
        this.iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.getSize());
        this.iconView.setTextColor(appTheme.parseColor(textStyle));
    }

    @Override
    void bind(MetaFieldItem item) {
        super.bind(item);

        iconView.setIcon(item.icon);
    }
}
