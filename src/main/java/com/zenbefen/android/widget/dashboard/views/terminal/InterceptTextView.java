/*
 * A text view that asks its parent not to intercept touch events while a gesture on it is under
 * way, so the parent cannot take over that gesture. The request is withdrawn when the gesture ends
 * or is cancelled.
 */
package com.zenbefen.android.widget.dashboard.views.terminal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class InterceptTextView extends AppCompatTextView {

    public InterceptTextView(Context context) {
        super(context);
    }

    public InterceptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Disallow parent to intercept touch events while the user is moving
                // within this child view.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // Permit the parent view to intercept touch events.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event still goes through the normal text view handling, and its result is returned
        // unchanged.
        return super.onTouchEvent(event);
    }

}
