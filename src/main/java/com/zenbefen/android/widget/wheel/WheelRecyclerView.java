/*
 * Vertical picker wheel built on RecyclerView: the item nearest the vertical centre is the
 * selection, marked through the adapter's setItemSelected and reported to an
 * OnSelectionChangedListener. init wires a fixed LinearLayoutManager, an EdgeOffsetDecoration that
 * pads the first and last items so they can reach the centre, and a CenterSnapHelper that settles
 * drags and flings on the centre item. A scroll listener moves the selection while the list
 * scrolls and reports it again when it comes to rest, and onLayout re-marks the selected row after
 * rebinding. Overrides reject any other adapter, layout manager or decoration, so these pieces
 * always match.
 */
package com.zenbefen.android.widget.wheel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.zenbefen.android.AppResources;

public final class WheelRecyclerView extends RecyclerView {

    /**
     * Set only by setAdapter, which rejects null, so once set it is never cleared; a non-null
     * selectedView therefore implies a non-null adapter.
     */
    private WheelAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CenterSnapHelper snapHelper;

    /**
     * Adapter position of the selected item, starting at 0; -1 when the centred view had no
     * adapter position.
     */
    private int selection = 0;
    /**
     * Row view currently marked selected, kept so it can be unmarked when the selection moves;
     * only assigned while an adapter is present.
     */
    private View selectedView = null;

    private OnSelectionChangedListener selectionChangedListener;

