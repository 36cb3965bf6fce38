/*
 * Holds and styles the views of one table row: an indicator image, a name text and a value text
 * found by id in the inflated item. The adapter may detach any of them or null the indicator or
 * value reference, so bind treats those two as optional but always uses the name view. bind
 * restyles the row from the theme only when the theme name changes, then applies selection state,
 * text and tint; onDragStart and onDragEnd scale the row up and back during a drag.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.Table.Row;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.list.drag.DragViewHolder;
import com.zenbefen.android.widget.themed.ThemedTextView;

final class TableRowHolder extends RecyclerView.ViewHolder implements DragViewHolder {

    ImageView indicatorView;
    TextView nameView;
    TextView valueView;

    /**
     * Zero until a non-null theme name has been bound, so before that unselected rows are drawn at
     * alpha 0.
     */
    private float unselectedAlpha;
    /**
     * Name of the theme last applied; bind skips rebuilding drawables and text styles while it
     * matches.
     */
    private String themeName;

    TableRowHolder(View itemView) {
        super(itemView);
        indicatorView = itemView.findViewById(AppResources.IdRes.indicator);
        nameView = itemView.findViewById(AppResources.IdRes.name);
        valueView = itemView.findViewById(AppResources.IdRes.value);
    }

    /**
     * Maps a column name to its view; any name other than icon, name or value gives null, which
     * the adapter treats as a column with no view.
     */
    View getViewByName(String name) {
        if ("icon".equals(name)) {
            return indicatorView;
        }

        if ("name".equals(name)) {
            return nameView;
        }

        if ("value".equals(name)) {
            return valueView;
        }

        return null;
    }

    public void bind(Row row, boolean isSelected, int color, String themeName) {
        // Theme styling runs only for a new non-null theme name, so a null name keeps whatever
        // styling was applied last.
        if (themeName != null && (this.themeName == null || !TextUtils.equals(themeName, this.themeName))) {
            this.themeName = themeName;

            AppTheme theme = ThemeManager.getInstance().getThemeOrDefault(themeName);
            TableStyle style = theme.widget.table;

            unselectedAlpha = style.unselectedAlpha;

            StateListDrawable drawable = new StateListDrawable();

            GradientDrawable selectedColorDrawable = new GradientDrawable();
            selectedColorDrawable.setShape(GradientDrawable.RECTANGLE);
            int selectedColor = theme.parseColor(style.backgroundColor, style.backgroundAlpha);
            selectedColorDrawable.setColor(selectedColor);
            float radius = DimensionUtils.dpToPx(style.cornersSize, itemView.getContext());
            selectedColorDrawable.setCornerRadius(radius);
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedColorDrawable);

            // The selected entry has to be added before the wild card, since a state list uses the
            // first entry that matches and the wild card matches every state.
            ColorDrawable stateDrawable = new ColorDrawable(0x00000000);
            drawable.addState(StateSet.WILD_CARD, stateDrawable);

            itemView.setBackground(drawable);

            TextStyle styleText = theme.getTextStyle(style.nameTextStyle);
            ThemedTextView.applyStyle(nameView, theme, styleText);
            ThemedTextView.applyStyle(valueView, theme, theme.getTextStyle(style.valueTextStyle));

            // The name color follows nameView's selected flag, which the adapter sets from its
            // selectedId, while the background follows the row's own flag set on itemView.
            int statePressedColor = theme.parseColor(style.currentRowColor);
            int stateDefaultColor = theme.parseColor(styleText);
            ColorStateList textColor = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected}, // selected
                            new int[]{}                  // default
                    },
                    new int[]{
                            statePressedColor, stateDefaultColor
                    }
            );
            nameView.setTextColor(textColor);
        }

        // The row's own selected flag, toggled by clicks, drives the background, the checkbox
        // image and full versus unselected alpha.
        boolean isRowSelected = row.isSelected();
        itemView.setSelected(isRowSelected);
        if (isRowSelected) {
            nameView.setAlpha(1.0f);
            if (indicatorView != null) {
                indicatorView.setImageResource(AppResources.DrawableRes.bg_table_checkbox_selected);
                indicatorView.setAlpha(1.0f);
            }

            if (valueView != null) {
                valueView.setAlpha(1.0f);
            }
        } else {
            nameView.setAlpha(unselectedAlpha);
            if (indicatorView != null) {
                indicatorView.setImageResource(AppResources.DrawableRes.bg_table_checkbox_unselected);
                indicatorView.setAlpha(unselectedAlpha);
            }

            if (valueView != null) {
                valueView.setAlpha(unselectedAlpha);
            }
        }

        nameView.setSelected(isSelected);

        nameView.setText(row.getName());
        if (indicatorView != null) {
            // SRC_IN replaces the checkbox image's colors with the tint while keeping its shape.
            indicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        if (valueView != null) {
            valueView.setText(row.getValue());
        }
    }

    @Override
    public void onDragStart() {
        // Enlarges the row by 10 percent over the platform's short animation time while it is
        // dragged; onDragEnd returns it to full size.
        float scale = 1.1f;
        ViewCompat.animate(itemView)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    @Override
    public void onDragEnd() {
        float scale = 1.0f;
        ViewCompat.animate(itemView)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

}
