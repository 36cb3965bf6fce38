/*
 * Relative layout with no behaviour of its own. The subclass type marks it as a dashboard widget
 * root, and the standard view constructors are passed through.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of a dashboard widget laid out as a relative layout; BaseWidget themes its layered widget
 * background.
 */
public class WidgetRelativeLayout extends RelativeLayout {

    public WidgetRelativeLayout(Context context) {
        super(context);
    }

    public WidgetRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
