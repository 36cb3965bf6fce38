/*
 * Models a graph widget that plots several data streams, each bound to its own target id and split
 * pin, together with display settings and a choice of time periods. Live values pushed through
 * updateValue are appended to every matching stream, but only while the period is LIVE. Other
 * periods are loaded through a GetSuperGraphDataAction, with transient paging and loading fields
 * tracking progress. checkAndFix normalises stored state, and the theme and target hooks recolour
 * streams, adjust pin ranges, or queue ServerActions into lists the caller supplies.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.UpdateValueResultWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * The widget-level color from ColorWidget is kept apart from the per-stream colors. updateValue
 * returns true whenever the message is non-empty and the period is LIVE, even if no stream
 * matched.
 */
public class SuperGraph extends MultiTargetWidget implements ColorWidget, UpdateValueResultWidget {

    /**
     * Equals the height the constructor sets.
     */
    public static final int DEFAULT_HEIGHT = 3;

    /**
     * Initial value of selectedPeriods, and the reference isChanged compares it against element by
     * element.
     */
    private static final GraphPeriod[] DEFAULT_PERIODS = new GraphPeriod[]{
            GraphPeriod.LIVE,
            GraphPeriod.ONE_HOUR,
            GraphPeriod.SIX_HOURS,
            GraphPeriod.DAY,
            GraphPeriod.WEEK,
            GraphPeriod.MONTH,
            GraphPeriod.THREE_MONTHS
    };

    /**
     * Equal to the number of entries in DEFAULT_PERIODS; nothing in this class enforces it.
     */
    public static final int MAX_PERIODS_COUNT = 7;

    /**
     * Final and handed out directly by getDataStreams, so callers edit this exact list; copy
     * refills it with copies rather than replacing it.
     */
    private final ArrayList<GraphDataStream> dataStreams = new ArrayList<>();
    /**
     * Periods the user may switch between; checkAndSetPeriod falls back to the first entry when
     * the requested period is not among them.
     */
    private GraphPeriod[] selectedPeriods = DEFAULT_PERIODS;
    /**
     * Current period; updateValue ignores pushed values unless this is LIVE.
     */
    private GraphPeriod period = GraphPeriod.LIVE;
    /**
     * Transient fields hold runtime paging state that is not serialized with the widget; setPeriod
     * resets this one to 0.
     */
    private transient int periodPage;
    private transient boolean isLastPageReached = false;

    private TextAlignment textAlignment = TextAlignment.LEFT;
    private FontSize fontSize = FontSize.MEDIUM;
    private Stacking stacking = Stacking.NO_STACKING;
    private boolean showTitle = true;
    private boolean showLegend = true;
    private boolean xAxisValues = false;
    private boolean allowFullScreen = true;

    /**
     * Only read by isChanged in this class.
     */
    private boolean overrideYAxis = false;

    /**
     * Origin for live X coordinates in updateValue; a value of 0 makes liveX the raw timestamp
     * divided by the LIVE scale.
     */
    private transient long liveStartTs = 0;
    private transient long historyStartTs = 0;
    private transient long historyEnd = 0;
    private transient long periodStart = 0;
    private transient long previousPageEnd = 0;
    private transient int missedPageCount = 0;
    /**
     * Set to true when onSelectorTargetChanged queues a data request.
     */
    private transient boolean onLoading;
    /**
     * Cached numeric form of goalText. Because both fields are transient, an instance filled
     * without calling setGoalText has isGoalParsed false, so getGoalLimit parses lazily.
     */
    private transient float goalLimit;
    private transient boolean isGoalParsed = false;

    private String goalText;
    private GoalLine goalLine = GoalLine.GOAL;

    /**
     * Widget-level color; streams carry their own colors, which initTheme and changeTheme update
     * separately.
     */
    private Color color = new Color();
    private boolean isDefaultColor;

    /**
     * Starts 8 cells wide and 3 high, with the LIVE period and default settings.
     */
    public SuperGraph() {
        super(WidgetType.ENHANCED_GRAPH);
        setWidth(8);
        setHeight(3);
        enablePinsTransparency();
    }

