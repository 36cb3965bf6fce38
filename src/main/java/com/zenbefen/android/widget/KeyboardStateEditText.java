/*
 * Edit text that shows its cursor only while the soft keyboard is showing. It learns the keyboard
 * state from a local broadcast with a boolean "is_showing" extra.
 */
package com.zenbefen.android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Only displays the text cursor when the keyboard is showing.
 */
public class KeyboardStateEditText extends androidx.appcompat.widget.AppCompatEditText {
    public KeyboardStateEditText(Context context) {
        super(context);
    }

    public KeyboardStateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardStateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered on attach and unregistered on detach, so it only gets
        // broadcasts while the view is in a window.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(keyboardStateReceiver,
                new IntentFilter("com.zenbefen.android.ACTION_KEYBOARD_STATE_CHANGED"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(keyboardStateReceiver);
    }

    /**
     * Field initializers run before onAttachedToWindow can be called, so the receiver already
     * exists when it is registered.
     */
    private final BroadcastReceiver keyboardStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as the keyboard being hidden.
            final boolean isShowing = intent.getBooleanExtra("is_showing", false);
            // Only the focused field changes its cursor. An unfocused field keeps whatever cursor
            // setting it had before.
            if (isFocused()) {
                setCursorVisible(isShowing);
            }
        }
    };
}
