/*
 * Runs an interactive resize of one dashboard widget through a frame overlay. createFrame must run
 * first; startResize then checks the widget's resize support and neighbours, places the frame over
 * the widget's grid cells and sets the dashboard's disallow-intercept flag. After that, touches
 * arrive through onTouch. A down event picks which handle is dragged or dismisses the frame. Move
 * events reshape the frame in pixels and convert it back to whole cells, which are committed only
 * when the tab state accepts them. An up event reports the widget and starts a move transition.
 * hideFrame ends the session and reapplies the rows.
 */
package com.zenbefen.android.widget.dashboard;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.ResizeSupport;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

class WidgetResizer {

    private DashboardLayout dashboardLayout;

    private ResizeFrameView resizeFrame;
    private Size minSize;
    private Size maxSize;
    private int minWidthPx;
    private int minHeightPx;
    /**
     * The widget's grid rectangle in cells, captured on touch down. Top and left drags keep its
     * bottom and right edges fixed.
     */
    private Rect frameBounds;

    /**
     * -1 when no widget is being resized; onTouch hides the frame whenever it sees this value.
     */
    private int selectedWidgetId = -1;

    /**
     * The handle the current drag moves, stored as a Gravity constant chosen on touch down.
     */
    private int dragEdge = Gravity.LEFT;
    /**
     * Last touch position, saved after each move so frame changes use step-by-step deltas.
     */
    private int lastTouchX;
    private int lastTouchY;

    WidgetResizer(DashboardLayout dashboardLayout) {
        this.frameBounds = new Rect();

        this.dashboardLayout = dashboardLayout;
    }

    ResizeFrameView getResizeFrame() {
        return resizeFrame;
    }