    /**
     * Copies the display settings and deep-copies each stream through GraphDataStream's copy
     * constructor, so later edits to either widget's streams stay independent. Copying the period
     * goes through setPeriod, which also resets paging state.
     */
    @Override
    public void copy(Widget source) {
        super.copy(source);

        if (source instanceof SuperGraph) {
            SuperGraph w = (SuperGraph) source;
            setAllowFullScreen(w.isAllowFullScreen());
            setShowLegend(w.isShowLegend());
            setShowTitle(w.isShowTitle());
            setTextAlignment(w.getTextAlignment());
            setFontSize(w.getFontSize());
            setGoalLine(w.getGoalLine());
            setGoalText(w.getGoalText());
            setPeriod(w.getPeriod());
            setStacking(w.getStacking());
            setXAxisValues(w.isXAxisValues());

            // Clearing first makes the copy replace the existing streams instead of appending to
            // them.
            dataStreams.clear();
            ArrayList<GraphDataStream> sourceStreams = w.getDataStreams();
            dataStreams.ensureCapacity(sourceStreams.size());
            for (GraphDataStream graphDataStream : sourceStreams) {
                dataStreams.add(new GraphDataStream(graphDataStream));
            }
        }
    }

    /**
     * The return value reports only whether some stream's y-axis scale was filled in; sorting the
     * periods and correcting the current period never make it true.
     */
    @Override
    public boolean checkAndFix() {
        boolean update = false;

        for (GraphDataStream dataStream : dataStreams) {
            // A missing or UNSET scale becomes HEIGHT when the stream uses percentMaxMin,
            // otherwise MINMAX.
            if (dataStream.getYAxisScale() == null || dataStream.getYAxisScale() == YAxisScale.UNSET) {
                dataStream.setYAxisScale(dataStream.isPercentMaxMin() ? YAxisScale.HEIGHT : YAxisScale.MINMAX);
                update = true;
            }
        }

        if (selectedPeriods != null) {
            // Sorts in place, ascending by enum ordinal, so the periods end up in declaration
            // order.
            Arrays.sort(selectedPeriods, new Comparator<GraphPeriod>() {
                @Override
                public int compare(GraphPeriod lhs, GraphPeriod rhs) {
                    return lhs.ordinal() < rhs.ordinal() ? -1 : lhs.ordinal() == rhs.ordinal() ? 0 : 1;
                }
            });
        }

        // Hourly variants are mapped to their base period, then checked against the selection. For
        // example, with a selection of [DAY, WEEK] and period THREE_DAYS_HOURLY, THREE_DAYS is not
        // selected, so the period becomes DAY. A null period is left alone.
        if (period != null) {
            switch (period) {
                case ONE_YEAR_HOURLY:
                    checkAndSetPeriod(GraphPeriod.ONE_YEAR);
                    break;
                case THREE_DAYS_HOURLY:
                    checkAndSetPeriod(GraphPeriod.THREE_DAYS);
                    break;
                default:
                    checkAndSetPeriod(period);
                    break;
            }

        }

        return update;
    }

    /**
     * Returns true as soon as any stream exists or any setting differs from the constructor
     * defaults, and otherwise defers to the superclass.
     */
    @Override
    public boolean isChanged(Project project) {
        if (!getDataStreams().isEmpty()) {
            return true;
        }

        if (getTextAlignment() != TextAlignment.LEFT) {
            return true;
        }
        if (getFontSize() != FontSize.MEDIUM) {
            return true;
        }
        if (getStacking() != Stacking.NO_STACKING) {
            return true;
        }
        if (!isShowTitle() || !isShowLegend()) {
            return true;
        }
        if (!isAllowFullScreen()) {
            return true;
        }
        // A non-empty goal text, or a goal line other than GOAL, counts as changed.
        if (!TextUtils.isEmpty(getGoalText()) || getGoalLine() != GoalLine.GOAL) {
            return true;
        }
        if (xAxisValues) {
            return true;
        }
        if (overrideYAxis) {
            return true;
        }
        // Arrays.equals compares position by position, so the same periods in a different order
        // count as changed.
        if (!Arrays.equals(DEFAULT_PERIODS, selectedPeriods)) {
            return true;
        }

        return super.isChanged(project);
    }

