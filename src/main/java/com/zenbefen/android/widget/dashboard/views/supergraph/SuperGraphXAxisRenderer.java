/*
 * Draws the x-axis labels. Entry values, or their centered positions, are converted to pixel x
 * coordinates. Each label inside the content bounds is formatted from the raw entry value and can
 * be nudged to keep the first and last labels inside the content area. A label is drawn only if
 * its x lies past the previous label's x plus that label's width.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

class SuperGraphXAxisRenderer extends XAxisRenderer {

    SuperGraphXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
        boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        // Interleaved x,y pairs in the layout the transformer expects; only the even slots are
        // filled, so every y stays zero.
        float[] positions = new float[mXAxis.mEntryCount * 2];

        for (int i = 0; i < positions.length; i += 2) {
            // only fill x values
            if (centeringEnabled) {
                positions[i] = mXAxis.mCenteredEntries[i / 2];
            } else {
                positions[i] = mXAxis.mEntries[i / 2];
            }
        }
        final int lastIndex = positions.length - 2;

        mTrans.pointValuesToPixel(positions);

        IAxisValueFormatter formatter = mXAxis.getValueFormatter();

        boolean avoidClipping = mXAxis.isAvoidFirstLastClippingEnabled();
        // Holds the previous x plus its label width and is updated for skipped labels too, so
        // close labels thin out: with width 40, labels at 100, 120 and 150 draw only the first, as
        // the limit grows to 140 and then 160.
        float lastAxisPosition = 0;

        for (int i = 0; i < positions.length; i += 2) {
            float x = positions[i];

            if (mViewPortHandler.isInBoundsX(x)) {
                String text = formatter.getFormattedValue(mXAxis.mEntries[i / 2], mXAxis);
                float width = Utils.calcTextWidth(mAxisLabelPaint, text);
                if (avoidClipping) {
                    // avoid clipping of the last
                    if (i == lastIndex) {
                        // Pulls the last label left just enough that x plus half its width meets
                        // contentRight; for example, with width 60 and contentRight 500, x 490
                        // becomes 470.
                        if (x + width / 2f > mViewPortHandler.contentRight()) {
                            x = mViewPortHandler.contentRight() - width / 2f;
                        }
                    } else if (i == 0) { // avoid clipping of the first

                        x += width / 2f;
                    }
                }

                // skip labels that would overlap the previous one
                if (x > lastAxisPosition) {
                    drawLabel(c, text, x, pos, anchor, labelRotationAngleDegrees);
                }
                lastAxisPosition = x + width;

            }
        }
    }
}
