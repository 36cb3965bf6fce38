/*
 * Draws line data sets with optional gradient shaders, fills clamped to per-series y bounds, and
 * dots for isolated entries. drawDataSet picks the shaders for the line and fill paints and stores
 * a fill shader in linearGradient, then calls drawLinear. drawLinear fills the area first through
 * drawFillArea, which either builds one continuous path or fills chunk by chunk with
 * buildFillSegment, and then strokes segments or draws dots. Fills made in drawFillArea go through
 * the colour overload of drawFilledPath, which applies linearGradient when set. The gradient
 * field, mRenderPaint's shader and path effect, and fillPaint's shader are all reset after each
 * drawDataSet call, so nothing carries over to the next data set.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer;
import com.github.mikephil.charting.renderer.renderer.CombinedOrderedRenderer;
import com.github.mikephil.charting.renderer.renderer.NoCacheLineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

class GradientLineChartRenderer extends NoCacheLineChartRenderer implements CombinedOrderedRenderer {

    /**
     * Shader for the fill paths of the data set now being drawn. drawDataSet sets it,
     * drawFilledPath reads it, and it is nulled once drawLinear returns. When it is null,
     * drawFilledPath keeps whatever shader drawDataSet put on fillPaint.
     */
    private LinearGradient linearGradient = null;
    /**
     * Reallocated before each use to the size the drawing branch needs: 4 floats for plain lines,
     * more for stepped charts.
     */
    private float[] segmentBuffer = new float[4];
    /**
     * Scratch space for converting one value-space point (x, y) to pixels in place.
     */
    private final float[] pointBuffer = new float[2];

    /**
     * Supplies the lower and upper y bounds that fill edges are clamped to, looked up by the data
     * set's series index.
     */
    private SuperGraphAxisHelper gradientProvider;
    /**
     * Paint for every colour fill. Its FILL style is set once in the constructor, and its shader
     * changes per data set.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GradientLineChartRenderer(LineDataProvider chart, ChartAnimator animator,
                              ViewPortHandler viewPortHandler,
                              SuperGraphAxisHelper gradientProvider) {
        super(chart, animator, viewPortHandler);
        this.gradientProvider = gradientProvider;
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Looks up the data set by its index in the chart's line data and skips it when it is absent
     * or hidden.
     */
    @Override
    public void drawDataSet(Canvas c, int index) {
        ILineDataSet set = mChart.getLineData().getDataSetByIndex(index);
        if (set == null || !set.isVisible()) {
            return;
        }
        drawDataSet(c, set);
    }

    /**
     * Sets the shaders for one data set, draws it, then clears the per-set state. For a
     * SuperGraphLineDataSet with a fill gradient, that gradient shades both the line and the fill.
     * linearGradient is then swapped to an alpha gradient, which drawFilledPath applies to fills
     * instead. Without a fill gradient, lines are unshaded, and only non-stepped sets with fill
     * gradient enabled get an alpha gradient of the line colour. Other data sets draw in plain
     * colours.
     */
    @Override
    public void drawDataSet(final Canvas c, ILineDataSet dataSet) {
        // With no entries there is nothing to draw, and later steps read the entry at the lower
        // visible bound.
        if (dataSet.getEntryCount() < 1) {
            return;
        }

        // Stroke width and dash effect apply to every stroke this set draws. The dash is cleared
        // again at the end.
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
        if (dataSet instanceof SuperGraphLineDataSet) {
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            SuperGraphLineDataSet set = ((SuperGraphLineDataSet) dataSet);

            linearGradient = set.createFillGradient(trans);
            if (linearGradient != null) {
                mRenderPaint.setShader(linearGradient);
                fillPaint.setShader(linearGradient);
                // fillPaint already holds the fill gradient here. Replacing linearGradient makes
                // drawFilledPath override it with the alpha gradient, unless the factory returned
                // null.
                if (set.getFillGradientEnabled()) {
                    linearGradient = set.createColorAlphaGradient(trans);
                } else {
                    linearGradient = set.createFillAlphaGradient(trans);
                }
            } else {
                mRenderPaint.setShader(null);
                fillPaint.setShader(null);

                boolean isStepChart = (dataSet.getMode() == LineDataSet.Mode.STEPPED);
                if (set.getFillGradientEnabled() && !isStepChart) {
                    linearGradient = set.createAlphaGradient(dataSet.getColor(), trans);
                }
            }
        } else {
            mRenderPaint.setShader(null);
            fillPaint.setShader(null);
        }

        drawLinear(c, dataSet);
        // Reset so the next data set, which may not be a SuperGraphLineDataSet, starts with no
        // gradient, shader or dash effect.
        linearGradient = null;
        mRenderPaint.setShader(null);
        mRenderPaint.setPathEffect(null);
        fillPaint.setShader(null);
    }

    @Override
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans, BarLineScatterCandleBubbleRenderer.XBounds bounds) {

        // Closes the spline into an area: down to the fill line below the last visible entry, back
        // to the first visible entry's x, then converted to pixels. bounds.min + bounds.range is
        // the index of the last visible entry. A fill drawable, if the set has one, takes
        // precedence over fill colour and alpha.
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);

        spline.lineTo(dataSet.getEntryForIndex(bounds.min + bounds.range).getX(), fillMin);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin);
        spline.close();

        trans.pathValueToPixel(spline);

        final Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            drawFilledPath(c, spline, drawable);
        } else {
            drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    @Override
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        // Draws the fill first so lines and dots paint over it, then picks a branch by the two
        // flags. With both set, it draws one polyline plus an extension to the right edge. With
        // fill gradient alone, it strokes only pairs of entries at most one x unit apart and dots
        // isolated entries. With neither set, it draws only those dots. With gradient set and fill
        // gradient off, only the fill is drawn. Plain data sets have both flags false.
        boolean gradient = false;
        boolean fillGradient = false;
        if (dataSet instanceof SuperGraphLineDataSet) {
            SuperGraphLineDataSet set = (SuperGraphLineDataSet) dataSet;
            gradient = set.getGradientEnabled();
            fillGradient = set.getFillGradientEnabled();
        }

        boolean isDrawFilledEnabled = dataSet.isDrawFilledEnabled();
        int entryCount = dataSet.getEntryCount();

        boolean isStepChart = (dataSet.getMode() == LineDataSet.Mode.STEPPED);
        // Points written per entry pair. A stepped pair makes two segments (four points), a plain
        // pair one segment (two points), and each point takes two floats.
        int valueToPixelMatrixMode;
        if (isStepChart) {
            valueToPixelMatrixMode = 4;
        } else {
            valueToPixelMatrixMode = 2;
        }

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseY = mAnimator.getPhaseY();

        mRenderPaint.setStyle(Paint.Style.STROKE);

        // Computes the visible entry index range (min, max, range) for this set from the chart's
        // viewport.
        mXBounds.set(this.mChart, dataSet);

        // A fill is only attempted with at least two entries.
        if (isDrawFilledEnabled && entryCount > 1) {
            drawFillArea(c, dataSet, trans, mXBounds, gradient);
        }

        if (fillGradient) {
            Entry prev = dataSet.getEntryForIndex(mXBounds.min);
            // A missing entry at the lower bound leaves nothing to anchor on, so the method stops
            // before drawing any lines.
            if (prev == null) {
                mRenderPaint.setPathEffect(null);
                return;
            }

            if (gradient) {
                // A single entry cannot form a segment, so it is drawn as a filled dot: radius 1
                // for stepped sets, the set's circle radius otherwise.
                if (entryCount == 1) {
                    // draw one point
                    this.mRenderPaint.setColor(dataSet.getColor());
                    this.mRenderPaint.setAlpha(255);

                    pointBuffer[0] = prev.getX();
                    pointBuffer[1] = prev.getY() * phaseY;

                    trans.pointValuesToPixel(pointBuffer);
                    this.mRenderPaint.setStyle(Paint.Style.FILL);
                    if (isStepChart) {
                        c.drawCircle(pointBuffer[0], pointBuffer[1], 1f, mRenderPaint);
                    } else {
                        c.drawCircle(pointBuffer[0], pointBuffer[1], dataSet.getCircleRadius(), mRenderPaint);
                    }
                } else {
                    // draw with no alpha
                    this.mRenderPaint.setColor(dataSet.getColor());
                    this.mRenderPaint.setAlpha(255);

                    // Grows the shared line buffer when it holds fewer floats than the worst case
                    // (pairs times points per pair times two). The new buffer is twice that size,
                    // so later frames rarely reallocate.
                    if (this.mLineBuffer.length < Math.max(entryCount * valueToPixelMatrixMode, valueToPixelMatrixMode) * 2) {
                        this.mLineBuffer = new float[Math.max(entryCount * valueToPixelMatrixMode, valueToPixelMatrixMode) * 4];
                    }

                    int size = 0;
                    float x = 0;
                    float y = 0;
                    int index = mXBounds.min + 1;
                    int lastGradIndex = -1;
                    // Writes one segment per visible pair (index - 1, index) in value space.
                    // Stepped pairs add a horizontal run at the previous y, then a vertical run to
                    // the current y. Pairs with a missing entry are skipped, and x and y track the
                    // last endpoint written.
                    while (index <= mXBounds.max) {
                        prev = dataSet.getEntryForIndex(index - 1);
                        Entry currentPoint = dataSet.getEntryForIndex(index);
                        if (prev == null || currentPoint == null) {
                            index++;
                            continue;
                        }

                        mLineBuffer[size++] = prev.getX();
                        mLineBuffer[size++] = prev.getY() * phaseY;

                        if (isStepChart) {
                            this.mLineBuffer[size++] = currentPoint.getX();
                            this.mLineBuffer[size++] = prev.getY() * phaseY;

                            this.mLineBuffer[size++] = currentPoint.getX();
                            this.mLineBuffer[size++] = prev.getY() * phaseY;
                        }

                        this.mLineBuffer[size++] = currentPoint.getX();
                        this.mLineBuffer[size++] = currentPoint.getY() * phaseY;

                        x = currentPoint.getX();
                        y = currentPoint.getY() * phaseY;

                        lastGradIndex = index;
                        index++;
                    }

                    // A size above zero means at least one segment was written.
                    if (size > 0) {
                        trans.pointValuesToPixel(mLineBuffer);

                        pointBuffer[0] = x;
                        pointBuffer[1] = y;

                        trans.pointValuesToPixel(pointBuffer);

                        // The number of floats drawn comes from the visible range, not from size.
                        // For example, range 3 in a plain set gives max(3*2, 2)*2 = 12 floats,
                        // which is three segments.
                        size = Math.max(mXBounds.range * valueToPixelMatrixMode, valueToPixelMatrixMode) * 2;

                        c.drawLines(mLineBuffer, 0, size, this.mRenderPaint);
                        // If the last point ends left of the content's right edge, a horizontal
                        // line carries its value to that edge.
                        int pixelX = (int) pointBuffer[0];
                        if (Float.compare(pixelX, mViewPortHandler.contentRight()) < 0) {
                            int pixelY = (int) pointBuffer[1];
                            c.drawLine(
                                    pixelX,
                                    pixelY,
                                    mViewPortHandler.contentRight(),
                                    pixelY,
                                    this.mRenderPaint);
                        }
                    }

                    // When no segment was written, for example with range 0, the last entry of the
                    // whole set (not of the visible range) is drawn as a horizontal line across
                    // the full content width.
                    if (lastGradIndex == -1) {
                        Entry lastPoint = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);
                        pointBuffer[0] = lastPoint.getX();
                        pointBuffer[1] = lastPoint.getY();
                        trans.pointValuesToPixel(pointBuffer);

                        int pixelY = (int) pointBuffer[1];
                        c.drawLine(
                                mViewPortHandler.contentLeft(),
                                pixelY,
                                mViewPortHandler.contentRight(),
                                pixelY,
                                this.mRenderPaint);
                    }
                }
            } else {
                // Stepped segments need the corner point twice, ending one line and starting the next.
                int segmentBufferSize = isStepChart ? 8 : 4;
                // Dots use only the first two floats; segments use the whole buffer.
                if (this.segmentBuffer.length != segmentBufferSize) {
                    this.segmentBuffer = new float[segmentBufferSize];
                }

                this.mRenderPaint.setColor(dataSet.getColor());
                this.mRenderPaint.setAlpha(255);

                // from is the truncated x distance from prev to the current entry, and a value
                // above 1 counts as a gap. lastFrom keeps the previous pair's distance, so an
                // entry is dotted only when gaps lie on both sides of it. Example with x = 0, 1,
                // 5, 9: the pair 0-1 strokes a line, 1-5 draws nothing, 5-9 dots 5, and the check
                // after the loop dots 9.
                int lastFrom = 1;
                int index = mXBounds.min + 1;
                while (index <= mXBounds.max) {
                    Entry currentPoint = dataSet.getEntryForIndex(index);
                    if (currentPoint == null) {
                        index++;
                        continue;
                    }

                    // The cast truncates, so a distance of 1.9 counts as 1 and the pair is joined.
                    int from = (int) (currentPoint.getX() - prev.getX());
                    if (from > 1) {
                        if (lastFrom > 1) {
                            segmentBuffer[0] = prev.getX();
                            segmentBuffer[1] = prev.getY() * phaseY;

                            trans.pointValuesToPixel(segmentBuffer);
                            this.mRenderPaint.setStyle(Paint.Style.FILL);
                            if (isStepChart) {
                                c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1f, mRenderPaint);
                            } else {
                                c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.getCircleRadius(), mRenderPaint);
                            }
                        }
                    } else {
                        segmentBuffer[0] = prev.getX();
                        segmentBuffer[1] = prev.getY() * phaseY;

                        if (isStepChart) {
                            segmentBuffer[2] = currentPoint.getX();
                            segmentBuffer[3] = prev.getY() * phaseY;

                            segmentBuffer[4] = currentPoint.getX();
                            segmentBuffer[5] = prev.getY() * phaseY;

                            segmentBuffer[6] = currentPoint.getX();
                            segmentBuffer[7] = currentPoint.getY() * phaseY;
                        } else {
                            segmentBuffer[2] = currentPoint.getX();
                            segmentBuffer[3] = currentPoint.getY() * phaseY;
                        }

                        // Converts every float in the buffer to pixels, so both corners of a
                        // stepped pair are transformed together.
                        trans.pointValuesToPixel(segmentBuffer);
                        this.mRenderPaint.setStyle(Paint.Style.STROKE);
                        c.drawLines(segmentBuffer, 0, segmentBufferSize, this.mRenderPaint);
                    }
                    prev = currentPoint;
                    lastFrom = from;
                    index++;
                }

                // Dots the final entry when it follows a gap, or when the set has one entry and
                // the loop never ran.
                if (lastFrom > 1 || (lastFrom == 1 && entryCount == 1)) {
                    segmentBuffer[0] = prev.getX();
                    segmentBuffer[1] = prev.getY() * phaseY;

                    trans.pointValuesToPixel(segmentBuffer);

                    this.mRenderPaint.setStyle(Paint.Style.FILL);
                    if (isStepChart) {
                        c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1f, mRenderPaint);
                    } else {
                        c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.getCircleRadius(), mRenderPaint);
                    }
                }
            }
        } else {
            // Same gap rule as above but with no strokes: only entries isolated on both sides,
            // plus a trailing isolated or sole entry, get dots. The loop runs to min + range, the
            // last visible index.
            if (!gradient) {
                Entry prev = dataSet.getEntryForIndex(mXBounds.min);
                if (prev == null) {
                    mRenderPaint.setPathEffect(null);
                    return;
                }

                // Only the first two floats are used here, for the dot position.
                int segmentBufferSize = isStepChart ? 6 : 4;
                if (this.segmentBuffer.length != segmentBufferSize) {
                    this.segmentBuffer = new float[segmentBufferSize];
                }

                this.mRenderPaint.setColor(dataSet.getColor());
                this.mRenderPaint.setAlpha(255);

                int lastFrom = 1;
                int index = mXBounds.min + 1;
                int endIndex = (mXBounds.range + mXBounds.min);
                while (index <= endIndex) {
                    Entry currentPoint = dataSet.getEntryForIndex(index);
                    if (currentPoint == null) {
                        index++;
                        continue;
                    }

                    int from = (int) (currentPoint.getX() - prev.getX());
                    if (from > 1) {
                        if (lastFrom > 1) {
                            segmentBuffer[0] = prev.getX();
                            segmentBuffer[1] = prev.getY() * phaseY;

                            trans.pointValuesToPixel(segmentBuffer);
                            this.mRenderPaint.setStyle(Paint.Style.FILL);
                            if (isStepChart) {
                                c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1f, mRenderPaint);
                            } else {
                                c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.getCircleRadius(), mRenderPaint);
                            }
                        }
                    }
                    prev = currentPoint;
                    lastFrom = from;
                    index++;
                }

                if (lastFrom > 1 || (lastFrom == 1 && entryCount == 1)) {
                    segmentBuffer[0] = prev.getX();
                    segmentBuffer[1] = prev.getY() * phaseY;

                    trans.pointValuesToPixel(segmentBuffer);

                    this.mRenderPaint.setStyle(Paint.Style.FILL);
                    if (isStepChart) {
                        c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1f, mRenderPaint);
                    } else {
                        c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.getCircleRadius(), mRenderPaint);
                    }
                }
            }
        }
        // Clears the path effect on the normal exit; the early returns clear it themselves.
        mRenderPaint.setPathEffect(null);
    }

    /**
     * Draws a filled linear path on the canvas.
     */
    private void drawFillArea(Canvas c, ILineDataSet dataSet, Transformer trans, BarLineScatterCandleBubbleRenderer.XBounds bounds, boolean gradient) {
        // Builds paths in value space and converts each finished path to pixels before drawing.
        // With gradient, the area under the line is one path that is flushed every 31 loop steps
        // and split at x spans over 100 units. A final rectangle then extends the last value to
        // the content's right edge. Without gradient, the visible range is filled in chunks by
        // buildFillSegment, which leaves spans between entries more than one x unit apart
        // unfilled.
        Path mGenerateFilledPathBuffer = this.mGenerateFilledPathBuffer;
        // fillMin is the baseline y in value space that every fill closes down to.
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        float phaseY = mAnimator.getPhaseY();
        boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;

        int minx = bounds.min;
        int maxx = bounds.max;

        int fillColor = dataSet.getFillColor();
        int fillAlpha = dataSet.getFillAlpha();

        float gradientTop = 0;
        float gradientBottom = 0;
        boolean isGradientSet = false;
        // Only SuperGraphLineDataSet sets have clamp bounds, and the fill's top edge is then held
        // between them. For example, with bounds 0 and 50, a point at y 80 fills only up to 50.
        // Other sets use the raw y times phaseY.
        if (dataSet instanceof SuperGraphLineDataSet) {
            int seriesIndex = ((SuperGraphLineDataSet) dataSet).getSeriesIndex();
            gradientBottom = gradientProvider.getBottomOffset(seriesIndex);
            gradientTop = gradientProvider.getTopOffset(seriesIndex);
            isGradientSet = true;
        }

        if (gradient) {
            if (bounds.range > 0) {
                Entry prev = dataSet.getEntryForIndex(minx);
                mGenerateFilledPathBuffer.reset();
                mGenerateFilledPathBuffer.moveTo(prev.getX(), fillMin);

                float switchY = isGradientSet
                        ? Math.min(Math.max(gradientBottom, prev.getY() * phaseY), gradientTop) :
                        prev.getY() * phaseY;
                mGenerateFilledPathBuffer.lineTo(prev.getX(), switchY);

                int filled = 0;
                int biggestX = 1;
                Entry currentPoint = null;
                int index = minx;
                // On the first pass currentPoint equals prev, which adds a zero-length edge. Later
                // passes join prev to currentPoint.
                while (index <= maxx) {
                    currentPoint = dataSet.getEntryForIndex(index);

                    switchY = isGradientSet
                            ? Math.min(Math.max(prev.getY() * phaseY, gradientBottom), gradientTop) :
                            prev.getY() * phaseY;

                    float oldX = prev.getX();

                    if (isDrawSteppedEnabled) {
                        mGenerateFilledPathBuffer.lineTo(currentPoint.getX(), switchY);
                    }

                    float nextY = isGradientSet
                            ? Math.min(Math.max(currentPoint.getY() * phaseY, gradientBottom), gradientTop) :
                            currentPoint.getY() * phaseY;

                    // long gaps are split into separately drawn pieces
                    int maxDist = 100;
                    int distance = (int) (currentPoint.getX() - oldX);
                    // Each full 100-unit piece is closed to the baseline and drawn, and a new path
                    // starts at its right end, so a long span is filled as several adjacent areas.
                    if (distance > maxDist) {
                        int pieces = distance / maxDist;

                        if (isDrawSteppedEnabled) {
                            for (int j = 0; j < pieces; j++) {
                                oldX += maxDist;
                                mGenerateFilledPathBuffer.lineTo(oldX, switchY);

                                mGenerateFilledPathBuffer.lineTo(oldX, fillMin);
                                mGenerateFilledPathBuffer.close();
                                trans.pathValueToPixel(mGenerateFilledPathBuffer);
                                drawFilledPath(c, mGenerateFilledPathBuffer, fillColor, fillAlpha);
                                mGenerateFilledPathBuffer.reset();

                                mGenerateFilledPathBuffer.moveTo(oldX, fillMin);
                                mGenerateFilledPathBuffer.lineTo(oldX, switchY);
                                biggestX = 1;
                            }
                        } else {
                            // Example, not stepped: from x 0, y 10 to x 250, y 60 the slope k is
                            // 0.2. Two pieces close at x 100 (y 30) and x 200 (y 50), and the
                            // remaining edge runs to x 250.
                            float k = (nextY - switchY) / (currentPoint.getX() - oldX);

                            for (int j = 0; j < pieces; j++) {
                                oldX += maxDist;
                                switchY += k * maxDist;

                                mGenerateFilledPathBuffer.lineTo(oldX, switchY);

                                mGenerateFilledPathBuffer.lineTo(oldX, fillMin);
                                mGenerateFilledPathBuffer.close();
                                trans.pathValueToPixel(mGenerateFilledPathBuffer);
                                drawFilledPath(c, mGenerateFilledPathBuffer, fillColor, fillAlpha);
                                mGenerateFilledPathBuffer.reset();

                                mGenerateFilledPathBuffer.moveTo(oldX, fillMin);
                                mGenerateFilledPathBuffer.lineTo(oldX, switchY);
                                biggestX = 1;
                            }
                        }
                    }

                    mGenerateFilledPathBuffer.lineTo(currentPoint.getX(), nextY);

                    // biggestX counts edges in the current path. At 32 the path is closed and
                    // drawn, a new one starts at this point, and filled = 1 records that nothing
                    // is pending if the loop ends here.
                    biggestX++;
                    if (biggestX >= 32) {
                        mGenerateFilledPathBuffer.lineTo(currentPoint.getX(), fillMin);
                        mGenerateFilledPathBuffer.close();
                        trans.pathValueToPixel(mGenerateFilledPathBuffer);
                        drawFilledPath(c, mGenerateFilledPathBuffer, fillColor, fillAlpha);
                        mGenerateFilledPathBuffer.reset();

                        mGenerateFilledPathBuffer.moveTo(currentPoint.getX(), fillMin);
                        mGenerateFilledPathBuffer.lineTo(currentPoint.getX(), nextY);

                        filled = 1;
                        biggestX = 1;
                    } else {
                        filled = 0;
                    }

                    prev = currentPoint;
                    index++;
                }

                // Draws what remains since the last flush, closed down to the baseline at the last
                // visited x.
                if (filled == 0) {
                    if (currentPoint != null) {
                        mGenerateFilledPathBuffer.lineTo(currentPoint.getX(), fillMin);
                    }

                    mGenerateFilledPathBuffer.close();
                    trans.pathValueToPixel(mGenerateFilledPathBuffer);
                    drawFilledPath(c, mGenerateFilledPathBuffer, fillColor, fillAlpha);
                }
            }

            // Takes the last entry of the whole set, clamped like the rest. It fills a rectangle
            // from that entry's x, no further left than the content's left edge, to the right
            // edge, between its y and the baseline. The path is built directly in pixels, so it is
            // not converted again.
            Entry entry = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);
            pointBuffer[0] = entry.getX();
            pointBuffer[1] = isGradientSet
                    ? Math.min(Math.max(entry.getY() * phaseY, gradientBottom), gradientTop) :
                    entry.getY() * phaseY;

            trans.pointValuesToPixel(pointBuffer);

            int pointX = (int) pointBuffer[0];
            if (pointX < mViewPortHandler.contentLeft()) {
                pointX = (int) mViewPortHandler.contentLeft();
            }
            int pointY = (int) pointBuffer[1];

            // Only the y of this second conversion is used, to find the baseline's pixel row.
            pointBuffer[1] = fillMin;
            trans.pointValuesToPixel(pointBuffer);

            int startY = (int) pointBuffer[1];

            mGenerateFilledPathBuffer.reset();
            mGenerateFilledPathBuffer.moveTo(pointX, startY);
            mGenerateFilledPathBuffer.lineTo(pointX, pointY);
            mGenerateFilledPathBuffer.lineTo(mViewPortHandler.contentRight(), pointY);
            mGenerateFilledPathBuffer.lineTo(mViewPortHandler.contentRight(), startY);
            mGenerateFilledPathBuffer.close();

            drawFilledPath(c, mGenerateFilledPathBuffer, fillColor, fillAlpha);
        } else {
            // Each chunk spans entries minx to at most minx + 32. buildFillSegment returns where
            // the next chunk starts, which is earlier than endx when it stops at a gap. The
            // returned index is always above startx, so the loop advances until minx reaches maxx.
            if (bounds.range > 0) {
                do {
                    int startx = minx;
                    int endx = Math.min(maxx, minx + 32);

                    int filled = buildFillSegment(dataSet, startx, endx, mGenerateFilledPathBuffer, fillMin, phaseY, isDrawSteppedEnabled);
                    trans.pathValueToPixel(mGenerateFilledPathBuffer);
                    drawFilledPath(c, mGenerateFilledPathBuffer, fillColor, fillAlpha);
                    minx = filled;
                } while (minx < maxx);
            }
        }
    }

    private int buildFillSegment(ILineDataSet dataSet, int startx, int endx, Path mGenerateFilledPathBuffer,
                                 float fillMin, float phaseY, boolean isDrawSteppedEnabled) {
        // Builds one closed fill path from startx to at most endx and returns the index to resume
        // from. A run of entries at most one x unit apart forms one area. At the first gap after
        // such a run, the path closes at the run's last x and the index of the entry after the gap
        // is returned. Example with x = 0, 1, 2, 10, 11: the first call closes at x 2 and returns
        // 3, and the next fills 10 to 11.
        Entry prev = dataSet.getEntryForIndex(startx);

        float gradientTop = 0;
        float gradientBottom = 0;
        boolean isGradientSet = false;
        if (dataSet instanceof SuperGraphLineDataSet) {
            int seriesIndex = ((SuperGraphLineDataSet) dataSet).getSeriesIndex();
            gradientBottom = gradientProvider.getBottomOffset(seriesIndex);
            gradientTop = gradientProvider.getTopOffset(seriesIndex);
            isGradientSet = true;
        }

        mGenerateFilledPathBuffer.reset();
        mGenerateFilledPathBuffer.moveTo(prev.getX(), fillMin);

        float firstY = isGradientSet ? Math.min(Math.max(prev.getY() * phaseY, gradientBottom), gradientTop) : prev.getY() * phaseY;
        mGenerateFilledPathBuffer.lineTo(prev.getX(), firstY);

        int index = startx + 1;
        int from;
        // Starting at 2 means a gap right after startx restarts the path at the current entry
        // rather than returning an empty area. Isolated entries therefore add no area.
        int lastFrom = 2;
        float nextY;
        while (index <= endx) {
            Entry currentPoint = dataSet.getEntryForIndex(index);

            from = (int) (currentPoint.getX() - prev.getX());
            if (from > 1) {
                if (lastFrom == 1) {
                    mGenerateFilledPathBuffer.lineTo(prev.getX(), fillMin);

                    mGenerateFilledPathBuffer.close();

                    return index;
                } else {
                    mGenerateFilledPathBuffer.reset();
                    mGenerateFilledPathBuffer.moveTo(currentPoint.getX(), fillMin);

                    nextY = isGradientSet
                            ? Math.min(Math.max(currentPoint.getY() * phaseY, gradientBottom), gradientTop) :
                            currentPoint.getY() * phaseY;
                    mGenerateFilledPathBuffer.lineTo(currentPoint.getX(), nextY);
                }
            } else {
                // Stepped sets run horizontally at the previous y before rising to the current
                // one.
                if (isDrawSteppedEnabled) {
                    nextY = isGradientSet
                            ? Math.min(Math.max(prev.getY() * phaseY, gradientBottom), gradientTop) :
                            prev.getY() * phaseY;
                    mGenerateFilledPathBuffer.lineTo(currentPoint.getX(), nextY);
                }

                nextY = isGradientSet
                        ? Math.min(Math.max(currentPoint.getY() * phaseY, gradientBottom), gradientTop) :
                        currentPoint.getY() * phaseY;
                mGenerateFilledPathBuffer.lineTo(currentPoint.getX(), nextY);
            }

            prev = currentPoint;
            lastFrom = from;
            index++;
        }

        // Closes down to the baseline below the last entry reached.
        mGenerateFilledPathBuffer.lineTo(prev.getX(), fillMin);
        mGenerateFilledPathBuffer.close();

        return endx;
    }

    /**
     * Draws the provided path in filled mode with the provided color and alpha.
     */
    @Override
    protected void drawFilledPath(Canvas c, Path filledPath, int fillcolor, int fillAlpha) {
        // The colour carries the fill alpha. A non-null linearGradient replaces the shader;
        // otherwise the shader drawDataSet left on fillPaint, possibly none, stays in effect.
        fillPaint.setColor(ColorUtils.setAlphaComponent(fillcolor, fillAlpha));
        if (linearGradient != null) {
            fillPaint.setShader(linearGradient);
        }
        c.drawPath(filledPath, fillPaint);
    }
}
