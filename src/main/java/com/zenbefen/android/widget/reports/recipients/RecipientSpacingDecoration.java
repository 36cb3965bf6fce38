package com.zenbefen.android.widget.reports.recipients;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecipientSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public RecipientSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Top spacing is added only when parent.getChildAdapterPosition(view) is above zero; both sides always get
        // horizontal spacing and the bottom none.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = verticalSpacing;
        }
        outRect.left = horizontalSpacing;
        outRect.right = horizontalSpacing;
        outRect.bottom = 0;
    }

}
