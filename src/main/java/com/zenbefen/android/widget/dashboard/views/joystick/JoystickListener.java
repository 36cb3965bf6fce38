/*
 * Receives a JoystickView's position changes, finger release and return to centre. Each callback
 * gets the view itself, so one listener can serve several joysticks.
 */
package com.zenbefen.android.widget.dashboard.views.joystick;

/**
 * Events of a JoystickView. onMoved reports the handle position in the view's value range;
 * onReleased fires when the finger lifts and onReturnedToCenter when the return animation ends.
 */
public interface JoystickListener {

    void onMoved(JoystickView joystickView, int x, int y);

    void onReleased(JoystickView joystickView);

    void onReturnedToCenter(JoystickView joystickView);

}
