/*
 * Callbacks for a view holder to restyle itself while it is being dragged.
 */
package com.zenbefen.android.widget.list.drag;

/**
 * A view holder that shows when it is picked up and dropped.
 */
public interface DragViewHolder {

    void onDragStart();

    void onDragEnd();

}
