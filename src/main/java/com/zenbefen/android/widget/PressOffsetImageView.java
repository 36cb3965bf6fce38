/*
 * Image view that moves its content down by 1dp while pressed, keeping the view's size the same.
 * setPressed posts a runnable on each change of pressed state. The runnables apply or undo the
 * padding shift, and onDetachedFromWindow removes any pending ones.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenbefen.android.util.DimensionUtils;

public class PressOffsetImageView extends AppCompatImageView {

    /**
     * Padding saved at press time, which restorePadding puts back.
     */
    private int savedPaddingTop = 0;
    private int savedPaddingBottom = 0;

    /**
     * The field initializer runs after the superclass constructor, so getContext() is already set
     * here. At density 3, 1dp gives 3px.
     */
    private final int pressOffsetPx = DimensionUtils.dpToPx(1f, getContext());

    public PressOffsetImageView(Context context) {
        super(context);
    }

    public PressOffsetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressOffsetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(pressDownRunnable);
        removeCallbacks(pressUpRunnable);
    }

    @Override
    public void setPressed(boolean pressed) {
        // This must be read before super.setPressed, because afterwards isPressed() already equals
        // pressed and changed would always be false.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);

        if (changed) {
            if (pressed) {
                post(pressDownRunnable);
            } else {
                post(pressUpRunnable);
            }
        }
    }

    protected void applyPressPadding() {
        // Example: top and bottom padding of 8 with an offset of 3 become 11 and 5. The total
        // stays 16, so the content moves down 3px without resizing, and restorePadding sets them
        // back to 8 and 8.
        savedPaddingTop = getPaddingTop();
        savedPaddingBottom = getPaddingBottom();
        setPaddingRelative(getPaddingStart(),
                savedPaddingTop + pressOffsetPx,
                getPaddingEnd(),
                savedPaddingBottom - pressOffsetPx);
    }

    protected void restorePadding() {
        setPaddingRelative(getPaddingStart(), savedPaddingTop, getPaddingEnd(), savedPaddingBottom);
    }

    private final Runnable pressDownRunnable = new Runnable() {
        @Override
        public void run() {
            applyPressPadding();
        }
    };

    private final Runnable pressUpRunnable = new Runnable() {
        @Override
        public void run() {
            restorePadding();
        }
    };
}
