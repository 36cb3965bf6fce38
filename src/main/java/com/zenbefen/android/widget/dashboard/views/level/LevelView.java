/*
 * Shows a level bar as an image: a layer with a GradientDrawable track in the bar's color at the
 * theme's path alpha, under a LevelProgressDrawable fill. computePercent turns progress and max
 * into a percent; setProgress animates the fill from the currently shown percent with a
 * ValueAnimator, while layout changes and non-animated updates set it directly. Orientation and
 * flipped choose the edge the fill grows from. applyTheme stores the path alpha that setColor
 * uses, and the running animator is cancelled before a new one starts and when the view leaves the
 * window.
 */
package com.zenbefen.android.widget.dashboard.views.level;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.LevelStyle;

public class LevelView extends AppCompatImageView {

    private LevelProgressDrawable progressDrawable;
    private LayerDrawable layerDrawable;
    private GradientDrawable gradientDrawable;

    private ValueAnimator animator;
    private float max;
    private float progress;
    private boolean flipped = false;
    private int orientation = LinearLayout.VERTICAL;
    /**
     * Percent currently shown; it is the start value of the next animation and is updated on every
     * animation frame.
     */
    private int progressPercent = 0;
    /**
     * Upper bound in ms for one animation; below it each percent step costs 40 ms.
     */
    private int maxAnimationDuration = 400;
    private int pathAlpha;

    /**
     * Each frame copies the animated value into progressPercent and the drawable, so a cancelled
     * animation leaves progressPercent at the last frame shown.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progressPercent = (Integer) animation.getAnimatedValue();
            progressDrawable.setProgressPercent(progressPercent);
        }
    };

    @SuppressWarnings("UnusedDeclaration")
    public LevelView(Context context) {
        super(context);
        initDrawables();
    }

    @SuppressWarnings("UnusedDeclaration")
    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    @SuppressWarnings("UnusedDeclaration")
    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running animator so it no longer drives the drawable after detach.
        cancelAnimation();
    }

    protected void initDrawables() {
        progressDrawable = new LevelProgressDrawable();
        progressDrawable.setGravity(Gravity.LEFT);
        gradientDrawable = new GradientDrawable();

        // Layer order draws the track below the progress fill.
        layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable, progressDrawable});

        setImageDrawable(layerDrawable);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        refreshProgress();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        updateProgress(progress, true);
    }

    public void updateProgress(float progress, boolean animate) {
        this.progress = progress;
        if (animate) {
            refreshProgress();
        } else {
            this.progressPercent = computePercent(progress, max);
            progressDrawable.setProgressPercent(progressPercent);
        }
    }

    protected void refreshProgress() {
        // Width is 0 before the first layout, so nothing animates then; onLayout applies the
        // percent later without animation.
        if (getWidth() != 0) {
            animateProgressTo(computePercent(progress, max));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a size or position change the percent is recomputed and set at once, covering updates
        // made while the width was 0.
        if (changed) {
            this.progressPercent = computePercent(progress, max);
            progressDrawable.setProgressPercent(progressPercent);
        }
    }

    public void setOrientation(int orientation) {
        if (this.orientation == orientation) {
            return;
        }

        this.orientation = orientation;
        int gravity;
        // Vertical orientation maps to LEFT or RIGHT, so the fill grows horizontally; horizontal
        // orientation maps to BOTTOM or TOP.
        if (this.orientation == LinearLayout.VERTICAL) {
            gravity = flipped ? Gravity.RIGHT : Gravity.LEFT;
        } else {
            gravity = flipped ? Gravity.TOP : Gravity.BOTTOM;
        }
        progressDrawable.setGravity(gravity);
        refreshProgress();
    }

    public void setFlipped(boolean flipped) {
        // False only when flipped is already true and true is passed again; every other call
        // reapplies gravity and resets the image drawable.
        if (!this.flipped || !flipped) {
            this.flipped = flipped;

            int gravity;
            if (this.orientation == LinearLayout.VERTICAL) {
                gravity = this.flipped ? Gravity.RIGHT : Gravity.LEFT;
            } else {
                gravity = this.flipped ? Gravity.TOP : Gravity.BOTTOM;
            }

            progressDrawable.setGravity(gravity);
            refreshProgress();

            setImageDrawable(layerDrawable);
        }
    }

    public void setColor(int color) {
        applyColor(color, pathAlpha);
    }

    public void applyTheme(AppTheme theme) {
        LevelStyle style = theme.widget.level;

        Context context = getContext();
        int cornersRadius = DimensionUtils.dpToPx(style.getCornerRadius(), context);
        progressDrawable.setCornerRadius(cornersRadius);
        gradientDrawable.setCornerRadius(cornersRadius);

        // The style value is scaled to 0-255, e.g. 0.3 becomes (int) 76.5 = 76.
        this.pathAlpha = (int) (style.getPathAlpha() * 255.0f);
    }

    private void applyColor(int color, int backgroundAlpha) {
        progressDrawable.setColor(color);
        gradientDrawable.setColor(color);
        gradientDrawable.setAlpha(backgroundAlpha);
    }

    private void animateProgressTo(int percent) {
        cancelAnimation();

        // 40 ms per percent step, capped: 30 to 45 is 15 * 40 = 600, cut to 400 by default. A zero
        // result, from no change or a zero cap, sets the percent at once.
        int maxDuration = Math.abs(percent - progressPercent) * 40;
        int duration = Math.min(maxAnimationDuration, maxDuration);

        if (duration > 0) {
            animator = ValueAnimator.ofInt(progressPercent, percent);
            animator.addUpdateListener(animatorUpdateListener);
            animator.setDuration(duration);
            animator.start();
        } else {
            progressDrawable.setProgressPercent(percent);
        }
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    /**
     * Set max animation duration
     *
     * @param duration max duration in ms; negative resets it to the default of 400ms, 0 disables animation
     */
    public void setMaxAnimationDuration(int duration) {
        if (duration < 0) {
            this.maxAnimationDuration = 400;
        } else {
            this.maxAnimationDuration = duration;
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            // With the listener removed and the animator cancelled, progressPercent stays at the
            // last frame shown.
            animator.removeUpdateListener(animatorUpdateListener);
            animator.cancel();
        }
    }

    /**
     * Values above max give 100; with a negative max the test flips, so values below it give 100.
     * Otherwise e.g. 30 of 120 is (int) (3000 / 120) = 25, and negative results are clamped to 0
     * by the drawable.
     */
    private static int computePercent(float value, float max) {
        if (max < 0) {
            if (value < max) {
                return 100;
            }
        } else {
            if (value > max) {
                return 100;
            }
        }
        return (int) (value * 100 / max);
    }
}
