/*
 * Implemented by the owner of a reorderable list; ItemTouchHelperCallback passes adapter
 * positions, and onItemSelected receives -1 on release.
 */
package com.zenbefen.android.widget.list.touch;

/**
 * Receives the drag, drop and swipe events of a list's touch helper.
 */
public interface ItemTouchListener {

    /**
     * Returns true when the row was moved, so the helper keeps following the drag.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemSelected(int position);

    boolean isItemSwipeEnabled();

}
