/*
 * Holds the settings and report list of a reporting widget, which has no pins and is tied to
 * devices only through the device id arrays in its reports' sources. The widget-level sources are
 * serialized under "reportSources" and are copied by copy. Reports are created with ids that are
 * unique within this widget, are looked up and removed by id, and are cleared before export.
 * Device removal and clean-up edit the device id arrays inside each report's sources in place.
 * Theme changes remap the main and text colors and queue an update action only when something
 * changed.
 */
package com.zenbefen.android.model.widget.other.reporting;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.StyledButton.ButtonStyle;
import com.zenbefen.android.model.widget.controllers.StyledButton.Edge;
import com.zenbefen.android.model.widget.other.reporting.sources.TileTemplateReportSource;
import com.zenbefen.android.themes.AppTheme;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;

public class ReportingWidget extends NoPinWidget implements ColorWidget, DeviceConnectedWidget {

    public static final String RECIPIENT_SEPARATOR = ",";

    @SerializedName("reportSources")
    private ArrayList<ReportSource> sources = new ArrayList<>();
    /**
     * Runtime report list; prepareForExport empties it and copy leaves it untouched, so only
     * sources travel with exported or copied widgets.
     */
    private ArrayList<Report> reports = new ArrayList<>();

    private boolean allowEndUserToDeleteDataOn;

    private FontSize fontSize = FontSize.MEDIUM;

    private Edge edge = Edge.ROUNDED;
    private ButtonStyle buttonStyle = ButtonStyle.SOLID;

    private Color color = new Color();
    private Color textColor = new Color();
    /**
     * Stays true after initTheme; setDefaultColor is the only other way to change it.
     */
    private boolean isDefaultColor = true;

    public ReportingWidget() {
        super(WidgetType.REPORT);
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        // Clears reports after the parent's export preparation, so the exported widget keeps its
        // settings and sources but carries no report entries.
        reports.clear();
    }

    @Override
    public boolean isChanged(Project defaultProject) {
        // Any setting that differs from its field default (data deletion off, MEDIUM font, ROUNDED
        // edge, SOLID style) counts as a change at once; colors are not checked here.
        if (!allowEndUserToDeleteDataOn
                && fontSize == FontSize.MEDIUM
                && edge == Edge.ROUNDED
                && buttonStyle == ButtonStyle.SOLID) {
            // With default settings, a single source or report still marks the widget as changed;
            // only an empty widget defers to the parent check.
            if (sources.size() > 0 || reports.size() > 0)
                return true;
            return super.isChanged(defaultProject);
        }
        return true;
    }

    @Override
    public void copy(Widget fromWidget) {
        super.copy(fromWidget);

        if (fromWidget instanceof ReportingWidget) {
            ReportingWidget reportingWidget = ((ReportingWidget) fromWidget);

            sources.clear();
            // Replaces rather than appends, so sources this widget already held do not survive the
            // copy.
            sources.addAll(ReportSource.copy(reportingWidget.sources));

            allowEndUserToDeleteDataOn = reportingWidget.allowEndUserToDeleteDataOn;

            fontSize = reportingWidget.fontSize;

            edge = reportingWidget.edge;
            buttonStyle = reportingWidget.buttonStyle;

            this.color.set(reportingWidget.color);
            this.textColor.set(reportingWidget.textColor);
            this.isDefaultColor = reportingWidget.isDefaultColor;
        }
    }

