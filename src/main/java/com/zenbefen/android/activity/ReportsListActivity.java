/*
 * Shows the reports of one project's reporting widget in a swipeable list and turns list events
 * into server actions or child screens. onCreate reads the project id from saved state or the
 * launch intent, finds the widget through findReportingWidget and hands its reports to
 * ReportListAdapter, whose listener opens the report editor and toggles, exports, adds or asks to
 * remove reports. Editor results and server responses (profile reload, widget fetch, export
 * outcome) re-read the widget from UserProfile and push its reports back into the adapter. Removal
 * takes two steps: a swipe shows a confirm dialog, then onConfirmed deletes the report or
 * onDeclined puts the row back.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenbefen.android.R;
import com.zenbefen.android.ServiceConfig;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.LowEnergyDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.reporting.DeleteReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.ExportReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.UpdateReportAction;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ReportResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.views.table.RowSpacingDecoration;
import com.zenbefen.android.widget.reporting.item.ReportListAdapter;
import com.zenbefen.android.widget.list.swipe.SwipeableAdapter;
import com.zenbefen.android.widget.themed.text.PromptTextView;
import com.google.android.material.snackbar.Snackbar;

public class ReportsListActivity extends AbstractActivity implements ConfirmDialogFragment.ConfirmListener,
        LowEnergyDialogFragment.LowEnergyListener {

    /**
     * The "projectId" extra uses the same key that onCreate reads and onSaveInstanceState writes,
     * so all three must change together.
     */
    public static Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, ReportsListActivity.class);
        intent.putExtra("projectId", projectId);
        return intent;
    }

    /**
     * Key for every widget lookup and server action below; it is read as -1 when the bundle lacks
     * the key.
     */
    private int projectId;

    /**
     * Anchor for every Snackbar shown here, and the view whose background applyTheme sets.
     */
    private CoordinatorLayout topLayout;
    private ReportListAdapter reportsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reports_list);
        enableBackNavigation();
        setTitle(R.string.title_reports);

        // Saved state comes first so a recreated screen keeps its project; on a first start the
        // launch extras are read with the same key.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId", -1);
        }

        // Looked up before the adapter is built because canEdit depends on it; when it is null the
        // views are still set up, and the screen finishes at the end of onCreate.
        ReportingWidget reportingWidget = findReportingWidget();

        topLayout = findViewById(R.id.layout_top);

        RecyclerView list = findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);

        list.addItemDecoration(new RowSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.block_padding), false));

        // With change animations off, item-change notifications rebind a row in place instead of
        // cross-fading between old and new views.
        RecyclerView.ItemAnimator itemAnimator = list.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        ServiceConfig serviceConfig = getZenbefenApp().getServiceConfig();
        // Editing is allowed only when the widget exists and the service config permits editing
        // that widget.
        boolean canEdit = reportingWidget != null && serviceConfig.canEditWidget(reportingWidget);

        reportsAdapter = new ReportListAdapter(canEdit,
                serviceConfig.isEraseEnabled(),
                serviceConfig.isEnergyEnabled(),
                new ReportListAdapter.Listener() {
                    @Override
                    public void onReportClick(Report report) {
                        // Request code 100 marks the edit flow; onActivityResult reads the
                        // "reportId" extra it returns to update or remove the row.
                        startActivityForResult(ReportActivity.createEditIntent(getBaseContext(), projectId, report.getId()), 100);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }

                    @Override
                    public void onReportActiveChanged(Report report, boolean active) {
                        // The widget is re-read from UserProfile rather than taken from onCreate,
                        // so the change applies to the object the profile currently holds; the
                        // row's Report is used only for its id, and the widget's own copy is
                        // changed and sent.
                        ReportingWidget reportingWidget = findReportingWidget();
                        if (reportingWidget == null) return;

                        Report r = reportingWidget.getReport(report.getId());
                        if (r != null) {
                            r.setActive(active);
                            sendAction(new UpdateReportAction(projectId, r));
                        }
                    }

                    @Override
                    public void onReportGenerate(int reportId) {
                        // The notice shows at once; the outcome arrives later as a ReportResponse,
                        // which onServerResponse turns into a second Snackbar.
                        Snackbar snackbar = Snackbar.make(topLayout, R.string.action_report_generating, Snackbar.LENGTH_LONG);
                        ThemeUtils.applySnackbarTheme(snackbar);
                        snackbar.show();

                        sendAction(new ExportReportAction(projectId, reportId));
                    }

                    @Override
                    public void onAddClick() {
                        // The energy check applies only when the energy feature is on; with the
                        // feature off, or with at least 2900 energy, the create screen opens with
                        // request code 101.
                        if (getZenbefenApp().getServiceConfig().isEnergyEnabled()
                                && getZenbefenApp().getEnergy() < 2900) {
                            // not enough energy to add a report
                            LowEnergyDialogFragment.newInstance(2900).show(getSupportFragmentManager(), "energy");
                        } else {
                            startActivityForResult(ReportActivity.createIntent(getBaseContext(), projectId), 101);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        }
                    }

                    @Override
                    public void onReportRemoved(int reportId) {
                        // Any confirm dialog still attached under this tag is removed in the same
                        // transaction, so only one removal prompt is shown; the report id travels
                        // as the dialog's tag string and comes back to onConfirmed or onDeclined.
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("confirm_remove_dialog");
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        if (fragment != null) {
                            fragmentTransaction.remove(fragment);
                        }

                        ConfirmDialogFragment.newInstance(String.valueOf(reportId)).show(
                                fragmentTransaction,
                                "confirm_remove_dialog");
                    }

                    @Override
                    public void onEraseClick() {
                        startActivity(EraseDevicesActivity.newIntent(getBaseContext(), projectId));
                    }
                });
        list.setAdapter(reportsAdapter);

        // Swipe gestures go through this wrapper around the list adapter; a swipe is what leads to
        // onReportRemoved.
        SwipeableAdapter swipeableAdapter = new SwipeableAdapter(reportsAdapter);
        new ItemTouchHelper(swipeableAdapter).attachToRecyclerView(list);

        // finish() only schedules the close, which is why the setup above has already run; when
        // the widget has no sources, the list is hidden and a themed prompt is shown in its place.
        if (reportingWidget == null) {
            finish();
        } else {
            reportsAdapter.setReports(reportingWidget.getReports());

            if (reportingWidget.getSources().isEmpty()) {
                list.setVisibility(View.GONE);

                PromptTextView noTiles = findViewById(R.id.no_tiles_notice);
                noTiles.setText(R.string.prompt_reports_no_sources);
                noTiles.setVisibility(View.VISIBLE);
                AppTheme theme = getAppTheme();
                noTiles.onThemeChanged(theme);
                noTiles.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.getLargeTextSize());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportsAdapter.clear();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = getAppTheme();
        int bodyColor = appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor());
        topLayout.setBackgroundColor(bodyColor);
    }

    /**
     * Resolves the project's report widget from the UserProfile singleton on every call and
     * returns null when the project is missing. As a side effect it sets the keep-screen-on window
     * flag if the project asks for it, so each lookup adds that flag again. The cast expects the
     * REPORT widget to be a ReportingWidget.
     */
    private ReportingWidget findReportingWidget() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            if (project.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            return (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A create result only triggers a refresh from the profile; an edit result needs the
        // returned data, and a missing "reportId" extra is read as -1.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                //report was created
                refreshReports();
            }
        } else if (requestCode == 100) {
            if (data != null) {
                if (resultCode == 2) {
                    // report was deleted
                    ReportingWidget reportingWidget = findReportingWidget();
                    if (reportingWidget != null) {
                        reportingWidget.removeReport(data.getIntExtra("reportId", -1));
                        reportsAdapter.setReports(reportingWidget.getReports());
                    }
                } else if (resultCode == RESULT_OK) {
                    ReportingWidget reportingWidget = findReportingWidget();
                    if (reportingWidget != null) {
                        Report report = reportingWidget.getReport(data.getIntExtra("reportId", -1));
                        if (report != null) {
                            reportsAdapter.updateReport(report);
                        }
                    }
                }
            }
        }
    }

    /**
     * Three response kinds matter: a profile load refreshes the list if the project still exists,
     * a fetched widget replaces the list when it belongs to this project and is the report widget,
     * and a ReportResponse for this project reports the export outcome.
     */
    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        if (response instanceof LoadProfileResponse) {
            if (UserProfile.INSTANCE.getProjectById(projectId) != null) {
                refreshReports();
            }
        } else if (response instanceof GetWidgetResponse) {
            GetWidgetResponse getWidgetResponse = (GetWidgetResponse) response;
            Widget widget = getWidgetResponse.getWidget();
            if (widget != null) {
                if (getWidgetResponse.getProjectId() == projectId) {
                    if (widget.getType() == WidgetType.REPORT) {
                        ReportingWidget reportingWidget = (ReportingWidget) widget;
                        reportsAdapter.setReports(reportingWidget.getReports());
                    }
                }
            }
        } else if (response instanceof ReportResponse) {
            if (projectId == response.getProjectId()) {
                int actionId = response.getActionId();
                // response to the report export
                if (actionId == 80) {
                    // The report's last run result picks the sent, no-data or failed message; a
                    // missing report or widget means failed. Response code 1 then overrides the
                    // choice, so a result of OK with code 1 still shows the quota message.
                    int messageResId;

                    ReportingWidget reportingWidget = findReportingWidget();
                    if (reportingWidget != null) {
                        ReportResponse exportResponse = (ReportResponse) response;
                        int reportId = exportResponse.getReportId();
                        Report report = reportingWidget.getReport(reportId);
                        if (report != null) {
                            reportsAdapter.updateReport(report);

                            ReportResult result = report.getLastRunResult();
                            switch (result) {
                                case OK: {
                                    messageResId = R.string.toast_report_export_sent;
                                    break;
                                }
                                case NO_DATA: {
                                    messageResId = R.string.toast_report_export_no_data;
                                    break;
                                }
                                default: {
                                    messageResId = R.string.toast_report_export_failed;
                                    break;
                                }
                            }
                        } else {
                            messageResId = R.string.toast_report_export_failed;
                        }

                        if (response.getCode() == 1) {
                            messageResId = R.string.toast_report_export_quota;
                        }
                    } else {
                        messageResId = R.string.toast_report_export_failed;
                    }

                    Snackbar snackbar = Snackbar.make(topLayout, messageResId, Snackbar.LENGTH_LONG);
                    ThemeUtils.applySnackbarTheme(snackbar);
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Copies the profile's current reports into the adapter and does nothing when the widget
     * cannot be found.
     */
    private void refreshReports() {
        ReportingWidget reportingWidget = findReportingWidget();
        if (reportingWidget != null) {
            reportsAdapter.setReports(reportingWidget.getReports());
        }
    }

    @Override
    public void onConfirmed(String tag) {
        // The tag is the report id set in onReportRemoved, and unparsable text gives -1. The
        // report is removed from the local widget before the delete action is sent; the adapter
        // row itself is not touched here.
        int reportId = NumberParser.parseInt(tag, -1);

        ReportingWidget reportingWidget = findReportingWidget();
        if (reportingWidget != null) {
            reportingWidget.removeReport(reportId);
            sendAction(new DeleteReportAction(projectId, reportId));
        }
    }

    @Override
    public void onDeclined(String tag) {
        int reportId = NumberParser.parseInt(tag, -1);

        ReportingWidget reportingWidget = findReportingWidget();
        if (reportingWidget != null) {
            Report report = reportingWidget.getReport(reportId);
            if (report != null) {
                // put the swiped report back at its position
                int pos = reportingWidget.getReports().indexOf(report);
                reportsAdapter.insertReport(pos, report);
            }
        }
    }

    /**
     * Hands result code 2 back to the screen that started this one and closes, leaving the energy
     * request to that caller.
     */
    @Override
    public void onAddEnergy() {
        setResult(2);
        finish();
    }

    /**
     * Declining the energy prompt leaves the list as it is.
     */
    @Override
    public void onNotNow() {
    }

}
