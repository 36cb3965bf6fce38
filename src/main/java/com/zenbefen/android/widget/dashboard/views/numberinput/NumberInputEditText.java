/*
 * Number field of the number input widget. The fraction digits come from the step: setupFormat
 * resets to integer defaults, then updateFormat applies the step and the pin widget. A unit suffix
 * lives in its own field and is painted in onDraw after the text, so it never enters the edit
 * text. Text size is a theme base scaled by the font size's factor. applyTheme recaptures that
 * base only when the theme changes, then reapplies the scale.
 */
package com.zenbefen.android.widget.dashboard.views.numberinput;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.widget.interfaces.NumberInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.pin.NumberEditText;

import java.math.BigDecimal;

/**
 * Number field of the number input widget. The value keeps as many fraction digits as the widget's
 * step, and an optional suffix (a unit) is drawn after the number without being part of the
 * editable text, so the input filter and the parsed value only ever see the number.
 */
public class NumberInputEditText extends NumberEditText {

    // The digits a field starts with, as in NumberEditText's default filter.
    private static final int DEFAULT_DIGITS_AFTER_ZERO = 2;

    /**
     * Shown only in onDraw; null or empty draws nothing.
     */
    private String suffix;
    /**
     * Zero means the step is whole, or no step has been applied yet.
     */
    private int stepFractionDigits = 0;

    private FontSize fontSize = FontSize.MEDIUM;
    // Text size of the theme, in pixels; the font size scales it.
    private float themeTextSize = -1;

    public NumberInputEditText(Context context) {
        super(context);
    }

    public NumberInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * First format of a newly bound widget.
     */
    public void setupFormat(NumberInput numberInput) {
        // Reset first, so digits from a widget bound earlier do not stay when the new step is
        // whole.
        resetFormat();
        updateFormat(numberInput);
    }

    /**
     * Back to integer input with the default number of fraction digits.
     */
    public void resetFormat() {
        stepFractionDigits = 0;
        setDigitsAfterZero(DEFAULT_DIGITS_AFTER_ZERO);
        // Clears any pin widget set by an earlier updateFormat.
        applyPinWidget(null);
    }

    /**
     * Decimal input for a virtual pin, integer input otherwise; a decimal value gets the fraction
     * digits of the step, e.g. 2 for a step of 0.25.
     */
    public void updateFormat(NumberInput numberInput) {
        updateFormat(numberInput.getStep());
        applyPinWidget(numberInput);
    }

    /**
     * Decimal input with the fraction digits of a fractional step; a meta field, which has no pin,
     * is formatted by this alone.
     */
    public void updateFormat(float step) {
        // A whole step changes nothing here, so the digits and mode from resetFormat or earlier
        // calls stay.
        stepFractionDigits = fractionDigits(step);
        if (stepFractionDigits > 0) {
            setDigitsAfterZero(stepFractionDigits);
            setDecimalMode(false);
        }
    }

    /**
     * True when the step is whole but the field takes decimals; the fraction digits are then
     * not limited by the step.
     */
    public boolean shouldResetDigitsAfterZero() {
        return isDecimalMode() && stepFractionDigits == 0;
    }

    private static int fractionDigits(float step) {
        // Float.toString gives the shortest decimal, so 0.1f counts as 1 digit rather than its
        // long binary expansion. stripTrailingZeros turns 1.0 into scale 0 and 10.0 into 1E+1 with
        // scale -1, which max clamps to 0.
        BigDecimal decimal = new BigDecimal(Float.toString(step)).stripTrailingZeros();
        return Math.max(0, decimal.scale());
    }

    public void setValueWithSuffix(float value, String suffix) {
        // The suffix is painted in onDraw, so a redraw is requested even if the text itself does
        // not change.
        this.suffix = suffix;
        setValue(value);
        invalidate();
    }

    public void setTextWithSuffix(String value, String suffix) {
        this.suffix = suffix;
        setValue(value);
        invalidate();
    }

    public String getSuffix() {
        return suffix;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
        // The first call captures the current text size as the base, so repeated calls never scale
        // an already scaled size.
        if (themeTextSize < 0) {
            themeTextSize = getTextSize();
        }
        // LARGE uses the full theme size, e.g. 40 px at MEDIUM (0.75) gives 30 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, themeTextSize * fontSize.getFactor());
    }

    public void applyTheme(AppTheme appTheme) {
        // Read before onThemeChanged, so a theme switch can be detected.
        String oldThemeName = getThemeName();
        onThemeChanged(appTheme);
        // The theme sets its own text size only when it changes; the size read then is the base
        // that the font size scales. With the same theme the current base is kept.
        if (themeTextSize < 0 || !TextUtils.equals(oldThemeName, getThemeName())) {
            themeTextSize = getTextSize();
        }
        // Reapplies the scale on top of the base, which onThemeChanged may have overwritten.
        setFontSize(fontSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (TextUtils.isEmpty(suffix) || layout == null || layout.getLineCount() == 0) {
            return;
        }
        // Drawn on the first line's baseline, one space after the number, in the text's own paint.
        float x = getCompoundPaddingLeft() + layout.getLineRight(0);
        float y = getBaseline();
        // The shared paint takes the current state's text colour, so the suffix matches the
        // number.
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(" " + suffix, x, y, getPaint());
    }

}
