/*
 * A horizontal slider made of a track image and a draggable handle. The track is a LayerDrawable
 * holding the full path and a left-gravity ClipDrawable of the progress fill, whose level is
 * derived from the handle's x position; the handle is a SliderHandleView drawing a HandleDrawable.
 * Progress maps linearly between 0..max and handle x in 0..maxOffset, the view width minus the
 * handle width. Touches are intercepted and passed to a gesture detector: a tap animates the
 * handle and reports both change and finish, a drag that starts on the handle moves it directly
 * and reports changes, and lifting the finger reports the finish.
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
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.zenbefen.android.AppResources.DimenIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.util.DimensionUtils;

public class HorizontalSliderView extends AbstractSliderView {

    /**
     * Refreshes the fill level on every animation frame, since the animator only moves the handle.
     */
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateLevel();
        }
    };

    private GradientDrawable progressDrawable;
    private GradientDrawable pathDrawable;
    private LayerDrawable layers;

    private SliderHandleView handle;
    private GestureDetectorCompat gestureDetector;

    /**
     * Value in 0..max, updated from touch positions, or from setProgress when not dragging or
     * animating.
     */
    private float progress;
    private float max;

    /**
     * True only when the gesture began on the handle; gates scroll handling and the finish report
     * on lift.
     */
    private boolean dragging;
    /**
     * Largest handle x, the view width minus the handle width, set in onSizeChanged.
     */
    private int maxOffset;
    /**
     * Trims the track at both ends and caps the shadow blur.
     */
    private int handleMargin;

    private HandleDrawable handleDrawable;

    private int handleFillColor;
    private int strokeWidth = 0;
    /**
     * 0..255, taken from the theme and applied to the path on the next setColor call.
     */
    private int pathAlpha = 255;

    /**
     * When true, the strips keep the theme's color instead of following setColor.
     */
    private boolean stripsStrictColor = false;
    private boolean handleStroked = false;

    /**
     * Non-null only after an animated move; cancelled and cleared when the view is detached.
     */
    private ObjectAnimator progressAnimator = null;

    public HorizontalSliderView(Context context) {
        super(context);
        initViews();
    }

    public HorizontalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HorizontalSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressAnimator != null) {
            // Removing the listener before cancelling stops a cancelled animator from updating the
            // level of a detached view.
            progressAnimator.removeUpdateListener(animatorUpdateListener);
            progressAnimator.cancel();
        }
        progressAnimator = null;
    }

    private float positionToProgress(int position) {
        // Linear map capped at max: with max 100 and maxOffset 400, position 100 gives 25.
        return Math.min(position * max / maxOffset, max);
    }

    private int progressToPosition(float progress) {
        // Progress at or above max pins the handle to the far end; with max 0, any lower value
        // maps to 0 without dividing by zero.
        if (Float.compare(progress, max) >= 0) {
            return maxOffset;
        }

        return (int) (max != 0 ? (progress * maxOffset / max) : 0);
    }

    //--------------------------------------------------------------
    // Inflation
    //--------------------------------------------------------------

    protected void initViews() {
        progressDrawable = new GradientDrawable();

        pathDrawable = new GradientDrawable();

        // The fill is clipped from the left according to the layer level, 0 to 10000 of its width.
        ClipDrawable clip = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        layers = new LayerDrawable(new Drawable[]{pathDrawable, clip});
        Context context = getContext();
        int padding = DimensionUtils.dpToPx(3, context);
        // Insets the path layer 3 dp top and bottom; the clipped fill layer is not inset.
        layers.setLayerInset(0, 0, padding, 0, padding);

        ImageView pathView = new ImageView(context);
        pathView.setImageDrawable(layers);
        int hPadding = getResources().getDimensionPixelSize(DimenIds.widget_padding);
        pathView.setPaddingRelative(hPadding, 0, hPadding, 0);

        int progressHeight = DimensionUtils.dpToPx(8, context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                progressHeight,
                Gravity.CENTER_VERTICAL);
        handleMargin = DimensionUtils.dpToPx(5, context);
        params.setMarginStart(handleMargin);
        params.setMarginEnd(handleMargin);
        addView(pathView, params);

        handle = new SliderHandleView(context);

        Resources resources = context.getResources();
        int handleStripWidth = resources.getDimensionPixelSize(DimenIds.slider_strip_width);
        int handleStripHeight = resources.getDimensionPixelSize(DimenIds.slider_strip_height);
        // A horizontal handle, so its strips stand side by side.
        handleDrawable = new HandleDrawable(true, handleStripWidth, handleStripHeight);
        handle.setThumbDrawable(handleDrawable);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL);

        int handleWidth = resources.getDimensionPixelSize(DimenIds.slider_handle_width);
        int handleHeight = resources.getDimensionPixelSize(DimenIds.slider_handle_height);

        handle.setMinimumWidth(handleWidth);
        handle.setMinimumHeight(handleHeight);

        addView(handle, params);

        setFadingEdgeLength(0);
        setPaddingRelative(0, 0, 0, 0);
        // Children may draw outside their bounds and padding, so the handle's shadow is not cut.
        setClipChildren(false);
        setClipToPadding(false);

        gestureDetector = new GestureDetectorCompat(getContext(),
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent event) {
                        // Records whether this gesture started on the handle; returning true keeps
                        // the detector receiving the rest of the gesture.
                        dragging = isTouchOnHandle(event);
                        return true;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                        // Centers the handle under the finger, clamped to 0..maxOffset; scroll and
                        // fling use the same formula.
                        int position = clampPosition((int) event.getX() - handle.getWidth() / 2);
                        moveHandleTo(position, true);

                        // Progress comes from the target position, not the animated one, so the
                        // listener gets the final value at once.
                        progress = positionToProgress(position);
                        if (listener != null) {
                            listener.onProgressChanged(HorizontalSliderView.this, progress);
                            listener.onProgressChangeFinished(HorizontalSliderView.this, progress);
                        }
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
                        if (dragging) {
                            int position = clampPosition((int) event2.getX() - handle.getWidth() / 2);
                            moveHandleTo(position, false);

                            progress = positionToProgress(position);
                            notifyProgressChanged();
                        }
                        // Returning dragging leaves scrolls that did not start on the handle
                        // unconsumed.
                        return dragging;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
                        if (dragging) {
                            int position = clampPosition((int) event2.getX() - handle.getWidth() / 2);
                            moveHandleTo(position, true);

                            progress = positionToProgress(position);
                            notifyProgressChanged();
                        }
                        return dragging;
                    }
                });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The handle is measured in the measure pass, before layout triggers this size change.
        maxOffset = w - handle.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-places the handle for the current progress after each layout, once maxOffset matches
        // the new width.
        setProgress(progress);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While enabled, every touch is taken here, so the handle child never receives touches
        // directly.
        if (isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public int clampPosition(int x) {
        if (x < 0) {
            return 0;
        } else if (x > maxOffset) {
            return maxOffset;
        } else {
            return x;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnHandle(event)) {
                    // Stops a scrolling parent from taking over a drag that starts on the handle.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return gestureDetector.onTouchEvent(event);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the finish and releases the parent only for handle drags, since taps
                // report their own finish in onSingleTapUp; dragging is cleared before the
                // detector sees the lift.
                if (dragging) {
                    if (listener != null) {
                        listener.onProgressChangeFinished(this, progress);
                    }
                    getParent().requestDisallowInterceptTouchEvent(false);
                    dragging = false;
                }
                return gestureDetector.onTouchEvent(event);

            default:
                return gestureDetector.onTouchEvent(event);
        }
    }

    public float getMax() {
        return max;
    }

    @Override
    public void setMax(float max) {
        this.max = max;
        updateLevel();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void setProgress(float progress) {
        // External updates are ignored while the user drags or an animation runs, so they cannot
        // move the handle away from the user.
        if (dragging || progressAnimator != null && progressAnimator.isRunning()) {
            return;
        }
        this.progress = progress;
        // Clamping also covers negative progress, which progressToPosition passes through
        // unchanged.
        float x = clampPosition(progressToPosition(progress));

        handle.setX(x);
        updateLevel();
    }

    protected void moveHandleTo(int x, boolean animate) {
        int destination = clampPosition(x);
        if (animate) {
            // Cancels a running animation and detaches its listener, so only the new animator
            // drives the level.
            if (progressAnimator != null) {
                progressAnimator.removeUpdateListener(animatorUpdateListener);
                progressAnimator.cancel();
            }

            float origin = handle.getX();
            float distance = Math.abs(destination - origin);
            // Duration scales with distance: if the medium animation time is M, a move across a
            // quarter of maxOffset takes M/4, and a move of zero distance takes 0.
            int duration = (int) Math.abs(getResources().getInteger(android.R.integer.config_mediumAnimTime) * distance / maxOffset);

            // Animates the handle's x property to the destination; the update listener refreshes
            // the fill on each frame.
            progressAnimator = ObjectAnimator.ofFloat(handle, "x", destination);
            progressAnimator.setInterpolator(new AccelerateInterpolator());
            progressAnimator.addUpdateListener(animatorUpdateListener);
            progressAnimator.setDuration(duration);
            progressAnimator.start();
        } else {
            handle.setX(destination);
            updateLevel();
        }
    }

    protected void updateLevel() {
        // The width is 0 before layout; returning here avoids dividing by it.
        if (getWidth() == 0) {
            return;
        }
        // Level in 0..10000 from the handle's center plus the margin, over the view width: width
        // 500, margin 10 and a 40-wide handle at x 100 give (100 + 10 + 20) * 10000 / 500 = 2600.
        int foreground = (int) ((handle.getX() + handleMargin + handle.getWidth() / 2) * 10000 / (float) getWidth());
        layers.setLevel(foreground);
    }

    private boolean isTouchOnHandle(MotionEvent event) {
        int[] location = new int[2];
        // Uses screen coordinates to match getRawX; only x is compared, so a touch above or below
        // the handle within its horizontal span counts.
        handle.getLocationOnScreen(location);

        int left = location[0];
        int right = left + handle.getMeasuredWidth();

        int rawX = (int) event.getRawX();
        // Edges are excluded, so a touch exactly on either edge is off the handle.
        return rawX > left && rawX < right;
    }

    protected void notifyProgressChanged() {
        updateLevel();
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    @Override
    public void setColor(int color) {
        // The strips follow the given color unless applyTheme fixed their color.
        if (!stripsStrictColor) {
            handleDrawable.setStripsColor(color);
        }

        if (handleStroked) {
            int strokeDp = DimensionUtils.dpToPx(strokeWidth, getContext());
            // A stroked handle takes the given color for its stroke, replacing the theme stroke
            // color set in applyTheme.
            handleDrawable.setStroke(strokeDp, color);
        } else {
            handleDrawable.setStroke(0, handleFillColor);
        }

        // The fill and the path share the color; the path layer is drawn at pathAlpha, while the
        // fill keeps the color's own alpha.
        applyPathColor(color, pathAlpha);
    }

    @Override
    public void applyTheme(AppTheme appTheme) {
        SliderStyle sliderStyle = appTheme.widget.slider;

        handleFillColor = appTheme.parseColor(sliderStyle.getHandleFillColor());
        int handleShadowColor = appTheme.parseColor(sliderStyle.getHandleShadowColor(),
                sliderStyle.getHandleShadowAlpha());

        Context context = getContext();
        int radius = DimensionUtils.dpToPx(sliderStyle.getHandleCornerRadius(), context);
        int progressRadius = DimensionUtils.dpToPx(sliderStyle.getProgressCornerRadius(), context);
        int pathRadius = DimensionUtils.dpToPx(sliderStyle.getPathCornerRadius(), context);
        int shadowBlur = DimensionUtils.dpToPx(sliderStyle.getHandleShadowBlur(), context);

        progressDrawable.setCornerRadius(progressRadius);
        pathDrawable.setCornerRadius(pathRadius);

        handleDrawable.setColor(handleFillColor);
        handleDrawable.setCornersRadiusPercent(radius);

        applyShadow(handleShadowColor, shadowBlur);

        strokeWidth = sliderStyle.getHandleStrokeWidth();

        // Integer.MIN_VALUE marks a theme with no stroke color.
        handleStroked = sliderStyle.getHandleStrokeColor() != Integer.MIN_VALUE;

        if (handleStroked) {
            int strokeDp = DimensionUtils.dpToPx(strokeWidth, context);
            handleDrawable.setStroke(strokeDp, appTheme.parseColor(sliderStyle.getHandleStrokeColor()));
        } else {
            handleDrawable.setStroke(0, handleFillColor);
        }

        // Converts the fraction to 0..255 by truncation: 0.3 gives 76.
        pathAlpha = (int) (sliderStyle.getPathAlpha() * 255);

        stripsStrictColor = sliderStyle.isStripsStrictColor();
        if (stripsStrictColor) {
            // The strips get the theme color now, and setColor then leaves them alone.
            handleDrawable.setStripsColor(appTheme.parseColor(sliderStyle.getStripsColor()));
        }
    }

    private void applyShadow(int shadowColor, int shadowBlur) {
        // Caps the blur at the margin beside the track.
        if (shadowBlur > handleMargin) {
            shadowBlur = handleMargin;
        }

        handle.applyShadow(shadowColor, shadowBlur);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Inside a LinearLayout, a negative top margin equal to the blur shifts the slider up by
        // that amount; other parents are left unchanged.
        if (params != null && params instanceof LinearLayout.LayoutParams) {
            (((LinearLayout.LayoutParams) params)).setMargins(0, -shadowBlur, 0, 0);
        }
    }

    private void applyPathColor(int color, int alpha) {
        progressDrawable.setColor(color);
        pathDrawable.setColor(color);
        pathDrawable.setAlpha(alpha);
    }

}
