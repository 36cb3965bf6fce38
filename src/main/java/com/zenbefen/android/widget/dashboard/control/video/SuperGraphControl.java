/*
 * Binds a dashboard graph widget to its views: a chart, a values row, a legends row, a message
 * line, a title, a period picker, and fullscreen and "more" buttons. onBind looks up the views and
 * wires four listener objects. setChangeListener passes the WidgetActionListener to three of them.
 * onWidgetUpdate gives the SuperGraph model to the listeners and then refreshes every view, while
 * onUnbind detaches and nulls it all. setChangeListener, onWidgetUpdate, onApplyTheme and onUnbind
 * all dereference fields set in onBind, so onBind must run first. The listeners share the same
 * SuperGraph object and change it directly: its period, page, loading flag and stream visibility.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.SuperGraphAction;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.supergraph.LegendView;
import com.zenbefen.android.widget.dashboard.views.supergraph.LegendsLayout;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphAxisHelper;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphChart;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphChartUtils;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphPeriodPickerView;
import com.zenbefen.android.widget.dashboard.views.supergraph.ValuesLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class SuperGraphControl extends BaseWidget {

    private SuperGraphChart chart;
    private ValuesLayout valuesLayout;
    private LegendsLayout legendsLayout;
    private TextView messageView;
    private FontSizeDependentTextView titleView;

    private SuperGraphPeriodPickerView periodPicker;

    private LegendClickListener legendListener;
    private ActionClickListener clickListener;

    private OffsetImageButton fullscreenButton;
    private OffsetImageButton moreButton;

    /**
     * Passed to PeriodListener.setLiveMode and as the last argument of chart.updateGraph in
     * onWidgetUpdate; only createFullScreen sets it to true.
     */
    private boolean fullScreen = false;
    private PeriodListener periodListener;

    /**
     * Passed to chart.setVisibleRangeLive in onBind: 30 for the normal control, 60 for the
     * fullscreen one.
     */
    private int visibleRange = 30;
    /**
     * Default label count given to chart.setDefaultXLabelsCount: 5 here, 10 in fullscreen. It is
     * separate from the count that getXLabelsCount passes to updateGraph.
     */
    private int xLabelsCount = 5;

    /**
     * Uses the embedded dashboard layout; the private constructor below is used only for the
     * fullscreen layout.
     */
    public SuperGraphControl() {
        super(R.layout.control_super_graph);
    }

    private SuperGraphControl(int layout) {
        super(layout);
    }

    /**
     * Builds the fullscreen variant from an anonymous subclass. getXLabelsCount returns 5 for
     * every graph, while the default chart label count is set to 10 and the live visible range to
     * 60. These fields are set before onBind can run, so onBind reads the fullscreen values.
     */
    public static SuperGraphControl createFullScreen() {
        SuperGraphControl superGraphControl = new SuperGraphControl(R.layout.control_super_graph_fullscreen) {
            // Fullscreen layout always uses a fixed label count
            @Override protected int getXLabelsCount(SuperGraph graph) {
                return 5;
            }
        };
        superGraphControl.fullScreen = true;
        superGraphControl.visibleRange = 60;
        superGraphControl.xLabelsCount = 10;

        return superGraphControl;
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        // The casts assume the layout gives each id the matching custom view type; a wrong type
        // fails here with ClassCastException.
        chart = (SuperGraphChart) view.findViewById(R.id.graph);
        chart.setVisibleRangeLive(visibleRange);
        chart.setDefaultXLabelsCount(xLabelsCount);

        valuesLayout = (ValuesLayout) view.findViewById(R.id.values);
        legendsLayout = (LegendsLayout) view.findViewById(R.id.legend);
        messageView = (TextView) view.findViewById(R.id.graph_message);

        // One listener instance serves both the legends and the values layouts, so a toggle in
        // either one is mirrored to the other and to the chart.
        legendListener = new LegendClickListener(chart, valuesLayout, legendsLayout);
        legendsLayout.setOnLegendClickListener(legendListener);
        valuesLayout.setOnLegendClickListener(legendListener);

        // The values row starts fully transparent; ChartValueListener fades it in when a highlight
        // starts and out again when nothing is selected.
        valuesLayout.setAlpha(0F);
        titleView = (FontSizeDependentTextView) view.findViewById(R.id.label);
        // setChangeListener, onWidgetUpdate and onUnbind later fetch this listener back from the
        // chart and cast it to ChartValueListener, so it must stay this type.
        chart.setOnChartValueSelectedListener(new ChartValueListener(chart.getStreamHelper(),
                valuesLayout, legendsLayout, titleView, messageView));

        chart.setHighlightBarView(valuesLayout);

        periodPicker = (SuperGraphPeriodPickerView) view.findViewById(R.id.period_picker);
        // One PeriodListener handles both period picks and chart refresh requests. In fullscreen
        // it redraws live data with liveMode true.
        periodListener = new PeriodListener(chart, messageView, legendsLayout, valuesLayout);
        periodListener.setLiveMode(fullScreen);
        periodPicker.setOnGraphPeriodSelectedListener(periodListener);
        chart.setOnRefreshListener(periodListener);

        clickListener = new ActionClickListener();

        fullscreenButton = (OffsetImageButton) view.findViewById(R.id.action_fullscreen);
        fullscreenButton.setOnClickListener(clickListener);

        moreButton = (OffsetImageButton) view.findViewById(R.id.action_more);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void setChangeListener(View view, WidgetActionListener widgetActionListener) {
        // periodListener, clickListener and chart are created in onBind, so calling this before
        // onBind or after onUnbind throws NullPointerException.
        super.setChangeListener(view, widgetActionListener);

        periodListener.setActionListener(widgetActionListener);
        clickListener.setActionListener(widgetActionListener);
        ((ChartValueListener) chart.getOnChartValueSelectedListener()).setActionListener(widgetActionListener);
    }

    @Override
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean isEnabled) {
        super.setEnabledRecursive(view, project, widget, isEnabled);
        // Touch being disabled records that the control was disabled before, so the chart is reset
        // only on a change from disabled to enabled, not on every repeated enable.
        if (isEnabled && !chart.isTouchEnabled()) {
            chart.resetChart();
        }
        chart.setTouchEnabled(isEnabled);
        chart.setRefreshEnabled(isEnabled);
    }


    /**
     * By default the label count equals the largest point count the graph holds, as computed by
     * SuperGraphChartUtils; the fullscreen subclass replaces this with a fixed 5.
     */
    protected int getXLabelsCount(SuperGraph superGraph) {
        return SuperGraphChartUtils.getMaxPointsCount(superGraph);
    }

    @Override
    public void onWidgetUpdate(View rootView, Project project, Widget widget) {
        SuperGraph superGraph = (SuperGraph) widget;
        GraphPeriod period = superGraph.getPeriod();
        ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();

        // The listeners get the new model and project id before the views are refreshed, so any
        // callback fired during the update already acts on this graph.
        periodListener.setGraph(superGraph, project.getId());
        clickListener.setGraph(superGraph);
        ((ChartValueListener) chart.getOnChartValueSelectedListener()).setGraph(superGraph, project.getId());

        // Visibility is changed only when it differs, which avoids redundant setVisibility calls
        // on each update.
        if (superGraph.isAllowFullScreen()) {
            if (fullscreenButton.getVisibility() != View.VISIBLE) {
                fullscreenButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (fullscreenButton.getVisibility() == View.VISIBLE) {
                fullscreenButton.setVisibility(View.GONE);
            }
        }

        TextAlignment alignment = superGraph.getTextAlignment();
        if (superGraph.isShowTitle()) {
            if (titleView.getVisibility() != View.VISIBLE) {
                titleView.setVisibility(View.VISIBLE);
            }
            titleView.setFontSize(superGraph.getFontSize());
            titleView.setGravity(alignment.getGravity());
            titleView.setTextColor(superGraph.getColor());
            titleView.setText(superGraph.getLabel());
        } else {
            if (titleView.getVisibility() != View.GONE) {
                titleView.setVisibility(View.GONE);
            }
        }
        if (superGraph.isShowLegend()) {
            if (legendsLayout.getVisibility() != View.VISIBLE) {
                legendsLayout.setVisibility(View.VISIBLE);
            }
            legendsLayout.setLegendsAlignment(alignment);
        } else {
            if (legendsLayout.getVisibility() != View.GONE) {
                legendsLayout.setVisibility(View.GONE);
            }
        }
        // In LIVE period the layouts are told live values apply; each stream's own live support
        // decides how it is shown.
        boolean supportLive = period == GraphPeriod.LIVE;

        legendsLayout.setStreams(dataStreams, project.isActive(), supportLive);
        valuesLayout.setStreams(dataStreams, project.isActive(), supportLive);
        valuesLayout.setLegendsAlignment(alignment);
        ((LegendClickListener) valuesLayout.getOnLegendClickListener()).setGraph(superGraph);

        periodPicker.setPeriods(period, superGraph.getSelectedPeriods());

        // The label count comes from the overridable getXLabelsCount, so a fullscreen control
        // draws 5 labels and a normal one draws the graph's maximum point count.
        chart.updateGraph(superGraph, getXLabelsCount(superGraph), fullScreen);

        // The message is shown only when the project and the graph are both active, the chart has
        // no data and the period is not LIVE. It reads "loading" while a request is pending and
        // "not enough data" otherwise. In every other case it is INVISIBLE rather than GONE, so it
        // keeps its layout space.
        if (project.isActive() && superGraph.isActive()) {
            if (chart.isEmpty()) {
                if (period != GraphPeriod.LIVE) {
                    if (superGraph.isOnLoading()) {
                        messageView.setText(R.string.inform_loading);
                        if (messageView.getVisibility() != View.VISIBLE) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        messageView.setText(R.string.prompt_no_enough_data);
                        if (messageView.getVisibility() != View.VISIBLE) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (messageView.getVisibility() != View.INVISIBLE) {
                        messageView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (messageView.getVisibility() != View.INVISIBLE) {
                    messageView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (messageView.getVisibility() != View.INVISIBLE) {
                messageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onUnbind(View view) {
        // Refresh is disabled and its listener detached, and the value listener's graph is
        // cleared, all before resetChart. After this, a refresh or scroll callback that still
        // reaches the listeners finds no graph and returns early.
        chart.setRefreshEnabled(false);
        ((ChartValueListener) chart.getOnChartValueSelectedListener()).clearGraph();
        chart.setOnRefreshListener(null);
        chart.resetChart();
        periodListener.clearGraph();
        legendListener.setGraph(null);
        clickListener.setGraph(null);
        legendsLayout.clear();
        valuesLayout.clear();

        // After these nulls every method except onBind would throw, so the control must be bound
        // again before reuse. fullScreen, visibleRange and xLabelsCount keep their values for the
        // next onBind.
        chart = null;
        valuesLayout = null;
        legendsLayout = null;
        messageView = null;
        legendListener = null;
        titleView = null;

        periodPicker = null;
        periodListener = null;

        clickListener = null;
        fullscreenButton = null;
        moreButton = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // Without a super-graph style the method returns before changing any padding, colors or
        // child themes.
        SuperGraphStyle superGraphStyle = appTheme.widget.superGraph;
        if (superGraphStyle == null) {
            return;
        }

        // The border stroke width from the theme, converted from dp to pixels, becomes the start
        // and end padding; the top and bottom padding are kept.
        int borderPx = DimensionUtils.dpToPx(appTheme.widget.getBorderStrokeWidth(), context);
        view.setPaddingRelative(borderPx, view.getPaddingTop(), borderPx, view.getPaddingBottom());

        legendsLayout.setTheme(appTheme);
        valuesLayout.setTheme(appTheme);
        periodPicker.setTheme(appTheme);
        chart.setAppTheme(appTheme);

        TextStyle style = appTheme.getTextStyle(superGraphStyle.getMessageTextStyle());
        ThemedTextView.applyStyle(messageView, appTheme, style);

        TextStyle labelStyle = appTheme.getTextStyle(superGraphStyle.getTitleTextStyle());
        ThemedTextView.applyStyle(titleView, appTheme, labelStyle);

        int buttonIconColor = appTheme.parseColor(superGraphStyle.getButtonIconColor());
        // SRC_ATOP recolors only the icon's opaque pixels, so the icon shape keeps its
        // transparency and takes the theme color.
        fullscreenButton.setColorFilter(buttonIconColor, PorterDuff.Mode.SRC_ATOP);
        moreButton.setColorFilter(buttonIconColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Reacts to the chart's refresh gesture and the period picker by changing the shared
     * SuperGraph and either redrawing locally or sending a server request.
     */
    private static final class PeriodListener implements SuperGraphChart.RefreshListener,
            SuperGraphPeriodPickerView.PeriodSelectionListener {
        private LegendsLayout legendsLayout;
        private ValuesLayout valuesLayout;
        private SuperGraphChart chart;
        private TextView messageView;

        private WidgetActionListener actionListener;

        private SuperGraph superGraph;
        /**
         * Set from the control's fullScreen flag; passed to chart.updateGraph when switching to
         * LIVE.
         */
        private boolean liveMode = false;
        private int projectId;

        PeriodListener(SuperGraphChart chart, TextView messageView,
                              LegendsLayout legendsLayout, ValuesLayout valuesLayout) {
            this.legendsLayout = legendsLayout;
            this.valuesLayout = valuesLayout;
            this.chart = chart;
            this.messageView = messageView;
        }

        void setLiveMode(boolean liveMode) {
            this.liveMode = liveMode;
        }

        void setGraph(SuperGraph superGraph, int projectId) {
            this.superGraph = superGraph;
            this.projectId = projectId;
        }

        public void clearGraph() {
            superGraph = null;
        }

        public void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onRefresh(SuperGraphChart superGraphChart) {
            if (actionListener == null || superGraph == null || superGraph.getPeriod() == GraphPeriod.LIVE) {
                return;
            }

            if (actionListener != null) {
                GetSuperGraphDataAction action = GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId,
                        superGraph, superGraph.getPeriod(), 0);
                actionListener.onServerAction(action);
            }
        }

        @Override
        public void onGraphPeriodSelected(SuperGraphPeriodPickerView periodView, GraphPeriod period) {
            // Selecting the current period again is ignored, so no duplicate request is sent.
            if (superGraph == null) {
                return;
            }

            if (superGraph.getPeriod() == period) {
                return;
            }

            // The new period goes into both the model and AppCache keyed by project and graph id,
            // before any early return for inactive graphs, so it is stored even when nothing is
            // fetched.
            superGraph.setPeriod(period);
            AppCache.getInstance().setSuperGraph(projectId, superGraph.getId(), period);

            // Streams without live support are re-enabled when the period changes
            ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();
            // The index follows each stream's position in the list, which is also its item index
            // in both layouts and its dataset index in the chart. A stream that lacks live support
            // and whose values item is disabled is re-enabled in both layouts, and its chart
            // dataset gets back the stream's own visible flag.
            int index = 0;
            for (GraphDataStream dataStream : dataStreams) {
                if (!dataStream.isLiveSupported() && !valuesLayout.isItemEnabled(index)) {
                    valuesLayout.setItemEnabled(index, true);
                    legendsLayout.setItemEnabled(index, true);
                    chart.setDataSetVisible(index, dataStream.isVisible());
                }
                index++;
            }

            // For an inactive graph the period change is stored but no data is loaded or redrawn.
            if (!superGraph.isActive()) {
                return;
            }

            // LIVE is built locally: each stream's values are cleared and refilled from its cached
            // live values when it supports live, so streams without live support end up empty. The
            // chart is redrawn and no server request is made.
            if (period == GraphPeriod.LIVE) {
                for (GraphDataStream dataStream : dataStreams) {
                    ArrayList<Value> values = dataStream.getValues();
                    values.clear();
                    if (dataStream.isLiveSupported()) {
                        values.addAll(dataStream.getLiveValues());
                    }
                }
                chart.updateGraph(superGraph, SuperGraphChartUtils.getMaxPointsCount(superGraph), liveMode);
                return;
            }

            // For any other period the loading message is shown and onLoading is set before the
            // request. While that flag is set, scroll paging skips, and onWidgetUpdate shows
            // "loading" for an empty chart.
            messageView.setText(R.string.inform_loading);
            if (messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }

            superGraph.setOnLoading(true);

            GetSuperGraphDataAction action = GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, superGraph, period);
            if (actionListener != null) {
                actionListener.onServerAction(action);
            }
        }
    }

    /**
     * Turns chart events into history paging requests, updates to the values row, and cross-fades
     * between the values row and the legends and title.
     */
    private static final class ChartValueListener implements SuperGraphChart.SelectionListener {
        private AnimatorSet animatorSet;

        private ValuesLayout valuesLayout;
        private LegendsLayout legendsLayout;
        private TextView titleView;
        private TextView messageView;

        private WidgetActionListener actionListener;

        private SuperGraph superGraph;
        private int projectId;
        /**
         * The chart's stream helper, used to map chart highlights and dataset or entry positions
         * to stream indexes, labels and colors.
         */
        private SuperGraphAxisHelper helper;

        ChartValueListener(SuperGraphAxisHelper helper,
                                  ValuesLayout valuesLayout,
                                  LegendsLayout legendsLayout,
                                  TextView titleView,
                                  TextView messageView) {
            this.helper = helper;
            this.valuesLayout = valuesLayout;
            this.legendsLayout = legendsLayout;
            this.titleView = titleView;
            this.messageView = messageView;
        }

        void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        void setGraph(SuperGraph superGraph, int projectId) {
            this.superGraph = superGraph;
            this.projectId = projectId;
        }

        public void clearGraph() {
            superGraph = null;
        }

        // Requests the next page of history data
        @Override public void onScrollRequested() {
            // Paging stops while a request is pending or after the last page. This keeps repeated
            // scroll events from stacking requests.
            if (superGraph == null
                    || superGraph.isOnLoading()
                    || superGraph.isLastPageReached()) {
                return;
            }
            // The page number is increased and stored in the model before the request, so the
            // request reads it back; for example page 2 becomes a request for page 3.
            int period_page = superGraph.getPeriodPage() + 1;
            superGraph.setPeriodPage(period_page);
            superGraph.setOnLoading(true);

            messageView.setText(R.string.inform_loading);
            if (messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }

            if (actionListener != null) {
                GetSuperGraphDataAction action = GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId,
                        superGraph, superGraph.getPeriod(), superGraph.getPeriodPage());
                actionListener.onServerAction(action);
            }
        }

        @Override public void onValueSelected(Entry entry, Highlight h) {
            // A negative index means the highlight maps to no stream, and the event is ignored.
            int index = helper.getEntryIndex(h);
            if (index < 0) {
                return;
            }

            float value = entry.getY();

            // The label and color are both derived from the highlighted y value, so one stream can
            // show different colors for different values.
            String label = helper.getLabelAt(index, value);
            int color = helper.getColorAt(index, value);
            valuesLayout.setValue(index, label, color);
        }

        @Override public void onValueMissing(int dataSetIndex, int entryIndex) {
            int index = helper.getEntryIndex(dataSetIndex, entryIndex);
            if (index < 0) {
                return;
            }

            // A stream with no entry at the highlighted position shows "--" in its base color, so
            // the row never shows a stale value.
            valuesLayout.setValue(index, "--", helper.getColor(index));
        }

        @Override public void onNothingSelected() {
            // A running fade is cancelled first, so two animator sets never drive the same alpha
            // properties at once.
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            // Fades the values row out and the legends and title in, over the platform's short
            // animation time.
            animatorSet.playTogether(ObjectAnimator.ofFloat(valuesLayout, "alpha", 0F),
                    ObjectAnimator.ofFloat(legendsLayout, "alpha", 1F),
                    ObjectAnimator.ofFloat(titleView, "alpha", 1F));
            animatorSet.setDuration(valuesLayout.getResources().getInteger(android.R.integer.config_shortAnimTime));
            animatorSet.start();
        }

        @Override public void onHighlightStarted() {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            // This is the reverse of onNothingSelected: the values row becomes visible and the
            // legends and title fade out while a highlight is active.
            animatorSet.playTogether(ObjectAnimator.ofFloat(valuesLayout, "alpha", 1F),
                    ObjectAnimator.ofFloat(legendsLayout, "alpha", 0F),
                    ObjectAnimator.ofFloat(titleView, "alpha", 0F));
            animatorSet.setDuration(valuesLayout.getResources().getInteger(android.R.integer.config_shortAnimTime));
            animatorSet.start();
        }
    }

    /**
     * Shared by the fullscreen and "more" buttons. The clicked view's id is sent in a
     * SuperGraphAction, so the receiver can tell the buttons apart.
     */
    private static final class ActionClickListener implements View.OnClickListener {
        private WidgetActionListener actionListener;
        private SuperGraph graph;

        public void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        public void setGraph(SuperGraph graph) {
            this.graph = graph;
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped before a graph or action listener is set, and after onUnbind
            // clears the graph.
            if (graph == null || actionListener == null) {
                return;
            }
            actionListener.onValueChanged(graph.getId(),
                    new SuperGraphAction(view.getId()));
        }
    }

    /**
     * Keeps a stream's visibility in step across the values row, the legends row, the chart and
     * the model when either row is clicked.
     */
    private static final class LegendClickListener implements LegendView.OnLegendClickListener {
        private LegendsLayout legendsLayout;
        private ValuesLayout valuesLayout;
        private SuperGraphChart chart;
        private SuperGraph graph;

        LegendClickListener(SuperGraphChart chart,
                                   ValuesLayout valuesLayout, LegendsLayout legendsLayout) {
            this.chart = chart;
            this.valuesLayout = valuesLayout;
            this.legendsLayout = legendsLayout;
        }

        void setGraph(SuperGraph graph) {
            this.graph = graph;
        }

        @Override
        public void onLegendClick(LegendView view, int index, boolean isVisible) {
            // The views are compared by identity, so only the layout that did not report the click
            // is updated. A click from any other view updates just the chart and the model.
            if (view == valuesLayout) {
                legendsLayout.setItemVisible(index, isVisible);
            } else if (view == legendsLayout) {
                valuesLayout.setItemVisible(index, isVisible);
            }
            chart.setDataSetVisible(index, isVisible);

            if (graph != null) {
                // index must be within the graph's stream list, or get throws; it matches the
                // layout item index.
                GraphDataStream dataStream = graph.getDataStreams().get(index);
                dataStream.setVisible(isVisible);

                // The graph is redrawn after the model changes, reusing the chart's current
                // getyAxisLabelsCount and isForceLabels values so labels stay the same.
                chart.updateGraph(graph, chart.getyAxisLabelsCount(), chart.isForceLabels());
            }
        }
    }

}
