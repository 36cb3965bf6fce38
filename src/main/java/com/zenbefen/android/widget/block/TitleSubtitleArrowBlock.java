/*
 * Title-subtitle block whose right icon is set to icn_arrow_move during binding, whatever the
 * layout direction; its tint follows the block color unless setRightIconColor gives another.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.AppResources;

public class TitleSubtitleArrowBlock extends TitleSubtitleRightIconBlock {

    public TitleSubtitleArrowBlock(Context context) {
        super(context);
    }

    public TitleSubtitleArrowBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleSubtitleArrowBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        setRightIcon(AppResources.DrawableRes.icn_arrow_move);
    }
}
