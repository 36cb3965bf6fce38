/*
 * Draws one connector per pin: a vertical line from the top edge down to that pin's row, then a
 * horizontal line to a point a quarter of the way across. After that, a subclass hook can draw the
 * pin's block. The vertical lines sit side by side, with the highest key leftmost and its row
 * lowest. setPinsCount must be called before anything is drawn; it also measures the bracketed
 * labels, and the widest label shifts the block's x. Line colors come per key from setColor and
 * default to white.
 */
package com.zenbefen.android.widget.pin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

public class IndexedBackgroundDrawable extends Drawable {

    private Paint paint = new Paint();

    private SparseIntArray colors = new SparseIntArray();
    private SparseArray<String> texts = new SparseArray<>();
    private SparseIntArray offsets = new SparseIntArray();

    private int pinsCount;
    private int horizontalMargin;

    private int verticalMargin;
    private int blockHeight;

    private int strokeWidth;

    /**
     * Widest label measured so far. It is never reset, so it can only grow across setPinsCount
     * calls. It stays at Integer.MIN_VALUE until a label is measured, but draw returns early in
     * that case because pinsCount is still zero.
     */
    private int maxTextWidth = Integer.MIN_VALUE;

    public IndexedBackgroundDrawable(int strokeWidth, int verticalMargin, int blockHeight, int textSize) {
        this.strokeWidth = strokeWidth;
        this.verticalMargin = verticalMargin;
        this.blockHeight = blockHeight;
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setTextSize(textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    /**
     * Rebuilds the labels [0] to [n-1] and their vertical offsets, which clears any names set
     * earlier through setIndexName.
     */
    public void setPinsCount(int pinsCount) {
        this.pinsCount = pinsCount;
        texts.clear();
        offsets.clear();

        Rect bounds = new Rect();
        for (int pin = 0; pin < pinsCount; pin++) {
            String text = String.format("[%s]", pin);
            paint.getTextBounds(text, 0, text.length(), bounds);
            texts.put(pin, text);
            offsets.put(pin, (int) bounds.exactCenterY());

            maxTextWidth = Math.max(maxTextWidth, bounds.width());
        }
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setColor(int key, int color) {
        colors.put(key, color);
    }

    public void setIndexName(int key, String name) {
        texts.put(key, String.format("[%s]", name));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (pinsCount <= 0) {
            return;
        }
        Rect dialBounds = getBounds();

        int alpha = this.alpha;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // All lines go into one offscreen layer that is composited at alpha. Before API 26,
            // the overload that takes save flags is used.
            canvas.saveLayerAlpha(dialBounds.left, dialBounds.top, dialBounds.right, dialBounds.bottom, alpha);
        } else {
            canvas.saveLayerAlpha(dialBounds.left, dialBounds.top, dialBounds.right, dialBounds.bottom, alpha, Canvas.ALL_SAVE_FLAG);
        }

        // Example: width 400 and margin 20 give centerX 100, spacing (400-40)/4 = 90 and
        // startPadding 20+45 = 65. With stroke 4 and 3 pins, the offset is 4*3/2*3/2 = 9, so the
        // lines sit at x 56, 62 and 68.
        int centerX = dialBounds.width() / 4;
        int horizontalSpase = (dialBounds.width() - 2 * horizontalMargin) / 4;
        int startPadding = horizontalMargin + horizontalSpase / 2;

        int halfWidthOffset = strokeWidth * 3 / 2 * pinsCount / 2;

        int startX = startPadding - halfWidthOffset;

        for (int i = 0; i < pinsCount; i++) {
            int key = pinsCount - 1 - i;
            // Rows stack downward by key. With margin 10 and block 40, key 0 is centered at y 30
            // and key 2 at 10+2*50+20 = 130.
            int centerY = verticalMargin + key * (verticalMargin + blockHeight) + blockHeight / 2;
            int x = startX + strokeWidth * i * 3 / 2;

            paint.setColor(colors.get(key, Color.WHITE));

            canvas.drawLine(x, 0, x, centerY, paint);
            canvas.drawLine(x, centerY, centerX, centerY, paint);

            drawBlock(canvas, key, maxTextWidth + centerX, centerY);
        }

        canvas.restore();
    }

    // Hook for subclasses to draw the block of the given pin; draws nothing by default.
    protected void drawBlock(Canvas canvas, int key, int centerX, int centerY) {
    }

    private int alpha = 0xFF;

    @Override
    public void setAlpha(int i) {
        alpha = i;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

}
