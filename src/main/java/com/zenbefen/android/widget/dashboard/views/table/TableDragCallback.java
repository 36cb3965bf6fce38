/*
 * Lets the drag helper start a long-press drag only while the adapter's drag flag is set, read on
 * each query.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import com.zenbefen.android.widget.list.drag.ItemDragCallback;

public final class TableDragCallback extends ItemDragCallback {

    private TableAdapter adapter;

    public TableDragCallback(TableAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isDragEnabled();
    }

}
