/*
 * Classifies a sensor angle into fixed sectors 30 degrees either side of 0, 90, 180 and 270.
 * JoystickEvents passes every reading through it.
 */
package com.zenbefen.android.util;

import android.view.OrientationEventListener;

/**
 * Maps the device rotation reported by the orientation sensor to one of four screen orientations.
 */
public final class OrientationUtils {

    /**
     * Degrees on either side of an exact orientation that still count as that orientation; the
     * sectors between them keep the previous value.
     */
    private static final int TOLERANCE = 30;

    private OrientationUtils() {
    }

    public enum ScreenOrientation {
        UNKNOWN,
        PORTRAIT,
        LANDSCAPE,
        REVERSED_PORTRAIT,
        REVERSED_LANDSCAPE
    }

    /**
     * Sensor degrees (0 upright, clockwise) to an orientation. The device turned 90 degrees
     * clockwise shows the screen in reversed landscape, 270 in landscape. Angles between the
     * sectors, and a flat device, give UNKNOWN.
     */
    public static ScreenOrientation fromDegrees(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return ScreenOrientation.UNKNOWN;
        }
        // Normalizing first brings negative and large angles into range: -45 becomes 315, and 400
        // becomes 40.
        degrees = ((degrees % 360) + 360) % 360;
        // Boundaries are inclusive and checked in order: 30 and 330 are PORTRAIT, 60 and 120 are
        // REVERSED_LANDSCAPE, while 45 falls into a gap.
        if (degrees <= TOLERANCE || degrees >= 360 - TOLERANCE) {
            return ScreenOrientation.PORTRAIT;
        } else if (Math.abs(degrees - 90) <= TOLERANCE) {
            return ScreenOrientation.REVERSED_LANDSCAPE;
        } else if (Math.abs(degrees - 180) <= TOLERANCE) {
            return ScreenOrientation.REVERSED_PORTRAIT;
        } else if (Math.abs(degrees - 270) <= TOLERANCE) {
            return ScreenOrientation.LANDSCAPE;
        }
        // Angles from 31 to 59, 121 to 149, 211 to 239 and 301 to 329 reach this line.
        return ScreenOrientation.UNKNOWN;
    }

}
