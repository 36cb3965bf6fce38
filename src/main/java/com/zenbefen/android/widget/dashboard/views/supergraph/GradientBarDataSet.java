/*
 * Bar data set that carries a value range and gradient colors, and turns them into a vertical
 * LinearGradient spanning that range in pixels. It reuses a one-entry GradientCache, and its
 * renderer also uses minValue as the bar baseline.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.LinearGradient;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

class GradientBarDataSet extends BarDataSet {

    private int[] gradientColors;
    /**
     * Defaults give a 0 to 100 range until the setters are called.
     */
    private float minValue = 0;
    private float maxValue = 100;

    private SuperGraphChartUtils.GradientCache gradientFactory;

    GradientBarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
        gradientFactory = new SuperGraphChartUtils.GradientCache(1);
    }

    float getMinValue() {
        return minValue;
    }

    void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }


    public int[] getGradientColors() {
        return gradientColors;
    }

    void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    LinearGradient createGradient(Transformer trans) {
        // Without colors there is no gradient, and the renderer falls back to the plain set color.
        if (this.gradientColors == null) {
            return null;
        }

        // The range is padded by one value unit at each end. With the defaults, the gradient runs
        // from the pixel of 101 at the top to the pixel of -1 at the bottom. The transformer must
        // be the one for the set's axis so these pixels match the bars.
        MPPointD valueToPixel = trans.getPixelForValues(0, maxValue + 1);
        float pixelTop = (float) valueToPixel.y;

        MPPointD valueToPixel2 = trans.getPixelForValues(0, minValue - 1);
        float pixelBottom = (float) valueToPixel2.y;

        return gradientFactory.getGradient(0, pixelTop, pixelBottom, gradientColors);
    }
}
