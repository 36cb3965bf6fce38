/*
 * Draws y-axis labels and limit lines for a chart whose series are handled per stream through the
 * chart's SuperGraphAxisHelper. Each axis label is drawn twice: first with a thick stroked copy of
 * the label paint as an outline, then with the label paint itself. In combined mode a single
 * left-aligned column of formatted axis values is drawn. Otherwise each stream on this axis side
 * gets its own column, and the columns advance away from the edge by each column's widest label
 * plus the x offset; hidden streams reserve width without drawing. Limit lines stop short of their
 * right-aligned labels and can shade the content area above or below them.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.zenbefen.android.util.DimensionUtils;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.LimitLine.LimitLabelPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

class SuperGraphYAxisRenderer extends YAxisRenderer {

    /**
     * Reused for single-value pixel conversions; only index 1 (y) is ever set, so index 0 stays 0.
     */
    private final float[] pixelBuffer = new float[2];
    /**
     * Fill for the area shaded above or below limit lines whose label sits on the right.
     */
    private Paint fillPaint;

    private SuperGraphAxisHelper streamHelper;
    /**
     * Copy of the label paint turned into an 8px bevel-joined stroke and drawn under each label as
     * a halo; setOutlineColor sets its color.
     */
    private Paint outlinePaint;

    /**
     * Gap between a limit line's end and its label, 4dp converted to pixels.
     */
    private float labelPadding;

    SuperGraphYAxisRenderer(SuperGraphChart chart, YAxis yAxis) {
        super(chart.getViewPortHandler(), yAxis,
                chart.getTransformer(yAxis.getAxisDependency()));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        labelPadding = DimensionUtils.dpToPx(4F, chart.getContext());

        streamHelper = chart.getStreamHelper();

        float outlineSize = 8F;
        outlinePaint = new Paint(mAxisLabelPaint);
        outlinePaint.setStrokeWidth(outlineSize);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.BEVEL);
    }

    /**
     * RIGHT_TOP and RIGHT_BOTTOM count as right-aligned; every other position counts as
     * left-aligned.
     */
    private static boolean isLeftAligned(LimitLabelPosition labelPosition) {
        switch (labelPosition) {
            case RIGHT_TOP:
            case RIGHT_BOTTOM:
                return false;
            default:
                return true;
        }
    }

    public void setOutlineColor(int color) {
        outlinePaint.setColor(color);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }

        // Pixel positions of the axis entries, with the y of entry i at index 2i+1.
        float[] positions = getTransformedPositions();

        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());

        outlinePaint.setTypeface(mYAxis.getTypeface());
        outlinePaint.setTextSize(mYAxis.getTextSize());

        float xoffset = mYAxis.getXOffset();
        // Moves each baseline down by 0.4 of a capital letter's height, which brings the text near
        // the center of its tick, then adds the axis y offset.
        float yoffset = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2.5f + mYAxis.getYOffset();

        // Combined mode ignores the per-stream columns and draws one left-aligned label per axis
        // entry at xoffset, using the helper's formatter.
        if (streamHelper.isCombined()) {
            int from = mYAxis.mEntryCount;

            mAxisLabelPaint.setColor(mYAxis.getTextColor());
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            outlinePaint.setTextAlign(Paint.Align.LEFT);

            float maxWidth = 0F;

            for (int i = 0; i < from; i++) {
                //draw label

                float val = mYAxis.mEntries[i];
                String label = streamHelper.formatValue(val);

                float y = positions[i * 2 + 1] + yoffset;

                float width = mAxisLabelPaint.measureText(label);

                // Outline first, so the fill drawn next lies on top of it.
                c.drawText(label, xoffset, y, outlinePaint);
                c.drawText(label, xoffset, y, mAxisLabelPaint);

                maxWidth = Math.max(maxWidth, width);
            }

        } else {
            YAxis.AxisDependency dependency = mYAxis.getAxisDependency();

            float xPos = 0;
            int rightAlignment;

            {
                boolean isLeft = dependency == YAxis.AxisDependency.LEFT;
                // rightAlignment is the direction in which columns advance: +1 moves right from
                // xoffset on the left axis, and -1 moves left from contentRight minus xoffset on
                // the right axis.
                rightAlignment = isLeft ? 1 : -1;

                if (isLeft) {
                    mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
                    outlinePaint.setTextAlign(Paint.Align.LEFT);

                    xPos = xoffset;
                } else {
                    mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
                    outlinePaint.setTextAlign(Paint.Align.RIGHT);

                    xPos = mViewPortHandler.contentRight() - xoffset;
                }
            }

            // One call per stream index; drawStreamLabel itself skips streams that belong to the
            // other side or have their Y axis disabled.
            int from = streamHelper.getAxisCount();

            if (from == 4 && streamHelper.isDualAxis() && streamHelper.isAllYAxisEnabled()) {
                // the last two streams are drawn in reverse order
                xPos = drawStreamLabel(c, positions, xoffset, yoffset, dependency, xPos, rightAlignment, 0);
                xPos = drawStreamLabel(c, positions, xoffset, yoffset, dependency, xPos, rightAlignment, 1);
                xPos = drawStreamLabel(c, positions, xoffset, yoffset, dependency, xPos, rightAlignment, 3);
                drawStreamLabel(c, positions, xoffset, yoffset, dependency, xPos, rightAlignment, 2);
            } else {
                for (int i = 0; i < from; i++) {
                    xPos = drawStreamLabel(c, positions, xoffset, yoffset, dependency, xPos, rightAlignment, i);
                }
            }

            //back to original
            mAxisLabelPaint.setColor(mYAxis.getTextColor());
        }
    }

    /**
     * Draws or reserves the label column of stream i and returns the x for the next column. For a
     * stream on this side with its Y axis enabled, xPos moves by the column width times alignment
     * and then by xPadding: on the left axis, xPos 10 with width 30 and padding 10 gives 50; on
     * the right axis, 490 becomes 450. Any other stream returns xPos unchanged.
     */
    private float drawStreamLabel(Canvas canvas, float[] positions, float xPadding, float yPadding, YAxis.AxisDependency dependency, float xPos, int alignment, int i) {
        if (streamHelper.isAxisDependency(i, dependency) && streamHelper.isYAxisEnabled(i)) {
            if (streamHelper.isVisible(i)) {
                // Binary streams get only a max label at the top of their band and a min label at
                // its bottom, both in the stream's color for value 0.
                if (streamHelper.isBinaryStream(i)) {
                    mAxisLabelPaint.setColor(streamHelper.getColorAt(i, 0F));

                    Transformer trans = getTransformer();

                    float bottom = streamHelper.getBottomOffset(i);
                    float top = streamHelper.getTopOffset(i);

                    // Each band limit is converted separately through the shared buffer, and its y
                    // is read out before the next conversion overwrites it.
                    pixelBuffer[1] = bottom;
                    trans.pointValuesToPixel(pixelBuffer);
                    float bottomY = pixelBuffer[1];
                    pixelBuffer[1] = top;
                    trans.pointValuesToPixel(pixelBuffer);
                    float topY = pixelBuffer[1];

                    float spacingY = Math.abs(topY - bottomY);
                    float singleY = mAxisLabelPaint.getFontSpacing();

                    String topLabel = streamHelper.getMaxLabel(i);
                    String bottomLabel = streamHelper.getMinLabel(i);

                    float bottomWidth = mAxisLabelPaint.measureText(bottomLabel);
                    float topWidth = mAxisLabelPaint.measureText(topLabel);
                    float maxWidth = Math.max(bottomWidth, topWidth);

                    // Both labels are drawn only when the band is at least one text line tall, so
                    // they cannot overlap; the column width is reserved either way.
                    if (Float.compare(spacingY, singleY) >= 0) {
                        float y = topY + yPadding;

                        // Both outlines are drawn before both fills, so neither halo paints over
                        // the other label's text.
                        canvas.drawText(topLabel, xPos, y, outlinePaint);
                        y = bottomY + yPadding;
                        canvas.drawText(bottomLabel, xPos, y, outlinePaint);

                        y = topY + yPadding;
                        canvas.drawText(topLabel, xPos, y, mAxisLabelPaint);
                        y = bottomY + yPadding;
                        canvas.drawText(bottomLabel, xPos, y, mAxisLabelPaint);
                    }

                    xPos = xPos + maxWidth * alignment;
                } else {
                    float width = drawStreamValueLabels(canvas, xPos, positions, i, yPadding);
                    xPos = xPos + width * alignment;
                }
            } else {
                // Hidden streams draw nothing but still reserve a column: the wider of the min and
                // max labels for binary streams, otherwise the widest label formatted at each axis
                // entry.
                if (streamHelper.isBinaryStream(i)) {
                    String topLabel = streamHelper.getMaxLabel(i);
                    String bottomLabel = streamHelper.getMinLabel(i);

                    float bottomWidth = mAxisLabelPaint.measureText(bottomLabel);
                    float topWidth = mAxisLabelPaint.measureText(topLabel);
                    float maxWidth = Math.max(bottomWidth, topWidth);

                    xPos = xPos + maxWidth * alignment;
                } else {
                    float maxWidth = 0;
                    int from = mYAxis.mEntryCount;
                    for (int j = 0; j < from; j++) {
                        String label = streamHelper.formatLabelAt(i, mYAxis.mEntries[j]);
                        float width = mAxisLabelPaint.measureText(label);
                        maxWidth = Math.max(maxWidth, width);
                    }
                    xPos = xPos + maxWidth * alignment;
                }
            }

            xPos = xPos + xPadding * alignment;
        }
        return xPos;
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {

        // Entries in [from, to) are drawn; for example, 5 entries with the bottom one disabled and
        // the top one enabled give indices 1 to 4.
        final int from = mYAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        final int to = mYAxis.isDrawTopYLabelEntryEnabled()
                ? mYAxis.mEntryCount
                : (mYAxis.mEntryCount - 1);

        // draw
        for (int i = from; i < to; i++) {

            String text = mYAxis.getFormattedLabel(i);

            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, outlinePaint);

            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }

    /**
     * Draws the value labels of stream i at xPos and returns the width of the widest one; the
     * xPadding parameter carries the vertical text offset and is added to each y.
     */
    private float drawStreamValueLabels(Canvas canvas, float xPos, float[] positions, int i, float xPadding) {
        float maxWidth = 0F;
        // Height-scaled streams label every axis entry at its own pixel y, each in the stream's
        // color for that value.
        if (streamHelper.isHeightScaled(i)) {
            int from = mYAxis.mEntryCount;
            for (int j = 0; j < from; j++) {
                float value = mYAxis.mEntries[j];
                mAxisLabelPaint.setColor(streamHelper.getColorAt(i, value));

                String label = streamHelper.formatLabelAt(i, value);
                float width = mAxisLabelPaint.measureText(label);

                float y = positions[j * 2 + 1] + xPadding;

                canvas.drawText(label, xPos, y, outlinePaint);
                canvas.drawText(label, xPos, y, mAxisLabelPaint);

                maxWidth = Math.max(maxWidth, width);
            }
        } else {
            Transformer trans = getTransformer();

            float stepValue, value, maxValue;

            float spacing;
            float bottom = streamHelper.getBottomOffset(i);
            float top = streamHelper.getTopOffset(i);

            pixelBuffer[1] = bottom;
            trans.pointValuesToPixel(pixelBuffer);
            float bottomY = pixelBuffer[1];
            pixelBuffer[1] = top;
            trans.pointValuesToPixel(pixelBuffer);
            float topY = pixelBuffer[1];
            spacing = Math.abs(topY - bottomY);
            float singleY = mAxisLabelPaint.getFontSpacing();

            // A band shorter than one text line gets no labels, only the width of its bottom-value
            // label, measured with the outline paint.
            if (Float.compare(spacing, singleY) < 0) {
                //draw simple text
                String label = streamHelper.formatLabelAt(i, bottom);
                maxWidth = outlinePaint.measureText(label);
            } else {
                value = bottom;
                maxValue = top;
                int count;
                {
                    // Scales the axis label count by the band's share of the pixel span from the
                    // first to the last entry, then caps it by how many text lines fit in the
                    // band: label count 6, band 100px and span 300px give 2, and 20px lines allow
                    // 5, so count is 2.
                    float totalSpacing = positions[1] - positions[2 * mYAxis.mEntryCount - 1];
                    int range = mAxis.getLabelCount();
                    count = (int) (range * spacing / totalSpacing);
                    int singleCount = (int) (spacing / singleY);
                    count = Math.min(count, singleCount);
                }

                // When count is 0 and top exceeds bottom the step becomes infinite, so only the
                // bottom label is drawn.
                stepValue = (maxValue - value) / count;

                // Walks from bottom to top inclusive, giving count + 1 labels when the float steps
                // land exactly on top.
                while (value <= maxValue) {
                    mAxisLabelPaint.setColor(streamHelper.getColorAt(i, value));

                    //draw label for value
                    String label = streamHelper.formatLabelAt(i, value);
                    pixelBuffer[1] = value;
                    trans.pointValuesToPixel(pixelBuffer);
                    float width = mAxisLabelPaint.measureText(label);

                    canvas.drawText(label, xPos, pixelBuffer[1] + xPadding, outlinePaint);
                    canvas.drawText(label, xPos, pixelBuffer[1] + xPadding, mAxisLabelPaint);

                    maxWidth = Math.max(maxWidth, width);

                    value = value + stepValue;
                }
            }
        }
        return maxWidth;
    }

    @Override
    public void renderLimitLines(Canvas c) {

        List<LimitLine> limitLines = mYAxis.getLimitLines();

        if (limitLines == null || limitLines.size() <= 0) {
            return;
        }

        // Reuses the base class buffer; x stays 0 and only y is set for each line.
        float[] pts = mRenderLimitLinesBuffer;
        pts[0] = 0;
        pts[1] = 0;

        Path limitLinePath = mRenderLimitLines;
        limitLinePath.reset();

        for (int i = 0; i < limitLines.size(); i++) {

            LimitLine l = limitLines.get(i);

            if (!l.isEnabled()) {
                continue;
            }

            pts[1] = l.getLimit();

            mTrans.pointValuesToPixel(pts);

            String label = l.getLabel();

            // Holds the label's measured text width, or 0 with no label; the line is shortened by
            // this amount.
            float labelLineHeight = 0F;
            // if drawing the limit-value label is enabled
            boolean drawLabel = !TextUtils.isEmpty(label);


            LimitLabelPosition position = l.getLabelPosition();
            boolean leftAligned = isLeftAligned(position);

            if (drawLabel) {
                // The text style is applied before measuring so that the width matches the text
                // drawn later.
                mLimitLinePaint.setStyle(l.getTextStyle());
                mLimitLinePaint.setPathEffect(null);
                mLimitLinePaint.setColor(l.getTextColor());
                mLimitLinePaint.setTypeface(l.getTypeface());
                mLimitLinePaint.setStrokeWidth(0.5f);
                mLimitLinePaint.setTextSize(l.getTextSize());

                labelLineHeight = mLimitLinePaint.measureText(label);
            }

            // Lines closer than half a text line to the content bottom or top are skipped
            // entirely, including their label and shading.
            if (pts[1] + mLimitLinePaint.getFontSpacing() / 2
                    > mViewPortHandler.contentBottom()) {
                continue;
            }

            if (pts[1] - mLimitLinePaint.getFontSpacing() / 2
                    < mViewPortHandler.contentTop()) {
                continue;
            }


            int save = c.save();
            // Clips to the content area grown vertically by the line width, so a line lying on the
            // top or bottom edge is not cut by the clip.
            mLimitLineClippingRect.set(mViewPortHandler.getContentRect());
            mLimitLineClippingRect.inset(0, -l.getLineWidth());
            c.clipRect(mLimitLineClippingRect);

            // draw the limit-line
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());

            limitLinePath.moveTo(mViewPortHandler.contentLeft(), pts[1]);
            // The line ends before the label plus labelPadding; with no label it stops
            // labelPadding short of contentRight.
            float lineEndX = mViewPortHandler.contentRight() - labelLineHeight - labelPadding;
            limitLinePath.lineTo(lineEndX, pts[1]);

            c.drawPath(limitLinePath, mLimitLinePaint);
            // Reset so that the next limit line's path does not redraw this one.
            limitLinePath.reset();


            // Right-positioned lines shade the content area on one side. A SuperGraphLimitLine
            // supplies the fill color through getIndex; any other line uses the line color just
            // set on the paint.
            if (!leftAligned) {
                if (l instanceof SuperGraphLimitLine) {
                    fillPaint.setColor(((SuperGraphLimitLine) l).getIndex());
                } else {
                    fillPaint.setColor(mLimitLinePaint.getColor());
                }

                if (position == LimitLabelPosition.RIGHT_TOP) {
                    c.drawRect(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                            mViewPortHandler.contentRight(), pts[1], fillPaint);
                } else if (position == LimitLabelPosition.RIGHT_BOTTOM) {
                    c.drawRect(mViewPortHandler.contentLeft(), pts[1],
                            mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), fillPaint);
                }
            }

            if (drawLabel) {
                // The text settings are applied again because drawing the line switched the paint
                // to stroke style, line color and the dash effect.
                mLimitLinePaint.setStyle(l.getTextStyle());
                mLimitLinePaint.setPathEffect(null);
                mLimitLinePaint.setColor(l.getTextColor());
                mLimitLinePaint.setTypeface(l.getTypeface());
                mLimitLinePaint.setStrokeWidth(0.5f);
                mLimitLinePaint.setTextSize(l.getTextSize());


                mLimitLinePaint.setTextAlign(Paint.Align.RIGHT);

                // Right-aligned at contentRight, with the baseline one descent below the line's y.
                float y = pts[1] + mLimitLinePaint.descent();

                c.drawText(label, mViewPortHandler.contentRight(), y, mLimitLinePaint);
            }
            // Removes this line's clip before the next line is drawn.
            c.restoreToCount(save);
        }
    }
}
