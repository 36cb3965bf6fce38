/*
 * Places each graph data stream on a shared vertical value range for a chart, and turns positions
 * on that range back into values, labels and colors. updateStreams has to run first: it rebuilds
 * one AxisState per stream index, the combined-mode baseline yMin, the shared yRange, visibility
 * flags and the left or right side of each Y axis. The getters then read that state and fall back
 * to 0, an empty string or the raw input when no axis exists for an index. mapEntry keeps a
 * two-way mapping between chart entry and data set indexes and the caller's item indexes, which
 * getEntryIndex and the getEntryDataIndex methods read back.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.GraphType;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.model.widget.displays.supergraph.YAxisScale;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.palette.BodyPalette;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.GraphicsUtils;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class SuperGraphAxisHelper {

    /**
     * Used only for the min and max labels, so those show at most one fraction digit.
     */
    private final DecimalFormat valueFormat = FormatUtils.createFormat("#.#");
    /**
     * Keyed by fraction digit count and filled lazily by getCachedFormat, so one format is shared
     * per digit count.
     */
    private final SparseArray<DecimalFormat> formatCache = new SparseArray<>();
    /**
     * Keyed by stream index and cleared by updateStreams whenever the number of streams differs
     * from the number of axes.
     */
    private final SparseArray<AxisState> axes = new SparseArray<>();
    /**
     * Entry index to a map of stream index to item index, written by mapEntry and read by
     * getEntryIndex.
     */
    private final SparseArray<SparseIntArray> dataIndexMap = new SparseArray<>();
    private final SparseIntArray fractionDigits = new SparseIntArray();
    /**
     * Reverse lookups from item index to entry and stream index; mapping the same item index again
     * overwrites the earlier pair.
     */
    private final SparseIntArray entryDataIndex = new SparseIntArray();
    private final SparseIntArray entryDataSetIndex = new SparseIntArray();
    /**
     * Missing keys read as visible; updateStreams keeps this in step with each stream and reports
     * any change.
     */
    private final SparseBooleanArray streamVisible = new SparseBooleanArray();
    private final SparseBooleanArray yAxisEnabled = new SparseBooleanArray();
    private final SparseBooleanArray heightScaled = new SparseBooleanArray();
    private final SparseArray<YAxis.AxisDependency> axisDependencies = new SparseArray<>();
    /**
     * In combined mode this starts as the rounded union span; updateStreams then raises it to any
     * larger visible axis range and uses it as the full chart height.
     */
    private float yRange = 0;
    /**
     * Combined-mode baseline: axis pixel positions are measured from it, and formatValue adds it
     * back.
     */
    private float yMin = 0;
    private int labelDecimals = 0;
    private boolean combined = false;
    private boolean dualAxis = false;
    private boolean allYAxisEnabled = false;

    private String lowLabel;
    private String highLabel;
    private BodyPalette themeStyle;

    /**
     * Until setup runs, themeStyle is null and getColor and getColorAt return the raw stream color
     * without palette resolution.
     */
    void setup(AppTheme themeStyle, String lowLabel, String highLabel) {
        this.themeStyle = new BodyPalette(themeStyle);
        this.lowLabel = lowLabel;
        this.highLabel = highLabel;
    }

    void setVisible(int streamIndex, boolean visible) {
        this.streamVisible.put(streamIndex, visible);
    }

    /**
     * Streams that were never recorded count as visible.
     */
    boolean isVisible(int streamIndex) {
        return streamVisible.get(streamIndex, true);
    }

    boolean isYAxisEnabled(int streamIndex) {
        return yAxisEnabled.get(streamIndex, true);
    }

    /**
     * After this call, the next updateStreams with a non-empty list sees a size mismatch and
     * rebuilds every axis.
     */
    void clearAxes() {
        this.axes.clear();
    }

    /**
     * Picks a rounded axis bound by magnitude band; e.g. 37 with ceil gives 30 + roundSmall(7,
     * true) = 40, and without ceil gives 35.
     */
    private static float niceRound(float value, boolean ceil) {
        float absValue = Math.abs(value);
        boolean isNegative = value < 0;

        // rounding direction flips for negative values
        if (isNegative) {
            // Flipping keeps the result moving away from or toward zero correctly: niceRound(-37,
            // false) rounds 37 up to 40 and returns -40, which is below the input.
            ceil = !ceil;
        }

        //small values
        if (absValue < 10) {
            float smallValue = roundSmall(absValue, ceil);
            return isNegative ? -smallValue : smallValue;
        }

        //two digit values
        if (absValue < 100) {
            float twoDigitsValue = roundToTen(absValue, ceil);
            return isNegative ? -twoDigitsValue : twoDigitsValue;
        }

        //three digit values
        if (absValue < 1000) {
            float threeDigitsValue = roundToHundred(absValue, ceil);
            return isNegative ? -threeDigitsValue : threeDigitsValue;
        }

        //round tail
        float tailValue = ((int) absValue / 1000) * 1000 + roundToHundred(absValue % 1000, ceil);
        return isNegative ? -tailValue : tailValue;
    }

    boolean isCombined() {
        return combined;
    }

    public boolean isDualAxis() {
        return dualAxis;
    }

    public boolean isAllYAxisEnabled() {
        return allYAxisEnabled;
    }

    public float getYRange() {
        return yRange;
    }

    /**
     * Linear map from value to chart position; e.g. min 20, pixelStart 0 and pixelScale 0.5 map 60
     * to 20.
     */
    float getPixelForValue(int streamIndex, float value) {
        AxisState axis = axes.get(streamIndex);
        if (axis == null) {
            return value;
        }
        return axis.pixelStart + (value - axis.min) * axis.pixelScale;
    }

    int getAxisCount() {
        return axes.size();
    }

    boolean isAxisDependency(int index, YAxis.AxisDependency dependency) {
        return dependency == axisDependencies.get(index, null);
    }

    boolean isHeightScaled(int index) {
        return heightScaled.get(index, true);
    }

    /**
     * Binary axes show the stream's low text and fall back to the label given to setup; other axes
     * show min in "#.#" plus any suffix.
     */
    String getMinLabel(int streamIndex) {
        AxisState axis = axes.get(streamIndex);
        if (axis == null) {
            return "";
        }
        if (axis.binary) {
            return TextUtils.isEmpty(axis.lowText) ? lowLabel : axis.lowText;
        } else if (!TextUtils.isEmpty(axis.suffix)) {
            return String.format("%s%s", valueFormat.format(axis.min), axis.suffix);
        }
        return valueFormat.format(axis.min);
    }

    String getMaxLabel(int streamIndex) {
        AxisState axis = axes.get(streamIndex);
        if (axis == null) {
            return "";
        }
        if (axis.binary) {
            return TextUtils.isEmpty(axis.highText) ? highLabel : axis.highText;
        } else if (!TextUtils.isEmpty(axis.suffix)) {
            return String.format("%s%s", valueFormat.format(axis.max), axis.suffix);
        }
        return valueFormat.format(axis.max);
    }

    /**
     * Inverse of getPixelForValue. A zero scale, which updateStreams sets for a zero range,
     * returns min instead of dividing by zero.
     */
    private float getValueForPixel(AxisState axis, float yPos) {
        if (Float.compare(axis.pixelScale, 0) == 0) {
            return axis.min;
        }
        return ((yPos - axis.pixelStart) / axis.pixelScale) + axis.min;
    }

    /**
     * For binary axes, only a position that maps exactly to min gets the low text, and every other
     * position gets the high text. Numeric labels use the stream's own maximum fraction digits
     * from fractionDigits.
     */
    public String getLabelAt(int index, float yPos) {
        AxisState axis = axes.get(index);
        if (axis == null) {
            return "";
        }
        float value = getValueForPixel(axis, yPos);
        String label;
        if (axis.binary) {
            if (Float.compare(value, axis.min) == 0) {
                label = TextUtils.isEmpty(axis.lowText) ? lowLabel : axis.lowText;
            } else {
                label = TextUtils.isEmpty(axis.highText) ? highLabel : axis.highText;
            }
        } else {
            label = getFormatForStream(index).format(value);
        }
        // The suffix is added only to numeric labels, never to binary texts.
        return !axis.binary && !TextUtils.isEmpty(axis.suffix) ? String.format("%s%s", label, axis.suffix) : label;
    }

    private DecimalFormat getFormatForStream(int stream) {
        int digits = fractionDigits.get(stream, 0);
        return getCachedFormat(digits);
    }

    /**
     * Minimum and maximum fraction digits are both set to digits, so 2 prints 3.1 as "3.10".
     */
    private DecimalFormat getCachedFormat(int digits) {
        DecimalFormat df = formatCache.get(digits);
        if (df == null) {
            df = FormatUtils.createDefaultFormat();
            df.setMinimumFractionDigits(digits);
            df.setMaximumFractionDigits(digits);
            formatCache.put(digits, df);
        }
        return df;
    }

    /**
     * With ceil: below 1 gives 1, below 5 gives 5, otherwise 10, so exact 0 becomes 1 and exact 5
     * becomes 10. Without ceil: above 5 gives 5, otherwise 0.
     */
    private static float roundSmall(float abs, boolean ceil) {
        if (abs < 0) {
            throw new IllegalArgumentException("abs should be >= 0");
        }
        if (abs >= 10) {
            throw new IllegalArgumentException("abs should be < 10");
        }
        if (ceil) {
            if (abs < 1) {
                return 1;
            } else if (abs < 5) {
                return 5;
            }
            return 10;
        } else {
            if (abs > 5) {
                return 5;
            }
            return 0;
        }
    }

    /**
     * Special color values are resolved through the theme palette, and only the first resolved
     * color is returned.
     */
    public int getColor(int index) {
        AxisState axis = axes.get(index);
        if (axis == null) {
            return 0;
        }
        if (themeStyle == null) {
            return axis.color;
        } else if (GraphicsUtils.isSpecialColor(axis.color)) {
            int[] colors = GraphicsUtils.resolvePaletteColors(axis.color, themeStyle);
            return colors[0];
        }
        return axis.color;
    }

    /**
     * Maps the position back to a value and blends the palette color along the axis, with min and
     * max cut to int first.
     */
    public int getColorAt(int index, float yPos) {
        AxisState axis = axes.get(index);
        if (axis == null) {
            return 0;
        }
        if (themeStyle == null) {
            return axis.color;
        }
        float value = getValueForPixel(axis, yPos);
        return GraphicsUtils.interpolatePaletteColor((int) axis.min, (int) axis.max, value, axis.color, themeStyle);
    }

    boolean isBinaryStream(int index) {
        AxisState axis = axes.get(index);
        if (axis == null) {
            return false;
        }
        return axis.binary;
    }

    /**
     * Records both directions: entry and stream to item, and item back to entry and stream.
     */
    void mapEntry(int entryIndex, int streamIndex, int itemIndex) {
        SparseIntArray streamMap = dataIndexMap.get(entryIndex);
        if (streamMap == null) {
            streamMap = new SparseIntArray();
            dataIndexMap.put(entryIndex, streamMap);
        }
        streamMap.put(streamIndex, itemIndex);
        this.entryDataIndex.put(itemIndex, entryIndex);
        this.entryDataSetIndex.put(itemIndex, streamIndex);
    }

    /**
     * Returns -1 for an item index that was never mapped.
     */
    int getEntryDataIndex(int index) {
        return entryDataIndex.get(index, -1);
    }

    int getEntryDataSetIndex(int index) {
        return entryDataSetIndex.get(index, -1);
    }

    /**
     * Treats the highlight's data index as the entry index and its data set index as the stream
     * index; returns -1 when either is unmapped.
     */
    public int getEntryIndex(Highlight highlight) {
        return getEntryIndex(highlight.getDataIndex(), highlight.getDataSetIndex());
    }

    public int getEntryIndex(int entryIndex, int streamIndex) {
        SparseIntArray streamMap = dataIndexMap.get(entryIndex);
        if (streamMap == null) {
            return -1;
        }
        return streamMap.get(streamIndex, -1);
    }

    /**
     * Chart-unit position of the axis minimum, taken from pixelStart.
     */
    float getBottomOffset(int index) {
        AxisState axis = axes.get(index);
        if (axis == null) {
            return 0;
        }
        return axis.pixelStart;
    }

    float getTopOffset(int index) {
        AxisState axis = axes.get(index);
        if (axis == null) {
            return 0;
        }
        return axis.pixelEnd;
    }

    float getMinValue(int index) {
        AxisState axis = axes.get(index);
        if (axis == null) {
            return 0;
        }
        return axis.min;
    }

    float getMaxValue(int index) {
        AxisState axis = axes.get(index);
        if (axis == null) {
            return 0;
        }
        return axis.max;
    }

    /**
     * Keeps the tens digit and rounds the remainder with roundSmall; e.g. 63 without ceil gives 60
     * + 0 = 60.
     */
    private static float roundToTen(float abs, boolean ceil) {
        if (abs < 0) {
            throw new IllegalArgumentException("abs should be >= 0");
        }
        if (abs >= 100) {
            throw new IllegalArgumentException("abs should be < 100");
        }
        return ((int) abs / 10) * 10 + roundSmall(abs % 10, ceil);
    }

    /**
     * Keeps the hundreds and rounds the remaining two digits with roundToTen; e.g. 345 with ceil
     * gives 300 + 40 + 10 = 350.
     */
    private static float roundToHundred(float abs, boolean ceil) {
        if (abs < 0) {
            throw new IllegalArgumentException("abs should be >= 0");
        }
        if (abs >= 1000) {
            throw new IllegalArgumentException("abs should be < 1000");
        }
        return ((int) abs / 100) * 100 + roundToTen(abs % 100, ceil);
    }

    /**
     * More digits for smaller ranges, and one more when there are at least 10 points. E.g. range
     * 0.5 with 20 points gives 4; range 5 with 20 points gives 2, since 5 < 20; range 50 with 20
     * points gives 0.
     */
    private static int getPrecisionDigits(float yRange, int arraySize) {
        if (Float.compare(yRange, 0.0001f) <= 0) {
            return arraySize >= 10 ? 6 : 5;
        }
        if (Float.compare(yRange, 0.001f) <= 0) {
            return arraySize >= 10 ? 5 : 4;
        }
        if (Float.compare(yRange, 0.01f) <= 0) {
            return arraySize >= 10 ? 4 : 3;
        }
        if (Float.compare(yRange, 1) <= 0) {
            return arraySize >= 10 ? 4 : 3;
        }
        if (Float.compare(yRange, arraySize) < 0) {
            return arraySize >= 10 ? 2 : 1;
        }
        return 0;
    }

    /**
     * Returns true when anything the chart draws from has changed: axes created, yRange changed,
     * visibility changed, or pixel placement changed. arraySize only steers label precision.
     */
    boolean updateStreams(List<GraphDataStream> streams, boolean mergeMode,
                          boolean combined, boolean userInteraction, int arraySize) {
        boolean notifyDataSetChanged = false;
        if (streams.size() != axes.size()) {
            axes.clear();
            notifyDataSetChanged = true;
        }

        // Reset so the combined loop can take the minimum. Outside combined mode it is left at
        // this value, and formatValue returns an empty string there.
        yMin = Float.MAX_VALUE;
        this.combined = combined;
        // Builds the union range of every stream with values that is visible. Binary streams use
        // their split pin range, and others use live extremes during user interaction.
        if (combined) {
            float yMax = -Float.MAX_VALUE;
            boolean empty = true;
            for (int i = 0, size = streams.size(); i < size; i++) {
                GraphDataStream stream = streams.get(i);
                if (!stream.hasValues() || !stream.isVisible()) {
                    continue;
                }

                if (stream.getGraphType() == GraphType.BINARY) {
                    yMin = Math.min(yMin, stream.getSplitPin().getMin());
                    yMax = Math.max(yMax, stream.getSplitPin().getMax());
                } else {
                    yMin = Math.min(yMin, userInteraction ? stream.getMinYLive() : stream.getMinY());
                    yMax = Math.max(yMax, userInteraction ? stream.getMaxYLive() : stream.getMaxY());
                }
                empty = false;
            }

            if (!empty) {
                // single value case
                if (Float.compare(yMin, yMax) == 0) {
                    yMax += 10;
                }

                // Spans under 10 use whole numbers, e.g. 2.3 to 7.8 becomes 2 to 8. Wider spans
                // are rounded, e.g. 13 to 87 becomes 10 to 90.
                if (Math.abs(yMax - yMin) < 10f) {
                    yMin = (float) Math.floor(yMin);
                    yMax = (float) Math.floor(yMax + 1);
                } else {
                    yMin = niceRound(yMin, false);
                    yMax = niceRound(yMax, true);
                }

                float newYRange = Math.abs(yMax - yMin);
                if (Float.compare(yRange, newYRange) != 0) {
                    yRange = newYRange;
                    notifyDataSetChanged = true;
                }
            } else {
                // With no visible data, the range and baseline both fall back to 0.
                yRange = 0;
                yMin = 0;
            }

            labelDecimals = getPrecisionDigits(yRange, arraySize);
        }

        int axisCount = 0;
        // Per-stream bounds. In combined mode, hidden or empty streams get 0 to 0, binary streams
        // use their pin, and others start at the shared yMin and end at their own maximum.
        for (int streamIndex = 0, size = streams.size(); streamIndex < size; streamIndex++) {
            GraphDataStream stream = streams.get(streamIndex);
            fractionDigits.put(streamIndex, stream.getMaximumFractionDigits());

            boolean invisible;
            float value;
            float valueMax;
            if (combined) {
                if (!stream.hasValues() || !stream.isVisible()) {
                    value = 0;
                    valueMax = 0;
                    invisible = true;
                } else {
                    if (stream.getGraphType() == GraphType.BINARY) {
                        SplitPin pin = stream.getSplitPin();
                        value = pin.getMin();
                        valueMax = pin.getMax();
                    } else {
                        ArrayList<Value> newValues = stream.getValues();
                        // Reads the first value directly, so this point is reached only after
                        // hasValues() passed above.
                        float maxValue = newValues.get(0).y;
                        value = yMin;
                        for (int i = 1, size2 = newValues.size(); i < size2; i++) {
                            Value v = newValues.get(i);
                            maxValue = Math.max(maxValue, v.y);
                        }
                        valueMax = maxValue;
                    }
                    invisible = false;
                }
            } else {
                if (!stream.hasValues()) {
                    value = 0;
                    valueMax = 0;
                    invisible = true;
                } else if (stream.getGraphType() == GraphType.BINARY) {
                    SplitPin pin = stream.getSplitPin();
                    value = pin.getMin();
                    valueMax = pin.getMax();
                    invisible = false;
                } else if (stream.getYAxisScale() == YAxisScale.MINMAX) {
                    value = stream.getYAxisMin();
                    valueMax = stream.getYAxisMax();
                    invisible = false;
                } else {
                    ArrayList<Value> newValues = stream.getValues();
                    int size2 = newValues.size();
                    float minValue = newValues.get(0).y;
                    float maxValue = minValue;
                    for (int i = 1; i < size2; i++) {
                        Value v = newValues.get(i);
                        minValue = Math.min(minValue, v.y);
                        maxValue = Math.max(maxValue, v.y);
                    }

                    // single value case
                    if (Float.compare(minValue, maxValue) == 0) {
                        maxValue += 10;
                    }

                    value = minValue;
                    valueMax = maxValue;
                    invisible = false;
                }
            }

            // Reusing an existing AxisState keeps its old pixel placement, so the comparison
            // further down can detect a change.
            AxisState axisState = axes.get(streamIndex);
            if (axisState == null) {
                axisState = new AxisState(value, valueMax);
                axes.put(streamIndex, axisState);
                notifyDataSetChanged = true;
            } else {
                axisState.min = value;
                axisState.max = valueMax;
                axisState.range = valueMax - value;
            }

            axisState.hidden = invisible;
            if (stream.getGraphType() == GraphType.BINARY) {
                axisState.binary = true;
                axisState.highText = stream.getHigh();
                axisState.lowText = stream.getLow();
            } else {
                axisState.binary = false;
                axisState.suffix = stream.getSuffix();
            }

            // DELTA streams get at least the stream's delta as span, centered on the data; e.g. 48
            // to 52 with delta 10 becomes 45 to 55.
            if (!combined && stream.getYAxisScale() == YAxisScale.DELTA && Float.compare(axisState.range, stream.getDelta()) < 0) {
                axisState.range = stream.getDelta();
                axisState.min = (axisState.min + axisState.max) / 2.0f - axisState.range / 2.0f;
                axisState.max = axisState.min + axisState.range;
            }

            // Any axis range wider than yRange raises it, so yRange ends at least as large as
            // every counted axis. Outside combined mode this loop only ever raises it.
            if ((!combined || stream.isVisible()) && Float.compare(axisState.range, this.yRange) > 0) {
                this.yRange = axisState.range;
                notifyDataSetChanged = true;
            }
            axisState.decimals = getPrecisionDigits(axisState.range, arraySize);
            axisState.color = stream.getColor();
            axisCount++;
        }

        // HEIGHT axes read their configured min and max as percentages of yRange; e.g. yRange 200
        // with limits 25 and 75 places the axis from 50 to 150.
        float unitHeight = yRange / 100.0f;
        heightScaled.clear();
        int visibleAxisCount = axisCount;
        for (int streamIndex = 0; streamIndex < axisCount; streamIndex++) {
            GraphDataStream stream = streams.get(streamIndex);
            AxisState axisState = axes.get(streamIndex);

            // Counts only axes whose Y axis is set to show and which are not hidden; the count
            // decides dual-axis layout below.
            if (!stream.isShowYAxisAndPinSetuped() || axes.get(streamIndex).hidden) {
                visibleAxisCount--;
            }

            float start;
            float end;

            // Combined axes sit at their offset from yMin. A binary axis counts as height-scaled
            // only when its range fills the whole shared range.
            if (combined) {
                start = axisState.min - yMin;
                end = axisState.max - yMin;
                if (stream.getGraphType() == GraphType.BINARY) {
                    if (Float.compare(axisState.range, this.yRange) == 0) {
                        heightScaled.put(streamIndex, true);
                    } else {
                        heightScaled.put(streamIndex, false);
                    }
                } else {
                    heightScaled.put(streamIndex, true);
                }
            } else {
                float minValue = stream.getYAxisMin();
                float maxValue = stream.getYAxisMax();

                boolean heightAxis = stream.getYAxisScale() == YAxisScale.HEIGHT;
                heightScaled.put(streamIndex, !heightAxis);

                start = heightAxis ? minValue * unitHeight : 0;
                // Axes that are not HEIGHT stretch over the full 0 to yRange span.
                end = heightAxis ? maxValue * unitHeight : yRange;
            }

            float factor = end - start;
            // Chart units per value unit; e.g. range 80 drawn over 0 to 200 gives 2.5. A zero
            // range gives 0, which getValueForPixel handles.
            float newScale = Float.compare(axisState.range, 0) == 0 ? 0 : factor / axisState.range;
            int valueIndex = this.streamVisible.indexOfKey(streamIndex);
            if (valueIndex < 0
                    || this.streamVisible.valueAt(valueIndex) != stream.isVisible()) {
                this.streamVisible.put(streamIndex, stream.isVisible());
                notifyDataSetChanged = true;
            }

            // Written only on change, so notifyDataSetChanged reflects real layout changes.
            if (Float.compare(axisState.pixelStart, start) != 0
                    || Float.compare(axisState.pixelEnd, end) != 0
                    || Float.compare(axisState.pixelScale, newScale) != 0) {
                axisState.pixelStart = start;
                axisState.pixelEnd = end;
                axisState.pixelScale = newScale;
                notifyDataSetChanged = true;
            }
        }

        // y axis visibility and side per stream
        axisDependencies.clear();
        allYAxisEnabled = true;
        // In combined mode every axis goes to the left side, and a hidden or empty stream never
        // gets an enabled Y axis, even in merge mode.
        if (this.combined) {
            dualAxis = false;
            for (int i = 0; i < axisCount; i++) {
                GraphDataStream stream = streams.get(i);
                boolean visible = mergeMode
                        || stream.isShowYAxisAndPinSetuped();

                visible = visible && !(axes.get(i).hidden);

                yAxisEnabled.put(i, visible);
                axisDependencies.put(i, YAxis.AxisDependency.LEFT);
                if (!visible) {
                    allYAxisEnabled = false;
                }
            }
        } else {
            // Any even count of visible axes, zero included, turns on dual layout.
            dualAxis = visibleAxisCount % 2 == 0;

            YAxis.AxisDependency lastDependency = YAxis.AxisDependency.LEFT;

            for (int i = 0; i < axisCount; i++) {
                GraphDataStream stream = streams.get(i);
                boolean visible = mergeMode
                        || stream.isShowYAxisAndPinSetuped();

                visible = visible && !(axes.get(i).hidden);

                yAxisEnabled.put(i, visible);
                if (visible) {
                    // Hidden axes get no dependency, so isAxisDependency is false for both sides.
                    // With exactly two visible axes they alternate left then right. With four or
                    // more, the switch to the right side happens after index 1 is placed and only
                    // if it is visible; e.g. four visible streams give left, left, right, right.
                    axisDependencies.put(i, lastDependency);
                    if (dualAxis) {
                        if (visibleAxisCount == 2) {
                            lastDependency = lastDependency == YAxis.AxisDependency.LEFT ?
                                    YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
                        } else if (i == 1) {
                            lastDependency = YAxis.AxisDependency.RIGHT;
                        }
                    }
                } else {
                    allYAxisEnabled = false;
                }
            }
        }

        return notifyDataSetChanged;
    }

    /**
     * Takes a position measured from the combined baseline; e.g. yMin 10 and value 35 print 45
     * with labelDecimals digits.
     */
    String formatValue(float value) {
        if (!combined) {
            return "";
        }
        value += yMin;

        DecimalFormat format = getCachedFormat(labelDecimals);
        return format.format(value);
    }

    /**
     * Maps a chart position back to an axis value using that axis's decimals. Binary low and high
     * texts apply only outside combined mode; combined mode prints even binary axes as numbers.
     */
    String formatLabelAt(int index, float value) {
        AxisState axis = axes.get(index);
        if (axis == null) {
            return "";
        }
        String label;
        if (combined) {
            float v = getValueForPixel(axis, value);
            DecimalFormat format = getCachedFormat(axis.decimals);
            label = format.format(v);
        } else {
            value = getValueForPixel(axis, value);
            if (axis.binary) {
                if (Float.compare(value, axis.min) == 0) {
                    label = TextUtils.isEmpty(axis.lowText) ? lowLabel : axis.lowText;
                } else {
                    label = TextUtils.isEmpty(axis.highText) ? highLabel : axis.highText;
                }
            } else {
                DecimalFormat format = getCachedFormat(axis.decimals);
                label = format.format(value);
            }
        }
        return label;
    }

    /**
     * Per-stream axis bounds and placement. updateStreams keeps range equal to max minus min
     * except after the DELTA widening, where min and max are moved to match.
     */
    private static final class AxisState {

        int color;
        String suffix;

        int decimals = 0;
        float max;
        float min;
        float range;

        // position of the axis within the shared chart range
        float pixelStart;
        /**
         * Chart-unit position of the axis maximum, and chart units per value unit, used by
         * getPixelForValue and getValueForPixel.
         */
        float pixelEnd;
        float pixelScale;
        String highText;
        String lowText;
        boolean binary;
        boolean hidden;

        AxisState(float min, float max) {
            this.min = min;
            this.max = max;
            this.range = max - min;
        }
    }
}
