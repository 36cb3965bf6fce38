package com.zenbefen.android.widget.dashboard.views.slider;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenbefen.android.themes.AppTheme;

/**
 * Abstract slider class
 *
 */
public abstract class AbstractSliderView extends FrameLayout {

    /* Callback that notifies clients about the changes in slider */
    public interface OnSliderChangedListener {
        /**
         * Called for each step of a tap, drag or fling, possibly many times per gesture.
         */
        void onProgressChanged(AbstractSliderView slider, float progress);
        /**
         * Called once when a tap ends or when a drag that began on the handle is released or
         * cancelled.
         */
        void onProgressChangeFinished(AbstractSliderView slider, float progress);
    }

    /**
     * Only one listener is held. When it is null, changes go unreported.
     */
    protected OnSliderChangedListener listener;

    public AbstractSliderView(Context context) {
        super(context);
    }

    public AbstractSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbstractSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public OnSliderChangedListener getOnSliderChangedListener() {
        return listener;
    }

    /**
     * Set a callback to notify for changes in the current progress level.
     *
     * @param listener an instance of {@link OnSliderChangedListener}
     * @see OnSliderChangedListener
     */
    public void setOnSliderChangedListener(OnSliderChangedListener listener) {
        // Replaces any previous listener; passing null stops notifications.
        this.listener = listener;
    }

    /**
     * Sets the slider color
     *
     * @param color color that must be used to set color for both fill and stroke
     */
    public abstract void setColor(int color);

    /**
     * Sets the current progress
     *
     * @param progress current progress
     */
    public abstract void setProgress(float progress);

    /**
     * Sets the max progress
     *
     * @param max maximum of progress
     */
    public abstract void setMax(float max);

    /**
     * Apply theme settings that changed appearance of the slider
     *
     * @param theme theme settings
     */
    public abstract void applyTheme(AppTheme theme);
}
