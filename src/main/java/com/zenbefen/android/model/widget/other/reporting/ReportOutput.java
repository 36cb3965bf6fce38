/*
 * Has one constant naming the only file layout a report can request.
 */
package com.zenbefen.android.model.widget.other.reporting;

/**
 * Layout of the files a report produces; the constant name is the JSON value.
 * CSV_FILE_PER_DEVICE_PER_PIN writes one CSV file for each pin of each device.
 */
public enum ReportOutput {

    CSV_FILE_PER_DEVICE_PER_PIN

}
