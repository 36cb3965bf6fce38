/*
 * Builds unstarted ValueAnimators that resize a view by writing each animated integer into its
 * layout params and requesting a new layout. Callers start, chain or combine the returned Animator
 * themselves.
 */
package com.zenbefen.android.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimationHelper {

    /**
     * Steps the view's layout height from the from value to the to value; e.g. ofInt(0, 300)
     * yields heights rising from 0 to 300 over the animator's duration.
     */
    public static Animator animateHeight(final View view, int from, int to) {
        ValueAnimator widthAnimator = ValueAnimator.ofInt(from, to);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The view must already have layout params when the first frame runs, because the
                // value is written straight into them.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return widthAnimator;
    }

    /**
     * Same as animateHeight, but drives the layout width.
     */
    public static Animator animateWidth(final View view, int from, int to) {
        ValueAnimator widthAnimator = ValueAnimator.ofInt(from, to);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return widthAnimator;
    }

}
