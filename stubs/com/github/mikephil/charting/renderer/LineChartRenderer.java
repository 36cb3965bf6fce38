// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.LineChartRenderer, the line part
// of the default combined renderer: each visible set is drawn as straight segments between its
// visible entries (filled down to its fill line when enabled), and highlights as vertical lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends LineRadarRenderer {

    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        if (mChart.getLineData() == null) {
            return;
        }
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    /**
     * Segments are always straight here; MPAndroidChart also draws stepped and cubic or horizontal
     * Bezier sets according to the set's mode.
     */
    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        mXBounds.set(mChart, dataSet);

        Path line = new Path();
        for (int i = mXBounds.min; i <= mXBounds.min + mXBounds.range; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            if (i == mXBounds.min) {
                line.moveTo(e.getX(), e.getY() * phaseY);
            } else {
                line.lineTo(e.getX(), e.getY() * phaseY);
            }
        }

        if (dataSet.isDrawFilledEnabled() && mXBounds.range > 0) {
            float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
            Path fill = new Path(line);
            fill.lineTo(dataSet.getEntryForIndex(mXBounds.min + mXBounds.range).getX(), fillMin);
            fill.lineTo(dataSet.getEntryForIndex(mXBounds.min).getX(), fillMin);
            fill.close();
            trans.pathValueToPixel(fill);
            if (dataSet.getFillDrawable() != null) {
                drawFilledPath(c, fill, dataSet.getFillDrawable());
            } else {
                drawFilledPath(c, fill, dataSet.getFillColor(), dataSet.getFillAlpha());
            }
        }

        trans.pathValueToPixel(line);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
        mRenderPaint.setColor(dataSet.getColor());
        c.drawPath(line, mRenderPaint);
        mRenderPaint.setPathEffect(null);
    }

    /**
     * Draws nothing in this stub, unlike MPAndroidChart, which draws each set's entry values when
     * value drawing is enabled.
     */
    @Override
    public void drawValues(Canvas c) {
    }

    /**
     * Empty here, while MPAndroidChart draws the entry circles in this step.
     */
    @Override
    public void drawExtras(Canvas c) {
    }

    /**
     * Only a vertical line at each highlight's draw x, in the shared default highlight paint;
     * MPAndroidChart draws per-set highlight lines in the set's highlight colour, horizontal ones
     * too when enabled.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight h : indices) {
            c.drawLine(h.getDrawX(), mViewPortHandler.contentTop(), h.getDrawX(),
                    mViewPortHandler.contentBottom(), mHighlightPaint);
        }
    }
}
