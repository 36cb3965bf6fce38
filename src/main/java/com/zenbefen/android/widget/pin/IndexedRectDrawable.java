/*
 * Draws a rectangle with an optional bracketed index label centered on its left edge. The
 * rectangle is either an outline path, left open around the label when there is one, or a filled
 * rounded rectangle when a non-transparent fill color is set. The label and the outline use the
 * color passed to the constructor, and the corner radius rounds both shapes. Bounds changes
 * recompute the path and the fill rectangle; if the bounds never changed, the path is built on
 * first draw.
 */
package com.zenbefen.android.widget.pin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

class IndexedRectDrawable extends Drawable {

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect textBounds = new Rect();

    private String indexStr;
    private Path path;

    private int strokeWidthHalf;
    @ColorInt
    private int strokeColor;
    @ColorInt
    private int backgroundColor;

    private float cornersRadius = 0;

    private RectF backgroundRect = new RectF();

    IndexedRectDrawable(int index, int strokeWidth, @ColorInt int strokeColor, int textSize, String indexName, float cornerRadius) {
        if (index < 0) {
            this.indexStr = null;
        } else {
            // Example: index 3 with no name gives [3], and name A gives [A]. A negative index
            // gives no label whatever the name is.
            this.indexStr = String.format("[%s]", indexName == null || indexName.length() == 0 ? index : indexName);
        }

        textPaint.setColor(strokeColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(strokeWidth);
        // The path is inset by half the stroke width, using integer division (width 5 gives 2), so
        // that the stroke stays inside the bounds.
        strokeWidthHalf = strokeWidth / 2;

        textPaint.setTextSize(textSize);
        if (indexStr != null) {
            // Measured once with the current typeface; draw reuses the bounds to center the label
            // vertically.
            textPaint.getTextBounds(indexStr, 0, indexStr.length(), textBounds);
        }

        cornersRadius = cornerRadius;

        this.strokeColor = strokeColor;
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
    }

    public void setBackgroundColor(@ColorInt int bgColor) {
        this.backgroundColor = bgColor;
        invalidateSelf();
    }

    public void setStrokeColor(@ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect dialBounds = getBounds();
        // One paint serves both modes. Each branch switches color and style only when the current
        // style belongs to the other mode, and the stroke branch applies strokeColor at that
        // point.
        if (backgroundColor == Color.TRANSPARENT) {
            if (path == null) {
                refreshPath();
            }

            if (paint.getStyle() == Paint.Style.FILL) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
            }
            canvas.drawPath(path, paint);
        } else {
            if (paint.getStyle() == Paint.Style.STROKE) {
                paint.setColor(backgroundColor);
                paint.setStyle(Paint.Style.FILL);
            }
            canvas.drawRoundRect(backgroundRect, cornersRadius, cornersRadius, paint);
        }

        if (indexStr != null) {
            // The center alignment puts the label's middle on the left edge. Subtracting
            // exactCenterY centers it vertically: with center 50 and text bounds -20 to 0, the
            // baseline is 60 and the text spans 40 to 60.
            canvas.drawText(indexStr, dialBounds.left, dialBounds.centerY() - textBounds.exactCenterY(), textPaint);
        }
    }

    private void refreshPath() {
        int topLine = getBounds().top + strokeWidthHalf;
        int rightLine = getBounds().right - strokeWidthHalf;
        int bottomLine = getBounds().bottom - strokeWidthHalf;
        int leftLine = getBounds().left + strokeWidthHalf;

        path = new Path();

        // Without an index the frame is closed; otherwise a gap is left on the left side for the text.
        boolean symmetric = indexStr == null;

        if (symmetric) {
            path.moveTo(leftLine, topLine);
        } else {
            // The gap on the left spans one text size above and below the center. With center 50
            // and size 20, the line runs from y 30 up, around the frame, and back up to y 70.
            path.moveTo(leftLine, getBounds().centerY() - textPaint.getTextSize());
            path.lineTo(leftLine, topLine);
        }
        path.lineTo(rightLine, topLine);
        path.lineTo(rightLine, bottomLine);

        path.lineTo(leftLine, bottomLine);
        if (symmetric) {
            path.close();
        } else {
            path.lineTo(leftLine, getBounds().centerY() + textPaint.getTextSize());
        }
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        refreshPath();
        backgroundRect.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the label paint; the outline and fill paint ignore
        // them.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
