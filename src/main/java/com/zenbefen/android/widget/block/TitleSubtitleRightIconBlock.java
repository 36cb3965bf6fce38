/*
 * Title-subtitle block with a clickable right icon. A non-zero rightIconColor wins over the block
 * color, and applyThemeColors and each setter re-tint with that rule. The right icon can be
 * disabled and dimmed apart from the rest of the row, and the rest of the row can be faded apart
 * from it.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;

public class TitleSubtitleRightIconBlock extends TitleSubtitleBlock {

    private int       rightIconColor;

    protected ImageView rightIcon;

    public TitleSubtitleRightIconBlock(Context context) {
        super(context);

        // This runs after bindViews in the superclass constructor, so a color set during binding
        // would be reset to zero.
        this.rightIconColor = 0;
    }

    public TitleSubtitleRightIconBlock(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.rightIconColor = 0;
    }

    public TitleSubtitleRightIconBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.rightIconColor = 0;
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.block_title_subtitle_righticon;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        lockTitleColor();
        rightIcon = (ImageView) findViewById(AppResources.IdRes.right_icon);
    }

    @Override
    protected void applyThemeColors(AppTheme appTheme, int color) {
        super.applyThemeColors(appTheme, color);

        if (rightIconColor == 0) {
            rightIcon.setColorFilter(color);
        } else {
            rightIcon.setColorFilter(rightIconColor);
        }
    }

    public void setRightIcon(Drawable icon) {
        rightIcon.setImageDrawable(icon);
        rightIcon.setColorFilter(rightIconColor == 0 ? getColor() : rightIconColor);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setColorFilter(rightIconColor == 0 ? getColor() : rightIconColor);
    }

    public void setRightIconColor(int color) {
        rightIconColor = color;
        rightIcon.setColorFilter(rightIconColor == 0 ? getColor() : rightIconColor);
    }

    public void hideRightIcon() {
        // The icon is not hidden: it is disabled and drawn at half opacity, and it keeps its
        // space. The isEnabled check makes repeated calls no-ops.
        if (rightIcon.isEnabled()) {
            rightIcon.setEnabled(false);
            rightIcon.setAlpha(0.5f);
        }
    }

    public void showRightIcon() {
        if (!rightIcon.isEnabled()) {
            rightIcon.setEnabled(true);
            rightIcon.setAlpha(1f);
        }
    }

    public void setOnRightIconClickListener(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
        // Posted so that the hit rectangle is measured after layout; each call installs a new
        // touch delegate on this block, which replaces any earlier one.
        rightIcon.post(new TouchDelegateExpander(rightIcon, this));
    }

    public void setAlphaExceptRightIcon(float alpha) {
        // The right icon's alpha is left alone, so it keeps the 0.5 or 1 set by hideRightIcon or
        // showRightIcon.
        setIconAlpha(alpha);
        setTitleAlpha(alpha);
        setSubtitleAlpha(alpha);
    }
}
