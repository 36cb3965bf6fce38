/*
 * A scroll view for the widget grid that never over-scrolls, intercepts touches only when enabled
 * through setInterceptTouch, and on each measure pass estimates whether the soft keyboard is
 * shown. It also re-measures its wrap-content child against the tallest height this view has been
 * measured at so far.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.widget.ZenbefenEdgedScrollView;

class GridScrollView extends ZenbefenEdgedScrollView {

    private boolean interceptTouch;
    private Rect windowFrame = new Rect();
    private boolean keyboardShown = false;
    private int maxHeight = 0;

    public GridScrollView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: with interception off the superclass never sees the event and the
        // children keep the gesture.
        return this.interceptTouch && super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int actualHeight = MeasureSpec.getSize(heightMeasureSpec);

        final View rootView = getRootView();

        rootView.getWindowVisibleDisplayFrame(windowFrame);
        int top = windowFrame.top;
        int rootViewHeight = getResources().getDisplayMetrics().heightPixels;
        // diff is the part of the screen below the visible window's top that this view was not
        // given: a 2000 px screen, top 80 and a height of 1100 leave 820.
        int diff = (rootViewHeight - top) - actualHeight;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The threshold is 200 dp on xhdpi and denser screens, 100 dp otherwise; at xhdpi 200 dp
        // is 400 px, so the 820 above counts as a shown keyboard.
        int pixelValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) ? 200 : 100, metrics);
        keyboardShown = diff > pixelValue; // Threshold.

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 0) {
            final View content = getChildAt(0);
            final ViewGroup.LayoutParams layoutParams = content.getLayoutParams();

            // maxHeight only grows, so after measuring 1800 and then 1100 the child is still
            // measured with AT_MOST 1800.
            if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
                final int currentMeasuredHeight = getMeasuredHeight();

                if (currentMeasuredHeight > maxHeight) {
                    maxHeight = currentMeasuredHeight;
                }

                final int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

                content.measure(widthMeasureSpec, newHeightMeasureSpec);
            }
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }
}
