/*
 * Draws a round LED indicator: a stroked outline circle, a filled circle in the current color at
 * the current alpha, and, while alpha is above zero, a white quarter-arc highlight in the upper
 * left. onMeasure sizes the view and stores the center, radius and highlight rectangle that onDraw
 * reads, so drawing relies on a measure pass. setColor and setAlpha keep the fill paint in step
 * with both stored fields, and setStyle takes the outline color from the theme's LED style.
 */
package com.zenbefen.android.widget.dashboard.views.led;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.LedStyle;

public class LEDStateView extends View {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int strokeWidth;
    /**
     * Alpha given to the fill and highlight paints; onDraw skips the highlight while it is 0.
     */
    private int alpha;
    private float radius;

    private float centerX, centerY;
    private int color;
    private RectF arcRect = new RectF();

    @SuppressWarnings("UnusedDeclaration")
    public LEDStateView(Context context) {
        super(context);
        initPaints();
    }

    @SuppressWarnings("UnusedDeclaration")
    public LEDStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @SuppressWarnings("UnusedDeclaration")
    public LEDStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("UnusedDeclaration")
    public LEDStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        // One dp in pixels, used as the stroke width of both stroked paints and in onMeasure's
        // radius math.
        strokeWidth = DimensionUtils.dpToPx(1.0f, getContext());

        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setStyle(Paint.Style.FILL);

        highlightPaint.setColor(Color.WHITE);
        // 102 of 255 is about 40% opacity, kept until setAlpha or setColor replaces it.
        highlightPaint.setAlpha(102);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setStrokeJoin(Paint.Join.ROUND);
        highlightPaint.setStrokeWidth(strokeWidth);
        highlightPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        boolean widthExact = widthMode == MeasureSpec.EXACTLY;
        boolean heightExact = heightMode == MeasureSpec.EXACTLY;

        if (widthExact && heightExact) {
            width = parentWidth;
            height = parentHeight;

            centerX = width / 2f;
            centerY = height / 2f;
        } else {
            // Default diameter is 32dp plus the stroke width
            int defaultDiameter = DimensionUtils.dpToPx(16.0f, getContext()) * 2;
            defaultDiameter += strokeWidth;

            if (widthExact) {
                width = parentWidth;
                height = defaultDiameter;
            } else if (heightExact) {
                // Only the height is fixed: the width is the default diameter, capped by the
                // parent's height.
                width = Math.min(parentHeight, defaultDiameter);
                height = parentHeight;
            } else {
                width = defaultDiameter;
                height = defaultDiameter;
            }
        }

        centerX = width / 2f;
        centerY = height / 2f;

        // radius is now 5/12 View's size
        radius = (Math.min(width, height) - strokeWidth * 2) * 5 / 12.0f;
        // The highlight arc lies two stroke widths inside the circle's edge; arcRect is the square
        // around that smaller circle.
        final float rad = radius - strokeWidth * 2;

        arcRect.left = centerX - rad;
        arcRect.right = centerX + rad;
        arcRect.top = centerY - rad;
        arcRect.bottom = centerY + rad;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Nothing is drawn until layout has given the view a size.
        if (width <= 0 || height <= 0) {
            return;
        }

        canvas.drawCircle(centerX, centerY, radius, outlinePaint);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        if (alpha > 0) {
            // Starts at 180 degrees (left) and sweeps 90 clockwise to the top, giving the
            // upper-left highlight.
            canvas.drawArc(arcRect, 180, 90, false, highlightPaint);
        }
    }

    public void setStyle(AppTheme theme) {
        LedStyle style = theme.widget.led;

        strokeWidth = DimensionUtils.dpToPx(1.0f, getContext());
        outlinePaint.setStrokeWidth(strokeWidth);

        // Only the outline color comes from the theme; the fill color is left to setColor.
        int outlineColor = theme.parseColor(style.getStrokeColor());
        outlinePaint.setColor(outlineColor);

        highlightPaint.setStrokeWidth(strokeWidth);

        invalidate();
    }

    public void setAlpha(int alpha) {
        // Equal values return early without a redraw; the color is set again first because
        // Paint.setColor would reset the alpha.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            fillPaint.setColor(color);
            fillPaint.setAlpha(alpha);
            highlightPaint.setAlpha(alpha);
            invalidate();
        }
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            // Paint.setColor takes the alpha from the color value, so the stored alpha is applied
            // after it.
            fillPaint.setColor(color);
            fillPaint.setAlpha(alpha);
            highlightPaint.setAlpha(alpha);
            invalidate();
        }
    }

}
