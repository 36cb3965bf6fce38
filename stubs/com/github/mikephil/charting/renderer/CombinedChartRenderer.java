// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.CombinedChartRenderer: runs one
// sub-renderer per data type of a CombinedChart (bars first, then lines).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CombinedChartRenderer extends DataRenderer {

    protected List<DataRenderer> mRenderers = new ArrayList<>(5);
    protected WeakReference<CombinedChart> mChart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = new WeakReference<>(chart);
        createRenderers();
    }

    /** Rebuilds the sub-renderers for the chart's current data. */
    public void createRenderers() {
        mRenderers.clear();
        CombinedChart chart = mChart.get();
        if (chart == null) {
            return;
        }
        // Only bar and line sub-renderers are created in this stub; MPAndroidChart's version walks
        // the chart's draw order and also creates bubble, candle and scatter renderers when that
        // data is present.
        if (chart.getBarData() != null) {
            mRenderers.add(new BarChartRenderer(chart, mAnimator, mViewPortHandler));
        }
        if (chart.getLineData() != null) {
            mRenderers.add(new LineChartRenderer(chart, mAnimator, mViewPortHandler));
        }
    }

    @Override
    public void initBuffers() {
        for (DataRenderer renderer : mRenderers) {
            renderer.initBuffers();
        }
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer renderer : mRenderers) {
            renderer.drawData(c);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        for (DataRenderer renderer : mRenderers) {
            renderer.drawValues(c);
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        for (DataRenderer renderer : mRenderers) {
            renderer.drawExtras(c);
        }
    }

    /** Each sub-renderer gets the highlights whose data index is that of its data (or -1). */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        CombinedChart chart = mChart.get();
        if (chart == null || chart.getData() == null) {
            return;
        }
        for (DataRenderer renderer : mRenderers) {
            ChartData<?> data = null;
            if (renderer instanceof BarChartRenderer) {
                data = chart.getBarData();
            } else if (renderer instanceof LineChartRenderer) {
                data = chart.getLineData();
            }
            int dataIndex = data == null ? -1 : chart.getData().getDataIndex(data);
            List<Highlight> highlights = new ArrayList<>();
            for (Highlight h : indices) {
                if (h.getDataIndex() == dataIndex || h.getDataIndex() == -1) {
                    highlights.add(h);
                }
            }
            renderer.drawHighlighted(c, highlights.toArray(new Highlight[0]));
        }
    }

    public void setSubRenderers(List<DataRenderer> renderers) {
        this.mRenderers = renderers;
    }
}
