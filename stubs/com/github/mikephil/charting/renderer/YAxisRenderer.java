// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.YAxisRenderer: y labels for the
// visible y range, grid lines, zero line, axis line and limit lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;
    protected Paint mZeroLinePaint;
    protected Path mRenderLimitLines = new Path();
    protected float[] mRenderLimitLinesBuffer = new float[2];
    protected RectF mLimitLineClippingRect = new RectF();

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        this.mYAxis = yAxis;

        mAxisLabelPaint.setColor(Color.BLACK);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));

        mZeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mZeroLinePaint.setColor(Color.GRAY);
        mZeroLinePaint.setStrokeWidth(1f);
        mZeroLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Uses the y values at the content's bottom and top edges when the content is laid out. */
    public void computeAxis(float min, float max, boolean inverted) {
        // Only the content width is checked here; MPAndroidChart also skips this when the chart is
        // fully zoomed out on y.
        if (mViewPortHandler.contentWidth() > 10) {
            MPPointD p1 = mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
            MPPointD p2 = mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
            if (!inverted) {
                min = (float) p2.y;
                max = (float) p1.y;
            } else {
                min = (float) p1.y;
                max = (float) p2.y;
            }
        }
        computeAxisValues(min, max);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        float[] positions = getTransformedPositions();

        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());

        float xoffset = mYAxis.getXOffset();
        float yoffset = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2.5f + mYAxis.getYOffset();

        boolean outside = mYAxis.getLabelPosition() == YAxisLabelPosition.OUTSIDE_CHART;
        float xPos;
        if (mYAxis.getAxisDependency() == AxisDependency.LEFT) {
            mAxisLabelPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            xPos = outside ? mViewPortHandler.offsetLeft() - xoffset : mViewPortHandler.offsetLeft() + xoffset;
        } else {
            mAxisLabelPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            xPos = outside ? mViewPortHandler.contentRight() + xoffset : mViewPortHandler.contentRight() - xoffset;
        }
        drawYLabels(c, xPos, positions, yoffset);
    }

    /** Draws the labels at their pixel y, leaving out the bottom or top entry when disabled. */
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        final int from = mYAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        final int to = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount : (mYAxis.mEntryCount - 1);
        for (int i = from; i < to; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }

    /** Pixel positions of the entries as x,y pairs; only the y values are set. */
    protected float[] getTransformedPositions() {
        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = mYAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        return positions;
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled()) {
            return;
        }
        if (mYAxis.isDrawGridLinesEnabled()) {
            float[] positions = getTransformedPositions();
            // Only the colour is taken from the axis; MPAndroidChart also applies grid line width
            // and dash effect and clips to the content.
            mGridPaint.setColor(mYAxis.getGridColor());
            for (int i = 0; i < positions.length; i += 2) {
                c.drawLine(mViewPortHandler.contentLeft(), positions[i + 1], mViewPortHandler.contentRight(),
                        positions[i + 1], mGridPaint);
            }
        }
        if (mYAxis.isDrawZeroLineEnabled()) {
            // The zero line keeps the fixed gray 1-pixel paint from the constructor;
            // MPAndroidChart takes the axis's zero line colour and width.
            MPPointD zero = mTrans.getPixelForValues(0f, 0f);
            c.drawLine(mViewPortHandler.contentLeft(), (float) zero.y, mViewPortHandler.contentRight(),
                    (float) zero.y, mZeroLinePaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        float x = mYAxis.getAxisDependency() == AxisDependency.LEFT
                ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    /** Each enabled limit line across the content, its label right-aligned above it. */
    @Override
    public void renderLimitLines(Canvas c) {
        List<LimitLine> limitLines = mYAxis.getLimitLines();
        if (limitLines == null || limitLines.isEmpty()) {
            return;
        }
        float[] pts = mRenderLimitLinesBuffer;
        for (LimitLine l : limitLines) {
            if (!l.isEnabled()) {
                continue;
            }
            pts[0] = 0;
            pts[1] = l.getLimit();
            mTrans.pointValuesToPixel(pts);

            int save = c.save();
            mLimitLineClippingRect.set(mViewPortHandler.getContentRect());
            mLimitLineClippingRect.inset(0.f, -l.getLineWidth());
            c.clipRect(mLimitLineClippingRect);

            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());

            mRenderLimitLines.reset();
            mRenderLimitLines.moveTo(mViewPortHandler.contentLeft(), pts[1]);
            mRenderLimitLines.lineTo(mViewPortHandler.contentRight(), pts[1]);
            c.drawPath(mRenderLimitLines, mLimitLinePaint);

            String label = l.getLabel();
            if (!TextUtils.isEmpty(label)) {
                mLimitLinePaint.setStyle(l.getTextStyle());
                mLimitLinePaint.setPathEffect(null);
                mLimitLinePaint.setColor(l.getTextColor());
                mLimitLinePaint.setTypeface(l.getTypeface());
                mLimitLinePaint.setStrokeWidth(0.5f);
                mLimitLinePaint.setTextSize(l.getTextSize());
                // The label's position setting is ignored and the label always sits at the right
                // above the line; MPAndroidChart places it at the right or left, above or below,
                // as the limit line asks, and adds a small fixed x margin.
                mLimitLinePaint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(label, mViewPortHandler.contentRight() - l.getXOffset(),
                        pts[1] - l.getLineWidth() - l.getYOffset(), mLimitLinePaint);
            }
            c.restoreToCount(save);
        }
    }
}
