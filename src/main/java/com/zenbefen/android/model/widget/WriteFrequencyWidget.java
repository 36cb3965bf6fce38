/*
 * Exposes the write throttle interval, in milliseconds, as a plain getter and setter pair.
 */
package com.zenbefen.android.model.widget;

/**
 * A widget whose writes are throttled: at most one write per frequency milliseconds (0 means no
 * limit).
 */
public interface WriteFrequencyWidget {

    int getFrequency();

    void setFrequency(int frequency);

}
