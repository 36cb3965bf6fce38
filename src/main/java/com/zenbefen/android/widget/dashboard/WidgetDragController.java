/*
 * Moves one dashboard widget by touch: a floating shadow view follows the finger, snaps to the
 * nearest free grid cell, and on release commits the widget to that cell, returns it, copies it
 * via the tabs area, or removes it. startDrag records the widget and lifts the shadow, and
 * onDragTouch then sends each move delta to moveDrag and a release to drop. moveDrag shifts the
 * shadow, rounds its position to a cell, highlights the place the grid accepts, arms delayed
 * tab-switch or hover callbacks on the layout's animationGuard, and auto-scrolls. drop ends in a
 * shrink, expand or return animation whose listener restores views and row counts. draggedWidgetId
 * (-1 when idle), activeGridPosition and the tab timer flags are shared across calls;
 * createDragView must run first or the entry points do nothing.
 */
package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.themes.AppTheme;
import com.google.android.material.tabs.TabLayout;

class WidgetDragController {

    /**
     * Host layout; every grid, scroll, tab, listener and animation access goes through it.
     */
    private DashboardLayout layout;

    /**
     * Last touch coordinates; each move computes its delta from them and then overwrites them, so
     * the shadow moves incrementally.
     */
    private float touchX;
    private float touchY;
    /**
     * Null until createDragView; startDrag, onDragTouch and isDragging return early while it is
     * null.
     */
    WidgetShadowView dragView;

    /**
     * Size of the dragged widget in grid columns and rows, captured in startDrag and used only for
     * scaling.
     */
    private int widgetCols;
    private int widgetRows;

    /**
     * Last cell index (row * 8 + column) the grid accepted during this drag, or -1; drop falls
     * back to it when the release point has no room.
     */
    private int activeGridPosition = -1;

    /**
     * -1 means no drag; onHoverTimeout can switch it to the id of an extracted copy mid-drag.
     */
    private int draggedWidgetId = -1;

