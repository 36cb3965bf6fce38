// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.ChartAnimator: the x and y
// drawing phases (0..1). This stand-in runs no chart animations, so both phases stay at 1.
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseY = 1f;
    protected float mPhaseX = 1f;

    public float getPhaseY() {
        return mPhaseY;
    }

    public float getPhaseX() {
        return mPhaseX;
    }
}