    public void createFrame() {
        // The frame starts invisible and is added to the dashboard here. startResize and hideFrame
        // use it without a null check, so this call has to come first.
        resizeFrame = new ResizeFrameView(dashboardLayout.getContext());
        resizeFrame.setVisibility(View.INVISIBLE);
        dashboardLayout.addView(resizeFrame, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void applyTheme(AppTheme appTheme) {
        if (resizeFrame == null) {
            return;
        }
        resizeFrame.applyTheme(appTheme);
    }

    public void release() {
        //empty
    }

    public void cancel() {
        hideFrame();
    }

    public void startResize(int widgetId) {
        this.selectedWidgetId = widgetId;

        Widget widget = dashboardLayout.getWidgetById(widgetId);
        if (widget == null) {
            //cancel
            this.selectedWidgetId = -1;
            return;
        }

        WidgetType widgetType = widget.getType();

        ResizeSupport resizeSupport = widgetType.getResizeSupport();
        // A widget that cannot resize gets no frame.
        if (resizeSupport == ResizeSupport.NONE) {
            return; //no resize
        }

        minSize = widgetType.getMinSize();
        maxSize = widgetType.getMaxSize();

        //check if no neighbours
        boolean widgetIsAtMin = widget.getWidth() == minSize.getWidth() && widget.getHeight() == minSize.getHeight();
        // At minimum size the widget cannot shrink. The session is dropped unless the tab state
        // reports a neighbour on an axis the widget may resize along; with BOTH, a neighbour on
        // either axis is enough.
        if (widgetIsAtMin) {
            if (resizeSupport == ResizeSupport.HORIZONTAL) {
                if (!dashboardLayout.tabState.hasHorizontalNeighbour(widget)) {
                    //cancel
                    selectedWidgetId = -1;
                    return;
                }
            } else if (resizeSupport == ResizeSupport.VERTICAL) {
                if (!dashboardLayout.tabState.hasVerticalNeighbour(widget)) {
                    //cancel
                    selectedWidgetId = -1;
                    return;
                }
            } else {
                if (!dashboardLayout.tabState.hasHorizontalNeighbour(widget)
                        && !dashboardLayout.tabState.hasVerticalNeighbour(widget)) {
                    //cancel
                    selectedWidgetId = -1;
                    return;
                }
            }
        }

        // Set here and cleared in hideFrame, bracketing the resize session.
        dashboardLayout.setDisallowIntercept(true);

        resizeFrame.setResizeSupport(resizeSupport);

        WidgetGridLayout widgetsLayout = dashboardLayout.getWidgetsLayout();

        //now set size and position
        int frameX = widgetsLayout.getColumnX(widget.getX());
        int frameY = widgetsLayout.getRowY(widget.getY());

        // Minimum size in pixels, used to clamp the frame while dragging. A 2-cell minimum width
        // with a 150px step gives 300px.
        minWidthPx = minSize.getWidth() * widgetsLayout.getWidthStep();
        minHeightPx = minSize.getHeight() * widgetsLayout.getHeightStep();

        resizeFrame.setX(frameX);
        // The frame goes at the row position minus the scroll offset, so it lines up with the
        // widget as currently scrolled.
        resizeFrame.setY(frameY - dashboardLayout.getScrollView().getScrollY());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resizeFrame.getLayoutParams();
        params.width = widget.getWidth() * widgetsLayout.getWidthStep();
        params.height = widget.getHeight() * widgetsLayout.getHeightStep();

        resizeFrame.setVisibility(View.VISIBLE);
        // The layout params were edited in place, so a layout is forced for the new size to take
        // effect.
        resizeFrame.forceLayout();

        if (dashboardLayout.getDashboardListener() != null) {
            dashboardLayout.getDashboardListener().onResizeStarted();
        }
    }

    private void finishResize() {
        Widget selectedWidget = dashboardLayout.getWidgetById(selectedWidgetId);
        if (selectedWidget == null) {
            hideFrame();
            return;
        }

        // Completion is handed to a move transition toward the widget's committed cells.
        dashboardLayout.setTransition(DashboardAnimation.moveTo(dashboardLayout, selectedWidget));
    }

    private void hideFrame() {
        // The listener hears onResizeStopped only when the frame was visible, so repeated hides
        // report a single stop.
        if (resizeFrame.getVisibility() == View.VISIBLE) {
            if (dashboardLayout.getDashboardListener() != null) {
                dashboardLayout.getDashboardListener().onResizeStopped();
            }
        }
        resizeFrame.setVisibility(View.INVISIBLE);
        selectedWidgetId = -1;
        dashboardLayout.applyRows(dashboardLayout.getBestRowsCount(), false);
        dashboardLayout.setDisallowIntercept(false);
    }

    public boolean onTouch(MotionEvent event) {

        if (resizeFrame == null) {
            return false;
        }

        // With no session, any touch while the frame is up dismisses it and is consumed.
        if (selectedWidgetId == -1) {
            hideFrame();
            return true;
        }

        Widget selectedWidget = dashboardLayout.getWidgetById(selectedWidgetId);
        if (selectedWidget == null) {
            hideFrame();
            return true;
        }

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = touchX;
                lastTouchY = touchY;

                // Hit tests run left, right, top, bottom, so where enlarged rectangles overlap the
                // earlier edge wins. A touch on none of them dismisses the frame.
                if (resizeFrame.getLeftBounds().contains(touchX, touchY)) {
                    dragEdge = Gravity.LEFT;
                    setFrameBounds(selectedWidget);
                    return true;
                } else if (resizeFrame.getRightBounds().contains(touchX, touchY)) {
                    dragEdge = Gravity.RIGHT;
                    setFrameBounds(selectedWidget);
                    return true;
                } else if (resizeFrame.getTopBounds().contains(touchX, touchY)) {
                    dragEdge = Gravity.TOP;
                    setFrameBounds(selectedWidget);
                    return true;
                } else if (resizeFrame.getBottomBounds().contains(touchX, touchY)) {
                    dragEdge = Gravity.BOTTOM;
                    setFrameBounds(selectedWidget);
                    return true;
                } else {
                    hideFrame();
                    return true;
                }
            }
            case MotionEvent.ACTION_UP:
            // On release the widget is reported with its committed cells, which can differ from
            // the frame's pixel size, and then the resize finishes.
            case MotionEvent.ACTION_OUTSIDE: {
                if (dashboardLayout.getDashboardListener() != null) {
                    dashboardLayout.getDashboardListener().onWidgetResized(selectedWidget);
                }
                finishResize();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                int newX = selectedWidget.getX();
                int newY = selectedWidget.getY();
                int newH = selectedWidget.getHeight();
                int newW = selectedWidget.getWidth();

                WidgetGridLayout gridLayout = dashboardLayout.getWidgetsLayout();
                ViewGroup.LayoutParams params = resizeFrame.getLayoutParams();
                switch (dragEdge) {
                    case Gravity.BOTTOM: {
                        int diffY = touchY - lastTouchY;

                        params.height += diffY;
                        if (params.height < minHeightPx) {
                            params.height = minHeightPx;
                        }
                        // The cell count truncates: 320px with a 150px step gives 2 cells, capped
                        // at the maximum height.
                        newH = Math.min(params.height / gridLayout.getHeightStep(), maxSize.getHeight());
                    }
                    break;
                    case Gravity.TOP: {
                        // Dragging up makes lastTouchY larger than touchY, so a positive diff
                        // grows the frame while its top moves up by the same amount.
                        int diffY = lastTouchY - touchY;

                        params.height += diffY;
                        if (params.height < minHeightPx) {
                            params.height = minHeightPx;
                            // At the minimum, the frame's top is pinned at the anchored bottom
                            // row's position minus the minimum height, converted to viewport
                            // coordinates.
                            int yDiff = gridLayout.getRowY(frameBounds.bottom) - minHeightPx - dashboardLayout.getScrollView().getScrollY();
                            resizeFrame.setY(yDiff);
                        } else {
                            resizeFrame.setY(resizeFrame.getY() - diffY);
                        }

                        // Adding 0.8 before truncating rounds the top up to the next cell once its
                        // fractional part exceeds 0.2: 2.3 steps gives row 3, while 2.15 gives row
                        // 2.
                        int yCell = (int) ((resizeFrame.getY() + dashboardLayout.getScrollView().getScrollY()) / gridLayout.getHeightStep() + 0.8f);
                        // Height is counted from the anchored bottom. Bottom 5 and row 3 give
                        // height 2 and y 3; a maximum height of 1 gives height 1 and y 4, so the
                        // bottom stays at 5.
                        newH = Math.min(frameBounds.bottom - yCell, maxSize.getHeight());
                        newY = frameBounds.bottom - newH;
                    }
                    break;
                    case Gravity.LEFT: {
                        int diffX = lastTouchX - touchX;

                        params.width += diffX;
                        if (params.width < minWidthPx) {
                            params.width = minWidthPx;
                            // Same pinning as the top edge, without a scroll offset.
                            int xDiff = gridLayout.getColumnX(frameBounds.right) - minWidthPx;
                            resizeFrame.setX(xDiff);
                        } else {
                            resizeFrame.setX(resizeFrame.getX() - diffX);
                        }

                        // Same 0.8 rounding as the top edge; the width is then counted back from
                        // the anchored right column.
                        int xCell = (int) (resizeFrame.getX() / gridLayout.getWidthStep() + 0.8f);
                        newW = Math.min(frameBounds.right - xCell, maxSize.getWidth());
                        newX = frameBounds.right - newW;
                    }
                    break;
                    case Gravity.RIGHT: {
                        int diffX = touchX - lastTouchX;

                        params.width += diffX;
                        if (params.width < minWidthPx) {
                            params.width = minWidthPx;
                        }
                        // Same truncating conversion as the bottom edge, applied to width.
                        newW = Math.min(params.width / gridLayout.getWidthStep(), maxSize.getWidth());
                    }
                    break;
                }

                // The pixel frame follows the finger on every move, even when the grid size
                // underneath does not change.
                resizeFrame.requestLayout();

                if ((newX != selectedWidget.getX())
                        || (newY != selectedWidget.getY())
                        || (newH != selectedWidget.getHeight())
                        || (newW != selectedWidget.getWidth())) {
                    // A change is committed only if it meets the minimum and the tab state accepts
                    // the new rectangle. Otherwise the model and view keep their previous cells.
                    if (newH >= minSize.getHeight() && newW >= minSize.getWidth()) {
                        if (dashboardLayout.tabState.tryMove(selectedWidget, newX, newY, newW, newH)) {
                            selectedWidget.setX(newX);
                            selectedWidget.setY(newY);
                            selectedWidget.setWidth(newW);
                            selectedWidget.setHeight(newH);

                            View widgetView = dashboardLayout.findViewByWidgetId(selectedWidget.getId());
                            if (widgetView != null) {
                                dashboardLayout.updateWidgetLayout(widgetView, selectedWidget);
                            }
                        }
                    }
                }

                lastTouchX = touchX;
                lastTouchY = touchY;

                return true;
            }
        }

        return true; //disallow all touches while frame visible
    }

    private void setFrameBounds(Widget selectedWidget) {
        frameBounds.left = selectedWidget.getX();
        frameBounds.top = selectedWidget.getY();
        frameBounds.right = selectedWidget.getX() + selectedWidget.getWidth();
        frameBounds.bottom = selectedWidget.getY() + selectedWidget.getHeight();
    }

    public boolean isFrameVisible() {
        // False before createFrame has run.
        return resizeFrame != null && resizeFrame.getVisibility() == View.VISIBLE;
    }

}
