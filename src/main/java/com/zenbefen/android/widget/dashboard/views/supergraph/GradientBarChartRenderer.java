/*
 * Draws a single bar data set per call, so a combined chart can interleave bar sets with other
 * chart types in its own order through the CombinedOrderedRenderer entry point. For a
 * GradientBarDataSet, each bar's bottom edge is moved to the pixel of the set's minimum value.
 * Those bars are filled, and bordered when a border width is set, with the set's linear gradient.
 * Other sets are filled with their single color. Both shared paints have their shaders cleared at
 * the end of each call, so a gradient never carries over to the next set drawn with them.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.LinearGradient;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.renderer.CombinedOrderedRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

class GradientBarChartRenderer extends BarChartRenderer implements CombinedOrderedRenderer {

    GradientBarChartRenderer(BarDataProvider chart,
                             ChartAnimator animator,
                             ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawDataSet(Canvas canvas, int index) {
        // Looks the set up by its index in the chart's bar data. A missing or hidden set draws
        // nothing.
        IBarDataSet set = mChart.getBarData().getDataSetByIndex(index);
        if (set == null || !set.isVisible()) {
            return;
        }

        drawDataSet(canvas, set, index);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        final boolean drawBorder = dataSet.getBarBorderWidth() > 0;

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        // The buffer for this index must already exist from initBuffers. After feeding, it holds
        // four floats per bar: left, top, right and bottom.
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());

        buffer.feed(dataSet);

        // Converts the fed values to screen pixels in place, so every later read of buffer.buffer
        // is in pixels.
        trans.pointValuesToPixel(buffer.buffer);

        boolean isGradientChart = dataSet instanceof GradientBarDataSet;
        if (isGradientChart) {
            // Bars start from the minimum value instead of the axis zero.
            MPPointD valueToPixel = trans.getPixelForValues(0, ((GradientBarDataSet) dataSet).getMinValue());
            float pixelBottom = (float) valueToPixel.y;

            // Offset i + 3 is each bar's bottom. For example, with minValue 20 a bar of value 50
            // spans from the pixel of 50 down to the pixel of 20, instead of down to the zero
            // line.
            for (int i = 0; i < buffer.size(); i += 4) {
                buffer.buffer[i + 3] = pixelBottom;
            }
        }

        mRenderPaint.setColor(dataSet.getColor());

        if (isGradientChart) {
            // createGradient returns null when no gradient colors are set. Passing null to
            // setShader leaves the paint with its plain color.
            LinearGradient gradient =
                    ((GradientBarDataSet) dataSet).createGradient(mChart.getTransformer(dataSet.getAxisDependency()));
            mRenderPaint.setShader(gradient);
            if (drawBorder) {
                mBarBorderPaint.setShader(gradient);
            } else {
                mBarBorderPaint.setShader(null);
            }
        } else {
            mRenderPaint.setShader(null);
        }

        // Bars are assumed to run left to right. A bar whose right edge lies left of the viewport
        // is skipped, and the first bar whose left edge lies past the right edge ends the loop.
        for (int j = 0; j < buffer.size(); j += 4) {

            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                continue;

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break;

            // The border is drawn over the same rectangle after the fill, so it stays visible on
            // top.
            c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);

            if (drawBorder) {
                c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mBarBorderPaint);
            }
        }

        // mRenderPaint and mBarBorderPaint are shared with other draw calls, so their shaders are
        // reset here.
        mRenderPaint.setShader(null);
        mBarBorderPaint.setShader(null);
    }
}
