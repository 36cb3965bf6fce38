/*
 * Image button that both shifts and dims while pressed, with alpha at 0.6 when down and 1 when
 * released. It also keeps the click listener it was given so callers can read it back.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OffsetImageButton extends PressOffsetImageView {

    protected View.OnClickListener onClickListener;

    public OffsetImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OffsetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OffsetImageButton(Context context) {
        super(context);
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored after the superclass call, so getOnClickListener returns null
        // until a listener is set.
        super.setOnClickListener(l);
        this.onClickListener = l;
    }

    @Override
    protected void applyPressPadding() {
        super.applyPressPadding();
        setAlpha(0.6f);
    }

    @Override
    protected void restorePadding() {
        super.restorePadding();
        setAlpha(1f);
    }
}