    @Override
    public int getColor() {
        return this.color.getInt();
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    @Override
    public boolean isDefaultColor() {
        return this.isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean isDefaultColor) {
        this.isDefaultColor = isDefaultColor;
    }

    @Override
    public void initTheme(AppTheme appTheme) {
        this.color.set(appTheme.getDefaultColor(WidgetType.REPORT));
        this.isDefaultColor = true;
        this.textColor.set(appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor());
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors,
                               List<ServerAction> outActions, int dashId) {
        // Nothing changes unless updateColors is set. An UpdateWidgetAction is queued only when
        // the main color or the text color actually changed, and the return value reports the
        // same.
        if (updateColors) {
            boolean isChanged = ColorWidget.changeColor(this, oldTheme, newTheme, false);

            // The text color is remapped on its own and compared by int value, so a theme mapping
            // that yields the same color leaves isChanged untouched.
            int newColor = ThemableWidget.getColor(textColor.getInt(), oldTheme, newTheme);
            if (newColor != this.textColor.getInt()) {
                this.textColor.set(newColor);
                isChanged = true;
            }

            if (isChanged) {
                UpdateWidgetAction action = new UpdateWidgetAction(dashId, this);
                outActions.add(action);
            }

            return isChanged;
        }
        return false;
    }

    public ArrayList<ReportSource> getSources() {
        return sources;
    }

    public ArrayList<Report> getReports() {
        return reports;
    }

    /**
     * Linear scan that returns the first report with the id, or null when none matches.
     */
    public Report getReport(int id) {
        for (Report report : reports) {
            if (report.getId() == id) {
                return report;
            }
        }
        return null;
    }

    /**
     * Goes through the iterator so removal during the loop is allowed; every report with the id is
     * removed, not just the first.
     */
    public void removeReport(int id) {
        Iterator<Report> reportIterator = reports.iterator();
        while (reportIterator.hasNext()) {
            Report report = reportIterator.next();
            if (report.getId() == id) {
                reportIterator.remove();
            }
        }
    }

    public boolean isAllowEndUserToDeleteDataOn() {
        return allowEndUserToDeleteDataOn;
    }

    public void setAllowEndUserToDeleteDataOn(boolean allowEndUserToDeleteDataOn) {
        this.allowEndUserToDeleteDataOn = allowEndUserToDeleteDataOn;
    }

    /**
     * Relies on the type tag matching the subclass for the cast; returns the first tile-template
     * source with that template id, or null.
     */
    public ReportSource getReportSourceByTemplateId(int id) {
        for (ReportSource reportSource : sources) {
            if (reportSource.getType() == ReportSource.Type.TILE_TEMPLATE) {
                TileTemplateReportSource tileTemplate = (TileTemplateReportSource) reportSource;
                if (tileTemplate.getTemplateId() == id) {
                    return reportSource;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first DEVICE-typed source only, or null when none exists.
     */
    public ReportSource getDeviceReportSource() {
        for (ReportSource reportSource : sources) {
            if (reportSource.getType() == ReportSource.Type.DEVICE) {
                return reportSource;
            }
        }
        return null;
    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean compatible) {
        // Never matches any pin target, so pin-based lookups always pass this widget by.
        return false;
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
    }

    @Override
    public boolean isDeviceConnected(int deviceId) {
        // Checks the devices referenced by reports, not by the widget-level sources.
        for (Report report : reports) {
            if (report.containsDevice(deviceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDeviceRemovalAllowed() {
        return false;
    }

    /**
     * A fresh generator seeded with the current time; the result lies in 0 to 99,999.
     */
    private static int generateRandomInt() {
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        return rand.nextInt(100 * 1000);
    }

    @Override
    public void onDeviceRemoved(int deviceId, int projectId, List<ServerAction> outActions) {
        Iterator<Report> reportIterator = reports.iterator();
        while (reportIterator.hasNext()) {
            Report report = reportIterator.next();
            // Sources with a null id array are skipped. For ids {3, 5, 7} and deviceId 5 the
            // source ends up with {3, 7}; removeElement drops only the first occurrence.
            for (ReportSource source : report.getReportSources()) {
                int[] deviceIds = source.getDeviceIds();

                if (deviceIds != null && org.apache.commons.lang3.ArrayUtils.contains(deviceIds, deviceId)) {
                    deviceIds = org.apache.commons.lang3.ArrayUtils.removeElement(deviceIds, deviceId);
                    source.setDeviceIds(deviceIds);
                }
            }
        }
    }

    /**
     * Getters and setters below store and return values as given, with no validation or null
     * checks.
     */
    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public Edge getEdge() {
        return edge;
    }

    public void setEdge(Edge edge) {
        this.edge = edge;
    }

    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(ButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public int getTextColor() {
        return textColor.getInt();
    }

    public void setTextColor(int textColor) {
        this.textColor.set(textColor);
    }

    @Override
    public void removeNotExistingDevices(List<Device> devices, int projectId, List<ServerAction> outActions) {
        Iterator<Report> reportIterator = reports.iterator();
        while (reportIterator.hasNext()) {
            Report report = reportIterator.next();
            for (ReportSource source : report.getReportSources()) {
                // The loop walks this original array while removals go into newIds, so shrinking
                // the array never disturbs the iteration.
                final int[] ids = source.getDeviceIds();

                if (ids != null) {
                    int[] newIds = ids;
                    for (int id : ids) {
                        Device device = Device.find(devices, id);

                        if (device == null) {
                            // Example: ids {1, 2, 3} with only devices 1 and 3 present gives {1,
                            // 3}; the source is updated after each removal.
                            newIds = ArrayUtils.removeElement(newIds, id);
                            source.setDeviceIds(newIds);
                        }
                    }
                }
            }
        }
    }

    // Picks a random id, retrying while it collides with an existing report
    private int generateNewReportId() {
        // Uniqueness is checked only against the reports currently held in this widget.
        int newId = generateRandomInt();
        for (Report report : reports) {
            if (report.getId() == newId) {
                return generateNewReportId();
            }
        }
        return newId;
    }

    public Report createReport() {
        // The new report is not added to the list; a caller that wants getReport to find it must
        // add it through getReports().
        return new Report(generateNewReportId());
    }

}
