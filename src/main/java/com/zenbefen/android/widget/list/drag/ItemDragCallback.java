/*
 * Connects an ItemTouchHelper to a DragAdapter. onMove applies each step to the adapter at once
 * and records the first source and latest target position. clearView then reports the net move to
 * the optional ItemTouchCallback once, and resets the record so the next drag starts fresh.
 * onSelectedChanged and clearView bracket the drag for holders that implement DragViewHolder.
 */
package com.zenbefen.android.widget.list.drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.widget.recycler.dnd.touch.ItemTouchCallback;

/**
 * Vertical drag-and-drop for a DragAdapter. Every step of a drag moves the row in the adapter at
 * once; the item touch callback is told a single move, from the pick-up position to the drop
 * position, when the row is let go. Rows can be swiped sideways only if the adapter allows it.
 */
public abstract class ItemDragCallback extends ItemTouchHelper.Callback {

    /**
     * All moves, dismissals and the swipe setting go to this adapter.
     */
    private final DragAdapter adapter;
    /**
     * Optional: while null, finished drags are applied to the adapter but reported nowhere else.
     */
    private ItemTouchCallback itemTouchCallback;

    // Positions of the current drag; -1 while nothing is dragged.
    private int dragFrom = -1;
    private int dragTo = -1;

    public ItemDragCallback(DragAdapter adapter) {
        this.adapter = adapter;
    }

    public void setItemTouchCallback(ItemTouchCallback itemTouchCallback) {
        this.itemTouchCallback = itemTouchCallback;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Vertical drags only; a horizontal move is left to swiping.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe directions are offered only when the adapter allows swiping; otherwise the flags
        // are zero.
        int swipeFlags = adapter.isItemViewSwipeEnabled() ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return adapter.isItemViewSwipeEnabled();
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A holder with a pending layout has no adapter position, so the step is refused.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        // A refused step is not recorded, so the reported move covers only accepted steps.
        if (!adapter.onItemMove(from, to)) {
            return false;
        }
        // Only the first accepted step sets the origin. For example, dragging 2 to 3 to 4 leaves
        // dragFrom 2 and dragTo 4, and one onItemMove(2, 4) is reported.
        if (dragFrom == -1) {
            dragFrom = from;
        }
        dragTo = to;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // A row already gone from the adapter is not dismissed again.
        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            adapter.onItemDismiss(position);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only drags notify the holder; swipes and the idle state do not.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onDragStart();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onDragEnd();
        }
        // A drag that ends where it started reports nothing.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo && itemTouchCallback != null) {
            itemTouchCallback.onItemMove(dragFrom, dragTo);
        }
        // Reset after every release, so the next drag records its own origin.
        dragFrom = -1;
        dragTo = -1;
    }

}
