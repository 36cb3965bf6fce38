/*
 * Lets the user adjust the per-stream delta values of one enhanced graph widget, and clear or
 * export its stored data after a confirmation. onCreate resolves the project and SuperGraph from
 * ids in saved state or the launch intent and finishes if either is missing. It then fills up to
 * four title and editor pairs for streams that use the DELTA Y axis scale, allow user delta
 * changes and have a non-empty split pin. Each edit writes straight into its stream and sends an
 * UpdateWidgetAction. The two buttons build server actions, park them in actionsToConfirm and show
 * a dialog, and onConfirmed sends them in order while onDeclined drops them.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.R;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.TitledConfirmDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearSuperGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ExportGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.YAxisScale;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.pin.NumberEditText;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.text.PromptTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class SuperGraphActionsActivity extends AbstractActivity implements
        ConfirmDialogFragment.ConfirmPositiveListener,
        ConfirmDialogFragment.ConfirmNegativeListener {

    /**
     * The "project_id" and "widget_id" extras must match the keys read in onCreate and written in
     * onSaveInstanceState.
     */
    public static Intent createIntent(Context context, Project project, Widget widget) {
        Intent intent = new Intent(context, SuperGraphActionsActivity.class);
        intent.putExtra("project_id", project.getId());
        intent.putExtra("widget_id", widget.getId());
        return intent;
    }

    private int projectId;
    private int widgetId;

    private SuperGraph superGraph;
    /**
     * Actions waiting on the open confirm dialog; a newer dialog replaces them, and either answer
     * clears them, so each batch is sent at most once.
     */
    private List<ServerAction> actionsToConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_super_graph_actions);
        enableBackNavigation();

        // Saved state comes first and the launch extras are the fallback; ids missing from the
        // bundle are read as 0.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("project_id");
            widgetId = savedInstanceState.getInt("widget_id");
        }

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            // The cast expects the id to name a SuperGraph; an empty label falls back to the
            // enhanced graph's empty-title text.
            superGraph = (SuperGraph) project.getWidget(widgetId);
            if (superGraph != null) {
                String label = TextUtils.isEmpty(superGraph.getLabel())
                        ? getString(WidgetType.ENHANCED_GRAPH.getEmptyTitleResId())
                        : superGraph.getLabel();
                setTitle(label);
            }
        }

        // Both are checked because superGraph is assigned only inside the project branch.
        if (superGraph == null || project == null) {
            finish();
            return;
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        titleDelta1 = findViewById(R.id.title_delta_1);
        editDelta1 = findViewById(R.id.edit_delta_1);
        titleDelta2 = findViewById(R.id.title_delta_2);
        editDelta2 = findViewById(R.id.edit_delta_2);
        titleDelta3 = findViewById(R.id.title_delta_3);
        editDelta3 = findViewById(R.id.edit_delta_3);
        titleDelta4 = findViewById(R.id.title_delta_4);
        editDelta4 = findViewById(R.id.edit_delta_4);

        PromptTextView promptTextView = findViewById(R.id.prompt_deltas_desc);

        // pos counts every stream, so it equals the index in getDataStreams, while editPos counts
        // only the editors shown. For streams [normal, delta, delta], editors 0 and 1 get tags 1
        // and 2 and are titled with the stream title, or with "2" and "3" when the title is empty.
        boolean hasDeltas = false;
        int pos = 0;
        int editPos = 0;
        for (GraphDataStream dataStream : superGraph.getDataStreams()) {
            if (dataStream.getYAxisScale() == YAxisScale.DELTA && dataStream.isUserDeltaModifyAllowed()) {
                SplitPin splitPin = dataStream.getSplitPin();
                if (SplitPin.isNotEmpty(splitPin)) {
                    hasDeltas = true;

                    TextView titleView = getTitleView(editPos);
                    titleView.setText(getString(R.string.format_edit_delta, TextUtils.isEmpty(dataStream.getTitle())
                            ? String.valueOf(pos + 1) : dataStream.getTitle()));
                    titleView.setVisibility(View.VISIBLE);

                    NumberEditText editText = getEditView(editPos);
                    editText.setValue(dataStream.getDelta());
                    editText.setVisibility(View.VISIBLE);
                    // the tag keeps the data stream index
                    editText.setTag(pos);
                    editText.applySplitPin(splitPin);
                    // The listener is attached after setValue, so filling in the starting value
                    // cannot reach deltaChangeListener.
                    editText.setOnValueChangedListener(deltaChangeListener);

                    editPos++;
                }
            }
            pos++;
        }

        if (hasDeltas) {
            View separator = findViewById(R.id.separator_deltas);
            View label = findViewById(R.id.label_deltas);
            separator.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);

            promptTextView.setVisibility(View.VISIBLE);
        }

        final ThemedButton clearHistory = findViewById(R.id.action_clear_history);
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (superGraph == null) return;

                // Clear comes before the data request, so the graph is re-fetched only after its
                // history has been wiped; a target id of -1 selects the constructor without a
                // target.
                List<ServerAction> actions = new LinkedList<>();

                //clear history
                if (superGraph.getTargetId() == -1) {
                    actions.add(new ClearSuperGraphDataAction(projectId, widgetId));
                } else {
                    actions.add(new ClearSuperGraphDataAction(projectId,
                            superGraph.getTargetId(),
                            widgetId));
                }
                //request for the new empty data
                actions.add(GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, superGraph, superGraph.getPeriod()));

                showConfirmDialog(actions, "clear");
            }
        });
        final ThemedButton exportData = findViewById(R.id.action_export_data);
        exportData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (superGraph == null) return;

                // The same target-id rule as clearing applies, but an export is a single action.
                ServerAction exportAction;
                if (superGraph.getTargetId() != -1) {
                    exportAction = new ExportGraphDataAction(projectId, superGraph.getTargetId(), widgetId);
                } else {
                    exportAction = new ExportGraphDataAction(projectId, widgetId);
                }
                showConfirmDialog(Collections.singletonList(exportAction), "export");
            }
        });

        // The result is set up front, so the caller gets RESULT_OK with the widget id however the
        // screen is closed.
        Intent intent = new Intent();
        intent.putExtra("widget_id", widgetId);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("project_id", projectId);
        outState.putInt("widget_id", widgetId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes any late click or value change return early through their
        // null checks.
        superGraph = null;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = getAppTheme();
        int bodyColor = appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor());
        final ScrollView topLayout = findViewById(R.id.layout_top);
        topLayout.setBackgroundColor(bodyColor);
    }

    /**
     * The actions are stored before the dialog shows so its answer applies to them; the tag also
     * names the dialog and comes back as dialogTAG. A tag other than "clear" or "export" stores
     * the actions but shows no dialog.
     */
    public void showConfirmDialog(List<ServerAction> actions, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("confirm_action");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        // sent once the dialog is confirmed
        actionsToConfirm = actions;

        if ("clear".equals(tag)) {
            TitledConfirmDialogFragment.newInstanceWithMessage(tag,
                    getString(R.string.alert_confirm_clear_history))
                    .show(
                            fragmentTransaction,
                            tag);
        } else if ("export".equals(tag)) {
            TitledConfirmDialogFragment.newTitledInstance(tag,
                    getString(R.string.alert_export_title),
                    getString(R.string.alert_export_message))
                    .show(
                            fragmentTransaction,
                            tag);
        }
    }

    @Override
    public void onConfirmed(String dialogTAG) {
        if (actionsToConfirm != null) {
            for (ServerAction action : actionsToConfirm) {
                sendAction(action);
            }
            actionsToConfirm = null;
        }
    }

    @Override
    public void onDeclined(String dialogTAG) {
        actionsToConfirm = null;
    }

    private NumberEditText editDelta1;
    private NumberEditText editDelta2;
    private NumberEditText editDelta3;
    private NumberEditText editDelta4;

    private TextView titleDelta1;
    private TextView titleDelta2;
    private TextView titleDelta3;
    private TextView titleDelta4;

    /**
     * The tag holds the stream's index in getDataStreams and is checked against the current list
     * size before use. The whole SuperGraph is then sent, so setting the editor tagged 2 to 5.0
     * sets stream 2's delta to 5.0 and sends the full widget.
     */
    private final NumberEditText.ValueChangedListener deltaChangeListener = new NumberEditText.ValueChangedListener() {

        @Override
        public void onValueChanged(NumberEditText editText, float value) {
            Object tag = editText.getTag();
            if (tag == null) return;
            if (superGraph == null) return;

            int position = (int) tag;
            ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();
            if (position < 0 || position >= dataStreams.size()) {
                return;
            }

            dataStreams.get(position).setDelta(value);
            sendAction(new UpdateWidgetAction(projectId, superGraph));
        }
    };

    /**
     * Maps an editor slot to its title view; slots 0 to 2 pick the first three, and any other
     * value, including 3, picks the fourth.
     */
    private TextView getTitleView(int position) {
        switch (position) {
            case 0:
                return titleDelta1;
            case 1:
                return titleDelta2;
            case 2:
                return titleDelta3;
            default:
                return titleDelta4;
        }
    }

    /**
     * Same slot mapping as getTitleView, so the title and editor of one slot always belong
     * together.
     */
    private NumberEditText getEditView(int position) {
        switch (position) {
            case 0:
                return editDelta1;
            case 1:
                return editDelta2;
            case 2:
                return editDelta3;
            default:
                return editDelta4;
        }
    }

}
