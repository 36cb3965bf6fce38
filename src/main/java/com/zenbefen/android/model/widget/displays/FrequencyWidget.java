/*
 * Exposes a polling interval and the time of the last read request, so a caller can tell when the
 * next read is due.
 */
package com.zenbefen.android.model.widget.displays;

/**
 * A display that polls its pin: a read is requested every frequency milliseconds (0 means push
 * only). lastRequestTS is when the last read went out.
 */
public interface FrequencyWidget {

    int getFrequency();

    void setFrequency(int frequency);

    long getLastRequestTS();

    void setLastRequestTS(long lastRequestTS);

}
