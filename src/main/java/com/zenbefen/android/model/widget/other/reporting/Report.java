/*
 * Mutable model of a scheduled report: its settings, its list of data sources and its run
 * timestamps. The no-arg constructor fills defaults, the id constructor adds an id and marks the
 * report active, and refresh copies another report's state into this instance only when the ids
 * match. containsDevice scans the sources' device ids.
 */
package com.zenbefen.android.model.widget.other.reporting;

import com.zenbefen.android.model.enums.GraphGranularityType;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class Report {

    public static final int MAX_RECIPIENTS = 5;

    private int id;
    private String name;
    private String recipients;
    private boolean isActive;
    private GraphGranularityType granularityType;
    private String tzName;
    private ReportType reportType;
    private ReportOutput reportOutput;
    private ReportResult lastRunResult;
    /**
     * Both run times start at 0; only refresh changes them here, since there are no setters for
     * them.
     */
    private long nextReportAt;
    private long lastReportAt;
    private Format format;

    private ArrayList<ReportSource> reportSources = new ArrayList<ReportSource>();

    /**
     * Transient, so Java serialization and serializers honoring the modifier skip it; refresh
     * still copies it.
     */
    private transient boolean generating;

    public Report() {
        // Defaults: minute granularity, one CSV file per device per pin, ISO_SIMPLE format; id
        // stays 0, isActive false, name and tzName null.
        this.granularityType = GraphGranularityType.MINUTE;
        this.reportOutput = ReportOutput.CSV_FILE_PER_DEVICE_PER_PIN;
        this.nextReportAt = 0;
        this.lastReportAt = 0;
        this.generating = false;
        this.format = Format.ISO_SIMPLE;
    }

    public Report(int id) {
        this();
        this.id = id;
        // Only this constructor activates the report; the no-arg one leaves isActive false.
        this.isActive = true;
    }

    public void refresh(Report report) {
        // A report with a different id is ignored silently, leaving every field as it was.
        if (id != report.id) {
            return;
        }
        name = report.name;
        // The list is taken by reference, not copied, so later changes through either report show
        // in both; ReportSource.copy builds separate copies when that matters.
        reportSources = report.reportSources;
        reportType = report.reportType;
        recipients = report.recipients;
        granularityType = report.granularityType;
        isActive = report.isActive;
        tzName = report.tzName;
        reportOutput = report.reportOutput;
        nextReportAt = report.nextReportAt;
        lastReportAt = report.lastReportAt;
        lastRunResult = report.lastRunResult;
        format = report.format;
        generating = report.generating;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ReportSource> getReportSources() {
        // Returns the live list; edits by callers change this report's sources.
        return reportSources;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public GraphGranularityType getGranularityType() {
        return granularityType;
    }

    public void setGranularityType(GraphGranularityType granularityType) {
        this.granularityType = granularityType;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getTzName() {
        return tzName;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

    public ReportOutput getReportOutput() {
        return reportOutput;
    }

    public void setReportOutput(ReportOutput reportOutput) {
        this.reportOutput = reportOutput;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public long getLastReportAt() {
        return lastReportAt;
    }

    public long getNextReportAt() {
        return nextReportAt;
    }

    public ReportResult getLastRunResult() {
        return lastRunResult;
    }

    public boolean isGenerating() {
        return generating;
    }

    public void setGenerating(boolean generating) {
        this.generating = generating;
    }

    /**
     * True as soon as any source matches deviceId through ArrayUtils.contains. With no sources it returns false.
     */
    public boolean containsDevice(int deviceId) {
        for (ReportSource source : reportSources) {
            // A source whose getDeviceIds returns null simply doesn't match, since
            // ArrayUtils.contains treats a null array as not found.
            if (ArrayUtils.contains(source.getDeviceIds(), deviceId)) {
                return true;
            }
        }
        return false;
    }

}
