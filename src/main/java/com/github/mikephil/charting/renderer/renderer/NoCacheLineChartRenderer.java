/*
 * Draws line chart data sets straight onto the canvas each frame. drawData walks the visible sets
 * of the provider's line data and picks a cubic or a linear path for each set. drawExtras adds
 * entry circles, drawValues adds labels and drawHighlighted adds crosshairs. Every pass sets the
 * shared mXBounds from the chart and the set before reading entries, so its index range always
 * belongs to the set being drawn. Lines and fills are built in value coordinates and turned into
 * pixels by the set's axis Transformer just before drawing; the shared mRenderPaint is restyled
 * for each set.
 */
package com.github.mikephil.charting.renderer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineRadarRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Line renderer that draws straight onto the chart's canvas. Unlike the library's line renderer it
 * keeps no chart-sized bitmap and no pre-rendered circle bitmaps, so nothing has to be reallocated
 * when the chart is resized and every draw reflects the current data.
 *
 * Lines are drawn as segments between the entries inside the visible x range (stepped sets get a
 * horizontal then a vertical segment per step), cubic sets as a bezier path; fills close the line
 * down to the set's fill line.
 */
public class NoCacheLineChartRenderer extends LineRadarRenderer {

    /**
     * Source of the line data, the fill line position and the per-axis transformers; everything
     * drawn is read from it at draw time.
     */
    protected LineDataProvider mChart;

    /** Value pairs for drawLines, grown when a set needs more room. */
    protected float[] mLineBuffer = new float[4];

    /**
     * Reused for each chunk of a linear fill; generateFilledPath resets it, so one path object
     * serves every chunk and every set.
     */
    protected Path mGenerateFilledPathBuffer = new Path();

    /**
     * Spline of the current cubic set, reset at the start of each drawCubicBezier and converted to
     * pixels in place before it is stroked.
     */
    protected Path cubicPath = new Path();
    /**
     * Copy of cubicPath taken before the stroke's pixel conversion; drawCubicFill closes and
     * converts this copy itself.
     */
    protected Path cubicFillPath = new Path();

    /**
     * Scratch point for drawValues and drawCircles: holds one entry's x and y, which are converted
     * to pixels in place.
     */
    private final float[] circleBuffer = new float[2];
    /**
     * One decimal place with thousands grouping, so a value of 1234.56 is written as 1,234.6.
     */
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");

    public NoCacheLineChartRenderer(LineDataProvider chart, ChartAnimator animator,
                                    ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** Nothing is cached, so there are no buffers to size. */
    @Override
    public void initBuffers() {
    }

    /**
     * With no line data at all nothing is drawn; hidden sets are skipped here and empty sets in
     * drawDataSet.
     */
    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible()) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        // With no entries there is nothing to bound, and both the cubic and the linear paths read
        // the first visible entry.
        if (dataSet.getEntryCount() < 1) {
            return;
        }

        // Width and dash are set here for both modes; colour and style are set inside each path.
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

        if (dataSet.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
            drawCubicBezier(c, dataSet);
        } else {
            drawLinear(c, dataSet);
        }

