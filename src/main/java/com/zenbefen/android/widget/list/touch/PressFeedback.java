/*
 * Implemented by view holders; ItemTouchHelperCallback calls these as a drag starts and ends.
 */
package com.zenbefen.android.widget.list.touch;

/**
 * A list item that reacts while it is held: onPress when the touch starts and onRelease when it
 * ends or is cancelled.
 */
public interface PressFeedback {

    void onPress();

    void onRelease();

}
