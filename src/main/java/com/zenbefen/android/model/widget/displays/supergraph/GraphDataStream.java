/*
 * Holds one data stream's settings for a graph display, together with its in-memory series. The
 * settings the user sets up are plain fields that Gson can map, two of them under renamed keys.
 * The value lists and Y bounds are transient, so serialization skips them and copy() leaves them
 * alone. isChanged() reports whether any setting differs from the constructor defaults or from the
 * widget's board-specific pin range. setFlip() passes every new flip value through verifyFlip(),
 * which keeps it inside the split pin's range.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import android.text.TextUtils;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GraphDataStream {

    //---------------------------------------------------------------
    // Can not be clone! transient fields
    //---------------------------------------------------------------
    private final transient ArrayList<Value> values;
    /**
     * Both lists are final and created once in the constructor. The getters return these same
     * instances, so changes made through the returned lists change the stream's data.
     */
    private final transient ArrayList<Value> liveValues;
    private transient boolean visible;
    /**
     * Y bounds for the live and stored series. Nothing here computes them; they are only held and
     * exposed through the setters below.
     */
    private transient float minYLive;
    private transient float minY;
    private transient float maxY;
    private transient float maxYLive;

    //---------------------------------------------------------------
    // Setuped by the user
    //---------------------------------------------------------------
    private String title;
    private GraphType graphType;
    private Color color;
    private int targetId;

    private float delta; //float
    private YAxisScale yAxisScale;

    @SerializedName(value = "functionType")
    private AggregationFunction function;

    @SerializedName(value = "pin")
    private SplitPin splitPin;

    private String mathFormula;

    private float yAxisMin;
    private float yAxisMax;

    private String low;
    private String high;

    private int flip;

    private String suffix;

    private boolean cubicSmoothingEnabled;
    private boolean connectMissingPointsEnabled;

    private boolean isPercentMaxMin;

    private boolean showYAxis;

    private boolean userDeltaModifyAllowed;
    private int maximumFractionDigits;

    /**
     * These defaults are the baseline isChanged() compares against: LINE, target 0, a Y axis from
     * 0 to 100, one fraction digit, missing points connected, AUTO scale and delta 0. Keep both in
     * step when a default changes.
     */
    public GraphDataStream() {
        visible = true;
        values = new ArrayList<>();
        liveValues = new ArrayList<>();

        graphType = GraphType.LINE;
        color = new Color();
        targetId = 0;
        splitPin = new SplitPin();

        yAxisMin = 0;
        yAxisMax = 100;

        flip = 127;
        connectMissingPointsEnabled = true;

        isPercentMaxMin = true;

        showYAxis = true;

        yAxisScale = YAxisScale.AUTO;
        delta = 0;

        maximumFractionDigits = 1;
    }

    /**
     * Runs the default constructor first, so the transient lists exist and color is non-null
     * before copy() writes into it.
     */
    public GraphDataStream(GraphDataStream stream) {
        this();
        copy(stream);
    }

    /**
     * Copies only the user settings. This object's series lists, visibility and Y bounds stay as
     * they were.
     */
    public void copy(GraphDataStream stream) {
        this.title = stream.title;
        this.graphType = stream.graphType;
        // The color is written into this object's own Color instance rather than shared by
        // reference.
        this.color.set(stream.color);
        this.targetId = stream.targetId;
        this.function = stream.function;

        // A new SplitPin is built from the source, so later edits to one stream's pin do not reach
        // the other.
        this.splitPin = new SplitPin(stream.splitPin);
        this.mathFormula = stream.mathFormula;

        this.yAxisMin = stream.yAxisMin;
        this.yAxisMax = stream.yAxisMax;
        this.flip = stream.flip;
        this.low = stream.low;
        this.high = stream.high;
        this.suffix = stream.suffix;
        this.cubicSmoothingEnabled = stream.cubicSmoothingEnabled;
        this.connectMissingPointsEnabled = stream.connectMissingPointsEnabled;
        this.isPercentMaxMin = stream.isPercentMaxMin;

        this.function = stream.function;
        this.showYAxis = stream.showYAxis;

        this.yAxisScale = stream.yAxisScale;
        this.delta = stream.delta;
        this.userDeltaModifyAllowed = stream.userDeltaModifyAllowed;

        this.maximumFractionDigits = stream.maximumFractionDigits;
    }

    /**
     * Returns true as soon as any setting differs from its default. The plain field comparisons
     * come first and the board-dependent pin range check comes later.
     */
    public boolean isChanged(Project project) {
        if (!TextUtils.isEmpty(getTitle())) {
            return true;
        }
        if (getGraphType() != GraphType.LINE) {
            return true;
        }
        if (getYAxisMin() != 0 || getYAxisMax() != 100 ||
                maximumFractionDigits != 1) {
            return true;
        }
        if (!isConnectMissingPointsEnabled() || isCubicSmoothingEnabled()) {
            return true;
        }
        if (getTargetId() != 0) {
            return true;
        }
        if (getYAxisScale() != YAxisScale.AUTO) {
            return true;
        }
        if (Float.compare(delta, 0) != 0) {
            return true;
        }
        // When SplitPin.isNotEmpty reports the pin as set, the stream counts as changed. Otherwise
        // the empty pin's min and max are compared with the widget defaults below.
        SplitPin splitPin = getSplitPin();
        if (SplitPin.isNotEmpty(splitPin)) {
            return true;
        }
        float minRange = splitPin.getMin();
        float maxRange = splitPin.getMax();

        // model stays null when the project has no device with targetId, and the widget defaults
        // are then requested with a null model.
        HardwareModel model = null;
        if (project.containsDevice(targetId)) {
            Device device = project.getDevice(targetId);
            model = HardwareModelsManager.getInstance().find(device.getBoardType());
        }

        // flip is compared with the float midpoint of the pin range, so this division keeps
        // fractions, unlike the one in verifyFlip().
        if (Float.compare(minRange, WidgetType.ENHANCED_GRAPH.getDefaultMinValue(model)) != 0 ||
                Float.compare(maxRange, WidgetType.ENHANCED_GRAPH.getDefaultMaxValue(model)) != 0 ||
                Float.compare(getFlip(), (minRange + maxRange) / 2) != 0) {
            return true;
        }
        if (!TextUtils.isEmpty(getSuffix()) || !TextUtils.isEmpty(getMathFormula())) {
            return true;
        }
        if (!TextUtils.isEmpty(getHigh()) || !TextUtils.isEmpty(getLow())) {
            return true;
        }
        return false;
    }

    public float getMinY() {
        return minY;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public float getMinYLive() {
        return minYLive;
    }

    public void setMinYLive(float minYLive) {
        this.minYLive = minYLive;
    }

    public float getMaxY() {
        return maxY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public float getMaxYLive() {
        return maxYLive;
    }

    public void setMaxYLive(float maxYLive) {
        this.maxYLive = maxYLive;
    }

    /**
     * Live data is reported unsupported only for target ids from 100000 up to 199999. For example,
     * 150000 gives false, while 99999 or 200000 give true.
     */
    public boolean isLiveSupported() {
        return (targetId < 100000 || targetId >= 200000);
    }

    public YAxisScale getYAxisScale() {
        return yAxisScale;
    }

    public void setYAxisScale(YAxisScale yAxisScale) {
        this.yAxisScale = yAxisScale;
    }

    public float getDelta() {
        return delta;
    }

    public void setDelta(float delta) {
        this.delta = delta;
    }

    public boolean isUserDeltaModifyAllowed() {
        return userDeltaModifyAllowed;
    }

    public void setUserDeltaModifyAllowed(boolean userDeltaModifyAllowed) {
        this.userDeltaModifyAllowed = userDeltaModifyAllowed;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Value> getValues() {
        return values;
    }

    /**
     * A bar graph can draw a single value, while other types need at least two. An empty list
     * always gives false.
     */
    public boolean hasValues() {
        return (values.size() > 1 || (graphType == GraphType.BAR && values.size() == 1));
    }

    public ArrayList<Value> getLiveValues() {
        return liveValues;
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public void setGraphType(GraphType graphType) {
        this.graphType = graphType;
    }

    public int getColor() {
        return color.getInt();
    }

    public void setColor(int colorInt) {
        color.set(colorInt);
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    public String getMathFormula() {
        return mathFormula;
    }

    public void setMathFormula(String mathFormula) {
        this.mathFormula = mathFormula;
    }

    public float getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(float yAxisMin) {
        this.yAxisMin = yAxisMin;
    }

    public float getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(float yAxisMax) {
        this.yAxisMax = yAxisMax;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isCubicSmoothingEnabled() {
        return cubicSmoothingEnabled;
    }

    public void setCubicSmoothingEnabled(boolean cubicSmoothingEnabled) {
        this.cubicSmoothingEnabled = cubicSmoothingEnabled;
    }

    public boolean isConnectMissingPointsEnabled() {
        return connectMissingPointsEnabled;
    }

    public void setConnectMissingPointsEnabled(boolean connectMissingPointsEnabled) {
        this.connectMissingPointsEnabled = connectMissingPointsEnabled;
    }

    public boolean isPercentMaxMin() {
        return isPercentMaxMin;
    }

    public int getFlip() {
        return flip;
    }

    /**
     * Assigning flip without going through verifyFlip() would let it sit outside the pin range.
     */
    public void setFlip(int flip) {
        this.flip = flip;
        verifyFlip();
    }

    /**
     * Resets flip to the midpoint when it falls outside the pin range. When min is not above max,
     * the kept range is [min, max); with a reversed pin (min greater than max), it is (max, min].
     */
    public void verifyFlip() {
        float minRange = splitPin.getMin();
        float maxRange = splitPin.getMax();

        if (Float.compare(minRange, maxRange) > 0) {
            if (Float.compare(flip, maxRange) <= 0) {
                // The cast applies to the sum before the division, so the midpoint comes from
                // integer division. For example, min 0 and max 255 give 255 / 2 = 127, and a flip
                // of 300 becomes 127.
                flip = (int) (minRange + maxRange) / 2;
            } else if (Float.compare(flip, minRange) > 0) {
                flip = (int) (minRange + maxRange) / 2;
            }
        } else {
            if (Float.compare(flip, minRange) < 0) {
                flip = (int) (minRange + maxRange) / 2;
            } else if (Float.compare(flip, maxRange) >= 0) {
                flip = (int) (minRange + maxRange) / 2;
            }
        }
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public AggregationFunction getFunction() {
        return function;
    }

    public void setFunction(AggregationFunction function) {
        this.function = function;
    }

    public boolean isShowYAxis() {
        return showYAxis;
    }

    public void setShowYAxis(boolean showYAxis) {
        this.showYAxis = showYAxis;
    }

    /**
     * True only when the Y axis is switched on and the pin has been set.
     */
    public boolean isShowYAxisAndPinSetuped() {
        return showYAxis && SplitPin.isNotEmpty(splitPin);
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
    }
}
