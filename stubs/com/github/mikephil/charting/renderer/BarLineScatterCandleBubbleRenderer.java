// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer:
// adds the range of entry indexes inside the visible x range (XBounds).
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {

    protected XBounds mXBounds = new XBounds();

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /**
     * Indexes of the first and last entry to draw: the entry at or left of the lowest visible x up
     * to the entry at or right of the highest visible x, with range = (max - min) scaled by the
     * x phase.
     */
    protected class XBounds {

        public int min;
        public int max;
        public int range;

        public void set(BarLineScatterCandleBubbleDataProvider chart, IDataSet<?> dataSet) {
            float phaseX = Math.max(0.f, Math.min(1.f, mAnimator.getPhaseX()));

            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();

            int from = dataSet.getEntryIndex(low, Float.NaN, DataSet.Rounding.DOWN);
            int to = dataSet.getEntryIndex(high, Float.NaN, DataSet.Rounding.UP);

            min = Math.max(from, 0);
            max = Math.max(to, 0);
            range = (int) ((max - min) * phaseX);
        }
    }
}
