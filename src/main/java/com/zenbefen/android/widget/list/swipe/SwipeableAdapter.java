/*
 * Decides for each held row whether it may be swiped sideways and, once a swipe completes, asks
 * the adapter to remove that row. The touch helper asks getMovementFlags for every touched row, so
 * both the holder type and the adapter's canDismiss are checked fresh at each touch.
 */
package com.zenbefen.android.widget.list.swipe;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.widget.list.touch.DismissableAdapter;
import com.zenbefen.android.widget.list.touch.ReportItemCallback;

/**
 * Swipe-to-dismiss for a DismissableAdapter. Only rows whose holder is a ReportItemCallback can
 * be swiped, and only while the adapter allows dismissing; a swiped row is removed through
 * onItemDismiss. Dragging is off.
 */
public class SwipeableAdapter extends ItemTouchHelper.Callback {

    private final DismissableAdapter adapter;

    public SwipeableAdapter(DismissableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Returning no flags makes the helper ignore the row entirely, so an unmarked holder or a
        // disabled adapter leaves every row in place.
        if (!(viewHolder instanceof ReportItemCallback) || !adapter.canDismiss()) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // A holder already removed from the adapter reports NO_POSITION (-1), which must not reach
        // onItemDismiss.
        if (position != RecyclerView.NO_POSITION) {
            adapter.onItemDismiss(position);
        }
    }

}
