/*
 * Text-mode row holder that adds a state icon showing whether the field validated. applyTheme
 * caches green and red from the theme, and bind redraws the icon only when validity differs from
 * what the icon shows. The adapter calls applyTheme right after creating the holder, so the
 * colours are set before the first bind.
 */
package com.zenbefen.android.widget.metafields;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources.drawable;
import com.zenbefen.android.AppResources.id;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

class StateMetaFieldViewHolder extends MetaFieldViewHolder {

    private ImageView stateIcon;
    private final boolean checkable;

    /**
     * Both colours are read in applyTheme; bind before applyTheme would tint with 0.
     */
    private int greenColor;
    private int redColor;

    StateMetaFieldViewHolder(View convertView, boolean checkable) {
        super(convertView);
        this.checkable = checkable;
        this.stateIcon = convertView.findViewById(id.state);
    }

    @Override
    void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        greenColor = appTheme.getColorByTag("green");
        redColor = appTheme.getColorByTag("red");
    }

    @Override
    void bind(MetaFieldItem item) {
        super.bind(item);
        boolean valid = item.valid;

        // The tag remembers the validity last drawn: it is null on the first bind and is
        // re-checked on each recycle, so the image is reset only when validity changes. A valid
        // field shows a green checkmark; an invalid one shows a red alert.
        Object truth = stateIcon.getTag();
        if (truth == null || (Boolean) truth != valid) {
            if (valid) {
                if (checkable) {
                    stateIcon.setImageResource(drawable.icn_checkmark_selected);
                    stateIcon.setColorFilter(greenColor, PorterDuff.Mode.SRC_ATOP);
                    stateIcon.setTag(Boolean.TRUE);
                } else {
                    // This branch clears the image and records the valid state in the tag.
                    stateIcon.setImageBitmap(null);
                    stateIcon.setTag(Boolean.TRUE);
                }
            } else {
                stateIcon.setImageResource(drawable.icn_alert);
                stateIcon.setColorFilter(redColor, PorterDuff.Mode.SRC_ATOP);
                stateIcon.setTag(Boolean.FALSE);
            }
        }
    }
}
