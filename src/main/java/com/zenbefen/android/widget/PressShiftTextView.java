/*
 * Button that moves its text down by 1dp while pressed, with long-click and text selection turned
 * off. It works the same way as PressOffsetImageView: press changes post runnables that save and
 * shift the padding, and on release they put it back.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.util.DimensionUtils;

public class PressShiftTextView extends AppCompatButton {

    /**
     * Set in initView, which every constructor calls.
     */
    private int pressOffsetPx;
    private int savedPaddingTop = 0;
    private int savedPaddingBottom = 0;

    public PressShiftTextView(Context context) {
        super(context);
        initView();
    }

    public PressShiftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PressShiftTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        pressOffsetPx = DimensionUtils.dpToPx(1f, getContext());
        setLongClickable(false);
        // With long-click and selection off, a long press cannot start selection or a context
        // action on the button text.
        setTextIsSelectable(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending runnables means no padding change runs after the view has left the
        // window.
        removeCallbacks(pressDownRunnable);
        removeCallbacks(pressUpRunnable);
    }

    @Override
    public void setPressed(boolean pressed) {
        // This is computed before super.setPressed for the same reason as in PressOffsetImageView:
        // afterwards the two values would always match.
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
        // The padding is saved fresh on each press, so padding changed between presses is what
        // gets restored.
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
