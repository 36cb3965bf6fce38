/*
 * Combined chart renderer that draws line and bar data sets in an explicit interleaved order
 * rather than grouped by chart type. It draws a highlight as a vertical position line topped by a
 * time label. SuperGraphAxisHelper maps each drawing slot to a sub-renderer index and a data set
 * index. Labels need updateFormatters first; until then formatPosition returns an empty string and
 * drawHighlighted draws only the line. applyStyle sets colors, typeface and label height from the
 * theme. Values and extras are not drawn, and createRenderers is empty, leaving the two
 * sub-renderers built in the constructor.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.DateFormat;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.renderer.CombinedOrderedRenderer;

import java.util.ArrayList;
import java.util.Locale;

final class SuperGraphRenderer extends CombinedChartRenderer {

    private org.joda.time.format.DateTimeFormatter timeFormatter;
    private org.joda.time.format.DateTimeFormatter dateFormatter;

    private final SuperGraphAxisHelper indexMap;

    private final Paint textPaint;
    private final Paint strokePaint;
    private final Paint backgroundPaint;

    /**
     * Index 0 is the line renderer and index 1 the bar renderer; the renderer indexes returned by
     * indexMap refer to this order.
     */
    private final ArrayList<DataRenderer> subRenderers = new ArrayList<>();

    private float horizontalPadding = 0f;
    private float verticalPadding = 0f;
    private float labelHeight;
    private float topOffset = 0;

    private RectF labelRect = new RectF();
    private SuperGraphChart chart;
    private long timeOrigin = 0;
    /**
     * Milliseconds per unit on the x axis; the default of 1000 treats one unit as one second.
     */
    private long timeScale = 1000;
    /**
     * Number of drawing slots drawData walks, set by setItemCount.
     */
    private int itemCount = 0;

    /**
     * Reused for each highlight so converting one pixel back to a value allocates nothing.
     */
    private float[] pointBuffer = new float[2];

    SuperGraphRenderer(SuperGraphChart chart,
                       SuperGraphAxisHelper indexMap) {
        super(chart, chart.getAnimator(), chart.getViewPortHandler());

        this.chart = chart;
        subRenderers.add(new GradientLineChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler(), indexMap));
        subRenderers.add(new GradientBarChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
        setSubRenderers(subRenderers);

        this.indexMap = indexMap;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DimensionUtils.dpToPx(1, chart.getContext()));
        strokePaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        horizontalPadding = DimensionUtils.dpToPx(4, chart.getContext());
        verticalPadding = DimensionUtils.dpToPx(2, chart.getContext());
    }

    void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    void updateFormatters(Context context, GraphPeriod graphPeriod, long timeOrigin) {
        boolean isSystem24Hours = DateFormat.is24HourFormat(context);
        timeFormatter = org.joda.time.format.DateTimeFormat.forPattern(graphPeriod.getTimeFormat(isSystem24Hours)).withLocale(Locale.US);
        // A date formatter is only created for periods whose plain format has no date. Otherwise
        // one from an earlier call is kept.
        if (graphPeriod.hasNoDateInFormat()) {
            dateFormatter = org.joda.time.format.DateTimeFormat.forPattern(graphPeriod.getTimeFormatWithDate(isSystem24Hours)).withLocale(Locale.US);
        }

        timeScale = graphPeriod.granularity.scale;
        this.timeOrigin = timeOrigin;
    }

    void setTimeOrigin(long timeOrigin) {
        this.timeOrigin = timeOrigin;
    }

    private String formatPosition(float position) {
        if (timeFormatter == null) {
            return "";
        } else {
            // For example, position 2.5 with a scale of 1000 gives timeOrigin + 2500 ms. Times
            // before the start of today print with the date format when one exists.
            long timestamp = timeOrigin + (long) (position * timeScale);
            if (dateFormatter != null && org.joda.time.DateTime.now().withTimeAtStartOfDay().getMillis() > timestamp) {
                return dateFormatter.print(timestamp);
            }
            return timeFormatter.print(timestamp);
        }
    }

    void applyStyle(Context context,
                      AppTheme theme,
                      SuperGraphStyle superGraphStyle) {
        strokePaint.setColor(theme.parseColor(superGraphStyle.getPositionLineColor()));

        int backgroundColor = theme.parseColor(superGraphStyle.getPositionBackgroundColor());
        backgroundPaint.setColor(backgroundColor);

        ThemeManager themeManager = ThemeManager.getInstance();

        TextStyle textStyle = theme.getTextStyle(superGraphStyle.getValueTextStyle());
        // Reserves twice the value text size above the label, replacing any value given to
        // setTopOffset.
        topOffset = DimensionUtils.spToPx(textStyle.getSize(), context) * 2f;

        TextStyle positionTextStyle = theme.getTextStyle(superGraphStyle.getPositionTextStyle());
        textPaint.setTextSize(DimensionUtils.spToPx(positionTextStyle.getSize(), context));
        textPaint.setColor(theme.parseColor(positionTextStyle));
        textPaint.setTypeface(themeManager.loadTypeface(context, theme.getFont(positionTextStyle.getFontName())));
        // Label height is one line of text plus the vertical padding above and below.
        labelHeight = textPaint.getFontSpacing() + verticalPadding * 2f;
    }

    @Override
    public void initBuffers() {
        for (DataRenderer renderer : subRenderers) {
            renderer.initBuffers();
        }
    }

    @Override
    public void drawData(Canvas c) {
        // Slots are drawn in order, so later slots paint over earlier ones. A -1 from either
        // mapping skips the slot, as does a sub-renderer without ordered drawing.
        for (int i = 0; i < itemCount; i++) {
            int rendererIndex = indexMap.getEntryDataIndex(i);
            if (rendererIndex != -1) {
                DataRenderer renderer = subRenderers.get(rendererIndex);
                if (renderer instanceof CombinedOrderedRenderer) {
                    int dataSetIndex = indexMap.getEntryDataSetIndex(i);
                    if (dataSetIndex != -1) {
                        ((CombinedOrderedRenderer) renderer).drawDataSet(c, dataSetIndex);
                    }
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        // Only the first highlight is drawn.
        if (indices.length == 0) {
            return;
        }

        Highlight highlight = indices[0];

        float highlightX = highlight.getDrawX();
        // Clamps the line into the content area so it never draws over the axes.
        highlightX = Math.max(highlightX, mViewPortHandler.contentLeft());
        highlightX = Math.min(highlightX, mViewPortHandler.contentRight());

        pointBuffer[0] = highlightX;
        // pixelsToValue converts x,y pairs in place. Only the x slot is read, so the stale y slot
        // does not matter.
        chart.getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(pointBuffer);
        float value = pointBuffer[0];

        float top = mViewPortHandler.contentTop() + topOffset;

        if (timeFormatter != null) {
            String formattedPos = formatPosition(value);
            float textWidth = textPaint.measureText(formattedPos) + horizontalPadding * 2f;

            // Centers the label on the line, then clamps it inside the content area. For example,
            // with highlightX 10, a width of 60 and contentLeft 0, left goes from -20 to 0.
            float left = highlightX - textWidth / 2f;
            left = Math.max(left, mViewPortHandler.contentLeft());
            left = Math.min(left, mViewPortHandler.contentRight() - textWidth);
            labelRect.set(left, top, left + textWidth, top + labelHeight);


            c.drawRect(labelRect, backgroundPaint);
            // The baseline is placed at the rectangle's center plus the font descent.
            c.drawText(formattedPos, labelRect.centerX(), labelRect.centerY() + textPaint.descent(), textPaint);
        }

        // The line always starts below the label area, even when no label is drawn.
        c.drawLine(highlightX, top + labelHeight, highlightX, mViewPortHandler.contentBottom(), strokePaint);
    }

    @Override
    public void drawValues(Canvas c) {
    }

    @Override
    public void createRenderers() {
    }
}
