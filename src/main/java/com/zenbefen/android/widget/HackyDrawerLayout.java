/*
 * Wraps a DrawerLayout so that an exception thrown while intercepting a touch is logged and
 * treated as "do not intercept." It also records the child's disallow-intercept request and skips
 * interception while that request holds.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenbefen.android.AppLogger;

/**
 * Layout that logs and swallows exceptions thrown while intercepting touch events.
 */

public class HackyDrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {

    /**
     * Holds the last value a child passed to requestDisallowInterceptTouchEvent.
     */
    private boolean disallowIntercept = false;

    public HackyDrawerLayout(Context context) {
        super(context);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture starts with ACTION_DOWN, so the flag is cleared here and a request from
        // an earlier gesture cannot block this one.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            disallowIntercept = false;
        }
        if (disallowIntercept) {
            return false;
        }

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            AppLogger.logError("HackyDrawerLayout", "onInterceptTouchEvent", e);
            return false;
        }
    }
}
