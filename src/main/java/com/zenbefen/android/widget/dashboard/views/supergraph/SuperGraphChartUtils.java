/*
 * Turns a series' raw points into chart entries whose y is already a pixel position from
 * SuperGraphAxisHelper, for bars, straight lines, threshold bars and spline-smoothed curves, and
 * builds the vertical LinearGradients that colour them. Spline curves are fitted once per call
 * with Commons Math, sampled between neighbouring points at a density set by
 * getInterpolationSteps, and clamped to the axis range before conversion. GradientCache keeps one
 * gradient map per slot, so repeated draws with the same bounds reuse a shader. The other helpers
 * pick label counts, a point limit and a Joda time formatter for a GraphPeriod.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utils and helpers.
 *
 */
public final class SuperGraphChartUtils {

    /**
     * Holds one gradient map per slot; index must be below the modesCount given at construction,
     * or ArrayList.get throws.
     */
    static final class GradientCache {

        private final ArrayList<SparseArray<LinearGradient>> gradients;

        GradientCache(int modesCount) {
            this.gradients = new ArrayList<>();
            gradients.ensureCapacity(modesCount);
            for ( int i = 0; i < modesCount; i++) {
                gradients.add(new SparseArray<LinearGradient>());
            }
        }

        LinearGradient getGradient(int index, float minY, float maxY, int[] colors) {
            SparseArray<LinearGradient> cache = gradients.get(index);
            // The key packs both bounds: minY 12.5 and maxY 300 give 125300. It leaves out colors,
            // so a later call with the same slot and bounds returns the first gradient built for
            // them, whatever colors are passed.
            int key = (int) (minY * 10000 + maxY);
            LinearGradient linearGradient = cache.get(key);
            if (linearGradient == null) {
                linearGradient = createGradient(colors, 0, 0, minY, maxY);
                cache.put(key, linearGradient);
            }
            return linearGradient;
        }

        /**
         * With null alphas this builds the same gradient as getGradient, and whichever gradient is
         * built first for a slot and bounds is the one reused.
         */
        LinearGradient getGradientWithAlphas(int index, float minY, float maxY, int[] colors, int[] alphas) {
            SparseArray<LinearGradient> cache = gradients.get(index);
            int key = (int) (minY * 10000 + maxY);
            LinearGradient linearGradient = cache.get(key);
            if (linearGradient == null) {
                if (alphas == null) {
                    linearGradient = createGradient(colors, 0, 0, minY, maxY);
                } else {
                    linearGradient = createGradientWithAlphas(colors, alphas, 0, 0, minY, maxY);
                }
                cache.put(key, linearGradient);
            }
            return linearGradient;
        }
    }

    /**
     * Callers pass 0 for both x values, so the gradient runs only vertically from y0 to y1, and
     * CLAMP extends the end colours beyond that span.
     */
    private static LinearGradient createGradient(int[] colors, float x0, float x1, float y0, float y1) {
        float[] positions = createGradientStops(colors.length);
        return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
    }

    private static LinearGradient createGradientWithAlphas(int[] colors, int[] alphas, float x0, float x1, float y0, float y1) {
        colors = blendColorsWithAlphas(colors, alphas);
        float[] positions = createGradientStops(colors.length);
        return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
    }

