/*
 * Shows a checkmark icon beside the title and stores the checked state as the icon view's selected
 * flag, so the icon swaps between two drawables. bindViews runs inside the TitleBlock constructor,
 * loads both drawables and wraps them in a state list. applyThemeColors tints each drawable
 * separately, and the Checkable methods only read or flip the selected flag.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;

public class CheckBoxTitleBlock extends TitleBlock implements Checkable {

    private Drawable idleIcon;
    private Drawable selectedIcon;

    public CheckBoxTitleBlock(Context context) {
        super(context);
    }

    public CheckBoxTitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxTitleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // Locking the title color and clearing the view-level tint keep the block color from
        // overriding the per-drawable filters set in applyThemeColors.
        lockTitleColor();
        disableIconTint();

        idleIcon = ContextCompat.getDrawable(getContext(), AppResources.DrawableRes.icn_checkmark_idle);
        if (idleIcon != null) {
            // mutate gives this block its own drawable state, so the color filters added later do
            // not change other users of the same resource.
            idleIcon = idleIcon.mutate();
        }
        selectedIcon = ContextCompat.getDrawable(getContext(), AppResources.DrawableRes.icn_checkmark_selected);
        if (selectedIcon != null) {
            selectedIcon = selectedIcon.mutate();
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The selected entry must come first, because a state list uses the first matching entry
        // and the wildcard matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedIcon);
        stateListDrawable.addState(StateSet.WILD_CARD, idleIcon);

        setIcon(stateListDrawable);
    }

    @Override
    protected void applyThemeColors(AppTheme appTheme, int color) {
        super.applyThemeColors(appTheme, color);

        // The checked icon takes the theme's primary color, while the idle one follows the block
        // color chosen by type.
        selectedIcon.setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        idleIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean isChecked() {
        return getIcon().isSelected();
    }

    @Override
    public void setChecked(boolean checked) {
        getIcon().setSelected(checked);
    }

    @Override
    public void toggle() {
        getIcon().setSelected(!getIcon().isSelected());
    }
}
