/*
 * Creates or edits a report of the project's reporting widget through a form. onCreate builds the
 * working Report in one of three ways: restored from JSON after a restart, deep-copied from the
 * widget's report when an id is given, or newly made with the default time zone, a one-time type
 * and copies of the widget's sources. Buttons and dialogs change that working object directly,
 * updateButtons redraws the type, range or time and format labels from it, and readForm pulls the
 * name and recipients out of the views. save checks the form, writes the report into the widget
 * and sends a create or update action. onServerResponse then finishes or reports the error.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zenbefen.android.R;
import com.zenbefen.android.fragment.picker.ReportFormatDialog;
import com.zenbefen.android.fragment.picker.ReportRangeDialog;
import com.zenbefen.android.fragment.picker.TimePickerDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.reporting.CreateReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.DeleteReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.UpdateReportAction;
import com.zenbefen.android.model.protocol.response.ReportResponse;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.reporting.Format;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.model.widget.other.reporting.sources.DeviceReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.TileTemplateReportSource;
import com.zenbefen.android.model.widget.other.reporting.types.DailyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.widget.reports.devices.DeviceSelectionAdapter;
import com.zenbefen.android.widget.reports.devices.SourcesAdapter;
import com.zenbefen.android.widget.reports.recipients.RecipientsAdapter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

import java.util.ArrayList;

/**
 * Creates a report of the project's reporting widget, or edits one (request codes 101 and 100 in
 * ReportsListActivity). The report is edited as a copy and written to the widget on save; the
 * screen closes with RESULT_OK and "reportId" once the server confirms, or with result 2 after a
 * delete.
 */
