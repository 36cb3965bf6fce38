/*
 * Four fixed point spacings, from one second up to one day.
 */
package com.zenbefen.android.model.enums;

/**
 * Step between two graph or report points. scale is the step in milliseconds.
 */
public enum GraphGranularityType {

    SECOND(1000L),
    MINUTE(60 * 1000L),
    HOURLY(60 * 60 * 1000L),
    /**
     * 86,400,000 ms. The final 1000L makes the last product a long.
     */
    DAILY(24 * 60 * 60 * 1000L);

    public final long scale;

    GraphGranularityType(long scale) {
        this.scale = scale;
    }

}
