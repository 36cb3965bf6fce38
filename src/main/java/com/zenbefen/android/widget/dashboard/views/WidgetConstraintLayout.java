/*
 * Constraint layout with no behaviour of its own. The subclass type is what marks it as a
 * dashboard widget root, and only the three standard view constructors are passed through.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Root of a dashboard widget laid out as a constraint layout; BaseWidget themes its layered
 * widget background.
 */
public class WidgetConstraintLayout extends ConstraintLayout {

    public WidgetConstraintLayout(Context context) {
        super(context);
    }

    public WidgetConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
