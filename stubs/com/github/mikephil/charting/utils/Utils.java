// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (the library is not served
// by the registry): density conversion, text measuring and the axis interval rounding.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public abstract class Utils {

    private static DisplayMetrics mMetrics;

    public static void init(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    /** Without init the value is returned unchanged. */
    public static float convertDpToPixel(float dp) {
        if (mMetrics == null) {
            return dp;
        }
        return dp * mMetrics.density;
    }

    public static int calcTextWidth(Paint paint, String demoText) {
        return (int) paint.measureText(demoText);
    }

    public static int calcTextHeight(Paint paint, String demoText) {
        Rect r = new Rect();
        paint.getTextBounds(demoText, 0, demoText.length(), r);
        return r.height();
    }

    /** Rounds to one significant digit: 0.0347 gives 0.03, 1234 gives 1000. */
    public static float roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) {
            return 0;
        }
        final float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        final int pw = 1 - (int) d;
        final float magnitude = (float) Math.pow(10, pw);
        final long shifted = Math.round(number * magnitude);
        return shifted / magnitude;
    }

    /**
     * Draws text with its bounds placed relative to (x, y) by the anchor: (0.5, 0) centres the text
     * horizontally with its top at y. The canvas is rotated around (x, y) for a non-zero angle.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDegrees) {
        Rect bounds = new Rect();
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        float lineHeight = paint.getFontMetrics(fontMetrics);
        paint.getTextBounds(text, 0, text.length(), bounds);

        float drawOffsetX = -bounds.left - bounds.width() * anchor.x;
        float drawOffsetY = -fontMetrics.ascent - lineHeight * anchor.y;

        Paint.Align originalTextAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        // For a rotated label the anchor offsets apply to the unrotated text in the rotated frame;
        // MPAndroidChart rotates about the text's centre and anchors the rotated bounding box
        // instead.
        if (angleDegrees != 0f) {
            c.save();
            c.translate(x, y);
            c.rotate(angleDegrees);
            c.drawText(text, drawOffsetX, drawOffsetY, paint);
            c.restore();
        } else {
            c.drawText(text, x + drawOffsetX, y + drawOffsetY, paint);
        }
        paint.setTextAlign(originalTextAlign);
    }
}
