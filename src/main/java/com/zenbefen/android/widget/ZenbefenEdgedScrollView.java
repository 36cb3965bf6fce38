/*
 * Scroll view that reports the current theme's primary color as its solid background color, so its
 * fading edges blend into that color. It is the plain ScrollView version of
 * ZenbefenEdgedNestedScrollView.
 */
package com.zenbefen.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zenbefen.android.themes.ThemeManager;

public class ZenbefenEdgedScrollView extends ScrollView {
    public ZenbefenEdgedScrollView(Context context) {
        super(context);
    }

    public ZenbefenEdgedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZenbefenEdgedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZenbefenEdgedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getSolidColor() {
        // A non-zero solid color lets the framework draw the fading edges as a gradient of this
        // color, and the theme is looked up again on each call.
        return ThemeManager.getInstance().getCurrentTheme().getPrimaryColor();
    }
}
