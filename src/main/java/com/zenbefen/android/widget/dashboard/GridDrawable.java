/*
 * Draws the dashboard grid background: an optional solid fill colour followed by one pin bitmap
 * per grid cell, scaled to the cell size. Cells are laid out row by row from the fields array,
 * skipping hidden rows, rows from drawRows on and rows outside the scroll window set by setScroll.
 * While the set of active cell indices is non-empty, those cells use the highlight bitmap and a
 * paint tinted by setHighlightColor; disableActive returns every cell to the default pin.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zenbefen.android.AppResources;

import java.util.HashSet;

/**
 * Background of grid.
 *
 */
final class GridDrawable extends Drawable {

    private final Paint paint;
    private final Paint paintActive;
    /**
     * Linear indices (row × columns + column) of the cells drawn highlighted.
     */
    private final HashSet<Integer> active = new HashSet<>();
    private Bitmap pinDefault;
    private Bitmap pinHighlight;
    private Rect pinDefaultSrc;
    private Rect pinHighlightSrc;
    private int[] fields;
    private Paint backgroundPaint;
    private int columns;
    private int rows;
    /**
     * Rows actually drawn; setRows resets it to rows, so setDrawRows must come afterwards to limit
     * drawing.
     */
    private int drawRows;
    private int paddingHor;
    private int paddingVert;
    private Rect dst = new Rect();
    private int color;
    private int alpha = 255;
    private int scrollTop = 0;
    private int scrollBottom = 0;
    private HashSet<Integer> hiddenRows = new HashSet<>();

    GridDrawable(Context context, int columns, int rows) {
        final Resources res = context.getResources();
        this.pinDefault = BitmapFactory.decodeResource(res, AppResources.DrawableRes.bg_pins_default);
        this.pinHighlight = BitmapFactory.decodeResource(res, AppResources.DrawableRes.bg_pins_highlight);
        this.pinDefaultSrc = new Rect(0, 0, pinDefault.getWidth(), pinDefault.getHeight());
        this.pinHighlightSrc = new Rect(0, 0, pinHighlight.getWidth(), pinHighlight.getHeight());
        this.columns = columns;
        this.rows = rows;
        this.drawRows = rows;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintActive = new Paint(paint);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    void setPadding(int hor, int vert) {
        paddingHor = hor;
        paddingVert = vert;
        invalidateSelf();
    }

    void setRows(int rows) {
        this.rows = rows;
        this.drawRows = rows;
        invalidateSelf();
    }

    void setDrawRows(int drawRows) {
        this.drawRows = drawRows;
        invalidateSelf();
    }

    void setFields(int[] fields) {
        this.fields = fields;
    }

    void setCells(Resources resources, int cellDefault, int cellActive) {
        this.pinDefault = BitmapFactory.decodeResource(resources, cellDefault);
        this.pinHighlight = BitmapFactory.decodeResource(resources, cellActive);
        this.pinDefaultSrc = new Rect(0, 0, pinDefault.getWidth(), pinDefault.getHeight());
        this.pinHighlightSrc = new Rect(0, 0, pinHighlight.getWidth(), pinHighlight.getHeight());
        invalidateSelf();
    }

    void hideRow(int row) {
        hiddenRows.add(row);
    }

    void showRow(int row) {
        hiddenRows.remove(row);
    }

    public void setColor(int color) {
        this.color = color;
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    public void setHighlightColor(int highlightColor) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        paintActive.setColorFilter(filter);
        invalidateSelf();
    }

    void setScroll(int scroll, int bottom) {
        this.scrollTop = scroll;
        this.scrollBottom = bottom;
        invalidateSelf();
    }

    void disableActive() {
        active.clear();
        invalidateSelf();
    }

    /**
     * Replaces the highlight with a block dstWidth wide and dstHeight tall starting at column
     * dstColumn of row 0: columns 8, dstColumn 2, width 2 and height 2 give indices 2, 3, 10 and
     * 11. Unlike disableActive it does not invalidate, so the change appears on the next redraw.
     */
    void enableActive(int dstColumn, int dstWidth, int dstHeight) {
        active.clear();
        for (int r = 0; r < dstHeight; r++) {
            for (int c = 0; c < dstWidth; c++) {
                active.add(columns * r + dstColumn + c);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is drawn even at alpha 0; only the pins depend on alpha and fields.
        if (color != Color.TRANSPARENT) {
            canvas.drawColor(color);
        }

        if (fields == null || alpha <= 0) {
            return;
        }

        Rect bounds = getBounds();

        final int top = scrollTop;
        // A scrollBottom of 0 means no window has been set, so everything up to the bounds height
        // counts as visible.
        final int bottom = scrollBottom == 0 ? bounds.height() : scrollBottom;

        int w = (bounds.width() - paddingHor * 2);
        int h = (bounds.height() - paddingVert * 2);
        // Integer division leaves a remainder that is split to centre the grid: width 1005 with
        // padding 20 gives w 965, cells of 120 px for 8 columns, and a 2 px shift right.
        final int dstWidth = w / columns;
        final int dstHeight = h / rows;

        int left = bounds.left + paddingHor + (w - columns * dstWidth) / 2;
        int hh = bounds.top + paddingVert + (h - rows * dstHeight) / 2;

        Bitmap pinToUse = pinDefault;
        Rect srcToUse = pinDefaultSrc;
        for (int i = 0; i < fields.length; i++) {
            int row = i / columns;
            // Indices are row-major, so once a row reaches drawRows every later index does too and
            // drawing stops.
            if (row >= drawRows) {
                return;
            }

            if (hiddenRows.contains(row)) {
                continue;
            }

            final int y = hh + row * dstHeight;
            // Skips rows lying wholly outside the scroll window.
            if (y > bottom || y + dstHeight < top) {
                continue;
            }

            final int x = left + i % columns * dstWidth;

            final Paint paintToUse;
            // With no active cells every cell uses the default pin and paint.
            if (active.isEmpty()) {
                paintToUse = paint;
            } else {
                if (active.contains(i)) {
                    pinToUse = pinHighlight;
                    srcToUse = pinHighlightSrc;
                    paintToUse = paintActive;
                } else {
                    pinToUse = pinDefault;
                    srcToUse = pinDefaultSrc;
                    paintToUse = paint;
                }
            }

            dst.left = x;
            dst.top = y;
            dst.right = x + dstWidth;
            dst.bottom = y + dstHeight;

            canvas.drawBitmap(pinToUse, srcToUse, dst, paintToUse);
        }
    }

    /**
     * Applies to both pin paints but not to the fill colour.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        paintActive.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
