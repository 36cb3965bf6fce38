/*
 * Shows one super chart filling the screen and keeps it in step with the server. onCreate reads
 * the project and widget ids from the intent, looks the widget up in UserProfile and closes at
 * once unless it is a SuperGraph. It then inflates and binds the chart through one fullscreen
 * SuperGraphControl, which later refreshes the same view and unbinds it in onDestroy. The chart is
 * redrawn when a server response names this widget id, and when the actions screen opened with
 * request code 1003 returns.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.widget.dashboard.SuperGraphAction;
import com.zenbefen.android.widget.dashboard.control.video.SuperGraphControl;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

/**
 * Shows one super chart over the whole screen, bound with the fullscreen variant of the dashboard
 * control. It returns "widget_id" so the dashboard refreshes the chart.
 */
public final class SuperGraphFullscreenActivity extends AbstractActivity {

    /**
     * Only ids travel in the intent; the widget is looked up again from the profile. textSizeMax
     * is the dashboard's text size, so the title keeps its size.
     */
    public static Intent createIntent(Context context, Project project, Widget widget, float textSizeMax) {
        Intent intent = new Intent(context, SuperGraphFullscreenActivity.class);
        intent.putExtra("project_id", project.getId());
        intent.putExtra("widget_id", widget.getId());
        intent.putExtra("text_size_max", textSizeMax);
        return intent;
    }

    /**
     * One control per activity; inflateView, setChangeListener, onWidgetUpdate and unbind must all
     * be given the graphView this instance inflated.
     */
    private final SuperGraphControl control = SuperGraphControl.createFullScreen();

    private int projectId;
    private int widgetId;
    private Project project;
    private SuperGraph superGraph;
    private View graphView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_super_graph_fullscreen);

        Intent intent = getIntent();
        // A missing extra gives -1; no lookup is special-cased for it, and the instanceof check
        // below closes the activity when nothing usable is found.
        projectId = intent.getIntExtra("project_id", -1);
        widgetId = intent.getIntExtra("widget_id", -1);

        project = UserProfile.INSTANCE.getProjectById(projectId);
        Widget widget = project == null ? null : project.getWidget(widgetId);
        // instanceof is false for null, so this one test covers a missing project, a missing
        // widget and a widget of another type.
        if (!(widget instanceof SuperGraph)) {
            finish();
            return;
        }
        superGraph = (SuperGraph) widget;

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        graphView = control.inflateView(this, project, superGraph);
        // The label may be absent or a plain view, in which case the text size is left as the
        // layout sets it; a missing extra passes 0.
        View label = graphView.findViewById(R.id.label);
        if (label instanceof FontSizeDependentTextView) {
            ((FontSizeDependentTextView) label).setTextSizeMax(intent.getFloatExtra("text_size_max", 0));
        }
        control.setChangeListener(graphView, new WidgetActionListener() {
            @Override
            public void onValueChanged(int widgetId, Object value) {
                if (value instanceof SuperGraphAction) {
                    int action = ((SuperGraphAction) value).getActionId();
                    if (action == R.id.action_fullscreen) {
                        // The same button leaves the fullscreen view.
                        onBackPressed();
                    } else if (action == R.id.action_more) {
                        // Request code 1003 is the one onActivityResult checks before redrawing
                        // the chart.
                        startActivityForResult(SuperGraphActionsActivity.createIntent(getBaseContext(), project, superGraph), 1003);
                    }
                }
            }

            @Override
            public void onServerAction(ServerAction serverAction) {
                sendAction(serverAction);
            }
        });
        // Controls are enabled only while the project is active, so an inactive project shows the
        // chart without live interaction.
        control.setEnabledRecursive(graphView, project, superGraph, project.isActive());

        FrameLayout container = findViewById(R.id.layout_top);
        container.addView(graphView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The result is set before any exit path, so back, the fullscreen button or any other
        // finish all return RESULT_OK with "widget_id".
        Intent result = new Intent();
        result.putExtra("widget_id", widgetId);
        setResult(RESULT_OK, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chart is redrawn whatever resultCode the actions screen returns, since its changes
        // may already be on the widget.
        if (requestCode == 1003) {
            refreshGraph();
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        // Responses for other widgets go only to the base class; either response type for this
        // widget id causes a redraw.
        if (response instanceof GetSuperGraphDataResponse) {
            if (((GetSuperGraphDataResponse) response).getWidgetId() == widgetId) {
                refreshGraph();
            }
        } else if (response instanceof SyncValueResponse) {
            if (((SyncValueResponse) response).getWidgetId() == widgetId) {
                refreshGraph();
            }
        }
    }

    private void refreshGraph() {
        // Both fields stay null when onCreate finished early and are cleared in onDestroy, so late
        // responses or results then do nothing.
        if (graphView != null && superGraph != null) {
            control.onWidgetUpdate(graphView, project, superGraph);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (graphView != null) {
            // The view is unbound and dropped before superGraph is cleared, so refreshGraph cannot
            // reach an unbound view.
            control.unbind(graphView);
            graphView = null;
        }
        superGraph = null;
    }

    @Override
    protected boolean isConnectRequired() {
        return false;
    }
}
