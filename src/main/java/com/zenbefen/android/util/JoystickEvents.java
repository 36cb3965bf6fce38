/*
 * Wraps the platform orientation listener. Each sensor reading is classified by
 * OrientationUtils.fromDegrees, readings in the gaps between orientations are dropped, and only a
 * change from the stored orientation reaches the listener. enable clears the stored value and
 * getOrientation reads it. Set the listener before enable; otherwise the first orientation is
 * recorded but never reported.
 */
package com.zenbefen.android.util;

import android.content.Context;
import android.view.OrientationEventListener;

import com.zenbefen.android.util.OrientationUtils.ScreenOrientation;

/**
 * Follows the physical orientation of the device while enabled and tells the listener each time
 * it settles on a different screen orientation. Angles between the orientations are ignored, so
 * the last known orientation is kept.
 */
public class JoystickEvents extends OrientationEventListener {

    private OrientationListener orientationListener;
    private ScreenOrientation orientation = ScreenOrientation.UNKNOWN;

    /**
     * rate is a SensorManager delay, e.g. 3 for SENSOR_DELAY_NORMAL.
     */
    public JoystickEvents(Context context, int rate) {
        super(context, rate);
    }

    public void setOrientationListener(OrientationListener listener) {
        this.orientationListener = listener;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    @Override
    public void enable() {
        // A fresh start reports the first orientation it sees, even if it equals the old one.
        orientation = ScreenOrientation.UNKNOWN;
        super.enable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        ScreenOrientation newOrientation = OrientationUtils.fromDegrees(degrees);
        // With PORTRAIT stored, readings of 10 and 350 degrees are both PORTRAIT and are skipped.
        // A reading of 45 degrees gives UNKNOWN and is also skipped, so the stored value stays
        // PORTRAIT.
        if (newOrientation == ScreenOrientation.UNKNOWN || newOrientation == orientation) {
            return;
        }
        orientation = newOrientation;
        if (orientationListener != null) {
            orientationListener.onOrientationUpdate(newOrientation);
        }
    }

    public interface OrientationListener {
        void onOrientationUpdate(ScreenOrientation orientation);
    }

}