    /**
     * Replaces each colour's alpha channel with the matching alphas entry and keeps red, green and
     * blue; when the two arrays differ in length the colours come back as given, with no alpha
     * applied.
     */
    private static int[] blendColorsWithAlphas(int[] colors, int[] alphas) {
        int count = colors.length;
        if (count == alphas.length) {
            int[] opaqueColors = new int[count];
            for (int i = 0; i < count; i++) {
                opaqueColors[i] = Color.argb(alphas[i], Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
            }
            return opaqueColors;
        }
        return colors;
    }

    /**
     * Spreads stops evenly from 0 to 1, one per colour: count 3 gives step 0.5 and stops 0, 0.5,
     * 1; count 5 gives 0, 0.25, 0.5, 0.75, 1.
     */
    private static float[] createGradientStops(int count) {
        float step = 1.0f / (count - 1);
        float[] positions = new float[count];
        positions[0] = 0;
        positions[count - 1] = 1.0f;
        for (int i = 1; i < count - 1; i++) {
            positions[i] = i * step;
        }
        return positions;
    }

    static List<Entry> createThresholdEntries(int index, List<Value> values, float threshold, float thresholdMin, float thresholdMax,
                                              SuperGraphAxisHelper axisHelper) {
        ArrayList<Entry> valueEntries = new ArrayList<>();
        valueEntries.ensureCapacity(values.size());
        for (Value value : values) {
            valueEntries.add(createThresholdEntry(index, value, threshold, thresholdMin, thresholdMax, axisHelper));
        }
        return valueEntries;
    }

    static Entry createThresholdEntry(int index, Value value, float threshold, float thresholdmin, float thresholdmax,
                                      SuperGraphAxisHelper axisHelper) {
        // Only a value strictly above threshold takes thresholdmax; an equal or lower one takes
        // thresholdmin, so with threshold 50 a y of 50 gets thresholdmin. Every bar therefore has
        // one of just two heights.
        float min = (value.y > threshold ? thresholdmax : thresholdmin);
        return new BarEntry(value.x, axisHelper.getPixelForValue(index, min));
    }

    /**
     * Keeps each x, converts y to a pixel on the axis of the series at index, and keeps the order
     * and length of values.
     */
    static List<BarEntry> createBarEntries(int index, List<Value> values, SuperGraphAxisHelper axisHelper) {
        ArrayList<BarEntry> valueEntries = new ArrayList<>();
        valueEntries.ensureCapacity(values.size());
        for (Value value : values) {
            valueEntries.add(createBarEntry(index, value, axisHelper));
        }
        return valueEntries;
    }

    static BarEntry createBarEntry(int index, Value value, SuperGraphAxisHelper axisHelper) {
        return new BarEntry(value.x, axisHelper.getPixelForValue(index, value.y));
    }

    /**
     * Same mapping as createBarEntries, producing line entries.
     */
    static List<Entry> createLineEntries(int index, List<Value> values, SuperGraphAxisHelper axisHelper) {
        ArrayList<Entry> valueEntries = new ArrayList<>();
        valueEntries.ensureCapacity(values.size());
        for (Value value : values) {
            valueEntries.add(createLineEntry(index, value, axisHelper));
        }
        return valueEntries;
    }

    /**
     * Returns an empty list for fewer than five values. Otherwise the spline is fitted to values
     * starting at from minus interpolationOffset (not below 0), so earlier points shape the curve
     * near from; SplineInterpolator needs x strictly increasing, so values must be sorted by x
     * without repeats.
     */
    static List<Entry> createSplineEntries(int index, List<Value> values, SuperGraphAxisHelper axisHelper,
                                           int from, int to, int interpolationOffset) {
        List<Entry> valueEntries = new ArrayList<>();
        int count = to - from;

        int size = values.size();
        if (size > 4) {

            int max = Math.min(size, count + interpolationOffset);
            int min = Math.max(from - interpolationOffset, 0);

            double[] x = new double[max];
            double[] y = new double[max];

            for (int i = min; i < size; i++) {
                Value value = values.get(i);
                x[i - min] = value.x;
                y[i - min] = value.y;
            }

            org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction f = new org.apache.commons.math3.analysis.interpolation.SplineInterpolator().interpolate(x, y);

            Value value;
            // Samples are clamped into the axis range, since a cubic spline can overshoot between
            // points.
            float maxY = axisHelper.getMaxValue(index);
            float minY = axisHelper.getMinValue(index);
            int steps;
            float step;
            float xval;
            float yval;
            // Each value from `from` on gets the curve from the value before it, as in
            // createFullSplineEntries; the first value has none before it.
            for (int i = Math.max(from, 1); i < size; i++) {
                value = values.get(i);
                xval = values.get(i - 1).x;

                float distance = (value.x - xval);
                // Neighbours 10 apart give 20 steps of 0.5, sampling xval, xval + 0.5 up to xval +
                // 9.5; each segment's end point is the next segment's start.
                steps = getInterpolationSteps(distance);
                step = (distance) / steps;

                for (int j = 0; j < steps; j++) {
                    float pointX = j * step + xval;
                    yval = (float) f.value(pointX);
                    if (yval < minY) {
                        yval = minY;
                    } else if (yval > maxY) {
                        yval = maxY;
                    }
                    valueEntries.add(new Entry(pointX, axisHelper.getPixelForValue(index, yval)));
                }
            }
            // No segment loop reaches the last value's x, so it is sampled here and clamped like
            // the others.
            value = values.get(size - 1);
            yval = (float) f.value(value.x);
            if (yval < minY) {
                yval = minY;
            } else if (yval > maxY) {
                yval = maxY;
            }
            valueEntries.add(new Entry(value.x, axisHelper.getPixelForValue(index, yval)));
        }

        return valueEntries;
    }

    /**
     * Same sampling as createSplineEntries, with the spline fitted to every value; fewer than five
     * values give an empty list.
     */
    static List<Entry> createFullSplineEntries(int index, List<Value> values, SuperGraphAxisHelper axisHelper) {
        List<Entry> lineEntries = new ArrayList<>();

        int size = values.size();
        if (size > 4) {

            double[] x = new double[size];
            double[] y = new double[size];

            for (int i = 0; i < size; i++) {
                Value value = values.get(i);
                x[i] = value.x;
                y[i] = value.y;
            }

            org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction f = new org.apache.commons.math3.analysis.interpolation.SplineInterpolator().interpolate(x, y);

            Value value;
            float xval;
            float yval;
            int steps;
            float step;
            int len = size - 1;

            float maxY = axisHelper.getMaxValue(index);
            float minY = axisHelper.getMinValue(index);

            for (int i = 0; i < size; i++) {

                // The closing point is the raw last value rather than a spline sample, and it is
                // not clamped to the axis range.
                if (i == len) {
                    lineEntries.add(createLineEntry(index, values.get(values.size() - 1), axisHelper));
                    continue;
                }

                value = values.get(i + 1);
                xval = values.get(i).x;

                float distance = (value.x - xval);
                steps = getInterpolationSteps(distance);
                step = (distance) / steps;

                for (int j = 0; j < steps; j++) {
                    float pointX = j * step + xval;
                    yval = (float) f.value(pointX);
                    if (yval < minY) {
                        yval = minY;
                    } else if (yval > maxY) {
                        yval = maxY;
                    }
                    lineEntries.add(new Entry(pointX, axisHelper.getPixelForValue(index, yval)));
                }
            }

        }

        return lineEntries;
    }

    static Entry createLineEntry(int index, Value value, SuperGraphAxisHelper axisHelper) {
        return new Entry(value.x, axisHelper.getPixelForValue(index, value.y));
    }

    /**
     * Only WEEK and WEEK_HOURLY replace the default with the period's own count; any other period,
     * null included, keeps defaultLabelsCount.
     */
    static int getLabelsCountForPeriod(GraphPeriod graphPeriod, int defaultLabelsCount) {
        if (graphPeriod == GraphPeriod.WEEK || graphPeriod == GraphPeriod.WEEK_HOURLY) {
            defaultLabelsCount = graphPeriod.getLabelsCount();
        }
        return defaultLabelsCount;
    }

    private static final int POINT_OFFSET = 5;

    public static int getMaxPointsCount(SuperGraph graphBase) {
        // Two more points per unit of height above 3: height 10 gives 5 + 7 * 2 = 19.
        return POINT_OFFSET + (graphBase.getHeight() - 3) * 2;
    }

    /**
     * Checked from the top: distance 35 gives 24, 2.5 gives 20, and 2 or less, zero included,
     * gives 16.
     */
    static private int getInterpolationSteps(float distance) {
        if (distance > 40) {
            return 32;
        } else if (distance > 30) {
            return 24;
        } else if (distance > 2) {
            return 20;
        } else {
            return 16;
        }
    }

    /**
     * Picks the period's short or full pattern for the device's 12/24-hour setting; Locale.US
     * keeps month and day names in English whatever the device language.
     */
    static org.joda.time.format.DateTimeFormatter createTimeFormatter(Context context, GraphPeriod graphPeriod, boolean shortFormat) {
        boolean is24 = DateFormat.is24HourFormat(context);
        String pattern = shortFormat ? graphPeriod.getShortTimeFormat(is24) : graphPeriod.getTimeFormat(is24);
        return org.joda.time.format.DateTimeFormat.forPattern(pattern).withLocale(Locale.US);
    }

}