    /**
     * Uptime when a tab switch was scheduled, or 0; while non-zero, checkTabsHover does not
     * recompute or reschedule the hovered tab.
     */
    private long tabSwitchTime = 0;
    /**
     * Posted with a 1500 ms delay by checkTabsHover and removed when the shadow leaves the tabs or
     * the finger is released.
     */
    private final Runnable tabSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            switchToHoveredTab();
        }
    };

    /**
     * True while hoverRunnable is posted; prevents reposting it on every move and makes
     * tryDropOnTabs refuse.
     */
    private boolean tabSwitchPending = false;
    /**
     * Tab index under the shadow's center, computed in checkTabsHover and applied in
     * switchToHoveredTab.
     */
    private int hoverTabIndex;
    private final Runnable hoverRunnable = new Runnable() {
        @Override
        public void run() {
            onHoverTimeout();
        }
    };

    /**
     * Non-null while an auto-scroll runs; autoScroll starts a new one only when this is null.
     */
    private ObjectAnimator scrollAnimator;
    private AnimatorSet scaleAnimator;

    /**
     * When false, hovering above the top edge never arms the hover timer and a release there
     * always removes the widget.
     */
    private boolean tabsDragEnabled = false;
    /**
     * True while the shadow is in its reduced hover scale; makes repeated animateScale calls
     * no-ops.
     */
    private boolean scaled = false;

    WidgetDragController(DashboardLayout layout) {
        this.layout = layout;
    }

    void setTabsDragEnabled(boolean tabsDragEnabled) {
        this.tabsDragEnabled = tabsDragEnabled;
    }

    /**
     * The shadow starts invisible and disabled and is sized to its content; applyTheme also
     * dereferences it without a check, so this must run before theming.
     */
    public void createDragView() {
        Context context = layout.getContext();

        dragView = new WidgetShadowView(context);
        dragView.setClipChildren(false);
        dragView.setEnabled(false);
        dragView.setVisibility(View.INVISIBLE);
        layout.addView(dragView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void applyTheme(AppTheme appTheme) {
        dragView.applyTheme(appTheme);
    }

    int getWidgetId() {
        return draggedWidgetId;
    }

    /**
     * Does nothing without a shadow view or while the layout disables dragging; an unknown view id
     * leaves the controller idle with id -1.
     */
    public void startDrag(View view, MotionEvent event) {
        if (dragView == null) {
            return;
        }
        if (!layout.isDragEnabled()) {
            return;
        }

        Widget widget = layout.getWidgetByViewId(view.getId());

        if (widget == null) {
            draggedWidgetId = -1;
            return;
        }

        draggedWidgetId = widget.getId();
        widgetCols = widget.getWidth();
        widgetRows = widget.getHeight();

        // Clears leftovers from a previous drag so no stale cell or scheduled tab switch carries
        // over.
        tabSwitchTime = 0;
        activeGridPosition = -1;

        // Starting point for the first move delta.
        touchX = event.getX();
        touchY = event.getY();

        // Drop turns this back off as its first step.
        layout.setDisallowIntercept(true);

        layout.notifyWidgetEditStart(widget);

        dragView.setAlpha(1.0f);
        dragView.setScaleX(1.0f);

        dragView.setScrollY(1);

        // Keeps the shadow drawn above the widget views while it moves.
        layout.bringChildToFront(dragView);
        layout.requestLayout();

        // The row count is handed to the lift listener, which applies it when the lift transition
        // ends or is cancelled.
        int targetRows = 90;
        if (widget.getType() == WidgetType.TABS) {
            targetRows = 9;
        }
        layout.setTransition(DashboardAnimation.lift(layout, view, widget, this.createTabSwitchListener(targetRows)));
    }

    /**
     * Hides the shadow and makes the dragged widget's own view visible again before clearing the
     * id, since the id is needed to find the view.
     */
    public void endDrag() {
        layout.getGridBackground().disableActive();

        dragView.setVisibility(View.GONE);

        if (draggedWidgetId != -1) {
            View draggedView = layout.findViewByWidgetId(draggedWidgetId);
            if (draggedView != null) {
                draggedView.setVisibility(View.VISIBLE);
            }
        }
        draggedWidgetId = -1;
    }

    /**
     * Consumes every event once the shadow exists; ACTION_OUTSIDE is treated like a release, and
     * any other action is consumed without effect.
     */
    public boolean onDragTouch(MotionEvent motionEvent) {
        if (dragView == null) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                drop();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: touchX 100 and event x 112 give dx 12, and touchX becomes 112 for the
                // next event.
                float dx = motionEvent.getX() - touchX;
                float dy = motionEvent.getY() - touchY;

                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                moveDrag(dx, dy);
                break;
        }
        return true;
    }

    public boolean isDragging() {
        if (dragView == null) {
            return false;
        }

        return draggedWidgetId != -1 ;
    }

    /**
     * Runs 1500 ms after checkTabsHover scheduled it: updates the Tabs value and selects the tab,
     * then puts the widget into free space in layout.tabState, read after the selection, and
     * highlights that cell. Resetting tabSwitchTime lets the next hover schedule again.
     */
    private void switchToHoveredTab() {
        final GridDrawable gridDrawable = layout.getGridBackground();
        gridDrawable.disableActive();

        Tabs tabs = layout.getTabs();
        if (tabs != null) {
            tabs.setValue(String.valueOf(hoverTabIndex));
        }
        layout.selectTab(hoverTabIndex, false);

        Widget draggedWidget = layout.getWidgetById(draggedWidgetId);
        if (draggedWidget != null) {
            final DashboardGrid grid = layout.tabState;
            activeGridPosition = grid.placeInFreeSpace(draggedWidget);
            if (activeGridPosition >= 0) {
                gridDrawable.enableActive(activeGridPosition, draggedWidget.getWidth(), draggedWidget.getHeight());
                layout.getWidgetsLayout().postInvalidate();
            }
        } else {
            activeGridPosition = -1;
        }

        tabSwitchTime = 0;
    }

    /**
     * Refuses while the hover timer is still pending; otherwise succeeds when the layout returns a
     * new widget.
     */
    private boolean tryDropOnTabs(Widget draggedWidget) {
        if (tabSwitchPending) {
            return false;
        }


        return extractWidget(draggedWidget) != null;
    }


    /**
     * Adds the widget through the layout and makes the view of the current draggedWidgetId visible
     * again, which is the original rather than the copy; returns the layout's result, possibly
     * null.
     */
    private Widget extractWidget(Widget draggedWidget) {
        Widget newWidget = layout.addWidget(draggedWidget);
        final View draggedView = layout.findViewByWidgetId(draggedWidgetId);
        if (draggedView != null) {
            draggedView.setVisibility(View.VISIBLE);
        }
        return newWidget;
    }

    /**
     * Fires after 2500 ms hovering over the left half above the top edge. Clearing the flag first
     * lets a later hover re-arm the timer. The drag continues with the copy: its id replaces
     * draggedWidgetId, its view is hidden because the shadow stands for it, and its own stored x
     * and y pick the highlighted cell.
     */
    private void onHoverTimeout() {
        tabSwitchPending = false;

        Widget draggedWidget = layout.getWidgetById(draggedWidgetId);
        if (draggedWidget == null) {
            return;
        }

        Widget newWidget = extractWidget(draggedWidget);
        if (newWidget != null) {
            draggedWidgetId = newWidget.getId();

            View draggedView = layout.findViewByWidgetId(draggedWidgetId);
            if (draggedView == null) {
                return;
            }
            draggedView.setVisibility(View.INVISIBLE);

            layout.getGridBackground().disableActive();

            final DashboardGrid grid = layout.tabState;
            int gridPos = grid.findPlace(newWidget, newWidget.getX(), newWidget.getY(), false);
            if (gridPos >= 0) {
                activeGridPosition = gridPos;
                layout.getGridBackground().enableActive(gridPos, newWidget.getWidth(), newWidget.getHeight());
                layout.getWidgetsLayout().postInvalidate();
            }

            //Notifying outside
            if (layout.getDashboardListener() != null) {
                layout.getDashboardListener().onWidgetExtracted(newWidget);
            }
        }
    }

    /**
     * Called for each move event with the finger delta since the previous event.
     */
    private void moveDrag(float dx, float dy) {
        Widget draggedWidget = layout.getWidgetById(draggedWidgetId);
        if (draggedWidget == null) {
            return;
        }

        final DashboardGrid grid = layout.tabState;
        final WidgetGridLayout widgetsArea = layout.getWidgetsLayout();
        final ScrollView svWidgetCanvas = layout.getScrollView();

        final int heightStep = widgetsArea.getHeightStep();

        // dy is applied here, but dragViewX is still the position before this move; dx is added
        // further down.
        float translationY = dragView.getTranslationY();
        float dragViewY = translationY + dy;
        float dragViewX = dragView.getTranslationX();

        int dragViewHeight = dragView.getHeight();
        int dragViewWidth = dragView.getWidth();

        // Hover state is taken from the position before this move
        boolean hovering = translationY + (dragViewHeight / 2) < 0;
        // Horizontal center of the shadow before this move, e.g. translationX 40 and width 200
        // give 140.
        int absViewX = (int) (dragViewX + dragViewWidth / 2);

        //Notifying outside
        if (layout.getDashboardListener() != null) {
            layout.getDashboardListener().onWidgetDrag(draggedWidget, hovering, absViewX);
        }

        // Auto-scroll runs only outside the tabs hover mode, so the canvas stays still while the
        // shadow hovers above it.
        final boolean scroll;
        final WeakHandler animationGuard = layout.animationGuard;
        if (hovering && tabsDragEnabled) {
            scroll = false;

            // Example with measured width 1080: a center of 500 is left of 540 and arms the hover
            // timer once; moving to the right half cancels it.
            if (absViewX < layout.getMeasuredWidth() / 2) {
                if (!tabSwitchPending) {
                    animationGuard.postDelayed(hoverRunnable, 2500);
                    tabSwitchPending = true;
                }
            } else {
                animationGuard.removeCallbacks(hoverRunnable);
                tabSwitchPending = false;
            }
        } else {
            // Leaving hover mode cancels a pending hover timer so it cannot extract a copy later.
            scroll = true;

            if (tabSwitchPending) {
                animationGuard.removeCallbacks(hoverRunnable);
                tabSwitchPending = false;
            }
        }

        // dx is reused as the new absolute translationX.
        dx = dragViewX + dx;
        dragView.setTranslationX(dx);
        dragView.setTranslationY(dragViewY);


        int widthStep = widgetsArea.getWidthStep();
        int inset = dragView.getInset();

        // Rounds the shadow's top-left plus inset to the nearest cell, adding the scroll offset
        // vertically. Example: widthStep 100, inset 10, getX 245 gives 255, so column 2 with
        // remainder 55, which is above 50 and rounds to column 3.
        float dragViewAbsX = dragView.getX() + inset;
        int remW = ((int) (dragViewAbsX)) % widthStep;
        int remH = ((int) (dragView.getY() + svWidgetCanvas.getScrollY() + inset)) % heightStep;

        int dqH = (int) ((dragView.getY() + svWidgetCanvas.getScrollY() + inset) / heightStep);
        int dqW = (int) ((dragView.getX() + inset) / widthStep);

        if (remH > heightStep / 2) {
            dqH += 1;
        }

        if (remW > widthStep / 2) {
            dqW += 1;
        }

        // A widget 8 columns wide fills the row, so it is always tried at column 0.
        if (draggedWidget.getWidth() == 8) {
            dqW = 0;
        }

        final GridDrawable gridDrawable = layout.getGridBackground();
        // A non-negative result is a cell index; it becomes the highlighted active position and
        // the shadow's drag state 0.
        int gridPosition = grid.findPlace(draggedWidget, dqW, dqH, false);

        if (gridPosition >= 0) {
            activeGridPosition = gridPosition;
            gridDrawable.enableActive(gridPosition, draggedWidget.getWidth(), draggedWidget.getHeight());
            widgetsArea.postInvalidate();

            dragView.setDragState(0);
        } else {
            // With no place for the shadow, a non-tabs widget may be hovering over a tabs widget,
            // which can shrink the shadow or schedule a tab switch.
            if (draggedWidget.getType() != WidgetType.TABS && layout.hasTabsWidget()) {
                checkTabsHover(draggedWidget, dragViewX, translationY, dragViewWidth, dragViewHeight);
            }

            if (hovering) {
                if (tabsDragEnabled && absViewX < layout.getMeasuredWidth() / 2) {
                    dragView.setDragState(2);
                } else {
                    dragView.setDragState(1);
                }
            }

            // The highlight is cleared only if no cell was accepted earlier in this drag;
            // otherwise the last accepted cell stays highlighted for drop to fall back on.
            if (activeGridPosition == -1) {
                gridDrawable.disableActive();
            }

            widgetsArea.postInvalidate();
        }

        // Uses the new vertical position, so scrolling reacts to this move.
        if (scroll) {
            autoScroll(dragViewY);
        } else {
            cancelAutoScroll();
        }
    }

    /**
     * Scrolls toward the top when the shadow is within one row of it and the canvas is scrolled;
     * scrolls toward the content height when the shadow's bottom passes the visible height and
     * more content lies below; otherwise stops. A running scroll is not restarted while the shadow
     * stays in a zone.
     */
    private void autoScroll(float viewY) {
        final WidgetGridLayout widgetsArea = layout.getWidgetsLayout();
        final ScrollView svWidgetCanvas = layout.getScrollView();

        final int heightStep = widgetsArea.getHeightStep();
        int dragViewHeight = dragView.getHeight();

        if (viewY < heightStep && svWidgetCanvas.getScrollY() > 0) {
            if (scrollAnimator == null) {
                animateScrollTo(svWidgetCanvas, 0);
            }
        } else if (viewY + dragViewHeight > svWidgetCanvas.getMeasuredHeight()
                && svWidgetCanvas.getScrollY() + svWidgetCanvas.getMeasuredHeight() < widgetsArea.getMeasuredHeight()) {
            if (scrollAnimator == null) {
                animateScrollTo(svWidgetCanvas, widgetsArea.getMeasuredHeight());
            }
        } else {
            cancelAutoScroll();
        }
    }

    private void animateScrollTo(ScrollView svWidgetCanvas, int scrollY) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        // Duration grows with distance at 150 ms per row: from scrollY 600 to 0 with heightStep
        // 200 is 3 rows, so 450 ms.
        float durationMod = (float) Math.abs(scrollY - svWidgetCanvas.getScrollY()) * 1f / layout.getWidgetsLayout().getHeightStep();
        int duration = (int) (durationMod * 150.f);

        scrollAnimator = ObjectAnimator.ofInt(svWidgetCanvas, "scrollY", scrollY)
                .setDuration(duration);
        scrollAnimator.start();
    }

    private void cancelAutoScroll() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    /**
     * Only widgets wider than 2 columns and taller than 1 row change scale while hovering.
     */
    private boolean canScale() {
        return widgetCols > 2 && widgetRows > 1;
    }

    /**
     * @param enlarge If true switches the drag view to the compact hover scale.
     *                If false then scales it back to its focused size.
     */
    private void animateScale(boolean enlarge) {
        if (!canScale()) {
            return;
        }

        if (enlarge) {
            // Guarded by scaled so the shrink starts once per hover, not on every move.
            if (!scaled) {
                cancelScale();

                int duration = dragView.getResources().getInteger(android.R.integer.config_mediumAnimTime);
                // Scales the shadow to about 2.2 columns wide, e.g. 4 columns give 0.55.
                final float maxScale = (2.2f / widgetCols);

                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(
                        ObjectAnimator.ofFloat(dragView, "scaleX", maxScale),
                        ObjectAnimator.ofFloat(dragView, "scaleY", maxScale),
                        ObjectAnimator.ofFloat(dragView, "alpha", 0.8f)
                );
                animSet.setDuration(duration);
                animSet.start();
                scaleAnimator = animSet;

                scaled = true;
            }
        } else {
            if (scaled) {
                cancelScale();

                int duration = dragView.getResources().getInteger(android.R.integer.config_mediumAnimTime);
                // The shrink is reversed to 1.1 with full alpha.
                final float scale = 1.1f;

                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(
                        ObjectAnimator.ofFloat(dragView, "scaleX", scale),
                        ObjectAnimator.ofFloat(dragView, "scaleY", scale),
                        ObjectAnimator.ofFloat(dragView, "alpha", 1.0f)
                );
                animSet.setDuration(duration);
                animSet.start();
                scaleAnimator = animSet;

                scaled = false;
            }
        }
    }

    /**
     * draggedX and draggedY are the shadow's translations from before this move. Hit-tests the
     * shadow's center against the tabs view, then picks the tab under it and schedules a switch if
     * that tab has room.
     */
    private void checkTabsHover(Widget widget, float draggedX, float draggedY, int draggedWidth, int draggedHeight) {
        Tabs tabs = layout.getTabs();
        if (tabs == null) {
            return;
        }

        View view;
        if (layout.hasTabsView()) {
            view = layout.tabsView;
        } else {
            view = layout.findViewByWidgetId(tabs.getId());
        }

        if (view == null) {
            return;
        }

        RectF dragBounds = new RectF(draggedX, draggedY,
                draggedX + draggedWidth, draggedY + draggedHeight);

        // A separate tabs view is compared without scroll; a tabs widget inside the scrolled
        // canvas is shifted by scrollY to match the shadow's translation space.
        int scrollY = 0;
        if (!layout.hasTabsView()) {
            scrollY = layout.getScrollView().getScrollY();
        }

        int viewTop = view.getTop() - scrollY;
        int viewBottom = view.getBottom() - scrollY;

        boolean hoverTabs = (dragBounds.centerY() > viewTop && dragBounds.centerY() < viewBottom &&
                dragBounds.centerX() > view.getLeft() && dragBounds.centerX() < view.getRight());

        // With the tabs at row 0, a shadow whose top is more than half its height above the tabs
        // view's top does not count as over the tabs: top 0, draggedY -120, height 200 gives 120 >
        // 100.
        if (tabs.getY() == 0) {
            if ((view.getTop() - draggedY) > (draggedHeight) / 2) {
                hoverTabs = false;
            }
        }

        // Shrinks while over the tabs or above the top edge, and restores otherwise.
        animateScale(hoverTabs || draggedY < 0);

        // Without a TabLayout the view is split into equal slices: width 900 with 3 tabs gives 300
        // each, so center 650 from left 0 is tab 2. The current tab is the default, and here a
        // switch is scheduled even if the hovered tab is the current one.
        if (!(view instanceof TabLayout)) {
            final int tabsCount = layout.getTabsCount();

            if (hoverTabs) {
                if (tabSwitchTime == 0) {
                    int cx = (int) dragBounds.centerX();
                    int viewWidth = view.getWidth();
                    int viewLeft = view.getLeft();

                    if (cx >= viewLeft && cx <= viewLeft + viewWidth) {
                        hoverTabIndex = layout.getTabId();

                        int detectWidth = viewWidth / tabsCount;
                        for (int index = 0; index < tabsCount; index++) {
                            if (cx >= viewLeft + index * detectWidth
                                    && cx <= viewLeft + (index + 1) * detectWidth) {
                                hoverTabIndex = index;
                                break;
                            }
                        }

                        // A full target tab shows drag state 3 instead of scheduling a switch.
                        if (layout.tabState.hasFreeSpace(widget, hoverTabIndex)) {
                            tabSwitchTime = SystemClock.uptimeMillis();
                            layout.animationGuard.postDelayed(tabSwitchRunnable, 1500);
                            dragView.setDragState(0);
                        } else {
                            dragView.setDragState(3);
                        }
                    }

                    dragView.setAlpha(0.8f);
                }
            } else {
                dragView.setDragState(0);
                tabSwitchTime = 0;
                layout.animationGuard.removeCallbacks(tabSwitchRunnable);
                dragView.setAlpha(1.0f);
            }
        } else {
            // The first child of the TabLayout is treated as the strip holding one child per tab;
            // scrollX maps their content positions to visible ones. Unlike the other branch, a
            // switch is scheduled only for a tab other than the current one.
            if (hoverTabs) {
                if (tabSwitchTime == 0) {
                    hoverTabIndex = layout.getTabId();
                    int cx = (int) dragBounds.centerX();

                    final TabLayout tabLayout = (TabLayout) view;
                    final ViewGroup stripGroup = (ViewGroup) tabLayout.getChildAt(0);
                    final int count = stripGroup.getChildCount();
                    final int scrollX = tabLayout.getScrollX();

                    for (int index = 0; index < count; index++) {
                        View child = stripGroup.getChildAt(index);

                        if (cx >= child.getLeft() - scrollX &&
                                cx <= child.getRight() - scrollX) {
                            hoverTabIndex = index;
                            break;
                        }
                    }

                    if (hoverTabIndex != layout.getTabId()) {
                        if (layout.tabState.hasFreeSpace(widget, hoverTabIndex)) {
                            tabSwitchTime = SystemClock.uptimeMillis();
                            layout.animationGuard.postDelayed(tabSwitchRunnable, 1500);
                            dragView.setDragState(0);
                        } else {
                            dragView.setDragState(3);
                        }
                    }
                }
                dragView.setAlpha(0.8f);
            } else {
                dragView.setDragState(0);
                tabSwitchTime = 0;
                layout.animationGuard.removeCallbacks(tabSwitchRunnable);
                dragView.setAlpha(1.0f);
            }
        }
    }

    /**
     * Order matters: touch interception is restored and both timers are removed first, so no tab
     * switch or extraction fires after release.
     */
    private void drop() {
        layout.setDisallowIntercept(false);

        Widget draggedWidget = layout.getWidgetById(draggedWidgetId);
        if (draggedWidget == null) {
            return;
        }

        WidgetGridLayout widgetsArea = layout.getWidgetsLayout();
        final DashboardGrid grid = layout.tabState;

        ScrollView svWidgetCanvas = layout.getScrollView();

        GridDrawable gridDrawable = layout.getGridBackground();

        WeakHandler handler = layout.animationGuard;
        handler.removeCallbacks(tabSwitchRunnable);
        handler.removeCallbacks(hoverRunnable);
        tabSwitchPending = false;

        gridDrawable.disableActive();

        // When this returns true the drop is finished and notifyWidgetEditEnd is not called.
        if (handleDropOutside(draggedWidget))
            return;

        // Vertical position in content coordinates: translation plus scroll offset, then rounded
        // to the nearest row as in moveDrag.
        float viewY = dragView.getTranslationY();

        viewY = viewY + svWidgetCanvas.getScrollY();

        int widthStep = widgetsArea.getWidthStep();
        int heightStep = widgetsArea.getHeightStep();
        int inset = dragView.getInset();


        float dragViewX = dragView.getTranslationX();
        float dragViewAbsX = dragViewX + inset;

        int remW = (int) (dragViewAbsX) % widthStep;
        int dqH = (int) ((viewY + inset) / heightStep);
        int remH = ((int) (viewY + inset)) % heightStep;
        if (remH > heightStep / 2) {
            dqH++;
        }

        int dW = 0;
        if (draggedWidget.getWidth() < 8) { //If not a full-width widget
            dW = (int) ((dragView.getTranslationX() + inset) / widthStep);
            if (remW > widthStep / 2) {
                dW++;
            }
        }

        int tabId;

        // Unlike moveDrag, this asks the grid with the final flag set to true.
        int pos = grid.findPlace(draggedWidget, dW, dqH, true);
        if (pos >= 0) {
            // Cell indexes are row * 8 + column, e.g. 19 is row 2, column 3.
            final int maxHorizontalPos = 8;

            tabId = draggedWidget.getTabId();
            final int newTabId = layout.getTabId();

            draggedWidget.setY(pos / maxHorizontalPos);
            draggedWidget.setX(pos % maxHorizontalPos);

            View view;

            // A widget moved from another tab gets the current tab id and a new view at the cell,
            // hidden until the expand animation ends; otherwise its existing view is reused.
            if (tabId != newTabId && tabId != -1) {
                //moved to other tab
                draggedWidget.setTabId(newTabId);
                view = layout.createWidgetViewAt(draggedWidget, pos);
                view.setVisibility(View.INVISIBLE);

                grid.updateWidget(draggedWidget, pos);
            } else {
                view = layout.findViewByWidgetId(draggedWidgetId);
            }

            placeViewAt(view, pos);

            //Notifying outside
            if (layout.getDashboardListener() != null) {
                layout.getDashboardListener().onWidgetMoved(draggedWidget);
            }
        } else if (activeGridPosition == -1) {
            tabId = draggedWidget.getTabId();
            final int currentTabId = layout.getTabId();

            if (currentTabId != tabId && tabId != -1) {
                layout.selectTab(tabId, true);
            }

            View view = layout.findViewByWidgetId(draggedWidgetId);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
                animateBackTo(view);
            }
        } else {
            final int maxHorizontalPos = 8;

            tabId = draggedWidget.getTabId();
            final int newTabId = layout.getTabId();

            draggedWidget.setY(activeGridPosition / maxHorizontalPos);
            draggedWidget.setX(activeGridPosition % maxHorizontalPos);

            View view;

            if (newTabId != tabId && tabId != -1) {
                //moved to other tab
                draggedWidget.setTabId(newTabId);
                view = layout.createWidgetViewAt(draggedWidget, activeGridPosition);
                view.setVisibility(View.INVISIBLE);

                grid.updateWidget(draggedWidget, activeGridPosition);
            } else {
                view = layout.findViewByWidgetId(draggedWidgetId);
            }

            placeViewAt(view, activeGridPosition);

            //Notifying outside
            if (layout.getDashboardListener() != null) {
                layout.getDashboardListener().onWidgetMoved(draggedWidget);
            }
        }

        layout.notifyWidgetEditEnd(draggedWidget);
    }

    /**
     * Hovering means the shadow's center is above the top edge. Without tabs drag this always
     * removes; with it, the right half removes and the left half tries to drop a copy on the tabs.
     * If that fails, it returns false and the drop proceeds as a normal placement.
     */
    private boolean handleDropOutside(Widget draggedWidget) {
        boolean hovering = dragView.getTranslationY() + (dragView.getHeight() / 2) < 0;

        if (hovering) {
            if (!tabsDragEnabled) {
                notifyWidgetSelected(draggedWidgetId);
                animateRemove();

                if (layout.getDashboardListener() != null) {
                    layout.getDashboardListener().onWidgetDroppedOutside(draggedWidget);
                }

                return true;
            }

            float translationX = dragView.getTranslationX();
            float centerX = translationX + (dragView.getWidth() / 2f);

            if ((int) centerX > layout.getMeasuredWidth() / 2) {
                notifyWidgetSelected(draggedWidgetId);
                animateRemove();

                if (layout.getDashboardListener() != null) {
                    layout.getDashboardListener().onWidgetDroppedOutside(draggedWidget);
                }

                return true;
            } else if (tryDropOnTabs(draggedWidget)) {
                resetDragState();
                hideDragView();

                if (layout.getDashboardListener() != null) {
                    layout.getDashboardListener().onWidgetDroppedOutside(draggedWidget);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Ends the drag logically while animations may still be running; their listeners capture what
     * they need beforehand.
     */
    private void resetDragState() {
        draggedWidgetId = -1;
        layout.setDisallowIntercept(false);

        cancelAutoScroll();

        int bestRows = layout.getBestRowsCount();
        layout.applyRows(bestRows, false);
    }

    private void hideDragView() {
        dragView.setVisibility(View.GONE);
    }

    /**
     * Reads the widget through draggedWidgetId, so it must run before resetDragState, which it
     * calls itself at the end. Updates the view's row and column, then expands the shadow into
     * that cell; tabs widgets get a listener that also ensures the tabs view.
     */
    private void placeViewAt(View view, int pos) {
        Widget draggedWidget = layout.getWidgetById(draggedWidgetId);
        if (draggedWidget == null) {
            return;
        }

        int widthPos = 8;
        int x = pos % widthPos;
        int y = pos / widthPos;

        // Full-width widgets are placed at column 0, matching the snapping during the move.
        if (draggedWidget.getWidth() == 8) {
            x = 0;
        }

        if (view != null) {
            //Setting new layout params
            WidgetGridLayout.GridLayoutParams lp = (WidgetGridLayout.GridLayoutParams) view.getLayoutParams();
            lp.setRow(y);
            lp.setColumn(x);

            layout.getWidgetsLayout().updateViewLayout(view, lp);
            view.forceLayout();
        }

        if (view != null) {
            cancelScale();

            Animator.AnimatorListener listener;
            if (draggedWidget.getType() == WidgetType.TABS) {
                listener = createReturnListener(view);
            } else {
                listener = createPlaceListener(view, draggedWidgetId);
            }

            layout.setTransition(DashboardAnimation.expandAt(layout, view, x, y, listener));
        } else {
            hideDragView();
        }

        resetDragState();
    }

    /**
     * Expands the shadow back onto the widget's stored position and restores the view when the
     * animation ends.
     */
    private void animateBackTo(View view) {
        Widget draggedWidget = layout.getWidgetById(draggedWidgetId);
        if (draggedWidget == null) {
            return;
        }

        cancelScale();

        Animator.AnimatorListener listener = createPlaceListener(view, draggedWidgetId);
        layout.setTransition(DashboardAnimation.expandToWidget(layout, view, draggedWidget, listener));

        resetDragState();
    }

    /**
     * Shrinks the shadow away and hides it on end or cancel.
     */
    private void animateRemove() {
        cancelScale();

        Animator.AnimatorListener listener = new ControllerAnimatorListener(this) {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (controller != null) {
                    controller.hideDragView();
                    controller = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        };

        layout.setTransition(DashboardAnimation.shrink(layout, listener));

        resetDragState();
    }

    /**
     * Reports the widget before it is removed, while its id still resolves.
     */
    private void notifyWidgetSelected(int widgetId) {
        Widget widget = layout.getWidgetById(widgetId);
        if (widget != null) {
            if (layout.getDashboardListener() != null) {
                layout.getDashboardListener().onWidgetSelected(widget);
            }
        }
    }

    private void cancelScale() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }

    /**
     * Cancellation also runs the end logic so the row count is always applied; clearing controller
     * makes any later callback a no-op.
     */
    private Animator.AnimatorListener createTabSwitchListener(final int targetRows) {
        return new ControllerAnimatorListener(this) {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (controller != null) {
                    controller.layout.applyRows(targetRows, false);
                }
                controller = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        };
    }

    /**
     * Shows the placed view, hides the shadow, reapplies the best row count and ensures the tabs
     * view exists.
     */
    private Animator.AnimatorListener createReturnListener(View view) {
        return new ViewRestoreListener(this, view) {
            @Override
            public void onAnimationEnd(Animator animation) {
                //Restore view
                if (targetView != null) {
                    targetView.setVisibility(View.VISIBLE);
                }
                if (controller != null) {
                    controller.hideDragView();

                    final DashboardLayout layout = controller.layout;
                    int maxRows = layout.getBestRowsCount();
                    layout.applyRows(maxRows, false);
                    layout.ensureTabsView();
                }

                targetView = null;
                controller = null;
            }
        };
    }

    /**
     * The id is captured here because resetDragState has cleared draggedWidgetId before the
     * animation ends.
     */
    private Animator.AnimatorListener createPlaceListener(View view,final int draggedWidgetId) {
        return new ViewRestoreListener(this, view) {
            @Override
            public void onAnimationEnd(Animator animation) {
                //Restore view
                if (targetView != null) {
                    targetView.setVisibility(View.VISIBLE);
                }
                if (controller != null) {
                    controller.hideDragView();

                    final DashboardLayout layout = controller.layout;
                    layout.applyRows(layout.getBestRowsCount(), false);

                    layout.renderer.startResize(draggedWidgetId);
                }

                targetView = null;
                controller = null;
            }
        };
    }

    public void onDetach() {
    }

    /**
     * Holds the controller only until the first end or cancel callback, after which subclasses
     * null it.
     */
    private static abstract class ControllerAnimatorListener extends AnimatorListenerAdapter {
        WidgetDragController controller;

        ControllerAnimatorListener(WidgetDragController controller) {
            this.controller = controller;
        }
    }

    /**
     * Cancellation is forwarded to onAnimationEnd, also for subclasses that override it, so the
     * target view is never left invisible.
     */
    private static class ViewRestoreListener extends ControllerAnimatorListener {
        View targetView;

        ViewRestoreListener(WidgetDragController controller, View targetView) {
            super(controller);
            this.targetView = targetView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            //Restore view
            if (targetView != null) {
                targetView.setVisibility(View.VISIBLE);
            }
            if (controller != null) {
                controller.hideDragView();
            }

            targetView = null;
            controller = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationEnd(animation);
        }
    }

}
