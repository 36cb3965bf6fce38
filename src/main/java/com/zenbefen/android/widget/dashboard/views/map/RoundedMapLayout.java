/*
 * Clips the map to rounded corners and manages touch ownership in the intercept step. When
 * enabled, the down event tells ancestors not to intercept until up or cancel, so a drag on the
 * map pans it instead of scrolling the dashboard. When disabled, it intercepts everything and then
 * declines it, so the map gets nothing.
 */
package com.zenbefen.android.widget.dashboard.views.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenbefen.android.widget.RoundedClipFrameLayout;

/**
 * Rounded-clip frame around the map. While enabled, a gesture that starts on the map belongs to
 * the map, so the dashboard does not scroll under it; while disabled, the map gets no touches.
 */
public class RoundedMapLayout extends RoundedClipFrameLayout {

    public RoundedMapLayout(Context context) {
        super(context);
    }

    public RoundedMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedMapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedMapLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            // Taken here and dropped in onTouchEvent, so the map never sees it.
            return true;
        }
        switch (ev.getActionMasked()) {
            // From the down event on, ancestors may not intercept, so the whole gesture stays here
            // even when it turns vertical.
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            // The gesture is over, so ancestors may intercept again for the next one.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // The frame itself still decides on interception; while enabled, that normally lets events
        // reach the map.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Not consuming the intercepted down event means this view gets no more of the
            // gesture, so it passes to the ancestors instead.
            return false;
        }
        return super.onTouchEvent(event);
    }

}
