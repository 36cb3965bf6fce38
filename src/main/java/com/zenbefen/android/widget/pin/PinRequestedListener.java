/*
 * Has a single abstract method, so it can be supplied as a lambda.
 */
package com.zenbefen.android.widget.pin;

/**
 * Told when the pin button of a pin mapping row is tapped, with that row's index, so the host can
 * let the user pick a pin for it.
 */
public interface PinRequestedListener {

	void onPinRequested(int index);

}
