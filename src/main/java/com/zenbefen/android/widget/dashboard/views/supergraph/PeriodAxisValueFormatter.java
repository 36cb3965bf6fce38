/*
 * Formats chart x values as times, reading each value as a count of period units after an origin
 * in milliseconds. configure must run first, since until then every value prints as an empty
 * string.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

class PeriodAxisValueFormatter implements IAxisValueFormatter {

    private org.joda.time.format.DateTimeFormatter formatter;

    private long originMillis = 0L;
    private long unitScaleMillis = 1000L;

    void configure(Context context, GraphPeriod graphPeriod, long timeOffset) {
        formatter = SuperGraphChartUtils.createTimeFormatter(context, graphPeriod, true);
        unitScaleMillis = graphPeriod.granularity.scale;
        originMillis = timeOffset;
    }

    long getOriginMillis() {
        return originMillis;
    }

    void setOriginMillis(long originMillis) {
        this.originMillis = originMillis;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (formatter == null) {
            return "";
        }
        // The value times the scale is computed as a float before the origin is added as a long.
        // Example: 2.5 units at 1000 ms with origin 10000 prints instant 12500.
        return formatter.print((long) (value * unitScaleMillis) + originMillis);
    }
}
