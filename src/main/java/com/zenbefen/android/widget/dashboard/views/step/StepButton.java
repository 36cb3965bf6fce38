/*
 * Turns a held press into repeated clicks. The press hook applyPressPadding schedules
 * repeatRunnable for 200 ms later. Each run calls the click listener and reposts itself, sooner as
 * the count grows, until the release hook restorePadding removes it. Once a repeat has fired,
 * performClick and callOnClick report success without dispatching, so the release does not add one
 * more click.
 */
package com.zenbefen.android.widget.dashboard.views.step;

import android.content.Context;
import android.util.AttributeSet;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.widget.OffsetImageButton;

public class StepButton extends OffsetImageButton {

    private WeakHandler repeater;

    /**
     * Stays true from the first repeat until the next press, so a click after a repeating press is
     * swallowed.
     */
    private boolean repeating = false;
    private int repeatCount = 0;
    private int repeatDelay = 200;
    // Repeats the click while the button is held, speeding up after 10 and 20 repeats
    private final Runnable repeatRunnable = new Runnable() {
        @Override public void run() {
            repeating = true;
            if (onClickListener != null) {
                onClickListener.onClick(StepButton.this);
            }
            repeatCount++;
            // The delay is set after the count goes up. The wait after runs 1 to 10 stays 200 ms,
            // after runs 11 to 20 it is 150 ms, and from run 21 on it is 100 ms.
            if (repeatCount > 20) {
                repeatDelay = 100;
            } else if (repeatCount > 10) {
                repeatDelay = 150;
            }
            repeater.postDelayed(repeatRunnable, repeatDelay);
        }
    };

    public StepButton(Context context) {
        super(context);
        initRepeater();
    }

    public StepButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRepeater();
    }

    public StepButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRepeater();
    }

    private void initRepeater() {
        this.repeater = new WeakHandler();
    }

    @Override
    public boolean performClick() {
        if (repeating) {
            return true;
        }
        return super.performClick();
    }

    @Override
    public boolean callOnClick() {
        if (repeating) {
            return true;
        }
        return super.callOnClick();
    }

    @Override
    protected void applyPressPadding() {
        super.applyPressPadding();
        // Resetting all three before posting starts every press at the slow rate, with the first
        // repeat 200 ms away.
        repeating = false;
        repeatCount = 0;
        repeatDelay = 200;
        repeater.postDelayed(repeatRunnable, repeatDelay);
    }

    @Override
    protected void restorePadding() {
        super.restorePadding();
        // repeating is left as it was, so a performClick or callOnClick after a press that
        // repeated still returns without clicking.
        repeater.removeCallbacks(repeatRunnable);
    }
}
