/*
 * Extends the library's line data set with gradient colours, alpha arrays and a value range, and
 * turns them into vertical LinearGradients for stroke and fill. Each create method maps maxValue +
 * 1 and minValue - 1 to pixel y through the Transformer and asks a shared GradientCache. Colours
 * and alphas should be set before the first create call, because a gradient cached for a slot and
 * bounds is reused as is.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.LinearGradient;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.Arrays;
import java.util.List;

/**
 * Line DataSet
 *
 */

class SuperGraphLineDataSet extends LineDataSet {

    private final int seriesIndex;
    private int[] colors;
    private int[] alphas;
    private int[] fillAlphas;

    private boolean gradientEnabled = true;
    private boolean fillGradientEnabled = true;

    private float minValue = 0;
    private float maxValue = 100;

    /**
     * Four slots for the indexes 0 to 3 the create methods use: fill, colours with alphas, line
     * colour with alphas, fill alphas.
     */
    private SuperGraphChartUtils.GradientCache gradientCache = new SuperGraphChartUtils.GradientCache(4);

    private int gradientMode = 0;

    SuperGraphLineDataSet(List<Entry> yVals, String label, int seriesIndex) {
        super(yVals, label);
        setFillFormatter(fillFormatter);
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    int getGradientMode() {
        return gradientMode;
    }

    void setGradientMode(int gradientMode) {
        this.gradientMode = gradientMode;
    }

    @Override
    public void setFillAlpha(int alpha) {
        // Besides the library's fill alpha, keeps three equal entries for createFillAlphaGradient;
        // they only take effect when colors also has three entries, since blending needs equal
        // lengths.
        super.setFillAlpha(alpha);

        if (fillAlphas == null) {
            fillAlphas = new int[3];
        }

        fillAlphas[0] = alpha;
        fillAlphas[1] = alpha;
        fillAlphas[2] = alpha;
    }

    void setGradientColors(int[] colors, int[] alphas) {
        this.colors = colors;
        this.alphas = alphas;
    }

    public int[] getGradientColors() {
        return colors;
    }

    void setAlphas(int[] alphas) {
        this.alphas = alphas;
    }

    boolean getFillGradientEnabled() {
        return fillGradientEnabled;
    }

    void setFillGradientEnabled(boolean gradientEnabled) {
        this.fillGradientEnabled = gradientEnabled;
    }

    boolean getGradientEnabled() {
        return gradientEnabled;
    }

    void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }

    void setMinValue(float minValue) {
        this.minValue = minValue;
        // The fill formatter takes the value truncated to int: 12.7 fills to 12.
        fillFormatter.setFillPosition((int) minValue);
    }

    void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    LinearGradient createFillGradient(Transformer transformer) {
        if (colors == null) {
            return null;
        }
        // One value unit beyond each end of the range; only y matters because the gradient is
        // vertical. Until the setters run, the span is the pixels for 101 and -1.
        float maxY = (float) transformer.getPixelForValues(0, maxValue + 1).y;
        float minY = (float) transformer.getPixelForValues(0, minValue - 1).y;
        return gradientCache.getGradient(0, maxY, minY, colors);
    }

    LinearGradient createColorAlphaGradient(Transformer transformer) {
        // Needs both arrays; otherwise returns null and the caller gets no gradient.
        if (colors == null || alphas == null) {
            return null;
        }
        float maxY = (float) transformer.getPixelForValues(0, maxValue + 1).y;
        float minY = (float) transformer.getPixelForValues(0, minValue - 1).y;
        return gradientCache.getGradientWithAlphas(1, maxY, minY, colors, alphas);
    }

    LinearGradient createFillAlphaGradient(Transformer transformer) {
        if (colors == null) {
            return null;
        }
        float maxY = (float) transformer.getPixelForValues(0, maxValue + 1).y;
        float minY = (float) transformer.getPixelForValues(0, minValue - 1).y;
        return gradientCache.getGradientWithAlphas(3, maxY, minY, colors, fillAlphas);
    }

    LinearGradient createAlphaGradient(int color, Transformer transformer) {
        if (alphas == null) {
            return null;
        }
        float maxY = (float) transformer.getPixelForValues(0, maxValue + 1).y;
        float minY = (float) transformer.getPixelForValues(0, minValue - 1).y;
        // The line's own colour at each stop, faded by the alphas.
        int[] lineColors = new int[alphas.length];
        Arrays.fill(lineColors, color);
        return gradientCache.getGradientWithAlphas(2, maxY, minY, lineColors, alphas);
    }

    private static class FillPositionFormatter implements IFillFormatter {

        private int fillPosition;

        void setFillPosition(int fillPosition) {
            this.fillPosition = fillPosition;
        }

        @Override
        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
            return fillPosition;
        }
    }

    /**
     * Field initialisers run right after super() returns, so this is already set when the
     * constructor body passes it to setFillFormatter.
     */
    private final FillPositionFormatter fillFormatter = new FillPositionFormatter();

}
