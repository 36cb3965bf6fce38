/*
 * Translates touch-helper callbacks into ItemTouchListener calls for a grid that can be reordered
 * in any direction and optionally swiped. getMovementFlags and isItemViewSwipeEnabled both read
 * isItemSwipeEnabled, so the listener can turn swiping on or off between touches. A long press
 * raises onSelectedChanged with the drag state, which reports the held position and calls onPress.
 * clearView, raised when the interaction ends, calls onRelease and reports -1, so the listener
 * sees a picked-up position followed by -1.
 */
package com.zenbefen.android.widget.list.touch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag in every direction (a grid) for an ItemTouchListener, started by a long press. The held
 * item is told through PressFeedback while it is picked up, and the listener hears the position
 * picked up (onItemSelected) and -1 once it is let go. Swipes only if the listener allows them.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchListener listener;

    public ItemTouchHelperCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        int swipeFlags = listener.isItemSwipeEnabled() ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return listener.isItemSwipeEnabled();
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Either holder may be mid-removal; returning false tells the helper the move did not
        // happen, so it does not animate a swap.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        return listener.onItemMove(from, to);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemDismiss(position);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The super call keeps the helper's own selection handling; only the drag state is
        // reported, so a swipe never calls onItemSelected with a position.
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            listener.onItemSelected(viewHolder.getAdapterPosition());
            if (viewHolder instanceof PressFeedback) {
                ((PressFeedback) viewHolder).onPress();
            }
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof PressFeedback) {
            ((PressFeedback) viewHolder).onRelease();
        }
        listener.onItemSelected(-1);
    }

}
