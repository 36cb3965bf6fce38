/*
 * A single-method listener; an implementer moves its own data from fromPos to toPos when it fires.
 */
package com.zenbefen.android.widget.recycler.dnd.touch;

/**
 * Told once per finished drag, with the position where the row was picked up and the position
 * where it was dropped.
 */
public interface ItemTouchCallback {

    void onItemMove(int fromPos, int toPos);

}
