/*
 * Has a single constant; its ordinal 0 is what parcels carry, so new constants belong after it.
 */
package com.zenbefen.android.model.widget.other.reporting;

/**
 * How long a scheduled report runs ("durationType" in JSON). CUSTOM runs between the report's
 * startTs and endTs. The order is part of the parcel format (DailyReportType writes the ordinal).
 */
public enum ReportDuration {

    CUSTOM

}
