/*
 * Row holder for the add-report item, set up once at creation: it themes the TitleBlock and, only
 * when canAdd is true, builds a title from the add-report label, a bracketed tinted icon and a
 * number.
 */
package com.zenbefen.android.widget.reporting.item;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.block.TitleBlock;

class AddReportHolder extends RecyclerView.ViewHolder {

    AddReportHolder(View view, boolean canAdd) {
        super(view);

        TitleBlock block = (TitleBlock) view;
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();

        block.applyTheme(theme);

        if (canAdd) {
            Context context = block.getContext();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(context.getString(AppResources.StringRes.action_add_report));
            builder.append(" (");
                // start and end bracket the single space that the image span will cover. The
                // number is appended after it, and inserting at end + 1 places a comma after its
                // first digit, so 2900 reads 2,900.
                int start = builder.length();
                builder.append(' ');
                    int end = builder.length();
                    builder.append(String.valueOf(2900));
                    builder.insert(end + 1, ",");
                builder.append(')');

            Drawable drawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.icn_power_symbol);
            if (drawable != null) {
                drawable = drawable.mutate();

                int iconSize = DimensionUtils.spToPx(theme.getTextStyle(theme.devices.getNameTextStyle()).getSize(), context);
                // Icon height is three quarters of the device-name text size, and the width keeps
                // the drawable's aspect ratio; for example, 24 px text gives an 18 px height, and
                // a 2:1 drawable then gets a 36 px width.
                iconSize = iconSize * 3 / 4;

                int tint = theme.getPrimaryColor();

                final int width = (int) (drawable.getIntrinsicWidth() * iconSize * 1f / drawable.getIntrinsicHeight());
                final int height = iconSize;

                drawable.setBounds(0, 0, width, height);
                drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);

                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            block.setTitle(builder);
        }
    }

}
