/*
 * A TileLayout subtype that adds no behavior of its own. Its constructors pass straight to
 * TileLayout, so it inherits the background, sizing, open-mode handling and state saving.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.util.AttributeSet;

public class PageTileLayout extends TileLayout {

    public PageTileLayout(Context context) {
        super(context);
    }

    public PageTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageTileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
