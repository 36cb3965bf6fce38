/*
 * Title block whose right icon is an arrow chosen by layout direction: ic_arrow_left for
 * right-to-left, arrow_step otherwise.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.AppResources;

public class TitleArrowBlock extends TitleRightIconBlock {

    public TitleArrowBlock(Context context) {
        super(context);
    }

    public TitleArrowBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleArrowBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            // At this point the icon is tinted with the default white block color;
            // applyThemeColors re-tints it once a theme is applied.
            setRightIcon(AppResources.DrawableRes.ic_arrow_left);
        } else {
            setRightIcon(AppResources.DrawableRes.arrow_step);
        }
    }
}
