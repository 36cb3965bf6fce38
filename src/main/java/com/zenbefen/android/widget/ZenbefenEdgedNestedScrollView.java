/*
 * Nested scroll view that reports the current theme's primary color as its solid background color,
 * which Android uses when it draws the fading edges.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.zenbefen.android.themes.ThemeManager;

public class ZenbefenEdgedNestedScrollView extends NestedScrollView {
    public ZenbefenEdgedNestedScrollView(Context context) {
        super(context);
    }

    public ZenbefenEdgedNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZenbefenEdgedNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getSolidColor() {
        // This is read from ThemeManager on each call, so a theme change applies on the next draw
        // without rebuilding the view.
        return ThemeManager.getInstance().getCurrentTheme().getPrimaryColor();
    }
}
