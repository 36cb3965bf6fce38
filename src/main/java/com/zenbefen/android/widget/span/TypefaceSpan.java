/*
 * Sets the same typeface on both measure and draw paints, so text width is measured with the same
 * fake bold and skew that the text is drawn with.
 */
package com.zenbefen.android.widget.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Applies a typeface and fakes the bold or italic style that the typeface lacks.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        if (typeface == null) {
            throw new IllegalArgumentException("typeface is null");
        }
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        applyTypefaceStyle(drawState);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypefaceStyle(paint);
    }

    private void applyTypefaceStyle(Paint paint) {
        Typeface oldTypeface = paint.getTypeface();
        final int oldStyle = oldTypeface != null ? oldTypeface.getStyle() : 0;
        // These are the style bits that the paint asks for but the new typeface lacks. Example: a
        // BOLD_ITALIC (3) paint and a BOLD (1) typeface give 3 & ~1 = 2, so only italic is faked,
        // with a -0.25 skew. A null typeface counts as NORMAL and fakes nothing.
        final int fakeStyle = oldStyle & ~typeface.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }

}
