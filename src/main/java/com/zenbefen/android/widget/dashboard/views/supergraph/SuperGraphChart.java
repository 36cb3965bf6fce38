package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.GraphType;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.model.widget.displays.supergraph.YAxisScale;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.BodyPalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.GraphicsUtils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Transformer;

import java.util.LinkedList;
import java.util.List;

public class SuperGraphChart extends CombinedChart {

    /**
     * Fallback x-label count; in live mode it also divides liveVisibleRange, e.g. a range of 30
     * gives 30 / 5 = 6, so min(5, 6) = 5 labels.
     */
    private static final int VISIBLE_X_LABELS_COUNT_DEFAULT = 5;

    /**
     * Created in initChart and holds lineData and barData, so getDataIndex on it tells line
     * highlights from bar highlights.
     */
    private CombinedData combinedData;
    private LineData lineData;
    private BarData barData;
    private SuperGraphRenderer renderer;
    /**
     * Shared with the renderer; maps each stream index to its axis, its bottom and top offsets and
     * its pixel values, and reports axis changes through updateStreams.
     */
    private SuperGraphAxisHelper streamHelper;
    /**
     * Both y-axis renderers take the widget background as outline color in setAppTheme.
     */
    private SuperGraphYAxisRenderer leftYAxisRenderer;
    private SuperGraphYAxisRenderer rightYAxisRenderer;

    /**
     * Posts both scrollRunnable and refreshRunnable; each is removed before it is posted again, so
     * at most one of each is pending.
     */
    private WeakHandler handler;

    /**
     * Built in setAppTheme; styleDataSet and needsRebuild pass it to GraphicsUtils to resolve
     * palette gradients, so the theme must be set before any stream with a special color is drawn.
     */
    private BodyPalette themeHelper;
    /**
     * Goal-line styling taken from the theme; it is pushed onto goalLine only when a goal line
     * exists.
     */
    private Typeface goalTypeface;
    private float goalTextSize;
    private int goalTextColor;
    private int goalLineColor;
    private int goalTintColor;
    private LimitLine goalLine;

    /**
     * Set only when the value-selected listener also implements SelectionListener; it receives the
     * missing-value, scroll and highlight-start callbacks.
     */
    private SelectionListener selectionListener;
    private RefreshListener refreshListener;

    /**
     * Updated on down and on every move, so a long press starts highlighting at the finger's
     * latest x.
     */
    private float touchDownX;
    private GestureDetectorCompat gestureDetector;

    /**
     * Reused on each highlight update to turn an entry's chart coordinates into pixels, so drag
     * events don't allocate a new array.
     */
    private final float[] pixelBuffer = new float[2];
    /**
     * Three alpha values in the range 0 to 255 for line gradients; setAppTheme replaces them only
     * when the theme gives exactly three fractions.
     */
    private final int[] gradientAlphas = new int[]{255, 255, 255};
    /**
     * Rebuilt on every highlight update, then copied into highlightArray, which is replaced only
     * when the count changes.
     */
    private final LinkedList<Highlight> highlights = new LinkedList<>();

    /**
     * Keyed by stream position, not by the position inside lineData or barData; in live mode,
     * streams without live support leave gaps in the keys.
     */
    private SparseArray<DataSet> dataSets = new SparseArray<>();
    /**
     * Scale snapshots stored as value × 100 truncated to int, e.g. a min of 12.345 is stored as
     * 1234, so changes below 0.01 do not count as scale changes.
     */
    private SparseIntArray yAxisMinScaled = new SparseIntArray();
    private SparseIntArray yAxisMaxScaled = new SparseIntArray();
    private SparseIntArray yAxisDeltaScaled = new SparseIntArray();
    private SparseArray<YAxisScale> yAxisScales = new SparseArray<>();

    /**
     * Stays null until the first setPeriod; onLayout checks for this before it uses period.count.
     */
    private GraphPeriod period = null;
    private int periodPage = 0;

    /**
     * Formats x-axis labels; its origin millis is compared with the live start and reset on each
     * history update.
     */
    private PeriodAxisValueFormatter valueFormatter;
    /**
     * Width of the live window in x units; maxX is the largest x seen in live data and decides
     * where that window sits.
     */
    private int liveVisibleRange = 30;
    private float maxX = 0;

