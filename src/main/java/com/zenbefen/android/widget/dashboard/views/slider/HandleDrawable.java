/*
 * A slider thumb drawable: the GradientDrawable fill, stroke and corners are drawn first, then
 * three small rounded strips centered on top. onBoundsChange recomputes the corner radius from a
 * stored percentage of the height and places the strips, side by side when horizontal or stacked
 * when vertical, so the layout follows every bounds change. The strips use a separate paint whose
 * color is set through setStripsColor.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

class HandleDrawable extends GradientDrawable {

    private static final int STRIPS_COUNT = 3;

    private final float stripWidth;
    private final float stripHeight;
    private final float stripCornerRadius;
    private final float stripMargin;

    private final boolean horizontal;

    /**
     * Percent of the bounds height used for the corner radius; the setter stores at most 50, which
     * is half the height and gives a fully rounded end.
     */
    private int cornersRadiusPercent = 0;

    private final RectF[] stripRects = {
            new RectF(), new RectF(), new RectF()
    };

    private Paint stripsPaint;

    HandleDrawable(boolean horizontal, float stripWidth, float stripHeight) {
        super();
        stripsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stripsPaint.setStyle(Paint.Style.FILL);
        this.horizontal = horizontal;

        // Half the strip width, so a strip's short ends are fully rounded when it is at least as
        // tall as it is wide.
        this.stripCornerRadius = stripWidth / 2f;
        this.stripWidth = stripWidth;
        this.stripHeight = stripHeight;
        // Half a strip along the axis the strips are laid out on; the middle strip spans this far
        // on either side of the center.
        this.stripMargin = horizontal ? stripWidth / 2 : stripHeight / 2;
    }

    void setCornersRadiusPercent(int cornersRadiusPercent) {
        if (cornersRadiusPercent > 50) {
            this.cornersRadiusPercent = 50;
        } else {
            this.cornersRadiusPercent = cornersRadiusPercent;
        }
        setCornerRadius(getBounds().height() * cornersRadiusPercent / 100);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Integer arithmetic: a height of 30 at 33 percent gives 990 / 100 = 9 px.
        setCornerRadius(bounds.height() * cornersRadiusPercent / 100);

        if (horizontal) {
            float top = bounds.centerY() - stripHeight / 2f;
            float bottom = top + stripHeight;
            float centerX = bounds.centerX();

            // Strips sit half a width apart: with width 4 and center x 50 they span 42-46, 48-52
            // and 54-58.
            stripRects[0].left = centerX - 2 * stripWidth;
            stripRects[0].top = top;
            stripRects[0].right = stripRects[0].left + stripWidth;
            stripRects[0].bottom = bottom;

            stripRects[1].left = centerX - stripMargin;
            stripRects[1].top = top;
            stripRects[1].right = centerX + stripMargin;
            stripRects[1].bottom = bottom;

            stripRects[2].left = centerX + stripWidth;
            stripRects[2].top = top;
            stripRects[2].right = stripRects[2].left + stripWidth;
            stripRects[2].bottom = bottom;
        } else {
            float left = bounds.centerX() - stripWidth / 2f;
            float right = left + stripWidth;
            float centerY = bounds.centerY();

            // The same pattern along y: with height 4 and center y 50, the tops are at 42, 48 and
            // 54, each strip 4 tall.
            stripRects[0].left = left;
            stripRects[0].top = centerY - 2 * stripHeight;
            stripRects[0].right = right;
            stripRects[0].bottom = stripRects[0].top + stripHeight;

            stripRects[1].left = left;
            stripRects[1].top = centerY - stripMargin;
            stripRects[1].right = right;
            stripRects[1].bottom = stripRects[1].top + stripHeight;

            stripRects[2].left = left;
            stripRects[2].top = centerY + stripHeight;
            stripRects[2].right = right;
            stripRects[2].bottom = stripRects[2].top + stripHeight;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn first so the strips paint over the fill and stroke; before the
        // first bounds change every strip rect is empty.
        super.draw(canvas);
        for (int i = 0; i < STRIPS_COUNT; i++) {
            canvas.drawRoundRect(stripRects[i], stripCornerRadius, stripCornerRadius, stripsPaint);
        }
    }

    public void setStripsColor(int color) {
        stripsPaint.setColor(color);
        // Triggers a redraw for the new strip color.
        invalidateSelf();
    }
}
