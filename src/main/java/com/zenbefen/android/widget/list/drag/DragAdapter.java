/*
 * Defines what ItemDragCallback needs from an adapter: a move that may be refused, removal of a
 * swiped row, and whether swiping is allowed.
 */
package com.zenbefen.android.widget.list.drag;

/**
 * An adapter whose rows can be reordered by dragging and, if it allows, swiped away.
 */
public interface DragAdapter {

    /**
     * Moves the row from one adapter position to the other and notifies the list. Returns false
     * when the move was rejected.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Removes the row swiped away at the adapter position.
     */
    void onItemDismiss(int position);

    /**
     * Read by ItemDragCallback both for the swipe flags and for enabling swipes at all.
     */
    boolean isItemViewSwipeEnabled();

}
