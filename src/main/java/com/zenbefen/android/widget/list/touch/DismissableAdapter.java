package com.zenbefen.android.widget.list.touch;

/**
 * An adapter whose rows can be removed with a swipe.
 */
public interface DismissableAdapter {

    /**
     * Removes the row at the adapter position and notifies the list.
     */
    void onItemDismiss(int position);

    /**
     * Checked before every swipe; false keeps all rows in place.
     */
    boolean canDismiss();

}
