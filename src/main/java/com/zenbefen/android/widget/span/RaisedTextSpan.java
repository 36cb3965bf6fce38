/*
 * Text span that raises text by a fraction of the font ascent in place of the superscript shift,
 * and keeps that fraction when it is parceled.
 */
package com.zenbefen.android.widget.span;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class RaisedTextSpan extends SuperscriptSpan {

    private final float shiftRatio;

    public RaisedTextSpan(float shiftRatio) {
        this.shiftRatio = shiftRatio;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // ascent is negative, so the baseline moves up: with ascent -20 and shiftRatio 0.5,
        // baselineShift drops by 10 pixels. The int cast truncates toward zero.
        textPaint.baselineShift = (int) (textPaint.baselineShift + textPaint.ascent() * shiftRatio);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.baselineShift = (int) (p.baselineShift + p.ascent() * shiftRatio);
    }

    private RaisedTextSpan(Parcel src) {
        super(src);
        // The reads must follow the order that writeToParcel writes: superclass data first, then
        // the ratio.
        shiftRatio = src.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(shiftRatio);
    }

    public static final Parcelable.Creator<RaisedTextSpan> CREATOR = new Parcelable.Creator<RaisedTextSpan>() {
        @Override
        public RaisedTextSpan createFromParcel(Parcel p) {
            return new RaisedTextSpan(p);
        }

        @Override
        public RaisedTextSpan[] newArray(int size) {
            return new RaisedTextSpan[size];
        }
    };
}
