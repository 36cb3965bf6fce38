/*
 * Fills a rounded rectangle covering a percentage of the drawable's bounds, growing from the edge
 * named by the gravity: LEFT and RIGHT scale the width, TOP and BOTTOM scale the height, and any
 * other gravity fills the whole bounds. setProgressPercent clamps progress to 0-100, and each
 * setter invalidates so the host redraws.
 */
package com.zenbefen.android.widget.dashboard.views.level;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

class LevelProgressDrawable extends Drawable {

    private final Paint paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cornersRadius;
    /**
     * Gravity.LEFT, RIGHT, TOP or BOTTOM; 0 or any other value makes draw fill the full bounds.
     */
    private int gravity;
    private int progress;
    private RectF rectF = new RectF();

    LevelProgressDrawable() {
        paintProgress.setColor(Color.WHITE);
        paintProgress.setStyle(Paint.Style.FILL);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornersRadius = cornerRadius;
        invalidateSelf();
    }

    /**
     * Set progress percent
     *
     * @param percent 0 to 100 percent
     */
    void setProgressPercent(int percent) {
        // Out-of-range input is clamped, e.g. -5 becomes 0 and 130 becomes 100.
        if (percent < 0) {
            this.progress = 0;
        } else if (percent > 100) {
            this.progress = 100;
        } else {
            this.progress = percent;
        }
        invalidateSelf();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (gravity == Gravity.LEFT) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.bottom;
            rectF.left = bounds.left;
            // Integer math multiplies before dividing: 37% of a 200-pixel width is 37 * 200 / 100
            // = 74 pixels from the left edge.
            rectF.right = bounds.left + progress * bounds.width() / 100;
        } else if (gravity == Gravity.RIGHT) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.bottom;
            // Mirror of LEFT: anchored on the right edge, the fill extends leftward as progress
            // grows.
            rectF.left = bounds.right - progress * bounds.width() / 100;
            rectF.right = bounds.right;
        } else if (gravity == Gravity.TOP) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.top + progress * bounds.height() / 100;
            rectF.left = bounds.left;
            rectF.right = bounds.right;
        } else if (gravity == Gravity.BOTTOM) {
            // Anchored on the bottom edge, the fill rises as progress grows.
            rectF.top = bounds.bottom - progress * bounds.height() / 100;
            rectF.bottom = bounds.bottom;
            rectF.left = bounds.left;
            rectF.right = bounds.right;
        } else {
            rectF.set(bounds);
        }

        canvas.drawRoundRect(rectF, cornersRadius, cornersRadius, paintProgress);
    }

    public void setColor(int color) {
        paintProgress.setColor(color);
        invalidateSelf();
    }


    @Override
    public void setAlpha(int alpha) {
        paintProgress.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paintProgress.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the unfilled part of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