    /**
     * Moves the window so its right edge sits at maxX, e.g. maxX 45 with a range of 30 animates to
     * x = 15; while all data fits in the window it does nothing.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (maxX > liveVisibleRange) {
                moveViewToAnimated(maxX - liveVisibleRange, 0, AxisDependency.LEFT,
                        getResources().getInteger(android.R.integer.config_shortAnimTime));
            }
        }
    };

    /**
     * Used only in live mode: each fling, zoom or pan cancels and re-posts scrollRunnable, so the
     * view returns to the newest data 3 seconds after the last gesture.
     */
    private final OnChartGestureListener chartGestureListener = new OnChartGestureListener() {
        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartLongPressed(MotionEvent me) {

        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {

        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {

        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            if (period == GraphPeriod.LIVE) {
                handler.removeCallbacks(scrollRunnable);
                handler.postDelayed(scrollRunnable, 3000);
            }
        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            if (period == GraphPeriod.LIVE) {
                handler.removeCallbacks(scrollRunnable);
                handler.postDelayed(scrollRunnable, 3000);
            }
        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            if (period == GraphPeriod.LIVE) {
                handler.removeCallbacks(scrollRunnable);
                handler.postDelayed(scrollRunnable, 3000);
            }
        }
    };

    /**
     * Last label settings given to updateGraph, exposed through the getters below.
     */
    private boolean forceLabels;
    private int yAxisLabelsCount;
    private int defaultXLabelsCount = VISIBLE_X_LABELS_COUNT_DEFAULT;
    /**
     * liveVisibleRange divided by defaultXLabelsCount; limits the live x labels while little data
     * exists.
     */
    private int visibleLabelStep = 5;

    /**
     * Alphas from 0 to 255, derived from the theme's fractions in setAppTheme and used by
     * styleDataSet and the bar color check in needsRebuild.
     */
    private int areaAlpha = 255;
    private int binaryFillAlpha = 255;
    private int barAlpha = 255;

    /**
     * Label flags last applied; updateGraph compares new flags with these so the viewport offsets
     * are recomputed only on a change.
     */
    private boolean drawYLabels = false;
    private boolean drawXLabels = false;
    private boolean highlightMode = false;
    /**
     * Integer.MIN_VALUE acts as "no previous highlight", so the first update of a session is never
     * skipped as a repeat.
     */
    private float lastHighlightX = Integer.MIN_VALUE;
    private Highlight[] highlightArray = new Highlight[0];
    /**
     * Width in pixels of one x step; used as the snap distance. It is 1 in live mode and before
     * layout.
     */
    private float pixelsPerStep = 1;
    /**
     * How far in x units the closest entry may lie from the touch and still be reported as
     * selected; farther entries are reported as missing.
     */
    private int maxHighlightDistance = 1;

    /**
     * Its height becomes the renderer's top offset while highlighting; if it is null, the offset
     * is left unchanged.
     */
    private View highlightBarView = null;

    /**
     * x boundary of the latest page; swipes start data requests only while the lowest visible x is
     * at or below it.
     */
    private long previousPageEnd = 0L;

    /**
     * Runs when the idle timer set by scheduleRefresh expires; it checks refreshEnabled again
     * because refresh may have been turned off since it was posted.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshListener != null && refreshEnabled) {
                refreshListener.onRefresh(SuperGraphChart.this);
            }
        }
    };

    /**
     * -1 means no data request yet in this touch; otherwise it holds the time of the last request
     * and limits requests to one every 3 seconds.
     */
    private long lastFlingTime = -1;
    private boolean refreshEnabled = false;

    /**
     * Receives events from onTouchEvent only outside live mode. Its return values are not used by
     * onTouchEvent.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Restarts the idle timer, turns on highlight mode, then highlights at the last known
            // finger x.
            scheduleRefresh();
            enterHighlightMode();
            updateHighlights(touchDownX);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            //only the latest page can request new data
            if (Float.compare(getLowestVisibleX(), previousPageEnd) > 0) {
                scheduleRefresh();
                return false;
            }
            // More than 250 px of vertical travel counts as a vertical gesture, not a request for
            // older data.
            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                scheduleRefresh();
                return false;
            }
            // Keeps scrolling containers from taking over the horizontal gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            // A data request needs more than 50 px of rightward travel and more than 200 px/s, at
            // most once per 3 seconds. Because touch up resets lastFlingTime to -1, that limit
            // spans only one touch sequence.
            if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 200
                    && (lastFlingTime == -1 || System.currentTimeMillis() - lastFlingTime >= 3000)) {
                lastFlingTime = System.currentTimeMillis();
                requestRefresh();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            if (Float.compare(getLowestVisibleX(), previousPageEnd) > 0) {
                scheduleRefresh();
                return false;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            // A negative distanceX means the finger moved right since the last scroll event,
            // pulling older data into view.
            if (distanceX < 0) {
                scheduleRefresh();
                if (lastFlingTime == -1 || System.currentTimeMillis() - lastFlingTime >= 3000) {
                    lastFlingTime = System.currentTimeMillis();
                    requestRefresh();
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    };

    public SuperGraphChart(Context context) {
        // initChart must run before setData because it creates combinedData; the same order holds
        // in every constructor.
        super(context);

        initChart();
        setData(combinedData);
    }

    public SuperGraphChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        initChart();
        setData(combinedData);
    }

    public SuperGraphChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initChart();
        setData(combinedData);
    }

    public SuperGraphAxisHelper getStreamHelper() {
        return streamHelper;
    }

    /**
     * In live mode the detector and highlight logic are bypassed. In highlight mode the event is
     * consumed without reaching the base chart, so the chart neither pans nor zooms.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (period != GraphPeriod.LIVE) {
            // The detector sees the event before the switch below, so a fling on ACTION_UP sets
            // lastFlingTime and the reset below clears it again.
            gestureDetector.onTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // End of a touch: reset the request limit, restart the idle timer, let the
                    // parent intercept again and drop any highlight.
                    lastFlingTime = -1;
                    scheduleRefresh();
                    getParent().requestDisallowInterceptTouchEvent(false);
                    //check if there were highlights added
                    exitHighlightMode();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Tracked even outside highlight mode, so a long press after a small drift
                    // uses the current position.
                    touchDownX = event.getX();
                    if (highlightMode) {
                        scheduleRefresh();
                        updateHighlights(event.getX());
                    }
                    break;
            }
        }
        if (highlightMode) {
            //stop dragging
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Builds the starting state: axes and labels hidden (updateGraph turns labels on later),
     * horizontal pinch zoom only, the data containers, custom renderers sharing one streamHelper,
     * and the live gesture listener.
     */
    private void initChart() {
        handler = new WeakHandler();
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

        setHardwareAccelerationEnabled(true);

        Legend chartLegend = getLegend();
        chartLegend.setEnabled(false);

        Description description = getDescription();
        description.setEnabled(false);

        YAxis axisRight = getAxisRight();
        // Labels sit inside the plot, 4 units in from the edge, and the top value is labeled.
        axisRight.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        axisRight.setDrawZeroLine(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawLabels(false);

        axisRight.setTextColor(Color.WHITE);

        axisRight.setDrawTopYLabelEntry(true);
        axisRight.setXOffset(4);

        YAxis axisLeft = getAxisLeft();
        axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        axisLeft.setDrawZeroLine(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(false);

        axisLeft.setTextColor(Color.WHITE);

        axisLeft.setDrawTopYLabelEntry(true);
        axisLeft.setXOffset(4);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        valueFormatter = new PeriodAxisValueFormatter();
        // Only the x axis uses this formatter; the renderer keeps its own formatters, so setPeriod
        // and updateGraph update both.
        xAxis.setValueFormatter(valueFormatter);
        xAxis.setAvoidFirstLastClipping(true);

        // The x-axis renderer uses the left-axis transformer, the same one updateHighlights uses
        // for pixel conversion.
        setXAxisRenderer(new SuperGraphXAxisRenderer(mViewPortHandler, xAxis, getTransformer(AxisDependency.LEFT)));

        setPinchZoom(true);
        setDoubleTapToZoomEnabled(false);
        setScaleXEnabled(true);
        // The y scale is fixed by the axis limits set during updates; only horizontal scaling is
        // allowed.
        setScaleYEnabled(false);
        setDragOffsetX(0);
        setDragOffsetY(0);
        setDragDecelerationEnabled(true);

        combinedData = new CombinedData();
        lineData = new LineData();
        // lineData is added before barData; later code does not rely on fixed positions and asks
        // combinedData.getDataIndex instead.
        combinedData.setData(lineData);
        barData = new BarData();
        combinedData.setData(barData);

        streamHelper = new SuperGraphAxisHelper();
        renderer = new SuperGraphRenderer(this, streamHelper);
        setRenderer(renderer);

        leftYAxisRenderer = new SuperGraphYAxisRenderer(this, axisLeft);
        setRendererLeftYAxis(leftYAxisRenderer);
        rightYAxisRenderer = new SuperGraphYAxisRenderer(this, axisRight);
        setRendererRightYAxis(rightYAxisRenderer);

        setOnChartGestureListener(chartGestureListener);
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    /**
     * Changing the touch state first leaves highlight mode; setting the same value does nothing
     * extra.
     */
    @Override
    public void setTouchEnabled(boolean enabled) {
        if (mTouchEnabled == enabled) {
            //do nothing
        } else {
            exitHighlightMode();
        }
        super.setTouchEnabled(enabled);
    }

    /**
     * Drops a pending refresh so the listener is not called for a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelRefresh();
    }

    /**
     * Clearing the listener also drops any pending refresh.
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        if (refreshListener == null) {
            cancelRefresh();
        }
    }

    /**
     * Reads colors, fonts and alphas from the theme into fields and axes. Data sets already built
     * keep their styling until they are created again.
     */
    public void setAppTheme(AppTheme appTheme) {
        this.themeHelper = new BodyPalette(appTheme);
        ThemeManager themeManager = ThemeManager.getInstance();

        SuperGraphStyle superGraph = appTheme.widget.superGraph;

        Context context = getContext();
        renderer.applyStyle(context, appTheme, superGraph);
        streamHelper.setup(appTheme, context.getString(AppResources.StringRes.prompt_false),
                context.getString(AppResources.StringRes.prompt_true));

        TextStyle textStyle = appTheme.getTextStyle(superGraph.getGoalTextStyle());
        Typeface typeface = themeManager.loadTypeface(context, appTheme.getFont(textStyle.getFontName()));
        goalTypeface = typeface;
        goalTextSize = textStyle.getSize();
        goalTextColor = appTheme.parseColor(textStyle);
        goalLineColor = appTheme.parseColor(superGraph.getGoalLineColor());
        goalTintColor = appTheme.parseColor(superGraph.getGoalTintColor(), superGraph.getGoalTintAlpha());
        // Theme fractions are scaled to 0–255 and truncated, e.g. 0.5 becomes 127.
        areaAlpha = (int) (superGraph.getAreaAlpha() * 255);
        barAlpha = (int) (superGraph.getBarAlpha() * 255);
        binaryFillAlpha = (int) (superGraph.getBinaryFillAlpha() * 255);
        float[] tempGradientAlphas = superGraph.getGradientFillAlpha();
        // A missing array, or one whose length is not 3, keeps the previous gradient alphas.
        if (tempGradientAlphas != null && tempGradientAlphas.length == 3) {
            for (int i = 0; i < 3; i++) {
                gradientAlphas[i] = (int) (tempGradientAlphas[i] * 255);
            }
        }

        int backgroundColor = appTheme.parseColor(appTheme.widget.getBackgroundColor());
        leftYAxisRenderer.setOutlineColor(backgroundColor);
        rightYAxisRenderer.setOutlineColor(backgroundColor);

        TextStyle axisTextStyle = appTheme.getTextStyle(superGraph.getAxisTextStyle());

        YAxis yAxisLeft = getAxisLeft();
        yAxisLeft.setTextColor(appTheme.parseColor(axisTextStyle));
        yAxisLeft.setTextSize(axisTextStyle.getSize());
        yAxisLeft.setTypeface(typeface);

        YAxis yAxisRight = getAxisRight();
        yAxisRight.setTextColor(appTheme.parseColor(axisTextStyle));
        yAxisRight.setTextSize(axisTextStyle.getSize());
        yAxisRight.setTypeface(typeface);

        XAxis xAxis = getXAxis();
        // Copies the right axis color, which was just set from the axis text style.
        xAxis.setTextColor(yAxisRight.getTextColor());
        xAxis.setTextSize(axisTextStyle.getSize());
        xAxis.setTypeface(typeface);
        // One third of the text size, e.g. 12 gives 4; updateViewPortOffsets counts this offset
        // twice in the bottom padding.
        xAxis.setYOffset(xAxis.getTextSize() / 3f);

        if (goalLine != null) {
            goalLine.setTextColor(goalTextColor);
            goalLine.setTypeface(goalTypeface);
            goalLine.setTextSize(goalTextSize);
            goalLine.setLineColor(goalLineColor);
            ((SuperGraphLimitLine) goalLine).setIndex(goalTintColor);
        }
    }

    /**
     * Same period and page: only the page is stored. Same period with a new page: stop the live
     * scroll, reset, and point the formatters at millis, keeping label counts, visible range and
     * snap distance. New period: everything, including highlight settings and pixelsPerStep.
     */
    public void setPeriod(GraphPeriod period, int periodPage, long millis) {
        if (this.period == period) {
            if (this.periodPage == periodPage) {
                //do nothing for now
            } else {
                handler.removeCallbacks(scrollRunnable);
                resetChart();
                Context context = getContext();
                valueFormatter.configure(context, period, millis);
                renderer.updateFormatters(context, period, millis);
            }
            this.periodPage = periodPage;
            return;
        }
        this.period = period;
        this.periodPage = periodPage;

        handler.removeCallbacks(scrollRunnable);

        resetChart();

        Context context = getContext();
        valueFormatter.configure(context, period, millis);
        renderer.updateFormatters(context, period, millis);

        updateViewPortOffsets();

        if (period == GraphPeriod.LIVE) {
            XAxis xAxis = getXAxis();
            // Live labels: min(default, range / 5), not forced to even spacing.
            xAxis.setLabelCount(Math.min(defaultXLabelsCount, liveVisibleRange / VISIBLE_X_LABELS_COUNT_DEFAULT), false);

            // Built-in tap and drag highlighting is off, so only updateHighlights sets highlights.
            setHighlightPerTapEnabled(false);
            setHighlightPerDragEnabled(false);
            setHighlightFullBarEnabled(false);
            // Equal minimum and maximum fix the window at exactly liveVisibleRange x units.
            setVisibleXRange(liveVisibleRange, liveVisibleRange);
            pixelsPerStep = 1;
        } else {
            XAxis xAxis = getXAxis();
            xAxis.setLabelCount(SuperGraphChartUtils.getLabelsCountForPeriod(period, defaultXLabelsCount), true);

            setHighlightPerTapEnabled(false);
            setHighlightPerDragEnabled(false);
            setHighlightFullBarEnabled(false);
            setVisibleXRange(period.count, period.count);
            // At least 1 px, e.g. a 1080 px wide view with period.count 7 gives about 154 px.
            // Before measuring, the width is 0, so it is 1 until onLayout recomputes it.
            pixelsPerStep = Math.max(1f * getMeasuredWidth() / period.count, 1);
        }

        // Day, month and three-month periods accept entries up to 3 x units from the touch; every
        // other period accepts 1.
        switch (period) {
            case THREE_MONTHS: {
                maxHighlightDistance = 3;
                break;
            }
            case MONTH: {
                maxHighlightDistance = 3;
                break;
            }
            case DAY: {
                maxHighlightDistance = 3;
                break;
            }
            default: {
                maxHighlightDistance = 1;
                break;
            }
        }
    }

    /**
     * Acts as a debounce: each call pushes the refresh 60 seconds further out; when refresh is
     * disabled it does nothing.
     */
    private void scheduleRefresh() {
        if (!refreshEnabled) {
            return;
        }
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 60000);
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Turning refresh off also drops any pending run.
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        if (!this.refreshEnabled) {
            cancelRefresh();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a size change in a non-live period recomputes the snap width; live mode keeps 1.
        if (changed) {
            if (period != null && period != GraphPeriod.LIVE) {
                pixelsPerStep = Math.max(1f * (r - l) / period.count, 1);
            }
        }
    }

    /**
     * Asks for older data through SelectionListener; without one the swipe only restarts the idle
     * timer.
     */
    private void requestRefresh() {
        if (selectionListener != null) {
            selectionListener.onScrollRequested();
        }
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return mSelectionListener;
    }

    /**
     * The base listener is always replaced, but a listener that is not a SelectionListener leaves
     * any earlier selectionListener in place.
     */
    @Override
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        super.setOnChartValueSelectedListener(listener);
        if (listener instanceof SelectionListener) {
            this.selectionListener = (SelectionListener) listener;
        }
    }

    public void setHighlightBarView(View projectView) {
        this.highlightBarView = projectView;
    }

    /**
     * Blocks parent interception and reserves room at the top for the highlight bar view (0 before
     * it is laid out). It also turns off dragging so finger moves drive the highlight instead of
     * panning.
     */
    private void enterHighlightMode() {
        getParent().requestDisallowInterceptTouchEvent(true);
        if (highlightBarView != null) {
            int height = highlightBarView.getHeight();
            renderer.setTopOffset(Math.max(height, 0));
        }
        highlightMode = true;
        setDragEnabled(false);
        if (selectionListener != null) {
            selectionListener.onHighlightStarted();
        }
    }

    /**
     * Does nothing if not highlighting. The reset of lastHighlightX keeps the first update of the
     * next session from being skipped, and the base listener, not only selectionListener, hears
     * onNothingSelected.
     */
    private void exitHighlightMode() {
        if (!highlightMode) {
            return;
        }
        lastHighlightX = Integer.MIN_VALUE;
        highlightMode = false;
        highlightValues(null);
        //enable drag
        setDragEnabled(true);
        if (mSelectionListener != null) {
            mSelectionListener.onNothingSelected();
        }
    }

    /**
     * Converts the finger x to chart x and returns early when it matches the last one, which
     * leaves the current highlights. Pass one looks for a nearby entry to snap the drawn marker
     * to. Pass two builds one highlight per data set and reports each as selected or missing.
     */
    private void updateHighlights(float x) {
        if (!highlightMode) {
            return;
        }

        Transformer trans = getTransformer(AxisDependency.LEFT);
        float dragX = x;
        float chartX = (float) trans.getValuesByTouchPoint(dragX, 0f).x;
        float offset = 0;
        if (Float.compare(lastHighlightX, chartX) == 0) {
            return;
        } else {
            lastHighlightX = chartX;
            boolean snapped = false;
            // Hidden sets are skipped; bar sets are checked after line sets, so a snapping bar
            // overrides a snapping line. Example: snap width 154 px, finger at 500 px, entry at
            // 540 px, so offset 40 and dragX 540.
            for (int i = 0, count = lineData.getDataSetCount(); i < count; i++) {
                SuperGraphLineDataSet dataSet = (SuperGraphLineDataSet) lineData.getDataSetByIndex(i);

                if (!dataSet.isVisible()) {
                    continue;
                }

                // Get the top matching value in the dataset
                int topYIndex = dataSet.getEntryIndex(chartX, dataSet.getYMin(), DataSet.Rounding.CLOSEST);
                //check if the chartX is within the bounds of the topYIndex
                if (topYIndex == -1) {
                    continue;
                }
                Entry topEntry = dataSet.getEntryForIndex(topYIndex);
                pixelBuffer[0] = topEntry.getX();
                pixelBuffer[1] = topEntry.getY();
                trans.pointValuesToPixel(pixelBuffer);
                float xPixelDelta = pixelBuffer[0] -
                        x;
                if (Math.abs(xPixelDelta) < pixelsPerStep) {
                    offset = xPixelDelta;
                    snapped = true;
                }
            }
            for (int i = 0, count = barData.getDataSetCount(); i < count; i++) {
                GradientBarDataSet dataSet = (GradientBarDataSet) barData.getDataSetByIndex(i);

                if (!dataSet.isVisible()) {
                    continue;
                }

                // Get the top matching value in the dataset
                int topYIndex = dataSet.getEntryIndex(chartX, dataSet.getYMin(), DataSet.Rounding.CLOSEST);
                //check if the chartX is within the bounds of the topYIndex
                if (topYIndex == -1) {
                    continue;
                }
                Entry topEntry = dataSet.getEntryForIndex(topYIndex);
                pixelBuffer[0] = topEntry.getX();
                pixelBuffer[1] = topEntry.getY();
                trans.pointValuesToPixel(pixelBuffer);
                float xPixelDelta = pixelBuffer[0] - x;
                if (Math.abs(xPixelDelta) < pixelsPerStep) {
                    offset = xPixelDelta;
                    snapped = true;
                }
            }
            if (snapped) {
                dragX = x + offset;
            }
        }

        highlights.clear();
        // Unlike the snap pass, hidden sets are included here, so each set with entries gets a
        // highlight even when it is far from the touch.
        int dataSetCount = lineData.getDataSetCount();
        int dataIndex = combinedData.getDataIndex(lineData);
        for (int i = 0; i < dataSetCount; i++) {
            SuperGraphLineDataSet dataSet = (SuperGraphLineDataSet) lineData.getDataSetByIndex(i);
            int topYIndex = dataSet.getEntryIndex(chartX, dataSet.getYMin(), DataSet.Rounding.CLOSEST);
            //check if the chartX is within the bounds of the topYIndex
            if (topYIndex == -1) {
                if (selectionListener != null) {
                    selectionListener.onValueMissing(dataIndex, i);
                }
                continue;
            }
            Entry topEntry = dataSet.getEntryForIndex(topYIndex);
            pixelBuffer[0] = topEntry.getX();
            pixelBuffer[1] = topEntry.getY();
            trans.pointValuesToPixel(pixelBuffer);
            // Holds the touched chart x but the entry's y and pixel position; setDraw moves the
            // drawn marker to the snapped finger x.
            Highlight highlight = new Highlight(chartX, topEntry.getY(), pixelBuffer[0], pixelBuffer[1], i, dataSet.getAxisDependency());
            highlight.setDraw(dragX, pixelBuffer[1]);
            highlight.setDataIndex(dataIndex);
            highlights.add(highlight);
            //check if the entry is too far from the touched x
            if (Math.abs(topEntry.getX() - chartX) > maxHighlightDistance) {
                //if it is notify that nothing selected so we have just a highlight
                if (selectionListener != null) {
                    selectionListener.onValueMissing(dataIndex, i);
                }
            } else {
                if (mSelectionListener != null) {
                    mSelectionListener.onValueSelected(topEntry, highlight);
                }
            }
        }
        dataSetCount = barData.getDataSetCount();
        dataIndex = combinedData.getDataIndex(barData);
        for (int i = 0; i < dataSetCount; i++) {
            IBarDataSet dataSet = barData.getDataSetByIndex(i);
            int topYIndex = dataSet.getEntryIndex(chartX, dataSet.getYMin(), DataSet.Rounding.CLOSEST);
            //check if the chartX is within the bounds of the topYIndex
            if (topYIndex == -1) {
                if (selectionListener != null) {
                    selectionListener.onValueMissing(dataIndex, i);
                }
                continue;
            }
            Entry topEntry = dataSet.getEntryForIndex(topYIndex);
            pixelBuffer[0] = topEntry.getX();
            pixelBuffer[1] = topEntry.getY();
            trans.pointValuesToPixel(pixelBuffer);
            Highlight highlight = new Highlight(chartX, topEntry.getY(), pixelBuffer[0], pixelBuffer[1], i, dataSet.getAxisDependency());
            highlight.setDraw(dragX, pixelBuffer[1]);
            highlight.setDataIndex(dataIndex);
            highlights.add(highlight);
            //check if the entry is too far from the touched x
            if (Math.abs(topEntry.getX() - chartX) > maxHighlightDistance) {
                //if it is notify that nothing selected so we have just a highlight
                if (selectionListener != null) {
                    selectionListener.onValueMissing(dataIndex, i);
                }
            } else {
                if (mSelectionListener != null) {
                    mSelectionListener.onValueSelected(topEntry, highlight);
                }
            }
        }
        // The array is reused when the count is unchanged; toArray fills a large-enough array in
        // place.
        if (highlights.size() != highlightArray.length) {
            highlightArray = new Highlight[highlights.size()];
        }
        highlights.toArray(highlightArray);
        highlightValues(highlightArray);
    }

    /**
     * Clears all data sets and resets the axes.
     */
    public void resetChart() {
        // Highlight mode ends first, so highlights are cleared while the sets they point at still
        // exist.
        exitHighlightMode();

        clearDataSets();
        streamHelper.clearAxes();
        // Notification runs from the inner containers to the combined data and then to the chart,
        // so bounds are recomputed from the now-empty sets.
        lineData.notifyDataChanged();
        barData.notifyDataChanged();
        combinedData.notifyDataChanged();

        notifyDataSetChanged();

        invalidate();

        XAxis xAxis = getXAxis();
        // x starts at 0 with an automatic maximum and one label; both y axes start at 0. The goal
        // line is hidden until something enables it again.
        xAxis.setAxisMinimum(0);
        xAxis.setLabelCount(1, true);
        xAxis.resetAxisMaximum();

        YAxis leftYAxis = getAxisLeft();
        YAxis rightYAxis = getAxisRight();
        leftYAxis.setAxisMinimum(0);
        rightYAxis.setAxisMinimum(0);

        if (goalLine != null) {
            goalLine.setEnabled(false);
        }
    }

    /**
     * Takes effect on the next setPeriod or live update, e.g. a range of 60 with 5 labels gives a
     * step of 12.
     */
    public void setVisibleRangeLive(int value) {
        this.liveVisibleRange = value;
        this.visibleLabelStep = liveVisibleRange / defaultXLabelsCount;
    }

    /**
     * The value divides liveVisibleRange, so it must be non-zero; e.g. range 30 with 6 labels
     * gives step 5.
     */
    public void setDefaultXLabelsCount(int value) {
        this.defaultXLabelsCount = value;
        this.visibleLabelStep = liveVisibleRange / value;
    }

    public int getyAxisLabelsCount() {
        return yAxisLabelsCount;
    }

    public boolean isForceLabels() {
        return forceLabels;
    }

    /**
     * setPeriod runs first because it may reset the chart; then come the label flags, the live or
     * history data, and finally the y-label counts.
     */
    public void updateGraph(SuperGraph superGraph, int yAxisLabelsCount, boolean forceLabels) {
        GraphPeriod period = superGraph.getPeriod();
        setPeriod(period, superGraph.getPeriodPage(),
                period == GraphPeriod.LIVE ? superGraph.getLiveStartTs() : superGraph.getHistoryStartTs());

        this.yAxisLabelsCount = yAxisLabelsCount;
        this.forceLabels = forceLabels;

        // x labels show when forced, or when the graph asks for them, except for an empty live
        // graph; y labels show when forced, or when asked for and there is data.
        boolean drawBottomLabels = forceLabels || (superGraph.isXAxisValues() &&
                (!(superGraph.isEmpty() && period == GraphPeriod.LIVE)));
        boolean drawYLabels = forceLabels || (superGraph.isYAxisValues() && !superGraph.isEmpty());
        YAxis leftYAxis = getAxisLeft();
        YAxis rightYAxis = getAxisRight();
        XAxis xAxis = getXAxis();

        if (drawBottomLabels != this.drawXLabels ||
                drawYLabels != this.drawYLabels) {
            this.drawYLabels = drawYLabels;
            this.drawXLabels = drawBottomLabels;
            leftYAxis.setDrawLabels(this.drawYLabels);
            rightYAxis.setDrawLabels(this.drawYLabels);
            xAxis.setDrawLabels(this.drawXLabels);
            updateViewPortOffsets();
            invalidate();
        }

        List<GraphDataStream> streams = superGraph.getDataStreams();

        // Live mode never keeps an idle refresh pending. The formatters are rebuilt only when the
        // live start time moved.
        if (this.period == GraphPeriod.LIVE) {
            cancelRefresh();
            updateLiveData(streams, forceLabels, superGraph.isOverrideYAxis(), yAxisLabelsCount);

            //check if we need to rebuild formatters for the new start
            long liveStartTs = superGraph.getLiveStartTs();
            if (liveStartTs != valueFormatter.getOriginMillis()) {
                Context context = getContext();
                valueFormatter.configure(context, this.period, liveStartTs);
                renderer.updateFormatters(context, this.period, liveStartTs);
            }
        } else {
            // Each history update restarts the idle timer, and previousPageEnd is stored so the
            // next swipes use the new page boundary.
            scheduleRefresh();

            previousPageEnd = superGraph.getPreviousPageEnd();

            updateHistoryData(streams, superGraph.getPeriodStart(), forceLabels,
                    superGraph.getHistoryEnd(), superGraph.isOverrideYAxis(), yAxisLabelsCount);
            valueFormatter.setOriginMillis(superGraph.getHistoryStartTs());
            renderer.setTimeOrigin(superGraph.getHistoryStartTs());
        }

        leftYAxis.setLabelCount(yAxisLabelsCount, true);
        rightYAxis.setLabelCount(yAxisLabelsCount, true);

        // With no data, x labels are hidden even if requested; once data exists they are turned
        // back on.
        if (isEmpty() && drawBottomLabels) {
            xAxis.setDrawLabels(false);
            invalidate();
        } else if (drawBottomLabels && !xAxis.isDrawLabelsEnabled()) {
            xAxis.setDrawLabels(true);
            invalidate();
        } else {
            //do nothing
        }
    }

    /**
     * Any smoothed stream forces the live update to rebuild instead of appending.
     */
    private boolean hasCubicStreams(List<GraphDataStream> streams) {
        for (GraphDataStream stream : streams) {
            if (stream.isCubicSmoothingEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends only when streamHelper reports no axis change, the set count equals the stream
     * count, no rebuild is needed (checked only while touch is off), and no stream is smoothed.
     * Otherwise it clears and rebuilds. Streams without live support leave no data set, so with
     * any such stream the counts differ and it rebuilds.
     */
    private void updateLiveData(List<GraphDataStream> streams, boolean forceLabels, boolean overrideYAxis,
                                int yAxisLabelsCount) {
        float addedMaxX = 0;
        if (!streamHelper.updateStreams(streams, forceLabels, overrideYAxis, true, yAxisLabelsCount) &&
                this.dataSets.size() == streams.size() &&
                (mTouchEnabled || !needsRebuild(streams)) &&
                !hasCubicStreams(streams)) {
            int dataSetIndex = 0;
            for (GraphDataStream stream : streams) {
                if (!stream.isLiveSupported()) {
                    dataSetIndex++;
                    continue;
                }

                // The snapshot is refreshed each update so the next needsRebuild compares against
                // these values.
                storeStreamScale(stream, dataSetIndex);

                List<Value> values = stream.getValues();
                // Number of values already consumed, e.g. 40 stored and 43 arriving appends
                // indexes 40 to 42.
                int appendAt = getDataSetEntryCount(dataSetIndex);

                DataSet dataSet = dataSets.get(dataSetIndex);
                dataSet.setVisible(stream.isVisible());
                int valuesSize = values.size();
                if (valuesSize > appendAt) {
                    if (dataSet instanceof GradientBarDataSet) {
                        GradientBarDataSet gradientDataSet = (GradientBarDataSet) dataSet;
                        Value tempValue;
                        for (; appendAt < valuesSize; appendAt++) {
                            tempValue = values.get(appendAt);
                            gradientDataSet.addEntry(SuperGraphChartUtils.createBarEntry(dataSetIndex, tempValue, streamHelper));
                            addedMaxX = Math.max(addedMaxX, tempValue.x);
                        }
                        // For height-scaled bars without an override, the bar floor follows the
                        // current bottom offset.
                        if (stream.getYAxisScale() == YAxisScale.HEIGHT &&
                                !overrideYAxis) {
                            gradientDataSet.setMinValue(streamHelper.getBottomOffset(dataSetIndex));
                        }
                        dataSet.notifyDataSetChanged();
                    } else if (dataSet instanceof SuperGraphLineDataSet) {
                        SuperGraphLineDataSet lineDataSet = (SuperGraphLineDataSet) dataSet;
                        if (stream.isCubicSmoothingEnabled()) {
                            List<Entry> entries = SuperGraphChartUtils.createSplineEntries(dataSetIndex, values, streamHelper, appendAt, valuesSize, 10);

                            //remove cached cubic path
                            for (Entry removeEntry : entries) {
                                lineDataSet.removeEntry(removeEntry);
                            }
                            lineDataSet.notifyDataSetChanged();

                            //add removed entries back
                            for (Entry addEntry : entries) {
                                lineDataSet.addEntry(addEntry);
                            }
                            Value tempValue;
                            for (; appendAt < valuesSize; appendAt++) {
                                tempValue = values.get(appendAt);
                                addedMaxX = Math.max(addedMaxX, tempValue.x);
                            }
                        } else {
                            Value tempValue;
                            // Two-state streams split each value at the flip value within the
                            // split pin range, matching createDataSet.
                            boolean binaryGraph = stream.getGraphType() == GraphType.BINARY;
                            for (; appendAt < valuesSize; appendAt++) {
                                tempValue = values.get(appendAt);
                                if (binaryGraph) {
                                    float min = stream.getSplitPin().getMin();
                                    float max = stream.getSplitPin().getMax();
                                    // Binary entries split at the stream's flip value, as when the
                                    // data set is built.
                                    float thresholdValue = stream.getFlip();
                                    lineDataSet.addEntry(SuperGraphChartUtils.createThresholdEntry(dataSetIndex, tempValue, thresholdValue,
                                            min, max, streamHelper));
                                } else {
                                    lineDataSet.addEntry(SuperGraphChartUtils.createLineEntry(dataSetIndex, tempValue, streamHelper));
                                }
                                addedMaxX = Math.max(addedMaxX, tempValue.x);
                            }
                            // Records how many values have been consumed; getDataSetEntryCount
                            // reads this back as the next append start.
                            lineDataSet.setGradientMode(valuesSize);
                            lineDataSet.notifyDataSetChanged();
                        }
                        lineDataSet.setMinValue(streamHelper.getBottomOffset(dataSetIndex));
                        lineDataSet.setMaxValue(streamHelper.getTopOffset(dataSetIndex));
                    }
                }
                dataSetIndex++;
            }
            // Keeps the earlier maximum, so on this path maxX never decreases.
            addedMaxX = Math.max(addedMaxX, maxX);
        } else {
            // Rebuild path: only live-supported streams get data sets, maxX is recomputed from all
            // their values, and the y maximum comes from streamHelper.
            clearDataSets();

            int dataSetIndex = 0;
            for (GraphDataStream stream : streams) {
                if (!stream.isLiveSupported()) {
                    dataSetIndex++;
                    continue;
                }

                storeStreamScale(stream, dataSetIndex);

                List<Value> values = stream.getValues();
                for (Value value : values) {
                    addedMaxX = Math.max(addedMaxX, value.x);
                }
                DataSet dataSet = createDataSet(stream, dataSetIndex);
                dataSet.setVisible(stream.isVisible());
                if (dataSet instanceof SuperGraphLineDataSet) {
                    ((SuperGraphLineDataSet) dataSet).setGradientMode(values.size());
                }
                dataSet.setAxisDependency(streamHelper.isAxisDependency(dataSetIndex, AxisDependency.LEFT) ? AxisDependency.LEFT : AxisDependency.RIGHT);
                dataSetIndex++;
            }
            float roundedRange = streamHelper.getYRange();
            YAxis l = getAxisLeft();
            YAxis r = getAxisRight();
            l.setAxisMaximum(roundedRange);
            r.setAxisMaximum(roundedRange);
            // The renderer count includes streams skipped above.
            renderer.setItemCount(streams.size());
        }

        barData.notifyDataChanged();
        lineData.notifyDataChanged();
        combinedData.notifyDataChanged();

        notifyDataSetChanged();

        updateViewPortOffsets();

        maxX = addedMaxX;

        // Full window: when data exceeds it, show the last liveVisibleRange units with the full
        // label count; otherwise start at 0 with labels growing with the data, e.g. maxX 14 and
        // step 6 give 2. The parameter is reused here to hold the x-label count.
        setVisibleXRange(liveVisibleRange, liveVisibleRange);
        if (maxX > liveVisibleRange) {
            moveViewToX(maxX - liveVisibleRange);
            yAxisLabelsCount = defaultXLabelsCount;
        } else {
            moveViewToX(0);
            yAxisLabelsCount = Math.min(defaultXLabelsCount, ((int) maxX) / visibleLabelStep);
        }

        getXAxis().setLabelCount(yAxisLabelsCount, true);
    }

    private void clearDataSets() {
        // Removes from the front until empty, then clears the index map and the renderer count so
        // all three agree.
        while (lineData.getDataSetCount() > 0) {
            lineData.removeDataSet(0);
        }
        while (barData.getDataSetCount() > 0) {
            barData.removeDataSet(0);
        }
        dataSets.clear();
        renderer.setItemCount(0);
    }

    /**
     * Rebuilds only when streamHelper reports an axis change or needsRebuild finds a difference;
     * otherwise the existing entries and scroll position stay.
     */
    private void updateHistoryData(List<GraphDataStream> streams, long periodStartTs,
                                   boolean forceLabels, long periodEndTs, boolean overrideYAxis,
                                   int yAxisLabelsCount) {
        if (streamHelper.updateStreams(streams, forceLabels, overrideYAxis, false, yAxisLabelsCount)
                || needsRebuild(streams)) {
            clearDataSets();
            ((BarLineChartTouchListener) getOnTouchListener()).stopDeceleration();
            int dataSetIndex = 0;
            for (GraphDataStream stream : streams) {
                storeStreamScale(stream, dataSetIndex);

                DataSet dataSet = createDataSet(stream, dataSetIndex);
                dataSet.setVisible(stream.isVisible());
                dataSet.setAxisDependency(streamHelper.isAxisDependency(dataSetIndex, AxisDependency.LEFT) ?
                        AxisDependency.LEFT : AxisDependency.RIGHT);
                dataSetIndex++;
            }
            renderer.setItemCount(streams.size());

            float roundedRange = streamHelper.getYRange();
            YAxis l = getAxisLeft();
            l.setAxisMinimum(0);
            l.setAxisMaximum(roundedRange);
            YAxis r = getAxisRight();
            r.setAxisMinimum(0);
            r.setAxisMaximum(roundedRange);

            // The default label count, capped by the period's own count when the period forces
            // one, e.g. 5 and 4 give 4.
            int labelCount = defaultXLabelsCount;
            if (period.isForcedLabelsCount()) {
                labelCount = Math.min(labelCount, period.getLabelsCount());
            }

            XAxis xAxis = getXAxis();
            // x values share the period's time units: the axis ends at periodEndTs, the window
            // spans period.count, and the view starts at periodStartTs.
            xAxis.setAxisMaximum(periodEndTs);
            xAxis.setLabelCount(labelCount, true);

            lineData.notifyDataChanged();
            barData.notifyDataChanged();
            combinedData.notifyDataChanged();

            notifyDataSetChanged();

            updateViewPortOffsets();

            setVisibleXRange(period.count, period.count);
            moveViewToX(periodStartTs);
        } else {
            //do nothing;
        }
    }

    /**
     * Fixed offsets replace the chart's automatic ones. Half the text size on top keeps top labels
     * from being clipped, and with x labels the bottom is text size plus twice the y offset, e.g.
     * 12 + 2 × 4 = 20; without labels it is 6.
     */
    private void updateViewPortOffsets() {
        setExtraOffsets(0, 0, 0, 0);
        if (drawXLabels) {
            setViewPortOffsets(0,
                    (mXAxis.getTextSize() / 2),
                    0,
                    mXAxis.getTextSize() + mXAxis.getYOffset() * 2);
        } else {
            setViewPortOffsets(0, (mXAxis.getTextSize() / 2), 0, (mXAxis.getTextSize() / 2));
        }
    }

    private void storeStreamScale(GraphDataStream stream, int index) {
        yAxisScales.put(index, stream.getYAxisScale());

        yAxisMinScaled.put(index, (int) (stream.getYAxisMin() * 100));

        yAxisMaxScaled.put(index, (int) (stream.getYAxisMax() * 100));

        yAxisDeltaScaled.put(index, (int) (stream.getDelta() * 100));
    }

    /**
     * For an index with no snapshot, SparseArray gives null and SparseIntArray gives 0, so a new
     * stream with a scale counts as changed.
     */
    private boolean isStreamScaleChanged(GraphDataStream stream, int index) {
        return (stream.getYAxisScale() != yAxisScales.get(index) ||
                ((int) (stream.getYAxisMin() * 100)) != yAxisMinScaled.get(index) ||
                ((int) (stream.getYAxisMax() * 100)) != yAxisMaxScaled.get(index) ||
                (((int) (stream.getDelta() * 100)) != yAxisDeltaScaled.get(index)));
    }

    /**
     * A null first array counts as unequal, even when both are null; the same reference is equal;
     * otherwise lengths and then elements are compared.
     */
    public static boolean equalsIntArray(int[] a, int[] a2) {
        if (a == null)
            return false;

        if (a == a2)
            return true;

        int length = a.length;
        if (a2.length != length)
            return false;

        for (int i = 0; i < length; i++) {
            if (a[i] != a2[i])
                return false;
        }
        return true;
    }

    /**
     * Creates the entries for the stream type, registers the set in dataSets, styles it, adds it
     * to lineData or barData, and records combined index, set index and stream index in
     * streamHelper. Visibility comes from streamHelper here; both callers then overwrite it with
     * the stream's own flag.
     */
    public DataSet<? extends Entry> createDataSet(GraphDataStream stream, int dataSetIndex) {
        GraphType graphType = stream.getGraphType();
        switch (graphType) {
            case BINARY: {
                float min = stream.getSplitPin().getMin();
                float max = stream.getSplitPin().getMax();
                float middle = stream.getFlip();
                List<Entry> entries = SuperGraphChartUtils.createThresholdEntries(dataSetIndex, stream.getValues(), middle, min, max, streamHelper);
                SuperGraphLineDataSet set = new SuperGraphLineDataSet(entries, stream.getTitle(), dataSetIndex);
                set.setMode(LineDataSet.Mode.STEPPED);
                set.setMinValue(streamHelper.getBottomOffset(dataSetIndex));
                // The gradient flag follows the connect-missing-points setting; needsRebuild
                // compares the two to spot a change.
                set.setGradientEnabled(stream.isConnectMissingPointsEnabled());

                dataSets.put(dataSetIndex, set);
                styleDataSet(stream, set);
                set.setVisible(streamHelper.isVisible(dataSetIndex));
                lineData.addDataSet(set);
                // Mapping must follow addDataSet, because the index inside lineData is read back
                // from it.
                streamHelper.mapEntry(combinedData.getDataIndex(lineData), lineData.getIndexOfDataSet(set), dataSetIndex);
                return set;
            }
            case BAR: {
                List<BarEntry> entries = SuperGraphChartUtils.createBarEntries(dataSetIndex, stream.getValues(), streamHelper);
                GradientBarDataSet set = new GradientBarDataSet(entries, stream.getTitle());
                set.setMinValue(streamHelper.getBottomOffset(dataSetIndex));
                set.setMaxValue(streamHelper.getTopOffset(dataSetIndex));

                dataSets.put(dataSetIndex, set);
                styleDataSet(stream, set);
                set.setVisible(streamHelper.isVisible(dataSetIndex));
                barData.addDataSet(set);
                streamHelper.mapEntry(combinedData.getDataIndex(barData), barData.getIndexOfDataSet(set), dataSetIndex);
                return set;
            }
            case FILLED_LINE:
            default: {
                List<Entry> entries;
                if (stream.isCubicSmoothingEnabled()) {
                    entries = SuperGraphChartUtils.createFullSplineEntries(dataSetIndex, stream.getValues(), streamHelper);
                } else {
                    entries = SuperGraphChartUtils.createLineEntries(dataSetIndex, stream.getValues(), streamHelper);
                }
                SuperGraphLineDataSet set = new SuperGraphLineDataSet(entries, stream.getTitle(), dataSetIndex);
                set.setGradientEnabled(stream.isConnectMissingPointsEnabled());
                set.setMinValue(streamHelper.getBottomOffset(dataSetIndex));
                set.setMaxValue(streamHelper.getTopOffset(dataSetIndex));

                dataSets.put(dataSetIndex, set);
                styleDataSet(stream, set);
                set.setVisible(streamHelper.isVisible(dataSetIndex));
                lineData.addDataSet(set);
                streamHelper.mapEntry(combinedData.getDataIndex(lineData), lineData.getIndexOfDataSet(set), dataSetIndex);
                return set;
            }
        }
    }

    /**
     * An unknown index only triggers a redraw; a known one updates both the set and streamHelper.
     */
    public void setDataSetVisible(int dataSetIndex, boolean visible) {
        DataSet dataSet = dataSets.get(dataSetIndex);
        if (dataSet != null) {
            dataSet.setVisible(visible);
            streamHelper.setVisible(dataSetIndex, visible);
        }
        invalidate();
    }

    /**
     * Lines are always filled, with the two-state alpha for binary streams and the area alpha
     * otherwise; special colors get palette gradients with the gradient alphas. Binary is stepped;
     * cubic curves (intensity 0.3) need both smoothing and connect-missing-points, otherwise
     * linear. Bars get the bar alpha and a gradient only when the palette is non-empty.
     */
    private void styleDataSet(GraphDataStream stream, DataSet dataSet) {
        int color = stream.getColor();
        if (dataSet instanceof SuperGraphLineDataSet) {
            SuperGraphLineDataSet lineDataSet = (SuperGraphLineDataSet) dataSet;
            lineDataSet.disableDashedLine();
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawValues(false);
            lineDataSet.setCircleRadius(2);

            GraphType graphType = stream.getGraphType();
            boolean binary = graphType == GraphType.BINARY;
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillAlpha(binary ? binaryFillAlpha : areaAlpha);
            lineDataSet.setFillColor(color);
            lineDataSet.setLineWidth(1);
            lineDataSet.setColor(color);
            if (graphType == GraphType.FILLED_LINE) {
                lineDataSet.setFillGradientEnabled(false);
            }
            if (GraphicsUtils.isSpecialColor(color)) {
                int[] colorOptions = GraphicsUtils.getPaletteGradient(color, themeHelper);
                lineDataSet.setGradientColors(colorOptions, gradientAlphas);
            } else {
                lineDataSet.setAlphas(gradientAlphas);
            }

            if (binary) {
                lineDataSet.setMode(LineDataSet.Mode.STEPPED);
                lineDataSet.setCubicIntensity(1);
            } else {
                if (stream.isCubicSmoothingEnabled() && stream.isConnectMissingPointsEnabled()) {
                    lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    lineDataSet.setCubicIntensity(0.3f);
                } else {
                    lineDataSet.setMode(LineDataSet.Mode.LINEAR);
                    lineDataSet.setCubicIntensity(1);
                }
            }
        } else if (dataSet instanceof GradientBarDataSet) {
            GradientBarDataSet barDataSet = (GradientBarDataSet) dataSet;
            barDataSet.setDrawValues(false);
            barDataSet.setColor(color, barAlpha);
            barDataSet.setBarBorderWidth(0);
            if (GraphicsUtils.isSpecialColor(color)) {
                int[] colorOptions = GraphicsUtils.getPaletteGradient(color, themeHelper);
                if (colorOptions != null && colorOptions.length > 0) {
                    barDataSet.setGradientColors(colorOptions);
                }
            }
        }
    }

    /**
     * For line sets this returns the recorded value count, not the entry count, since threshold or
     * spline entries need not match values one for one.
     */
    private int getDataSetEntryCount(int dataSetIndex) {
        DataSet dataSet = dataSets.get(dataSetIndex);
        if (dataSet == null) {
            return 0;
        }
        if (dataSet instanceof SuperGraphLineDataSet) {
            SuperGraphLineDataSet superLineGraph = (SuperGraphLineDataSet) dataSet;
            return superLineGraph.getGradientMode();
        }
        return dataSet.getEntryCount();
    }

    /**
     * Pass one: a stream whose scale changed, whose set is missing or has a different size, or
     * whose first or last entry y differs from streamHelper's pixel value needs a rebuild; only
     * the end points are compared. Pass two runs only when every stream matched a set, so its
     * casts see non-null sets. It checks the total set count, a bar-to-line type switch, the
     * connect flag and colors.
     */
    private boolean needsRebuild(List<GraphDataStream> streams) {
        int streamIndex = 0;
        boolean needsRebuild = false;
        for (GraphDataStream stream : streams) {
            if (isStreamScaleChanged(stream, streamIndex)) {
                return true;
            }

            DataSet dataSet = dataSets.get(streamIndex);
            if (dataSet != null) {
                List<? extends Entry> entries = dataSet.getValues();
                List<Value> values = stream.getValues();
                if (entries.size() == values.size()) {
                    // Two empty lists count as matching.
                    if (values.isEmpty()) {
                        streamIndex++;
                        continue;
                    }
                    float firstValuePixelY = streamHelper.getPixelForValue(streamIndex, values.get(0).y);
                    if (Float.compare(entries.get(0).getY(), firstValuePixelY) == 0) {
                        float lastValuePixelY = streamHelper.getPixelForValue(streamIndex, values.get(values.size() - 1).y);
                        if (Float.compare(entries.get(entries.size() - 1).getY(), lastValuePixelY) == 0) {
                            streamIndex++;
                            continue;
                        }
                    }
                }
            }
            needsRebuild = true;
            break;
        }
        if (!needsRebuild) {
            if (combinedData.getDataSetCount() != streams.size()) {
                return true;
            }
            int dataSetIndex = 0;
            for (GraphDataStream stream : streams) {
                DataSet dataSet = dataSets.get(dataSetIndex);
                int color = stream.getColor();
                if (dataSet instanceof GradientBarDataSet) {
                    if (stream.getGraphType() != GraphType.BAR) {
                        return true;
                    }
                    GradientBarDataSet barDataSet = (GradientBarDataSet) dataSet;
                    if (GraphicsUtils.isSpecialColor(color)) {
                        int[] colorOptions = GraphicsUtils.getPaletteGradient(color, themeHelper);
                        int[] gradientColors = barDataSet.getGradientColors();
                        if (!equalsIntArray(gradientColors, colorOptions)) {
                            return true;
                        }
                    } else {
                        // Bars keep their alpha inside the color, e.g. 0xFF2080C0 with bar alpha
                        // 127 must equal 0x7F2080C0.
                        if (barDataSet.getColor() != Color.argb(barAlpha, Color.red(color),
                                Color.green(color), Color.blue(color))) {
                            return true;
                        }
                    }
                } else {
                    if (stream.getGraphType() == GraphType.BAR) {
                        return true;
                    }
                    SuperGraphLineDataSet lineDataSet = (SuperGraphLineDataSet) dataSet;
                    if (stream.isConnectMissingPointsEnabled() != lineDataSet.getGradientEnabled()) {
                        return true;
                    }
                    if (GraphicsUtils.isSpecialColor(color)) {
                        int[] colorOptions = GraphicsUtils.getPaletteGradient(color, themeHelper);
                        int[] gradientColors = lineDataSet.getGradientColors();
                        if (!equalsIntArray(gradientColors, colorOptions)) {
                            return true;
                        }
                    } else {
                        if (lineDataSet.getColor() != color) {
                            return true;
                        }
                    }
                }
                dataSetIndex++;
            }
        }
        return needsRebuild;
    }

    /**
     * Called from the idle timer 60 seconds after the last touch or history update, while refresh
     * is enabled.
     */
    public interface RefreshListener {

        public void onRefresh(SuperGraphChart chart);

    }

    /**
     * onValueMissing fires for a set with no entries or whose closest entry is too far away;
     * onScrollRequested fires on rightward swipes on the latest page; onHighlightStarted fires on
     * a long press.
     */
    public interface SelectionListener extends OnChartValueSelectedListener {

        public void onValueMissing(int dataIndex, int dataSetIndex);

        public void onScrollRequested();

        public void onHighlightStarted();

    }

}
