/*
 * Title block with a second icon on the right, tinted like the main icon: a non-zero
 * rightIconColor overrides the block color. The view is found in bindViews and is re-tinted by
 * applyThemeColors on each theme change and by each setter.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;

public class TitleRightIconBlock extends TitleBlock {

    private int       rightIconColor;
    private ImageView rightIcon;

    public TitleRightIconBlock(Context context) {
        super(context);

        // This runs after the superclass constructor, and so after bindViews; a color set during
        // binding would be reset to zero here.
        this.rightIconColor = 0;
    }

    public TitleRightIconBlock(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.rightIconColor = 0;
    }

    public TitleRightIconBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.rightIconColor = 0;
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.block_title_righticon;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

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
        // getColor returns the last theme's block color, or white before any theme, so an icon set
        // early is re-tinted later by applyThemeColors.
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

    public void setOnRightIconClickListener(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }
}
