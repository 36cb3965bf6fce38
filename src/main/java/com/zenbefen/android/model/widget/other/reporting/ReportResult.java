/*
 * Pairs each last-run outcome with a fixed display text returned by getLabel.
 */
package com.zenbefen.android.model.widget.other.reporting;

/**
 * Outcome of the last run of a report, as the server reports it ("lastRunResult").
 */
public enum ReportResult {

    OK("OK"),
    NO_DATA("No data"),
    EXPIRED("Expired");

    /**
     * Fixed per constant; the text is hard-coded rather than read from resources.
     */
    private final String label;

    ReportResult(String label) {
        this.label = label;
    }

    /**
     * Text shown after the date of the last run.
     */
    public String getLabel() {
        return label;
    }

}
