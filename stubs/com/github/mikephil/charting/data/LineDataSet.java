// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet: a line data set with
// its drawing mode, line, circle and fill settings. Sizes given in dp are kept in pixels.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.DefaultFillFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * Lacks the library's HORIZONTAL_BEZIER mode.
     */
    public enum Mode {
        LINEAR,
        STEPPED,
        CUBIC_BEZIER,
    }

    private Mode mMode = Mode.LINEAR;
    private float mCircleRadius = 8f;
    private float mCubicIntensity = 0.2f;
    /**
     * Stays null unless disableDashedLine runs, because this stub lacks the library's
     * enableDashedLine.
     */
    private DashPathEffect mDashPathEffect = null;
    private IFillFormatter mFillFormatter = new DefaultFillFormatter();
    private boolean mDrawCircles = true;
    private float mLineWidth = 2.5f;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    /**
     * Always null in this stub, which lacks the library's setFillDrawable.
     */
    private Drawable mFillDrawable;
    private boolean mDrawFilled = false;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mCircleRadius = Utils.convertDpToPixel(8f);
        mLineWidth = Utils.convertDpToPixel(2.5f);
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Clamped to 0.05..1. */
    public void setCubicIntensity(float intensity) {
        if (intensity > 1f) {
            intensity = 1f;
        }
        if (intensity < 0.05f) {
            intensity = 0.05f;
        }
        mCubicIntensity = intensity;
    }

    @Override
    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    /** In dp; values below 1 are ignored. */
    public void setCircleRadius(float radius) {
        if (radius >= 1f) {
            mCircleRadius = Utils.convertDpToPixel(radius);
        }
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void disableDashedLine() {
        mDashPathEffect = null;
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }

    /** In dp, clamped to 0..10. */
    public void setLineWidth(float width) {
        if (width < 0f) {
            width = 0f;
        }
        if (width > 10f) {
            width = 10f;
        }
        mLineWidth = Utils.convertDpToPixel(width);
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /** A null formatter restores the default one. */
    public void setFillFormatter(IFillFormatter formatter) {
        mFillFormatter = formatter != null ? formatter : new DefaultFillFormatter();
    }

    @Override
    public IFillFormatter getFillFormatter() {
        return mFillFormatter;
    }

    /** Replaces any fill drawable. */
    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    @Override
    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    /** 0..255. */
    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    @Override
    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }
}