    public WheelRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Assigned to the field before setLayoutManager so that the override below accepts it.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);

        // Goes through the overridden addItemDecoration, which accepts only this type.
        addItemDecoration(new EdgeOffsetDecoration(context.getResources()));

        // Declares that adapter content changes do not change the list's own size.
        setHasFixedSize(true);

        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        // With change animations off, an item change is rebound in the same view instead of
        // cross-faded between two views.
        if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        snapHelper = new CenterSnapHelper();
        snapHelper.attachToRecyclerView(WheelRecyclerView.this);

        // Lets the adapter handle a row view being recycled before it is reused for another
        // position.
        setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(ViewHolder holder) {
                if (adapter != null) {
                    adapter.onItemViewRecycled(holder.itemView);
                }
            }
        });

        this.addOnScrollListener(new OnScrollListener() {

            // Set by any vertical movement so that onScrollStateChanged reports a final selection
            // only after the list actually moved.
            boolean scrolled = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For this vertical list, dy 0 means the callback came from a layout pass rather
                // than a scroll; then the child holding the current selection is re-marked, as in
                // onLayout.
                if (dy == 0) {
                    if (adapter == null || selection == -1) {
                        return;
                    }
                } else {
                    // Every scroll step moves the selection to whatever is centred now and reports
                    // it with scrolled false.
                    scrolled = true;
                    updateSelection(recyclerView, false);
                    return;
                }

                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    int adapterPosition = recyclerView.getChildAdapterPosition(child);
                    if (selection == adapterPosition) {
                        adapter.setItemSelected(child, selection, true);
                        selectedView = child;
                        break;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reports the centre item with scrolled true when the list comes to rest after
                // moving; clearing the flag means a later idle event without movement reports
                // nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                    scrolled = false;
                    updateSelection(recyclerView, true);
                }
            }

            // scrolledExplicit is passed straight through as the listener's scrolled argument.
            private void updateSelection(RecyclerView recyclerView, boolean scrolledExplicit) {
                View centerView = snapHelper.findSnapView(layoutManager);
                if (centerView != null && adapter != null) {
                    // Compared by identity: only a different centre view unmarks the old row,
                    // using the old selection, and marks the new one.
                    if (selectedView != centerView) {
                        if (selectedView != null) {
                            adapter.setItemSelected(selectedView, selection, false);
                        }

                        selection = recyclerView.getChildAdapterPosition(centerView);
                        // -1 means the centre view has no adapter position, for example while it
                        // is being removed; nothing is marked and the listener still receives -1.
                        if (selection != -1) {
                            adapter.setItemSelected(centerView, selection, true);
                            selectedView = centerView;
                        } else {
                            selectedView = null;
                        }

                    }
                    // Called on every update that finds a centre view, even when the selection did
                    // not change, so the listener can receive the same position repeatedly.
                    if (selectionChangedListener != null) {
                        selectionChangedListener.onSelectionChanged(selection, scrolledExplicit);
                    }
                }
            }
        });
    }

    public void setOnSelectionChanged(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Forgets the view so that setSelection does not unmark a detached row; onLayout finds the
        // selected row again on the next layout.
        selectedView = null;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Only a WheelAdapter passes; null fails this check too, so the adapter cannot be removed.
        if (!(adapter instanceof WheelAdapter)) {
            throw new RuntimeException("Unsupported adapter");
        }
        this.adapter = (WheelAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Only the manager created in init passes; any other manager, or null, throws.
        if (layout != layoutManager) {
            throw new RuntimeException("Unsupported layout");
        }
        super.setLayoutManager(layout);
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int position) {
        // The bound check skips unmarking when the stored selection lies past the end of the
        // adapter, for example after items were removed.
        if (selectedView != null && selection < adapter.getItemCount()) {
            adapter.setItemSelected(selectedView, selection, false);
        }

        // Stored before scrolling so that the layout caused by the scroll marks the new row in
        // onLayout; the selection listener is not called for this change.
        this.selection = position;
        final Resources res = getResources();
        final int height = res.getDimensionPixelOffset(AppResources.DimenIds.picker_height);
        final int selectionHeight = res.getDimensionPixelOffset(AppResources.DimenIds.picker_item_height);
        // Places the target row so its centre lines up with the picker centre. Example: picker
        // height 150 and item height 50 give 75 - 25 = 50, so the row starts 50px down and its
        // centre sits at 75.
        int offset = (height / 2) - (selectionHeight / 2);
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A selection of -1 leaves nothing to mark.
        if (adapter == null || selection == -1) {
            return;
        }

        // After layout the row at this position may be a different view than before, so it is
        // found and marked afresh; the previous selectedView is not unmarked here.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int adapterPosition = getChildAdapterPosition(child);
            if (selection == adapterPosition) {
                adapter.setItemSelected(child, selection, true);
                selectedView = child;
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops an enclosing scrolling parent from taking over the gesture while the
                // finger is down; released on up or cancel so the parent can intercept again.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.onTouchEvent(e);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return super.onTouchEvent(e);
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void addItemDecoration(ItemDecoration decor) {
        // Only EdgeOffsetDecoration is accepted, and since it is private only init can create one;
        // both overloads apply the same check.
        if (!(decor instanceof EdgeOffsetDecoration)) {
            throw new RuntimeException("Unsupported decoration");
        }
        super.addItemDecoration(decor);
    }

    @Override
    public void addItemDecoration(ItemDecoration decor, int index) {
        if (!(decor instanceof EdgeOffsetDecoration)) {
            throw new RuntimeException("Unsupported decoration");
        }
        super.addItemDecoration(decor, index);
    }

    // Pads the first and last items so that they can be scrolled to the centre of the picker.
    private static final class EdgeOffsetDecoration extends ItemDecoration {

        private final int edgeOffset;

        EdgeOffsetDecoration(Resources res) {
            final int height = res.getDimensionPixelOffset(AppResources.DimenIds.picker_height);
            final int selectionHeight = res.getDimensionPixelSize(AppResources.DimenIds.picker_item_height);
            // Half the space left above and below a centred row. Example: picker 150 and item 50
            // give 50, so the first item gets 50px of top space and can sit centred.
            edgeOffset = (height - selectionHeight) / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            final int position = parent.getChildAdapterPosition(view);
            // With a single item only the top offset is added, because the first branch wins.
            if (position == 0) {
                outRect.top = edgeOffset;
            } else if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = edgeOffset;
            }
        }
    }

    // Snaps the child whose centre is closest to the centre of the list.
    private static class CenterSnapHelper extends SnapHelper {

        private OrientationHelper horizontalHelper;
        private OrientationHelper verticalHelper;
        /**
         * Kept so the centre calculations can look up adapter positions to detect the first and
         * last items.
         */
        private RecyclerView recyclerView;

        CenterSnapHelper() {
        }

        @Override
        public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
            this.recyclerView = recyclerView;
            super.attachToRecyclerView(recyclerView);
        }

        /**
         * Returns the x and y scroll distances that bring targetView's centre onto the list's
         * centre; a positive y means the view lies below centre and the list scrolls down by that
         * much. Axes the manager cannot scroll get 0.
         */
        @Override
        public int[] calculateDistanceToFinalSnap(LayoutManager layoutManager, View targetView) {
            int[] out = new int[2];

            if (layoutManager.canScrollHorizontally()) {
                out[0] = distanceFromCenter(layoutManager, targetView,
                        getHorizontalHelper(layoutManager));
            } else {
                out[0] = 0;
            }

            if (layoutManager.canScrollVertically()) {
                out[1] = distanceFromCenter(layoutManager, targetView,
                        getVerticalHelper(layoutManager));
            } else {
                out[1] = 0;
            }

            return out;
        }

        @Override
        public int findTargetSnapPosition(LayoutManager layoutManager, int velocityX, int velocityY) {
            // A fling target needs the direction towards the list end, which only a
            // ScrollVectorProvider such as LinearLayoutManager gives; NO_POSITION here and below
            // means no target is chosen for the fling.
            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            final int itemCount = layoutManager.getItemCount();
            if (itemCount == 0) {
                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(layoutManager);
            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }

            final int currentPosition = layoutManager.getPosition(currentView);

            if (currentPosition == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }

            RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                    (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;

            // The sign of the vector towards the last item shows whether positions grow in the
            // scroll direction; a negative component flips the jump, as in a reversed layout.
            final PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
            if (vectorForEnd == null) {
                return RecyclerView.NO_POSITION;
            }

            int vDeltaJump, hDeltaJump;
            if (layoutManager.canScrollHorizontally()) {
                hDeltaJump = snapDistance(layoutManager, getHorizontalHelper(layoutManager),
                        velocityX, 0);
                if (vectorForEnd.x < 0) {
                    hDeltaJump = -hDeltaJump;
                }
            } else {
                hDeltaJump = 0;
            }
            if (layoutManager.canScrollVertically()) {
                vDeltaJump = snapDistance(layoutManager, getVerticalHelper(layoutManager), 0,
                        velocityY);
                if (vectorForEnd.y < 0) {
                    vDeltaJump = -vDeltaJump;
                }
            } else {
                vDeltaJump = 0;
            }

            // The vertical jump wins whenever vertical scrolling is possible, which is always the
            // case for this list's manager.
            int deltaJump = layoutManager.canScrollVertically() ? vDeltaJump : hDeltaJump;
            // A zero jump, as from a slow fling, picks no target.
            if (deltaJump == 0) {
                return RecyclerView.NO_POSITION;
            }

            // Clamped to the list. Example: current 2 and jump -5 give -3, clamped to 0; with 10
            // items, 8 + 4 = 12 becomes 9.
            int targetPos = currentPosition + deltaJump;
            if (targetPos < 0) {
                targetPos = 0;
            }
            if (targetPos >= itemCount) {
                targetPos = itemCount - 1;
            }
            return targetPos;
        }

        @Override
        public View findSnapView(LayoutManager layoutManager) {
            // Vertical is checked first; this wheel's manager only scrolls vertically.
            if (layoutManager.canScrollVertically()) {
                return findCenterView(layoutManager, getVerticalHelper(layoutManager));
            } else if (layoutManager.canScrollHorizontally()) {
                return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
            }
            return null;
        }

        private int distanceFromCenter(LayoutManager layoutManager, View targetView,
                                       OrientationHelper helper) {
            // The first and last items carry the edge offset in their decorated size, so their
            // centre comes from the view's own top and height. Example: first item top 50 and
            // height 50 give centre 75, while decorated start 0 and size 100 would give 50.
            final int childPosition = recyclerView.getChildAdapterPosition(targetView);
            int childCenter;
            if (childPosition == 0) {
                childCenter = targetView.getTop() + targetView.getMeasuredHeight() / 2;
            } else if (childPosition == recyclerView.getAdapter().getItemCount() - 1) {
                childCenter = targetView.getTop() + targetView.getMeasuredHeight() / 2;
            } else {
                childCenter = (helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2));
            }
            int containerCenter;
            // With clipToPadding the centre is that of the padded area; otherwise it is half the
            // end coordinate.
            if (layoutManager.getClipToPadding()) {
                containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
            } else {
                containerCenter = helper.getEnd() / 2;
            }
            return childCenter - containerCenter;
        }

        private int snapDistance(LayoutManager layoutManager, OrientationHelper helper, int velocityX,
                                 int velocityY) {
            // Converts the fling velocity into an item count. Example: a fling distance of 300px
            // with 50px per child rounds to 6 items.
            final int[] distances = calculateScrollDistance(velocityX, velocityY);
            final float distancePerChild = computeScrollScale(layoutManager, helper);
            if (distancePerChild <= 0) {
                return 0;
            }
            // Uses whichever axis has the larger distance; callers pass 0 for the other velocity.
            int distance =
                    Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
            return Math.round(distance / distancePerChild);
        }

        private View findCenterView(LayoutManager layoutManager, OrientationHelper helper) {
            int childCount = layoutManager.getChildCount();
            if (childCount == 0) {
                return null;
            }

            View closestChild = null;
            final int center;
            if (layoutManager.getClipToPadding()) {
                center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
            } else {
                center = helper.getEnd() / 2;
            }
            // The strict comparison below keeps the earliest child on ties.
            int absClosest = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; i++) {
                final View child = layoutManager.getChildAt(i);

                int childCenter;
                final int childPosition = recyclerView.getChildAdapterPosition(child);
                // Same first and last item handling as distanceFromCenter, so the chosen view and
                // the distance to it agree.
                if (childPosition == 0) {
                    childCenter = child.getTop() + child.getMeasuredHeight() / 2;
                } else if (childPosition == recyclerView.getAdapter().getItemCount() - 1) {
                    childCenter = child.getTop() + child.getMeasuredHeight() / 2;
                } else {
                    childCenter = helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
                }

                int absDistance = Math.abs(childCenter - center);

                if (absDistance < absClosest) {
                    absClosest = absDistance;
                    closestChild = child;
                }
            }
            return closestChild;
        }

        /**
         * Average pixel size per adapter position among laid-out children. Example: positions 3 to
         * 7 spanning decorated starts 0 to ends 250 give 250 / 5 = 50.
         */
        private float computeScrollScale(LayoutManager layoutManager, OrientationHelper helper) {
            int minPosition = Integer.MAX_VALUE;
            int maxPosition = Integer.MIN_VALUE;

            View minPosView = null;
            View maxPosView = null;

            final int childCount = layoutManager.getChildCount();
            // Returns 1 when there are no children, no positioned children or a zero span, so
            // snapDistance never divides by zero.
            if (childCount == 0) {
                return 1f;
            }

            for (int i = 0; i < childCount; i++) {
                View child = layoutManager.getChildAt(i);
                final int childPos = layoutManager.getPosition(child);
                if (childPos == RecyclerView.NO_POSITION) {
                    continue;
                }
                if (childPos < minPosition) {
                    minPosition = childPos;
                    minPosView = child;
                }
                if (childPos > maxPosition) {
                    maxPosition = childPos;
                    maxPosView = child;
                }
            }
            if (minPosView == null || maxPosView == null) {
                return 1f;
            }

            final int start2 = Math.min(helper.getDecoratedStart(minPosView),
                    helper.getDecoratedStart(maxPosView));
            final int end2 = Math.max(helper.getDecoratedEnd(minPosView),
                    helper.getDecoratedEnd(maxPosView));
            final int distance = end2 - start2;
            if (distance == 0) {
                return 1f;
            }
            return 1f * distance / ((maxPosition - minPosition) + 1);
        }

        private OrientationHelper getVerticalHelper(LayoutManager layoutManager) {
            // Created once and cached; it stays valid because the list never takes another layout
            // manager.
            if (verticalHelper == null) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return verticalHelper;
        }

        private OrientationHelper getHorizontalHelper(
                LayoutManager layoutManager) {
            if (horizontalHelper == null) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return horizontalHelper;
        }
    }

    /**
     * position is the adapter position now centred, or -1; scrolled is true only for the report
     * made when scrolling comes to rest, and false for reports made while scrolling.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int position, boolean scrolled);
    }

}
