/*
 * Draws a rounded rectangle that fills a share of its bounds given as a percentage, growing from
 * the edge chosen by a Gravity value. Each setter stores its value and calls invalidateSelf, so
 * the next draw uses it. draw recomputes the filled rectangle from the current bounds on every
 * call, so it follows size changes without further calls.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * For Tile implementation
 */
class LevelProgressDrawable extends Drawable {

    private final Paint paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reused on every draw instead of allocating a new rectangle each frame.
     */
    private RectF rectF = new RectF();

    private float cornersRadius;

    /**
     * Always within 0..100 after setProgressPercent.
     */
    private int progress;

    private int gravity = Gravity.BOTTOM;

    LevelProgressDrawable() {
        paintProgress.setColor(Color.WHITE);
        paintProgress.setStyle(Paint.Style.FILL);
    }

    public void setCornerRadius(float cornersRadius) {
        this.cornersRadius = cornersRadius;
        invalidateSelf();
    }

    /**
     * Out-of-range input is clamped: -5 becomes 0 and 150 becomes 100.
     */
    void setProgressPercent(int percent) {
        if (percent < 0) {
            progress = 0;
        } else if (percent > 100) {
            progress = 100;
        } else {
            progress = percent;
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

        // fill grows from the edge given by gravity
        if (gravity == Gravity.LEFT) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.bottom;
            rectF.left = bounds.left;
            // Integer math truncates. At 40% of a 250 px width the fill ends 100 px from the left;
            // at 33% of 10 px it ends 3 px in.
            rectF.right = (bounds.left + ((progress * bounds.width()) / 100));
        } else if (gravity == Gravity.RIGHT) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.bottom;
            rectF.left = (bounds.right - ((progress * bounds.width()) / 100));
            rectF.right = bounds.right;
        } else if (gravity == Gravity.TOP) {
            rectF.top = bounds.top;
            rectF.bottom = (bounds.top + ((progress * bounds.height()) / 100));
            rectF.left = bounds.left;
            rectF.right = bounds.right;
        } else if (gravity == Gravity.BOTTOM) {
            // The top edge moves up from the bottom. At 25% of a 200 px height the fill starts 50
            // px above bounds.bottom.
            rectF.top = (bounds.bottom - ((progress * bounds.height()) / 100));
            rectF.bottom = bounds.bottom;
            rectF.left = bounds.left;
            rectF.right = bounds.right;
        } else {
            // Any other value, including combinations such as LEFT|TOP or CENTER, fills the whole
            // bounds whatever the progress.
            rectF.set(bounds);
        }

        canvas.drawRoundRect(rectF, cornersRadius, cornersRadius, paintProgress);
    }

    @Override
    public void setAlpha(int alpha) {
        paintProgress.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paintProgress.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners, a partial fill and alpha leave pixels uncovered, so the drawable
        // reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    public void setColor(int color) {
        paintProgress.setColor(color);
        invalidateSelf();
    }
}
