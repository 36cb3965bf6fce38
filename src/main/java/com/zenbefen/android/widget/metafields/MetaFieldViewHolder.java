/*
 * Base row holder for a meta field. It looks up the separator, title, value and arrow views once.
 * applyTheme colours them from the current theme, and bind fills in the name and text, turns links
 * on or off, and adjusts the top padding. Subclasses extend both methods and call the base
 * versions first.
 */
package com.zenbefen.android.widget.metafields;

import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources.id;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.text.LabelTextView;

class MetaFieldViewHolder extends RecyclerView.ViewHolder {

    private Separator separator;
    private LabelTextView title;
    private ThemedTextView value;
    private ImageView arrow;

    MetaFieldViewHolder(View convertView) {
        super(convertView);
        this.separator = convertView.findViewById(id.separator);
        this.title = convertView.findViewById(id.title);
        this.value = convertView.findViewById(id.value);
        this.arrow = convertView.findViewById(id.arrow);
    }

    /**
     * The value text and the arrow tint both take the theme's metafield name text style, so the
     * arrow matches the text colour.
     */
    void applyTheme() {
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        this.separator.onThemeChanged(appTheme);
        this.title.onThemeChanged(appTheme);
        TextStyle textStyle = appTheme.getTextStyle(appTheme.devices.getMetafieldNameTextStyle());
        this.value.applyTheme(appTheme, textStyle);
        this.arrow.setColorFilter(appTheme.parseColor(textStyle));
    }

    void bind(MetaFieldItem item) {
        title.setText(item.fieldName);

        value.setText(item.text);

        // Contact fields get clickable email and phone links through DimensionUtils.linkify.
        if (item.contactable) {
            value.setLinksClickable(true);
            DimensionUtils.linkify(value, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        } else {
            // A recycled holder may have been linkified for a contact field before, so every click
            // and movement setting is reset explicitly.
            value.setMovementMethod(null);
            value.setLongClickable(false);
            value.setClickable(false);
            value.setLinksClickable(false);
        }

        // Multi-line text gets 4dp of top padding, and single-line text gets none. Reading the
        // current padding first skips needless layout requests. The text must not be null, since
        // contains would throw.
        if (item.text.contains("\n")) {
            if (value.getPaddingTop() == 0) {
                value.setPaddingRelative(0, DimensionUtils.dpToPx(4, value.getContext()), 0, 0);
            }
        } else {
            if (value.getPaddingTop() != 0) {
                value.setPaddingRelative(0, 0, 0, 0);
            }
        }

    }

}
