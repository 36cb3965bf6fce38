/*
 * Builds one tab pane: a GridScrollView holding an 8-column WidgetGridLayout whose background is a
 * GridDrawable of pin cells. Each scroll change of the inner scroll view is passed to the grid
 * background, so it only draws rows in the visible range, and to an optional listener together
 * with this pane's selectedTab index. The scroll listener is added on attach and removed on
 * detach, and a pane that is not visible ignores scroll changes.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Wrapper class for ScrollView on every tab + background
 *
 */

public class DashboardScrollLayout extends FrameLayout {

    GridDrawable gridBackground;
    GridScrollView scrollView;
    WidgetGridLayout widgetsLayout;
    /**
     * Stays -1 until a tab is assigned, and is passed to the listener unchanged.
     */
    int selectedTab = -1;

    private TabScrollListener tabScrollListener;

    public DashboardScrollLayout(Context context) {
        super(context);
        this.initViews(context);
    }

    private void initViews(Context context) {
        super.setPaddingRelative(0, 0, 0, 0);

        this.scrollView = new GridScrollView(context);
        this.scrollView.setClipChildren(true);
        this.scrollView.setFillViewport(true);

        this.widgetsLayout = new WidgetGridLayout(context);
        this.widgetsLayout.setColumns(8);
        this.widgetsLayout.setRows(9);
        this.widgetsLayout.setVisibleRowsCount(9);

        // The drawable gets 90 rows while the layout starts with 9; fields holds one int per cell,
        // and draw walks that array, so its length of 8 × 90 = 720 caps how many cells can be
        // drawn.
        this.gridBackground = new GridDrawable(context, 8, 9);
        this.gridBackground.setRows(90);
        this.gridBackground.setFields(new int[720]); //8 * 90
        this.widgetsLayout.setBackground(gridBackground);

        this.scrollView.addView(widgetsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * Padding goes to the grid layout and the drawable instead of this frame, since
     * super.setPadding is never called, so the scroll view stays edge to edge.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (null != widgetsLayout) {
            widgetsLayout.setPadding(left, top, right, bottom);
        }
        if (gridBackground != null) {
            gridBackground.setPadding(left, top);
        }
    }

    public void setOnTabScrollChangedListener(TabScrollListener tabScrollListener) {
        this.tabScrollListener = tabScrollListener;
    }

    /**
     * Never intercepts, so every touch reaches the children such as the scroll view.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (getVisibility() != View.VISIBLE) {
                return;
            }

            int top = scrollView.getScrollY();
            // Passes the visible vertical range in grid coordinates, e.g. scrollY 400 and height
            // 1200 give 400 to 1600.
            gridBackground.setScroll(top, top + scrollView.getMeasuredHeight());

            if (tabScrollListener != null) {
                tabScrollListener.onTabScrolled(selectedTab, top);
            }
        }
    };

    public interface TabScrollListener {
        void onTabScrolled(int tabIndex, int scrollTop);
    }

}
