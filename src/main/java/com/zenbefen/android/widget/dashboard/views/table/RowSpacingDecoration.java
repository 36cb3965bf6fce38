/*
 * Adds a fixed gap between table rows: by default a bottom gap below every row except the last,
 * or, with bottom spacing off, a top gap above every row including the first.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RowSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Stays 0 with the no-argument constructor until setSpacing is called.
     */
    private int spacing;
    private boolean useBottomSpacing = true;

    public RowSpacingDecoration() {
    }

    public RowSpacingDecoration(int spacing, boolean useBottom) {
        this.spacing = spacing;
        this.useBottomSpacing = useBottom;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (useBottomSpacing) {
            final int childCount = parent.getChildAdapterPosition(view);
            final int itemCount = parent.getAdapter().getItemCount();
            if (childCount < itemCount - 1) {
                outRect.bottom = spacing;
            }
        } else {
            outRect.top = spacing;
        }
    }

}