public class ReportActivity extends AbstractActivity implements ReportFormatDialog.OnFormatSelectedListener,
        ReportRangeDialog.OnRangeSelectedListener, TimePickerDialog.TimeSetListener {

    /**
     * Only projectId is set, so onCreate sees reportId -1 and builds a new report.
     */
    public static Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("projectId", projectId);
        return intent;
    }

    /**
     * With reportId set, onCreate edits a copy of that report and isNew stays false.
     */
    public static Intent createEditIntent(Context context, int projectId, int reportId) {
        Intent intent = createIntent(context, projectId);
        intent.putExtra("reportId", reportId);
        return intent;
    }

    private int projectId;
    /**
     * This flag chooses the title, whether the delete button shows and whether save sends a create
     * or an update; it survives a restore.
     */
    private boolean isNew;
    /**
     * Every control edits this object; for an existing report it stays separate from the widget's
     * object until save merges it back.
     */
    private Report report;

    private EditText nameEdit;
    private Button typeButton;
    private Button rangeButton;
    private Button timeButton;
    private Button formatButton;
    private SourcesAdapter sourcesAdapter;
    private RecipientsAdapter recipientsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report);
        enableBackNavigation();

        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        // reportId stays -1 when none was passed, which selects the new-report branch below.
        int reportId = -1;
        if (args != null) {
            projectId = args.getInt("projectId", -1);
            reportId = args.getInt("reportId", -1);
        }

        ReportingWidget reportingWidget = findReportingWidget();
        // Without a reporting widget there is nowhere to read or store a report, so the screen
        // closes.
        if (reportingWidget == null) {
            finish();
            return;
        }

        // Only onSaveInstanceState writes "report", so a restore resumes the unsaved edits instead
        // of copying the widget's report again.
        if (savedInstanceState != null && savedInstanceState.getString("report") != null) {
            report = GsonFactory.getGson().fromJson(savedInstanceState.getString("report"), Report.class);
            isNew = savedInstanceState.getBoolean("isNew");
        } else if (reportId != -1) {
            Report original = reportingWidget.getReport(reportId);
            // The report was removed from the widget meanwhile, so there is nothing left to edit.
            if (original == null) {
                finish();
                return;
            }
            // A deep copy, so leaving without saving changes nothing.
            report = GsonFactory.getGson().fromJson(GsonFactory.getGson().toJson(original), Report.class);
        } else {
            isNew = true;
            report = reportingWidget.createReport();
            report.setTzName(DateTimeZone.getDefault().getID());
            report.setReportType(ReportType.Type.ONE_TIME.create());
            // A new report starts with copies of the widget's sources, so choices made here stay
            // off the widget's own sources.
            report.getReportSources().addAll(ReportSource.copy(reportingWidget.getSources()));
        }
        // A restored or copied report may lack a zone or a type; updateButtons, getAtTime and the
        // dialogs read both without null checks.
        if (report.getTzName() == null) {
            report.setTzName(DateTimeZone.getDefault().getID());
        }
        if (report.getReportType() == null) {
            report.setReportType(ReportType.Type.ONE_TIME.create());
        }

        setTitle(isNew ? R.string.act_report_title_new : R.string.act_report_title_edit);

        nameEdit = findViewById(R.id.act_report_name);
        nameEdit.setText(report.getName());
        typeButton = findViewById(R.id.act_report_type);
        rangeButton = findViewById(R.id.act_report_range);
        timeButton = findViewById(R.id.act_report_time);
        formatButton = findViewById(R.id.act_report_format);
        typeButton.setOnClickListener(clickListener);
        rangeButton.setOnClickListener(clickListener);
        timeButton.setOnClickListener(clickListener);
        formatButton.setOnClickListener(clickListener);
        findViewById(R.id.act_report_add_recipient).setOnClickListener(clickListener);
        findViewById(R.id.act_report_save).setOnClickListener(clickListener);
        View deleteButton = findViewById(R.id.act_report_delete);
        deleteButton.setOnClickListener(clickListener);
        // Only a report that already exists can be deleted.
        deleteButton.setVisibility(isNew ? View.GONE : View.VISIBLE);

        RecyclerView sourcesList = findViewById(R.id.act_report_sources);
        sourcesList.setLayoutManager(new LinearLayoutManager(this));
        sourcesAdapter = new SourcesAdapter(sourceListener);
        sourcesList.setAdapter(sourcesAdapter);
        DeviceTiles deviceTiles = findDeviceTiles();
        // Template sources get the template layout only when the project also has a device tiles
        // widget; otherwise the plain source list is used, and getSource applies the same test.
        if (deviceTiles != null && hasTemplateSources()) {
            sourcesAdapter.setTemplateSources(report.getReportSources(), deviceTiles);
        } else {
            sourcesAdapter.setSources(report.getReportSources(), reportingWidget.getLabel());
        }

        RecyclerView recipientsList = findViewById(R.id.act_report_recipients);
        recipientsList.setLayoutManager(new LinearLayoutManager(this));
        recipientsAdapter = new RecipientsAdapter(null);
        // An empty recipients string becomes null, because splitting "" would give one blank
        // entry.
        recipientsAdapter.setRecipients(TextUtils.isEmpty(report.getRecipients())
                ? null : report.getRecipients().split(ReportingWidget.RECIPIENT_SEPARATOR));
        recipientsList.setAdapter(recipientsAdapter);

        updateButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        if (report != null) {
            // readForm runs first, so the name and recipient text typed so far goes into the saved
            // JSON.
            readForm();
            outState.putInt("reportId", report.getId());
            outState.putString("report", GsonFactory.getGson().toJson(report));
            outState.putBoolean("isNew", isNew);
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.act_report_type) {
                showTypeDialog();
            } else if (id == R.id.act_report_range) {
                // The range button is visible only for a one-time type, as updateButtons sets, so
                // the cast matches the current type.
                ReportRangeDialog.newInstance(((OneTimeReportType) report.getReportType()).rangeMillis, -1)
                        .show(getSupportFragmentManager(), "range");
            } else if (id == R.id.act_report_time) {
                // The time button is shown only when the type is not one-time, and getAtTime
                // supplies the time the picker starts from.
                TimePickerDialog.newInstance(getAtTime(), "atTime").show(getSupportFragmentManager(), "time");
            } else if (id == R.id.act_report_format) {
                ReportFormatDialog.newInstance(report.getFormat(), report.getTzName())
                        .show(getSupportFragmentManager(), "format");
            } else if (id == R.id.act_report_add_recipient) {
                // Rows are capped at MAX_RECIPIENTS; a blank row that is left empty is dropped
                // later by readForm.
                if (recipientsAdapter.getItemCount() < Report.MAX_RECIPIENTS) {
                    recipientsAdapter.addRecipient("");
                }
            } else if (id == R.id.act_report_save) {
                save();
            } else if (id == R.id.act_report_delete) {
                // The delete is sent and the screen closes at once without waiting for a reply;
                // the caller gets result 2 with the report id.
                sendAction(new DeleteReportAction(projectId, report.getId()));
                Intent intent = new Intent();
                intent.putExtra("reportId", report.getId());
                setResult(2, intent);
                finish();
            }
        }
    };

    private final SourcesAdapter.SourceListener sourceListener = new SourcesAdapter.SourceListener() {
        @Override
        public void onSourceSelected(int sourceIndex) {
            showDevicesDialog(sourceIndex);
        }

        @Override
        public void onStreamSelected(int sourceIndex, int streamIndex, boolean isSelected) {
            ReportSource source = getSource(sourceIndex);
            // A stream index past the end is ignored; the flag is set on the working report's
            // stream.
            if (source != null && streamIndex < source.getDataStreams().size()) {
                source.getDataStreams().get(streamIndex).isSelected = isSelected;
            }
        }
    };

    private void showTypeDialog() {
        final ReportType.Type[] types = ReportType.Type.values();
        String[] labels = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = types[i].getLabel();
        }
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(labels, report.getReportType().getType().ordinal(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the current type keeps its settings; picking another replaces it
                        // with a new instance, so the old range or time is not carried over.
                        if (types[which] != report.getReportType().getType()) {
                            report.setReportType(types[which].create());
                            updateButtons();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Device sources list the widget's devices, template sources the template's devices; the
     * checked ids become the source's device ids.
     */
    private void showDevicesDialog(final int sourceIndex) {
        final ReportSource source = getSource(sourceIndex);
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        ReportingWidget reportingWidget = findReportingWidget();
        if (source == null || project == null || reportingWidget == null) {
            return;
        }
        // allIds holds the devices offered in the dialog; it stays null, and no dialog opens, when
        // the template or the widget's device source is missing.
        int[] allIds = null;
        if (source instanceof TileTemplateReportSource) {
            DeviceTiles deviceTiles = findDeviceTiles();
            TileTemplate template = deviceTiles == null ? null : deviceTiles.getTemplateById(((TileTemplateReportSource) source).getTemplateId());
            if (template != null) {
                allIds = template.getDeviceIds();
            }
        } else {
            ReportSource widgetSource = reportingWidget.getDeviceReportSource();
            if (widgetSource != null) {
                allIds = widgetSource.getDeviceIds();
            }
        }
        if (allIds == null) {
            return;
        }

        final DeviceSelectionAdapter adapter = new DeviceSelectionAdapter();
        // The checked rows come from the source's current device ids.
        adapter.setDevices(project.getDevices(), allIds, source.getDeviceIds());
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        new AlertDialog.Builder(this)
                .setTitle(R.string.act_report_devices)
                .setView(list)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clone keeps later changes inside the adapter from reaching the array
                        // stored in the source.
                        int[] selected = adapter.getSelectedIds().clone();
                        source.setDeviceIds(selected);
                        // The list row is told the new device count so its label matches the
                        // source.
                        sourcesAdapter.setSourceDeviceCount(sourceIndex, selected.length);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * setSources shows only the first device source, under index 0; setTemplateSources indexes
     * the report's source list.
     */
    private ReportSource getSource(int sourceIndex) {
        ArrayList<ReportSource> sources = report.getReportSources();
        // This is the same test onCreate uses to pick an adapter, so sourceIndex means the same
        // position in both places.
        if (hasTemplateSources() && findDeviceTiles() != null) {
            return sourceIndex < sources.size() ? sources.get(sourceIndex) : null;
        }
        // In plain mode every index maps to the first DeviceReportSource, the only source that
        // list shows.
        for (ReportSource source : sources) {
            if (source instanceof DeviceReportSource) {
                return source;
            }
        }
        return null;
    }

    private boolean hasTemplateSources() {
        for (ReportSource source : report.getReportSources()) {
            if (source instanceof TileTemplateReportSource) {
                return true;
            }
        }
        return false;
    }

    private Time getAtTime() {
        // atTime is stored as epoch millis; it is read in UTC and then moved to the report's zone
        // to get the wall-clock time, so 08:30 UTC in a zone two hours ahead shows as 10:30.
        DateTime moment = new DateTime(((DailyReportType) report.getReportType()).atTime, DateTimeZone.UTC)
                .withZone(DateTimeZone.forID(report.getTzName()));
        return new Time(moment.getHourOfDay(), moment.getMinuteOfHour(), moment.getSecondOfMinute());
    }

    private void updateButtons() {
        ReportType reportType = report.getReportType();
        typeButton.setText(getString(R.string.act_report_type, reportType.getType().getLabel()));
        if (reportType instanceof OneTimeReportType) {
            rangeButton.setVisibility(View.VISIBLE);
            timeButton.setVisibility(View.GONE);
            rangeButton.setText(getString(R.string.act_report_range,
                    OneTimeReportType.getRangeText(this, ((OneTimeReportType) reportType).rangeMillis)));
        } else {
            rangeButton.setVisibility(View.GONE);
            timeButton.setVisibility(View.VISIBLE);
            Time time = getAtTime();
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale; the seconds are
            // left out of the label.
            timeButton.setText(getString(R.string.act_report_time, String.format(java.util.Locale.ENGLISH,
                    "%02d:%02d", time.getHour(), time.getMin())));
        }
        // A report without a format is labelled as ISO_SIMPLE, but its format field stays null.
        Format format = report.getFormat() == null ? Format.ISO_SIMPLE : report.getFormat();
        formatButton.setText(getString(R.string.act_report_format, format.getDateFormat()));
    }

    @Override
    public void onRangeSelected(long range) {
        // A range applies only to the one-time type; for other types the pick is ignored.
        if (report.getReportType() instanceof OneTimeReportType) {
            ((OneTimeReportType) report.getReportType()).rangeMillis = range;
            updateButtons();
        }
    }

    /**
     * The chosen time of day is stored as today's moment at that time in the report's zone, which
     * is how the report list reads atTime back.
     */
    @Override
    public void onTimeSet(Time time, String tag) {
        if (report.getReportType() instanceof DailyReportType) {
            // A negative hour from the picker is clamped to 0.
            int hour = time.getHour() < 0 ? 0 : time.getHour();
            ((DailyReportType) report.getReportType()).atTime = new LocalTime(hour, time.getMin(), time.getSec())
                    .toDateTimeToday(DateTimeZone.forID(report.getTzName())).getMillis();
            updateButtons();
        }
    }

    @Override
    public void onFormatSelected(Format format) {
        report.setFormat(format);
        updateButtons();
    }

    private void readForm() {
        // For example, recipient rows " a@x ", "" and "b@y" become "a@x" and "b@y" joined by
        // RECIPIENT_SEPARATOR.
        report.setName(nameEdit.getText().toString().trim());
        ArrayList<String> recipients = new ArrayList<>();
        for (String recipient : recipientsAdapter.getRecipients()) {
            if (!TextUtils.isEmpty(recipient.trim())) {
                recipients.add(recipient.trim());
            }
        }
        report.setRecipients(TextUtils.join(ReportingWidget.RECIPIENT_SEPARATOR, recipients));
    }

    /**
     * The report is written into the widget before it is sent, as the list screen does for its
     * toggle; the reply refreshes it from the server's copy.
     */
    private void save() {
        readForm();
        // The name is checked first, then at least one recipient is required; either failure
        // leaves the report unsent.
        if (TextUtils.isEmpty(report.getName())) {
            nameEdit.setError(getString(R.string.act_report_error_name));
            return;
        }
        if (TextUtils.isEmpty(report.getRecipients())) {
            showMessage(R.string.act_report_error_recipients);
            return;
        }
        ReportingWidget reportingWidget = findReportingWidget();
        if (reportingWidget == null) {
            finish();
            return;
        }
        // The lookup by id decides the merge: if the widget has no such report, the working object
        // itself is added; otherwise the widget's object is refreshed from it.
        Report original = reportingWidget.getReport(report.getId());
        if (original == null) {
            reportingWidget.getReports().add(report);
            original = report;
        } else if (original != report) {
            original.refresh(report);
        }
        // The action carries the widget's object, not a separate copy.
        sendAction(isNew ? new CreateReportAction(projectId, original) : new UpdateReportAction(projectId, original));
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        // Only replies about this project and this report's id are handled; everything else goes
        // to the parent alone.
        if (response instanceof ReportResponse && response.getProjectId() == projectId && report != null
                && ((ReportResponse) response).getReportId() == report.getId()) {
            short actionId = response.getActionId();
            // Success on either action closes the screen with RESULT_OK; failure keeps it open
            // with an error.
            if (actionId == 77 || actionId == 78) {
                if (response.isSuccess()) {
                    Intent intent = new Intent();
                    intent.putExtra("reportId", report.getId());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Only a failed 77 removes the report; isNew stays true, so a later save adds
                    // it to the widget again.
                    if (actionId == 77) {
                        // A refused report is taken out of the widget again.
                        ReportingWidget reportingWidget = findReportingWidget();
                        if (reportingWidget != null) {
                            reportingWidget.removeReport(report.getId());
                        }
                    }
                    showMessage(R.string.act_report_error_save);
                }
            }
        }
    }

    private void showMessage(int messageResId) {
        Snackbar.make(findViewById(R.id.act_report_top), messageResId, Snackbar.LENGTH_LONG).show();
    }

    private ReportingWidget findReportingWidget() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        // The REPORT widget is cast to ReportingWidget; without a project the result is null.
        return project == null ? null : (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
    }

    private DeviceTiles findDeviceTiles() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        // The result is null when the project has no device tiles widget, which turns off the
        // template mode of the sources list.
        return project == null ? null : (DeviceTiles) project.getWidgetByType(WidgetType.DEVICE_TILES);
    }

}