    public boolean isOverrideYAxis() {
        return overrideYAxis;
    }

    public void setOverrideYAxis(boolean overrideYAxis) {
        this.overrideYAxis = overrideYAxis;
    }

    public GraphPeriod[] getSelectedPeriods() {
        return selectedPeriods;
    }

    public void setSelectedPeriods(GraphPeriod[] selectedPeriods) {
        this.selectedPeriods = selectedPeriods;
    }

    /**
     * Linear scan by identity, which is sufficient for enum constants.
     */
    public boolean isPeriodSelected(GraphPeriod period) {
        for (GraphPeriod graphPeriod : selectedPeriods) {
            if (graphPeriod == period) {
                return true;
            }
        }
        return false;
    }

    public long getLiveStartTs() {
        return liveStartTs;
    }

    public void setLiveStartTs(long liveStartTs) {
        this.liveStartTs = liveStartTs;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public long getHistoryStartTs() {
        return historyStartTs;
    }

    public void setHistoryStartTs(long historyStartTs) {
        this.historyStartTs = historyStartTs;
    }

    public long getHistoryEnd() {
        return historyEnd;
    }

    public void setHistoryEnd(long historyEnd) {
        this.historyEnd = historyEnd;
    }

    public long getPreviousPageEnd() {
        return previousPageEnd;
    }

    public void setPreviousPageEnd(long previousPageEnd) {
        this.previousPageEnd = previousPageEnd;
    }

    public int getMissedPageCount() {
        return missedPageCount;
    }

    public void setMissedPageCount(int missedPageCount) {
        this.missedPageCount = missedPageCount;
    }

    public boolean isOnLoading() {
        return onLoading;
    }

    public void setOnLoading(boolean onLoading) {
        this.onLoading = onLoading;
    }

    /**
     * Looks only at the history value lists, not the live lists; a graph with no streams counts as
     * empty.
     */
    public boolean isEmpty() {
        for (GraphDataStream dataStream : dataStreams) {
            if (!dataStream.getValues().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Active as soon as one stream has a non-empty split pin.
     */
    @Override
    public boolean isActive() {
        for (GraphDataStream dataStream : dataStreams) {
            if (SplitPin.isNotEmpty(dataStream.getSplitPin())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the plotted points of every stream but keeps the streams and settings.
     */
    @Override
    public void clear() {
        for (GraphDataStream dataStream : dataStreams) {
            dataStream.getValues().clear();
            dataStream.getLiveValues().clear();
        }
    }

    public ArrayList<GraphDataStream> getDataStreams() {
        return dataStreams;
    }

    public GraphPeriod getPeriod() {
        return period;
    }

    /**
     * Keeps the requested period if it is selected, otherwise takes the first selected one; with
     * an empty selection the period is left unchanged. Going through setPeriod resets paging even
     * when the period does not change.
     */
    public void checkAndSetPeriod(GraphPeriod period) {
        boolean contains = false;
        for (GraphPeriod graphPeriod : selectedPeriods) {
            if (graphPeriod == period) {
                contains = true;
            }
        }

        if (contains) {
            setPeriod(period);
        } else if (selectedPeriods.length > 0) {
            setPeriod(selectedPeriods[0]);
        }
    }

    /**
     * Resets the page index, missed-page count and last-page flag, so the next history load for
     * the new period starts over from page 0.
     */
    public void setPeriod(GraphPeriod period) {
        this.period = period;
        this.periodPage = 0;
        setMissedPageCount(0);
        setLastPageReached(false);
    }

    public int getPeriodPage() {
        return periodPage;
    }

    public void setPeriodPage(int page) {
        periodPage = page;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public Stacking getStacking() {
        return stacking;
    }

    public void setStacking(Stacking stacking) {
        this.stacking = stacking;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    /**
     * Derived from the streams rather than stored: true if any stream has its Y axis shown and its
     * pin set up.
     */
    public boolean isYAxisValues() {
        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.isShowYAxisAndPinSetuped()) {
                return true;
            }
        }
        return false;
    }

    public boolean isXAxisValues() {
        return xAxisValues;
    }

    public void setXAxisValues(boolean xAxisValues) {
        this.xAxisValues = xAxisValues;
    }

    public boolean isAllowFullScreen() {
        return allowFullScreen;
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
    }

    public boolean isLastPageReached() {
        return isLastPageReached;
    }

    public void setLastPageReached(boolean isLastPageReached) {
        this.isLastPageReached = isLastPageReached;
    }

    public String getGoalText() {
        return goalText;
    }

    /**
     * Parses and caches the limit immediately, falling back to 0 when the text does not parse.
     */
    public void setGoalText(String goalText) {
        this.goalText = goalText;
        this.goalLimit = NumberParser.parseFloat(goalText, 0.0F);
        this.isGoalParsed = true;
    }

    /**
     * Parses lazily, only when the cache was not filled by setGoalText, with 0 as the fallback.
     */
    public float getGoalLimit() {
        if (!isGoalParsed) {
            this.goalLimit = NumberParser.toFloat(goalText, 0);
        }
        return goalLimit;
    }

    public GoalLine getGoalLine() {
        return goalLine;
    }

    public void setGoalLine(GoalLine goalLine) {
        this.goalLine = goalLine;
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean isDefaultColor) {
        this.isDefaultColor = isDefaultColor;
    }

    /**
     * Matches only live-capable streams with the same target id, pin index and pin type.
     */
    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean compatible) {
        for (GraphDataStream ds : dataStreams) {
            if (ds.getTargetId() == targetId
                    && ds.isLiveSupported()
                    && ds.getSplitPin().getPinIndex() == pinIndex
                    && ds.getSplitPin().getPinType() == pinType) {
                return true;
            }
        }
        return false;
    }

    //immediately update local graph
    @Override
    public boolean updateValue(Project project, int deviceId, PinType type, int pin, String value) {
        // The first part of the message is the Y value; an optional second part is the timestamp
        // in milliseconds.
        String[] values = HardwareMessage.split(value);
        if (values.length == 0) {
            return false;
        }

        // History periods are served from loaded data, so pushed values are refused and false is
        // returned.
        if (period != GraphPeriod.LIVE) {
            return false;
        }

        float y = NumberParser.toFloat(values[0]);
        long x;
        // With one part, or when the second part does not parse as a long, the point is stamped
        // with the current time.
        if (values.length == 1) {
            x = System.currentTimeMillis();
        } else {
            x = NumberParser.parseLong(values[1], System.currentTimeMillis());
        }

        for (GraphDataStream ds : dataStreams) {
            if (!ds.isLiveSupported()) {
                continue;
            }

            // A stream on another target is still fed when its target id is at least 200000 and
            // names a project widget that is a DeviceSelector reporting deviceId as connected.
            if (ds.getTargetId() != deviceId) {
                boolean isDevice = ds.getTargetId() >= 200000;
                if (!isDevice) {
                    continue;
                }

                Widget widget = project.getWidget(ds.getTargetId());
                if (widget instanceof DeviceSelector &&
                        ((DeviceSelector) widget).isDeviceConnected(deviceId)) {
                    //do nothing
                } else {
                    continue;
                }
            }

            SplitPin splitPin = ds.getSplitPin();
            if (splitPin.getPinIndex() == pin && splitPin.getPinType() == type) {
                ArrayList<Value> liveValues = ds.getLiveValues();
                // X is relative to liveStartTs in LIVE granularity units: with a scale of 1000, a
                // point 5000 ms after start gets liveX = 5.
                long liveX = (x - liveStartTs) / GraphPeriod.LIVE.granularity.scale;

                // Under MINMAX the value is clamped into the stream's axis range; for example,
                // with min 0 and max 100, an incoming 130 is stored as 100.
                if (ds.getYAxisScale() == YAxisScale.MINMAX) {
                    if (y < ds.getYAxisMin()) {
                        y = ds.getYAxisMin();
                    } else if (y > ds.getYAxisMax()) {
                        y = ds.getYAxisMax();
                    }
                }

                // Value equality decides duplicates, so a repeated message adds nothing. After
                // each add, the live min and max are recomputed over the whole live list, and the
                // point is also appended to the history values.
                Value e = new Value(liveX, y, x);
                if (!liveValues.contains(e)) {
                    liveValues.add(e);
                    ds.setMinYLive(getMinMaxY(liveValues, true));
                    ds.setMaxYLive(getMinMaxY(liveValues, false));

                    ds.getValues().add(e);
                }
            }
        }

        // True even when no stream matched the pin.
        return true;
    }

    /**
     * Starts from the opposite extreme, so values 3 and 7 give 3 for min and 7 for max. An empty
     * list would return the seed, but updateValue calls this only after adding a point.
     */
    private static float getMinMaxY(ArrayList<Value> values, boolean min) {
        float result = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (Value value : values) {
            if (min) {
                result = Math.min(result, value.y);
            } else {
                result = Math.max(result, value.y);
            }
        }
        return result;
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        //we have no logic here
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void updateProperty(String property, String value) {
        //we have no logic here
    }

    /**
     * One entry per stream in stream order; streams that share a target produce repeated ids.
     */
    @Override
    public int[] getTargets() {
        int[] array = new int[dataStreams.size()];
        int i = 0;
        for (GraphDataStream dataStream : dataStreams) {
            array[i] = dataStream.getTargetId();
            i++;
        }
        return array;
    }

    /**
     * Moves every stream to the new target, not just the widget's own target.
     */
    @Override
    public void setTargetId(int targetId) {
        super.setTargetId(targetId);

        for (GraphDataStream dataStream : dataStreams) {
            dataStream.setTargetId(targetId);
        }
    }

    /**
     * Collects the pins of streams on this target whose split pin is not empty, in stream order.
     */
    @Override
    public Pin[] getPins(int targetId) {
        LinkedList<Pin> list = new LinkedList<>();
        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getTargetId() == targetId) {
                SplitPin splitPin = dataStream.getSplitPin();
                if (SplitPin.isNotEmpty(splitPin)) {
                    list.add(new Pin(splitPin.getPinIndex(), splitPin.getPinType()));
                }
            }
        }
        return list.toArray(new Pin[list.size()]);
    }

    /**
     * Every stream is moved to targetId and gets the model's default range. Flip is the truncated
     * midpoint, so a range of 0 to 255 gives a flip of 127.
     */
    @Override
    public void initTargetModel(int targetId, HardwareModel model) {
        for (GraphDataStream dataStream : dataStreams) {
            SplitPin splitPin = dataStream.getSplitPin();
            dataStream.setTargetId(targetId);
            splitPin.setMin(WidgetType.ENHANCED_GRAPH.getDefaultMinValue(model));
            splitPin.setMax(WidgetType.ENHANCED_GRAPH.getDefaultMaxValue(model));
            dataStream.setFlip((int) ((splitPin.getMax() + splitPin.getMin()) / 2f));
        }
    }

    /**
     * Only history periods need a new request, which is queued for the new device with the loading
     * flag set; in LIVE mode nothing is queued.
     */
    @Override
    public void onSelectorTargetChanged(int targetType, int targetId, int newDeviceId, List<ServerAction> commands) {
        if (period != GraphPeriod.LIVE) {
            onLoading = true;
            commands.add(GetSuperGraphDataAction.createGetSuperGraphDataAction(newDeviceId, this, period));
        }
    }

    /**
     * Only streams on this target whose range still equals the old model's defaults get the new
     * defaults, so user-customised ranges survive a board change.
     */
    @Override
    public boolean onTargetModelChanged(int targetId, HardwareModel oldModel, HardwareModel newModel, int dashId, List<ServerAction> commands) {
        boolean isAnythingChanged = false;
        int newMin = getType().getDefaultMinValue(newModel);
        int newMax = getType().getDefaultMaxValue(newModel);
        int oldMin = getType().getDefaultMinValue(oldModel);
        int oldMax = getType().getDefaultMaxValue(oldModel);

        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getTargetId() == targetId) {
                SplitPin splitPin = dataStream.getSplitPin();

                // Float.compare returns 0 only on exact equality, so any edited bound leaves the
                // stream untouched.
                if (Float.compare(splitPin.getMin(), oldMin) == 0 && Float.compare(splitPin.getMax(), oldMax) == 0) {
                    splitPin.setMin(newMin);
                    splitPin.setMax(newMax);
                    isAnythingChanged = true;
                }
            }
        }

        return isAnythingChanged;
    }

    /**
     * Resets the split pin of every stream bound to this target.
     */
    @Override
    public void reset(int targetId, HardwareModel model) {
        for (GraphDataStream dataStream : dataStreams) {
            if (dataStream.getTargetId() == targetId) {
                SplitPin splitPin = dataStream.getSplitPin();
                splitPin.reset();
            }
        }
    }

    /**
     * Builds a stream configured for the given theme and model but does not add it to dataStreams;
     * the caller must add it.
     */
    public GraphDataStream createDataStream(AppTheme theme, int targetId, HardwareModel model) {
        GraphDataStream dataStream = new GraphDataStream();
        dataStream.setColor(theme.getDefaultColor(WidgetType.ENHANCED_GRAPH));

        dataStream.setTargetId(targetId);
        SplitPin splitPin = dataStream.getSplitPin();
        splitPin.setMin(WidgetType.ENHANCED_GRAPH.getDefaultMinValue(model));
        splitPin.setMax(WidgetType.ENHANCED_GRAPH.getDefaultMaxValue(model));
        dataStream.setFlip((int) ((splitPin.getMax() + splitPin.getMin()) / 2f));

        return dataStream;
    }

    /**
     * Gives the widget and all its streams the same theme default color.
     */
    @Override
    public void initTheme(AppTheme theme) {
        int defaultColor = theme.getDefaultColor(getType());
        setColor(defaultColor);

        for (GraphDataStream dataStream : dataStreams) {
            dataStream.setColor(defaultColor);
        }
    }

    /**
     * With updateColors, each stream color is mapped through ThemableWidget.getColor. Otherwise
     * streams change only when the theme switches between light and dark. At most one
     * UpdateWidgetAction is queued, covering both the widget color and the stream colors.
     */
    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors,
                               List<ServerAction> commands, int dashId) {
        boolean isColorChanged = ColorWidget.changeColor(this, oldTheme, newTheme, updateColors);

        if (updateColors) {
            for (GraphDataStream dataStream : dataStreams) {
                int old = dataStream.getColor();
                int color = ThemableWidget.getColor(old, oldTheme, newTheme);
                if (old != color) {
                    dataStream.setColor(color);
                    isColorChanged = true;
                }
            }
        } else {
            // For example, going from a light to a dark theme, streams whose color is the old
            // theme's dark color are given the new theme's light color.
            boolean isLight = oldTheme.isLight();
            boolean isAutoChange = isLight != newTheme.isLight();

            if (isAutoChange) {
                int oldColor;
                int newColor;
                if (isLight) {
                    oldColor = oldTheme.getDarkColor();
                    newColor = newTheme.getLightColor();
                } else {
                    oldColor = oldTheme.getLightColor();
                    newColor = newTheme.getDarkColor();
                }

                for (GraphDataStream dataStream : dataStreams) {
                    if (dataStream.getColor() == oldColor) {
                        dataStream.setColor(newColor);
                        isColorChanged = true;
                    }
                }
            }
        }

        // The widget-level color change reported by ColorWidget.changeColor also triggers the
        // update.
        if (isColorChanged) {
            commands.add(new UpdateWidgetAction(dashId, this));
        }

        return isColorChanged;
    }
}
