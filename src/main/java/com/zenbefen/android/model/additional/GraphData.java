/*
 * Keeps a bounded list of timestamped points for a chart and returns them scaled or clamped to a
 * Y-axis range. add and fill write the list, while get and getLast read it through the current
 * axis and mapping settings. Those settings therefore act on every later read rather than on
 * stored data, except that clamping writes back into the stored points.
 */
package com.zenbefen.android.model.additional;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GraphData {

    private final LinkedList<Point> dataSet = new LinkedList<>();

    private int minYAxis = 0;
    private int maxYAxis = 1023;
    private int mappingMin, mappingMax;
    private boolean mapping;
    private boolean empty;

    private static final int POINTS_REMOVE_COUNT = 100;
    private static final int POINTS_LIMIT = 1500;

    public boolean add(long timestamp, float value) {
        // Trimming runs before the append: at 1501 stored points the 100 oldest go, leaving 1402
        // after the new point is added.
        if (dataSet.size() > POINTS_LIMIT) {
            for (int i = 0; i < POINTS_REMOVE_COUNT; i++) {
                dataSet.removeFirst();
            }
        }

        return dataSet.add(new Point(timestamp, value));
    }

    public boolean fill(ArrayList<Point> dataSet) {
        this.dataSet.clear();
        return this.dataSet.addAll(dataSet);
    }

    public void clear() {
        this.dataSet.clear();
    }

    public List<Point> get() {
        List<Point> points = new ArrayList<>();
        for (Point point : dataSet) {
            Point p;
            if (mapping) {
                // Rescaling builds a new Point, so stored values stay as given, and the new
                // point's real value is the mapped one.
                float mappedValue = getMappedIntValue(point.getValue(), minYAxis, maxYAxis, mappingMin, mappingMax);
                p = new Point(point.getTimestamp(), mappedValue);
                points.add(p);
            } else {
                // Clamping calls setValue on the stored point, so the clamped value stays in the
                // list, while getRealValue still returns the value the point was created with.
                if (point.getValue() < minYAxis) {
                    point.setValue(minYAxis);
                } else if (point.getValue() > maxYAxis) {
                    point.setValue(maxYAxis);
                }
                points.add(point);
            }
        }

        return points;
    }

    /**
     * A negative count gives null, and a count at or above the size returns everything. The tail
     * is a subList view of the fresh list built by get.
     */
    public List<Point> getLast(int number) {
        if (number < 0) {
            return null;
        }

        List<Point> allPoints = get();
        if (number < allPoints.size()) {
            allPoints = allPoints.subList(allPoints.size() - number, allPoints.size());
        }
        return allPoints;
    }

    public void setMinYAxis(int minYAxis) {
        this.minYAxis = minYAxis;
    }

    public void setMaxYAxis(int maxYAxis) {
        this.maxYAxis = maxYAxis;
    }

    public void setMapping(boolean isMapping, int mappingMin, int mappingMax) {
        this.mapping = isMapping;
        this.mappingMin = mappingMin;
        this.mappingMax = mappingMax;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setIsEmpty(boolean isEmpty) {
        this.empty = isEmpty;
    }

    @Override
    public int hashCode() {
        // Hash and equals ignore the empty flag and the mapping range. List comparison uses
        // Point.equals, which looks only at timestamps.
        int result = dataSet.hashCode();
        result = 31 * result + minYAxis;
        result = 31 * result + maxYAxis;
        result = 31 * result + (mapping ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof GraphData) {
            GraphData clone = (GraphData) o;
            return clone.minYAxis == this.minYAxis &&
                    clone.maxYAxis == this.maxYAxis &&
                    clone.mapping == this.mapping &&
                    clone.dataSet.equals(this.dataSet);
        }
        return false;
    }

    private static float getMappedIntValue(float oldValue, int newMin, int newMax, int oldMin, int oldMax) {
        // Maps linearly from the mapping range onto the axis range: with mapping 0..100 and axis
        // 0..1023, a value of 50 gives 50*1023/100 = 511.5. Equal mapping bounds divide by zero in
        // float and yield Infinity or NaN rather than an exception.
        return (oldValue - oldMin) * (newMax - newMin) / (oldMax - oldMin) + newMin;
    }
}