        mRenderPaint.setPathEffect(null);
    }

    /**
     * Each visible entry is joined to the next by a cubic curve whose control points follow the
     * neighbouring entries, scaled by the set's cubic intensity.
     */
    protected void drawCubicBezier(Canvas c, ILineDataSet dataSet) {
        float phaseY = mAnimator.getPhaseY();
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        // min is the first visible index and range the count of entries after it, so the curve
        // loop below runs from min+1 to min+range.
        mXBounds.set(mChart, dataSet);

        float intensity = dataSet.getCubicIntensity();

        cubicPath.reset();

        // A range below 1, meaning a single visible entry, builds no curve.
        if (mXBounds.range >= 1) {
            final int firstIndex = mXBounds.min + 1;

            Entry prevPrev;
            // prev starts one entry left of the first visible one (or at it when that is index 0),
            // so the first curve's control point can lean toward the neighbour off screen.
            Entry prev = dataSet.getEntryForIndex(Math.max(firstIndex - 2, 0));
            Entry cur = dataSet.getEntryForIndex(Math.max(firstIndex - 1, 0));
            Entry next = cur;
            // nextIndex remembers which entry next holds, so the following iteration reuses it as
            // cur instead of fetching it again.
            int nextIndex = -1;

            if (cur == null) {
                return;
            }

            cubicPath.moveTo(cur.getX(), cur.getY() * phaseY);

            for (int j = mXBounds.min + 1; j <= mXBounds.range + mXBounds.min; j++) {
                prevPrev = prev;
                prev = cur;
                cur = nextIndex == j ? next : dataSet.getEntryForIndex(j);

                // At the last entry next repeats cur, so curDx and curDy reduce to cur minus prev.
                nextIndex = j + 1 < dataSet.getEntryCount() ? j + 1 : j;
                next = dataSet.getEntryForIndex(nextIndex);

                // With intensity 0.2, prevPrev at x 0 and cur at x 10, prevDx is 2, so the first
                // control point sits 2 units right of prev. The second sits curDx left of cur,
                // keeping the tangent at each entry parallel to the line through its two
                // neighbours.
                float prevDx = (cur.getX() - prevPrev.getX()) * intensity;
                float prevDy = (cur.getY() - prevPrev.getY()) * intensity;
                float curDx = (next.getX() - prev.getX()) * intensity;
                float curDy = (next.getY() - prev.getY()) * intensity;

                cubicPath.cubicTo(prev.getX() + prevDx, (prev.getY() + prevDy) * phaseY,
                        cur.getX() - curDx,
                        (cur.getY() - curDy) * phaseY, cur.getX(), cur.getY() * phaseY);
            }
        }

        // The fill gets its own copy, since drawCubicFill closes and converts the path it is given.
        if (dataSet.isDrawFilledEnabled()) {
            cubicFillPath.reset();
            cubicFillPath.addPath(cubicPath);
            drawCubicFill(c, dataSet, cubicFillPath, trans, mXBounds);
        }

        mRenderPaint.setColor(dataSet.getColor());
        mRenderPaint.setStyle(Paint.Style.STROKE);

        // Converted only after the fill has taken its copy, because the fill must be closed in
        // value space.
        trans.pathValueToPixel(cubicPath);
        c.drawPath(cubicPath, mRenderPaint);

        mRenderPaint.setPathEffect(null);
    }

    /**
     * Closes the spline (in value space) down to the fill line and fills it.
     */
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans, XBounds bounds) {
        // The fill line value comes from the set's fill formatter, in the same y units as the
        // entries.
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);

        // From the spline's end the path drops to the fill line under the last visible entry, runs
        // back under the first one and closes.
        spline.lineTo(dataSet.getEntryForIndex(bounds.min + bounds.range).getX(), fillMin);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin);
        spline.close();

        trans.pathValueToPixel(spline);

        final Drawable drawable = dataSet.getFillDrawable();
        // A fill drawable takes precedence over the fill colour and alpha.
        if (drawable != null) {
            drawFilledPath(c, spline, drawable);
        } else {
            drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    /**
     * Draws the visible entries as line segments in one drawLines call. A segment is 2 points, a
     * stepped one 4 points (horizontal to the next x at the previous y, then vertical).
     */
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        int entryCount = dataSet.getEntryCount();

        final boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;
        // Points per entry pair: 2 for a straight segment, 4 for a stepped one; each point takes
        // two floats in mLineBuffer.
        final int pointsPerEntryPair = isDrawSteppedEnabled ? 4 : 2;

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseY = mAnimator.getPhaseY();

        mRenderPaint.setStyle(Paint.Style.STROKE);

        mXBounds.set(mChart, dataSet);

        // The fill is drawn before the line, so the line stays on top of it.
        if (dataSet.isDrawFilledEnabled() && entryCount > 0) {
            drawLinearFill(c, dataSet, trans, mXBounds);
        }

        // The buffer is sized for every entry, not just the visible ones, so it only grows when a
        // set gains entries. It is then made twice the needed size: 50 linear entries need 200
        // floats and the buffer grows to 400.
        if (mLineBuffer.length < Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 2) {
            mLineBuffer = new float[Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 4];
        }

        Entry e1 = dataSet.getEntryForIndex(mXBounds.min);
        if (e1 != null) {
            int j = 0;
            // Each x writes the segment from the entry at x-1 to the entry at x, so range+1
            // visible entries produce range+1 segments.
            for (int x = mXBounds.min; x <= mXBounds.range + mXBounds.min; x++) {
                // The first segment joins the first visible entry to itself (or to its left
                // neighbour), so a single visible entry still draws a point-sized line.
                e1 = dataSet.getEntryForIndex(x == 0 ? 0 : (x - 1));
                Entry e2 = dataSet.getEntryForIndex(x);
                if (e1 == null || e2 == null) {
                    continue;
                }

                mLineBuffer[j++] = e1.getX();
                mLineBuffer[j++] = e1.getY() * phaseY;

                // The stepped corner point is written twice, so the horizontal run ends one
                // segment and the vertical one starts the next, keeping the buffer in whole point
                // pairs for drawLines.
                if (isDrawSteppedEnabled) {
                    mLineBuffer[j++] = e2.getX();
                    mLineBuffer[j++] = e1.getY() * phaseY;
                    mLineBuffer[j++] = e2.getX();
                    mLineBuffer[j++] = e1.getY() * phaseY;
                }

                mLineBuffer[j++] = e2.getX();
                mLineBuffer[j++] = e2.getY() * phaseY;
            }

            if (j > 0) {
                // The whole buffer is converted to pixels, not only the j floats just written;
                // drawLines below reads only the first size floats.
                trans.pointValuesToPixel(mLineBuffer);

                // size counts floats: range+1 pairs of pointsPerEntryPair points at two floats
                // each, so 10 visible linear entries (range 9) give 40.
                final int size = Math.max((mXBounds.range + 1) * pointsPerEntryPair, pointsPerEntryPair) * 2;

                mRenderPaint.setColor(dataSet.getColor());
                c.drawLines(mLineBuffer, 0, size, mRenderPaint);
            }
        }

        mRenderPaint.setPathEffect(null);
    }

    /**
     * Fills the visible entries in chunks of 128, each closed down to the fill line, so no single
     * path grows too large.
     */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
        final Path filled = mGenerateFilledPathBuffer;

        final int startingIndex = bounds.min;
        final int endingIndex = bounds.range + bounds.min;
        final int indexInterval = 128;

        int currentStartIndex;
        int currentEndIndex;
        int iterations = 0;

        // Chunks share their boundary entry, so 0..300 is filled as 0..128, 128..256 and 256..300,
        // and the pieces join without a gap. The loop ends once a chunk's start passes the last
        // visible index (384 > 300 here); a single visible entry still makes one chunk of one
        // point.
        do {
            currentStartIndex = startingIndex + (iterations * indexInterval);
            currentEndIndex = Math.min(currentStartIndex + indexInterval, endingIndex);

            if (currentStartIndex <= currentEndIndex) {
                generateFilledPath(dataSet, currentStartIndex, currentEndIndex, filled);

                trans.pathValueToPixel(filled);

                final Drawable drawable = dataSet.getFillDrawable();
                if (drawable != null) {
                    drawFilledPath(c, filled, drawable);
                } else {
                    drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
                }
            }

            iterations++;
        } while (currentStartIndex <= currentEndIndex);
    }

    /**
     * Builds the fill path in value space for the entries startIndex..endIndex.
     */
    private void generateFilledPath(final ILineDataSet dataSet, final int startIndex, final int endIndex,
                                    final Path outputPath) {
        final float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        final float phaseY = mAnimator.getPhaseY();
        final boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;

        final Path filled = outputPath;
        filled.reset();

        final Entry entry = dataSet.getEntryForIndex(startIndex);

        // The path starts on the fill line under the first entry, climbs to it, follows the
        // entries and drops back to the fill line under the last one before closing.
        filled.moveTo(entry.getX(), fillMin);
        filled.lineTo(entry.getX(), entry.getY() * phaseY);

        Entry currentEntry = null;
        Entry previousEntry = entry;
        for (int x = startIndex + 1; x <= endIndex; x++) {
            currentEntry = dataSet.getEntryForIndex(x);

            // For a stepped set the path first runs level at the previous entry's y to the current
            // x, matching the stepped line.
            if (isDrawSteppedEnabled) {
                filled.lineTo(currentEntry.getX(), previousEntry.getY() * phaseY);
            }

            filled.lineTo(currentEntry.getX(), currentEntry.getY() * phaseY);

            previousEntry = currentEntry;
        }

        // currentEntry stays null when the chunk has a single entry, so the path closes straight
        // back from that entry's point to the fill line.
        if (currentEntry != null) {
            filled.lineTo(currentEntry.getX(), fillMin);
        }

        filled.close();
    }

    /**
     * Writes each visible entry's y above its point for sets that draw values.
     */
    @Override
    public void drawValues(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        float phaseY = mAnimator.getPhaseY();
        for (ILineDataSet dataSet : lineData.getDataSets()) {
            if (!dataSet.isVisible() || !dataSet.isDrawValuesEnabled() || dataSet.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            mXBounds.set(mChart, dataSet);

            // Values sit above the circles when those are drawn.
            float offset = dataSet.isDrawCirclesEnabled() ? dataSet.getCircleRadius() : 0f;
            mValuePaint.setColor(dataSet.getColor());

            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry e = dataSet.getEntryForIndex(j);
                circleBuffer[0] = e.getX();
                circleBuffer[1] = e.getY() * phaseY;
                trans.pointValuesToPixel(circleBuffer);
                // A point right of the content area ends the set's loop, since later entries lie
                // further right; a point left of it is only skipped.
                if (!mViewPortHandler.isInBoundsRight(circleBuffer[0])) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(circleBuffer[0])) {
                    continue;
                }
                // The baseline is lifted by the circle radius and the paint's descent, so the
                // label's lowest glyph parts clear the point.
                c.drawText(valueFormat.format(e.getY()), circleBuffer[0],
                        circleBuffer[1] - offset - mValuePaint.descent(), mValuePaint);
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        drawCircles(c);
    }

    /**
     * Draws a filled circle of the set's radius and colour on every visible entry, straight onto
     * the canvas.
     */
    protected void drawCircles(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        float phaseY = mAnimator.getPhaseY();
        // The FILL style is set once for all sets; only the colour changes per set.
        mRenderPaint.setStyle(Paint.Style.FILL);

        for (ILineDataSet dataSet : lineData.getDataSets()) {
            if (!dataSet.isVisible() || !dataSet.isDrawCirclesEnabled() || dataSet.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            mXBounds.set(mChart, dataSet);
            mRenderPaint.setColor(dataSet.getColor());

            for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++) {
                Entry e = dataSet.getEntryForIndex(j);
                // A missing entry ends the set's loop rather than being skipped.
                if (e == null) {
                    break;
                }
                circleBuffer[0] = e.getX();
                circleBuffer[1] = e.getY() * phaseY;
                trans.pointValuesToPixel(circleBuffer);

                if (!mViewPortHandler.isInBoundsRight(circleBuffer[0])) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(circleBuffer[0])) {
                    continue;
                }
                c.drawCircle(circleBuffer[0], circleBuffer[1], dataSet.getCircleRadius(), mRenderPaint);
            }
        }
    }

    /**
     * Each highlight is moved onto the entry nearest its x (and y) and drawn as a vertical and a
     * horizontal line through that entry.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isVisible()) {
                continue;
            }
            // CLOSEST picks the entry nearest the highlight's x, with y choosing among entries at
            // that x, so a highlight between entries still snaps to one.
            Entry e = set.getEntryForXValue(high.getX(), high.getY(), DataSet.Rounding.CLOSEST);
            if (e == null) {
                continue;
            }
            MPPointD pix = mChart.getTransformer(set.getAxisDependency())
                    .getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            // setDraw stores the pixel position on the highlight, for whatever later draws at the
            // highlighted point.
            high.setDraw((float) pix.x, (float) pix.y);

            // Both lines span only the content area, not the axis margins.
            c.drawLine((float) pix.x, mViewPortHandler.contentTop(), (float) pix.x,
                    mViewPortHandler.contentBottom(), mHighlightPaint);
            c.drawLine(mViewPortHandler.contentLeft(), (float) pix.y, mViewPortHandler.contentRight(),
                    (float) pix.y, mHighlightPaint);
        }
    }
}
