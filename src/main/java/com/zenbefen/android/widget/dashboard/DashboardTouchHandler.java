/*
 * Routes dashboard touches to one of three consumers: when dragging is enabled, a visible frame in
 * the renderer takes them first, then an active drag, and otherwise a gesture detector. The
 * detector's listener has four jobs. A long press on a widget starts a drag. Taps and vertical
 * scrolls over the device-tiles list act on that list and otherwise on the dashboard. Horizontal
 * swipes and flings become edit-mode notifications.
 */
package com.zenbefen.android.widget.dashboard;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.R;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.ProjectLookup;

class DashboardTouchHandler {

    private DashboardLayout dashboard;
    private GestureDetectorCompat gestureDetector;

    DashboardTouchHandler(DashboardLayout dashboard) {
        this.dashboard = dashboard;

        // onSingleTapConfirmed is delivered through the double-tap listener, and long press must
        // stay enabled for onLongPress to start drags.
        gestureDetector = new GestureDetectorCompat(dashboard.getContext(), gestureListener);
        gestureDetector.setOnDoubleTapListener(gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
    }

    public boolean onTouchEvent(MotionEvent event) {

        // A visible frame wins over an in-progress drag, and either one keeps events from the
        // gesture detector while it lasts.
        if (dashboard.isDragEnabled()) {
            if (dashboard.renderer.isFrameVisible()) {
                return dashboard.renderer.onTouch(event);
            } else if (dashboard.dragController.isDragging()) {
                return dashboard.dragController.onDragTouch(event);
            }
        }

        return gestureDetector.onTouchEvent(event);
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Horizontal scroll distance summed over one gesture; cleared on each down event and
        // whenever a scroll turns vertical.
        private int scrollAccumulator = 0;

        @Override
        public void onLongPress(MotionEvent e) {
            View targetView = dashboard.findViewAt(e);
            if (targetView != null) {
                dashboard.dragController.startDrag(targetView, e);
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            scrollAccumulator = 0;
            // Returning true claims the gesture, so the detector keeps reporting scroll, fling and
            // tap callbacks for it.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Widget tilesWidget = ProjectLookup.getWidgetByType(dashboard.getWidgets(), WidgetType.DEVICE_TILES);
            if (tilesWidget != null) {
                View tilesAdapterView = dashboard.findViewByWidgetId(tilesWidget.getId());
                if (tilesAdapterView != null) {
                    // The tap is moved into content coordinates by adding the scroll offset. With
                    // scrollY 300 and a tap at y 100 the content y is 400, and if the tiles view
                    // spans 350 to 900 the recycler is queried at y 50.
                    int scrollY = dashboard.getScrollView().getScrollY();
                    float y = scrollY + event.getY();
                    float top = tilesAdapterView.getTop();

                    if (y >= top && y < tilesAdapterView.getBottom()) {
                        RecyclerView tilesRecycler = tilesAdapterView.findViewById(R.id.tiles);
                        View eventView = tilesRecycler.findChildViewUnder(event.getX(), y - top);
                        if (eventView != null) {
                            eventView.performClick();
                            return true;
                        }
                    }
                }
            }

            // Taps outside the tiles, or on empty space between them, go to the dashboard's
            // general handler.
            dashboard.handleTouch(event);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                scrollAccumulator = 0;

                Widget tilesWidget = ProjectLookup.getWidgetByType(dashboard.getWidgets(), WidgetType.DEVICE_TILES);
                int scrollYInt = (int) distanceY;
                if (tilesWidget != null) {
                    View tilesAdapterView = dashboard.findViewByWidgetId(tilesWidget.getId());
                    if (tilesAdapterView != null) {
                        int scrollY = dashboard.getScrollView().getScrollY();
                        float y = scrollY + e2.getY();
                        if (y >= tilesAdapterView.getTop() && y < tilesAdapterView.getBottom()) {
                            RecyclerView tilesRecycler = tilesAdapterView.findViewById(R.id.tiles);
                            GridLayoutManager layoutManager = (GridLayoutManager) tilesRecycler.getLayoutManager();
                            // The tiles list scrolls itself only while it can still move that way.
                            // A negative distance (finger moving down) needs an item before the
                            // first fully visible one, and a positive distance needs one after the
                            // last. At either end the scroll passes to the dashboard.
                            if ((layoutManager.findFirstCompletelyVisibleItemPosition() > 0 && scrollYInt < 0)
                                    || (layoutManager.findLastCompletelyVisibleItemPosition() < tilesRecycler.getAdapter().getItemCount() - 1 && scrollYInt > 0)) {
                                tilesRecycler.scrollBy(0, scrollYInt);
                                return true;
                            }
                        }
                    }
                }

                dashboard.scrollBy(0, scrollYInt);
                return true;
            }

            // distanceX is the previous minus the current position, so a positive value means the
            // finger moved left. Once the running total passes 20 pixels either way, edit mode is
            // notified with the latest direction.
            scrollAccumulator += distanceX;
            if (Math.abs(scrollAccumulator) > 20) {
                dashboard.notifyEditModeChanged(distanceX > 0);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A vertical fling above 200 px/s takes precedence. Its velocity is negated so a
            // downward fling scrolls the dashboard the same way as a downward finger drag does.
            if (Math.abs(velocityY) > 200) {
                dashboard.flingScroll((int) -velocityY);
                return true;
            }
            // Leftward flings (negative velocity) pass true, the same sense as a positive
            // distanceX in onScroll.
            if (Math.abs(velocityX) > 100) {
                dashboard.notifyEditModeChanged(velocityX < 0);
                return true;
            }
            return false;
        }
    };

}
