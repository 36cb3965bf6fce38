/*
 * State-list background for text fields, holding three rounded rectangles for the pressed state,
 * the focused state and every other state, with stroke, fill and corner radius taken from a
 * theme's input field style. applyTheme sets all three at once. The corner radius is either a
 * fixed dp value or a percent of the drawable's height, and in the percent case onBoundsChange
 * recomputes it whenever the bounds change.
 */
package com.zenbefen.android.widget.themed.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.DimensionUtils;

/**
 * Dynamically colored drawables for EditText.
 */
public class EditTextBackgroundDrawable extends StateListDrawable {

    private final GradientDrawable pressedDrawable;
    private final GradientDrawable focusedDrawable;
    private final GradientDrawable normalDrawable;

    /**
     * -1 selects a fixed dp radius; any other value is a percent of the height.
     */
    private int cornerRadiusInPercent = -1;

    public EditTextBackgroundDrawable() {
        pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);

        focusedDrawable = new GradientDrawable();
        focusedDrawable.setShape(GradientDrawable.RECTANGLE);

        normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        // A state list picks the first entry that matches, so pressed wins over focused, and the
        // wildcard entry must stay last as the fallback.
        addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        addState(StateSet.WILD_CARD, normalDrawable);
    }

    public void applyTheme(Context context, AppTheme theme, InputField inputField) {
        cornerRadiusInPercent = inputField.getCornerRadiusInPercent();
        float radius;
        if (cornerRadiusInPercent != -1) {
            // This is integer arithmetic: height 45 at 50 percent gives 2250 / 100 = 22. Before
            // bounds are set the height is 0, so the radius stays 0 until onBoundsChange runs.
            radius = getBounds().height() * cornerRadiusInPercent / 100;
        } else {
            radius = DimensionUtils.dpToPx(inputField.getCornerRadius(), context);
        }

        int strokeWidth = DimensionUtils.dpToPxInt(inputField.getStrokeWidth(), context);
        int selectedStrokeColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());
        // All states use the same stroke color with different alpha: the selected alpha for
        // pressed and focused, the unselected alpha otherwise.
        int unselectedStrokeColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());
        // A background color of -1 means no fill, which is drawn transparent.
        int bgColor = inputField.getBackgroundColor() == -1 ? Color.TRANSPARENT : theme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());

        pressedDrawable.setStroke(strokeWidth, selectedStrokeColor);
        pressedDrawable.setColor(bgColor);
        pressedDrawable.setCornerRadius(radius);

        focusedDrawable.setStroke(strokeWidth, selectedStrokeColor);
        focusedDrawable.setColor(bgColor);
        focusedDrawable.setCornerRadius(radius);

        normalDrawable.setStroke(strokeWidth, unselectedStrokeColor);
        normalDrawable.setColor(bgColor);
        normalDrawable.setCornerRadius(radius);
    }

    /**
     * Replaces the fill in all three states with one color and leaves strokes and radius alone; a
     * later applyTheme overwrites it.
     */
    public void setColor(int color) {
        pressedDrawable.setColor(color);
        focusedDrawable.setColor(color);
        normalDrawable.setColor(color);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // A percent of 0 is skipped here, so its radius stays at the 0 that applyTheme computed.
        if (cornerRadiusInPercent > 0) {
            float radius = bounds.height() * cornerRadiusInPercent / 100;

            pressedDrawable.setCornerRadius(radius);
            focusedDrawable.setCornerRadius(radius);
            normalDrawable.setCornerRadius(radius);
        }
    }

}
