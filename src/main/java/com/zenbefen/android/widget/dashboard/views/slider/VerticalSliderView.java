/*
 * A vertical slider built entirely in code: a FrameLayout holding a track ImageView and a
 * SliderHandleView that moves along Y. Handle positions are pixels from the top, where 0 means max
 * and trackLength means 0, and progress maps linearly between them. While the view is enabled it
 * intercepts every touch and routes it through a gesture detector. A tap animates the handle to
 * the touch point, a drag that starts on the handle follows the finger, and lifting or cancelling
 * the drag reports that the change is finished. updateLevel turns the handle's Y into the track's
 * fill level, both on every animation frame and after each direct move. setColor reads the stroke
 * width, stroke flag, strip flag and fill alpha that applyTheme stores, so its result depends on
 * which theme was applied last.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.util.DimensionUtils;

/**
 * Vertical slider.
 *
 * UI building entirely relies on programmatic code.
 *
 */
public class VerticalSliderView extends AbstractSliderView {

    private GestureDetectorCompat gestureDetector;

    /**
     * Pixel range in which the handle's top can move: the view height minus the handle's measured
     * height. It stays 0 until onSizeChanged runs.
     */
    private int trackLength;
    /**
     * True only while a gesture that began on the handle is in progress; while it is set,
     * setProgress drops external updates.
     */
    private boolean touching;

    private SliderHandleView handleView;

    private float progress;
    private float max;

    private LayerDrawable trackDrawable;
    private HandleDrawable handleDrawable;
    private GradientDrawable progressDrawable;
    private GradientDrawable pathDrawable;
    /**
     * Kept so setColor can give the handle a zero-width stroke in its own fill color when the
     * theme has no stroke.
     */
    private int handleFillColor;

    /**
     * Stored in dp and converted to pixels each time it is used.
     */
    private int strokeWidth = 0;
    /**
     * Range 0..255; applied to the path layer only.
     */
    private int fillAlpha = 255;

    private boolean stripsStrictColor = false;
    private boolean hasHandleStroke = false;

    /**
     * 5dp side margin of the track, which also caps the shadow radius in applyStripSize.
     */
    private int stripInset;

    public VerticalSliderView(Context context) {
        super(context);
        init();
    }

