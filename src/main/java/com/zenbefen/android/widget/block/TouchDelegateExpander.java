/*
 * One-shot Runnable meant to be posted to run after layout; it installs on the host a touch
 * delegate that covers the delegate view and a margin around it.
 */
package com.zenbefen.android.widget.block;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Enlarges the touch area of a view by its own size on every side.
 */
public final class TouchDelegateExpander implements Runnable {
    private View delegateView;
    private View hostView;

    public TouchDelegateExpander(View delegateView, View hostView) {
        this.delegateView = delegateView;
        this.hostView = hostView;
    }

    @Override
    public void run() {
        Rect delegateArea = new Rect();
        // getHitRect gives bounds in the delegate's parent coordinates, which match the host's
        // only when the host is that parent. Example: a 24-by-40 view at left 100, top 10 grows to
        // 76, -30, 148, 90.
        delegateView.getHitRect(delegateArea);
        int offset = delegateArea.height();
        int offset2 = delegateArea.width();

        delegateArea.top -= offset;
        delegateArea.bottom += offset;
        delegateArea.left -= offset2;
        delegateArea.right += offset2;

        TouchDelegate touchDelegate = new TouchDelegate(delegateArea, delegateView);
        hostView.setTouchDelegate(touchDelegate);

        // Clearing the references keeps the queued runnable from holding the views; it can run
        // only once.
        delegateView = null;
        hostView = null;
    }
}
