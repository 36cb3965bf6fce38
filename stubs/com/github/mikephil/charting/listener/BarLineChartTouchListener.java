// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.BarLineChartTouchListener:
// one-finger drag pans, two-finger horizontal pinch zooms x, and a released drag keeps sliding and
// slows down (deceleration) while enabled. Taps, double taps, long presses and flings are reported
// to the gesture listener; taps do not highlight values in this stand-in.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarLineChartTouchListener extends ChartTouchListener {

    private Matrix mMatrix;
    private final Matrix mSavedMatrix = new Matrix();

    private float mTouchStartX;
    private float mTouchStartY;
    private float mTouchCenterX;
    private float mTouchCenterY;
    private float mSavedXDist = 1f;
    private final float mDragTriggerDist;
    private final float mMinScalePointerDistance;

    private VelocityTracker mVelocityTracker;
    private long mDecelerationLastTime = 0;
    private float mDecelerationCurrentX;
    private float mDecelerationVelocityX = 0f;

    public BarLineChartTouchListener(CombinedChart chart, Matrix touchMatrix, float dragTriggerDistance) {
        super(chart);
        this.mMatrix = touchMatrix;
        this.mDragTriggerDist = Utils.convertDpToPixel(dragTriggerDistance);
        this.mMinScalePointerDistance = Utils.convertDpToPixel(3.5f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            recycleVelocityTracker();
        }

        if (mTouchMode == NONE) {
            mGestureDetector.onTouchEvent(event);
        }

        if (!mChart.isDragEnabled() && !mChart.isScaleXEnabled()) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                stopDeceleration();
                saveTouchStart(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    mChart.disableScroll();
                    saveTouchStart(event);
                    mSavedXDist = Math.abs(event.getX(0) - event.getX(1));
                    mTouchCenterX = (event.getX(0) + event.getX(1)) / 2f;
                    mTouchCenterY = (event.getY(0) + event.getY(1)) / 2f;
                    // Only x zoom is ever entered here. MPAndroidChart's listener can also choose
                    // y or pinch zoom from the spread of the two fingers when those scalings are
                    // enabled.
                    if (mSavedXDist > mMinScalePointerDistance && mChart.isScaleXEnabled()) {
                        mTouchMode = X_ZOOM;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == DRAG) {
                    mChart.disableScroll();
                    // Both distances are passed on unchanged. MPAndroidChart's listener zeroes
                    // either one when dragging along that axis is disabled.
                    performDrag(event, event.getX() - mTouchStartX, event.getY() - mTouchStartY);
                } else if (mTouchMode == X_ZOOM) {
                    mChart.disableScroll();
                    performZoom(event);
                } else if (mTouchMode == NONE && mChart.isDragEnabled()
                        && Math.abs(event.getX() - mTouchStartX) > mDragTriggerDist) {
                    // Here horizontal movement alone starts a drag. MPAndroidChart's listener
                    // measures the straight-line distance from the touch start, and it does not
                    // pan a fully zoomed-out chart that has no drag offset.
                    mLastGesture = ChartGesture.DRAG;
                    mTouchMode = DRAG;
                }
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                final int pointerId = event.getPointerId(0);
                velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                final float velocityX = velocityTracker.getXVelocity(pointerId);
                if (Math.abs(velocityX) > ViewConfiguration.getMinimumFlingVelocity()
                        && mTouchMode == DRAG && mChart.isDragDecelerationEnabled()) {
                    stopDeceleration();
                    mDecelerationLastTime = AnimationUtils.currentAnimationTimeMillis();
                    mDecelerationCurrentX = event.getX();
                    mDecelerationVelocityX = velocityX;
                    mChart.postInvalidateOnAnimation();
                }
                mTouchMode = NONE;
                mChart.enableScroll();
                recycleVelocityTracker();
                endAction(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger continues as a new drag start
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mSavedMatrix.set(mMatrix);
                mTouchStartX = event.getX(remaining);
                mTouchStartY = event.getY(remaining);
                // Going back to NONE lets the remaining finger start a new drag. MPAndroidChart's
                // listener instead switches to a post-zoom mode, in which later moves do nothing
                // until release.
                mTouchMode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = NONE;
                endAction(event);
                break;
        }

        mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, true);
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void saveTouchStart(MotionEvent event) {
        mSavedMatrix.set(mMatrix);
        mTouchStartX = event.getX();
        mTouchStartY = event.getY();
    }

    private void performDrag(MotionEvent event, float distanceX, float distanceY) {
        mLastGesture = ChartGesture.DRAG;
        mMatrix.set(mSavedMatrix);
        mMatrix.postTranslate(distanceX, distanceY);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartTranslate(event, distanceX, distanceY);
        }
    }

    private void performZoom(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float xDist = Math.abs(event.getX(0) - event.getX(1));
        if (xDist <= mMinScalePointerDistance) {
            return;
        }
        ViewPortHandler h = mChart.getViewPortHandler();
        float scaleX = xDist / mSavedXDist;
        boolean canZoomMoreX = scaleX < 1 ? h.canZoomOutMoreX() : h.canZoomInMoreX();
        if (canZoomMoreX) {
            mLastGesture = ChartGesture.X_ZOOM;
            // zoom around the pinch centre, in content coordinates
            float pivotX = mTouchCenterX - h.offsetLeft();
            float pivotY = -(mChart.getMeasuredHeight() - mTouchCenterY - h.offsetBottom());
            mMatrix.set(mSavedMatrix);
            mMatrix.postScale(scaleX, 1f, pivotX, pivotY);
            OnChartGestureListener l = mChart.getOnChartGestureListener();
            if (l != null) {
                l.onChartScale(event, scaleX, 1f);
            }
        }
    }

    public void stopDeceleration() {
        mDecelerationVelocityX = 0f;
    }

    /** Called from the chart's computeScroll while a released drag is still sliding. */
    public void computeScroll() {
        if (mDecelerationVelocityX == 0f) {
            return;
        }
        final long currentTime = AnimationUtils.currentAnimationTimeMillis();
        // Only the x velocity is kept, so the slide is purely horizontal. MPAndroidChart's
        // listener also decelerates in y.
        mDecelerationVelocityX *= mChart.getDragDecelerationFrictionCoef();
        final float timeInterval = (float) (currentTime - mDecelerationLastTime) / 1000.f;
        mDecelerationCurrentX += mDecelerationVelocityX * timeInterval;

        MotionEvent event = MotionEvent.obtain(currentTime, currentTime, MotionEvent.ACTION_MOVE,
                mDecelerationCurrentX, mTouchStartY, 0);
        performDrag(event, mDecelerationCurrentX - mTouchStartX, 0f);
        event.recycle();
        mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, false);
        mDecelerationLastTime = currentTime;

        if (Math.abs(mDecelerationVelocityX) >= 0.01) {
            mChart.postInvalidateOnAnimation();
        } else {
            mChart.postInvalidate();
            stopDeceleration();
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // No zoom happens on a double tap in this stub. MPAndroidChart's listener zooms in at the
        // tap when double-tap zoom is enabled.
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartDoubleTapped(e);
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartFling(e1, e2, velocityX, velocityY);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