    public VerticalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * At most one handle animation runs at a time; moveHandle cancels the previous one before
     * starting another.
     */
    private ObjectAnimator animator = null;
    /**
     * Keeps the track fill in step with the handle on every animation frame.
     */
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateLevel();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops a running animation from moving a detached handle, and clears the field so
        // setProgress no longer treats an animation as running.
        if (animator != null) {
            animator.removeUpdateListener(animatorUpdateListener);
            animator.cancel();
        }
        animator = null;
    }

    /**
     * Linear map from a handle Y to a value, capped at max. With trackLength 200 and max 100,
     * position 50 gives (200-50)*100/200 = 75.
     */
    private float positionToValue(int position) {
        return Math.min((trackLength - position) * max / trackLength, max);
    }

    /**
     * Inverse of positionToValue: any value at or above max puts the handle at the top, and a max
     * of 0 also gives 0. With max 100 and trackLength 200, value 25 gives (100-25)*200/100 = 150.
     */
    private int valueToPosition(float value) {
        if (Float.compare(value, max) >= 0) {
            return 0;
        }
        return (int) (max != 0 ? (max - value) * trackLength / max : 0);
    }


    protected void init() {
        //creating track
        progressDrawable = new GradientDrawable();
        pathDrawable = new GradientDrawable();

        // With bottom gravity and vertical clipping, the progress layer shows from the bottom up
        // in proportion to the level, 0..10000, that updateLevel sets.
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        trackDrawable = new LayerDrawable(new Drawable[]{pathDrawable, clipDrawable});

        Context context = getContext();

        int pathInset = DimensionUtils.dpToPx(3, context);
        // The path layer is inset 3dp on each side, so it is narrower than the progress layer
        // drawn over it.
        trackDrawable.setLayerInset(0, pathInset, 0, pathInset, 0);

        ImageView trackView = new ImageView(context);
        trackView.setImageDrawable(trackDrawable);

        int trackMargin = DimensionUtils.dpToPx(10, context);
        int trackWidth = DimensionUtils.dpToPx(8, context);
        // An 8dp-wide track, centered horizontally, spanning the full height less 10dp margins at
        // the top and bottom.
        LayoutParams trackParams = new LayoutParams(trackWidth, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);

        stripInset = DimensionUtils.dpToPx(5, context);

        trackParams.topMargin = trackMargin;
        trackParams.bottomMargin = trackMargin;
        trackParams.setMarginStart(stripInset);
        trackParams.setMarginEnd(stripInset);

        addView(trackView, trackParams);

        handleView = new SliderHandleView(getContext());

        Resources res = context.getResources();
        int thumbWidth = res.getDimensionPixelSize(AppResources.DimenIds.slider_strip_height);
        int thumbHeight = res.getDimensionPixelSize(AppResources.DimenIds.slider_strip_width);

        handleDrawable = new HandleDrawable(false, thumbWidth, thumbHeight);
        handleView.setThumbDrawable(handleDrawable);

        LayoutParams handleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

        handleView.setMinimumWidth(res.getDimensionPixelSize(AppResources.DimenIds.slider_handle_height));
        handleView.setMinimumHeight(res.getDimensionPixelSize(AppResources.DimenIds.slider_handle_width));

        addView(handleView, handleParams);

        setFadingEdgeLength(0);
        setPaddingRelative(0, 0, 0, 0);

        // Lets the handle and its shadow draw beyond this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Records whether the gesture started on the handle. Returning true keeps the
                // detector receiving the gesture, so a tap away from the handle is still
                // recognized.
                touching = isTouchOnHandle(e);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap anywhere animates the handle to the tapped Y and reports both callbacks at
                // once, before the animation ends.
                final int position = clampPosition((int) e.getY());
                moveHandle(position, true);

                progress = positionToValue(position);
                if (listener != null) {
                    listener.onProgressChanged(VerticalSliderView.this, progress);
                    listener.onProgressChangeFinished(VerticalSliderView.this, progress);
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only drags that began on the handle move it. The move is immediate, so the fill
                // level follows the finger.
                if (touching) {
                    final int position = clampPosition((int) e2.getY());
                    moveHandle(position, false);

                    progress = positionToValue(position);
                    dispatchProgressChanged();
                }
                return touching;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling animates the handle to where the finger left; the finish callback comes
                // from ACTION_UP in onTouchEvent.
                if (touching) {
                    final int position = clampPosition((int) e2.getY());
                    moveHandle(position, true);

                    progress = positionToValue(position);
                    dispatchProgressChanged();
                }
                return touching;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, a height of 300 with a 40px handle gives a trackLength of 260.
        trackLength = h - handleView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //updating progress when changed height
        setProgress(progress);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When enabled, intercepting every event keeps touches from the children and sends them
        // all to onTouchEvent.
        if (!isEnabled()) {
            return false;
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnHandle(event)) {
                    // Stops an ancestor from taking over a drag that starts on the handle.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return gestureDetector.onTouchEvent(event);

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only drags that began on the handle report a finish here; a tap already reported
                // one in onSingleTapUp. A cancel counts as a finish too.
                if (touching) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    touching = false;
                    if (listener != null) {
                        listener.onProgressChangeFinished(VerticalSliderView.this, progress);
                    }
                }
                return gestureDetector.onTouchEvent(event);

            default:
                return gestureDetector.onTouchEvent(event);
        }
    }

    protected void moveHandle(int newPosition, boolean letAnimate) {
        final int toPos = clampPosition(newPosition);

        if (letAnimate) {
            if (animator != null) {
                animator.removeUpdateListener(animatorUpdateListener);
                animator.cancel();
            }

            float y = handleView.getY();
            int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            // Scales the medium animation time by the share of the track being crossed: with
            // duration D, moving 65px on a 260px track takes D/4.
            duration = (int) Math.abs((y - toPos) * duration / trackLength);

            // Animates the handle through its setY property.
            animator = ObjectAnimator.ofFloat(handleView, "y", toPos);
            animator.addUpdateListener(animatorUpdateListener);
            animator.setDuration(duration);

            animator.start();
        } else {
            handleView.setY(toPos);
            updateLevel();
        }
    }

    /**
     * Limits a Y position to the range 0..trackLength.
     */
    public int clampPosition(int position) {
        if (position < 0) {
            return 0;
        }

        if (position > trackLength) {
            return trackLength;
        }

        return position;
    }

    /**
     * Get max progress
     *
     * @return max progress value
     */
    public float getMax() {
        return max;
    }

    /**
     * Sets max progress
     *
     * @param max - max progress value
     */
    @Override
    public void setMax(float max) {
        this.max = max;
        // Only the fill level is recomputed from the current handle Y; the handle itself moves at
        // the next setProgress or layout.
        updateLevel();
    }

    /**
     * Get current progress
     *
     * @return current progress
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Set current progress
     *
     * @param progress - current progress
     */
    @Override
    public void setProgress(float progress) {
        // During a drag or a running animation the call is dropped, not queued.
        if (touching || (animator != null && animator.isRunning())) return;

        this.progress = progress;

        final int position = valueToPosition(progress);

        handleView.setY(position);

        updateLevel();
    }

    protected void updateLevel() {
        // Skips the update before sizing, which also prevents dividing by a zero trackLength.
        if (getHeight() == 0 || trackLength == 0) return;

        // With trackLength 200 and handle Y 50, the level is 150*10000/200 = 7500, so the bottom
        // 75% of the progress layer shows.
        int level = (int) ((trackLength - handleView.getY()) * 10000 / trackLength);
        trackDrawable.setLevel(level);
    }

    private boolean isTouchOnHandle(MotionEvent event) {
        // The hit band runs from half a handle height above the handle's top to 1.5 heights below
        // it, twice the handle's height in all; its edges do not count as hits.
        int handleHeight = handleView.getHeight();
        int top = (int) handleView.getY() - handleHeight / 2;
        int bottom = top + handleHeight * 2;
        int eY = (int) event.getY();
        return eY > top && eY < bottom;
    }

    protected void dispatchProgressChanged() {
        updateLevel();

        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    @Override
    public void setColor(int color) {
        // With a themed stroke, the handle gets the themed width in the new color; without one, it
        // gets a zero-width stroke in its fill color.
        if (hasHandleStroke) {
            int strokeWidthPX = (int) DimensionUtils.dpToPxFloat(strokeWidth, getContext());
            handleDrawable.setStroke(strokeWidthPX, color);
        } else {
            handleDrawable.setStroke(0, handleFillColor);
        }

        // The strips follow the slider color unless the theme fixed their color in applyTheme.
        if (!stripsStrictColor) {
            handleDrawable.setStripsColor(color);
        }

        applyFillColor(color, fillAlpha);
    }

    @Override
    public void applyTheme(AppTheme theme) {
        SliderStyle style = theme.widget.slider;

        handleFillColor = theme.parseColor(style.getHandleFillColor());
        int handleShadowColor = theme.parseColor(style.getHandleShadowColor(),
                style.getHandleShadowAlpha());

        Context context = getContext();
        int handleCornerRadius = DimensionUtils.dpToPx(style.getHandleCornerRadius(), context);
        int progressCornerRadius = DimensionUtils.dpToPx(style.getProgressCornerRadius(), context);
        int pathCornerRadius = DimensionUtils.dpToPx(style.getPathCornerRadius(), context);
        int shadowRadius = DimensionUtils.dpToPx(style.getHandleShadowBlur(), context);

        progressDrawable.setCornerRadius(progressCornerRadius);
        pathDrawable.setCornerRadius(pathCornerRadius);
        handleDrawable.setColor(handleFillColor);
        handleDrawable.setCornersRadiusPercent(handleCornerRadius);

        // The blur radius in pixels is capped at stripInset before it reaches the handle.
        applyStripSize(handleShadowColor, shadowRadius);

        strokeWidth = style.getHandleStrokeWidth();
        // A stroke color of Integer.MIN_VALUE means the theme defines no handle stroke.
        hasHandleStroke = style.getHandleStrokeColor() != Integer.MIN_VALUE;

        if (hasHandleStroke) {
            int strokeWidthPX = (int) DimensionUtils.dpToPxFloat(strokeWidth, context);
            handleDrawable.setStroke(strokeWidthPX, theme.parseColor(style.getHandleStrokeColor()));
        } else {
            handleDrawable.setStroke(0, handleFillColor);
        }

        // The fraction is scaled to 0..255, so 0.3 becomes 76. It takes effect only at the next
        // setColor.
        fillAlpha = (int) (style.getPathAlpha() * 255);
        stripsStrictColor = style.isStripsStrictColor();

        if (stripsStrictColor) {
            handleDrawable.setStripsColor(theme.parseColor(style.getStripsColor()));
        }
    }

    /**
     * To make shadow effect need to apply different size to layout params.
     */
    private void applyStripSize(int shadowColor, int shadowRadius) {
        // For example, at a density where stripInset is 15px, a 24px blur is cut to 15px.
        if (shadowRadius > stripInset) shadowRadius = stripInset;

        handleView.applyShadow(shadowColor, shadowRadius);

        ViewGroup.LayoutParams params = getLayoutParams();
        // A negative top margin of stripInset is set only when the parent uses LinearLayout
        // params, which pulls the slider up by that amount.
        if (params == null || !(params instanceof LinearLayout.LayoutParams)) {
            return;
        }

        ((LinearLayout.LayoutParams) params).setMargins(0, -stripInset, 0, 0);
    }

    private void applyFillColor(int color, int alpha) {
        // Both layers get the same color, but only the path layer takes the alpha, so the progress
        // layer stays opaque over a translucent path.
        progressDrawable.setColor(color);
        pathDrawable.setColor(color);
        pathDrawable.setAlpha(alpha);
    }

}
