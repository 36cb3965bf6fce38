/*
 * A single-line, ellipsized button styled like the theme's input field, with a downward arrow at
 * its end edge. init sets sizing and padding, attaches the arrow if the drawable loads, and then
 * runs the base init. onThemeChanged applies the input field's text style and tints the arrow with
 * the text color. It gives the normal, pressed and focused backgrounds the same stroke, fill and
 * corner radius.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;

public class PickerButton extends ThemedButton {

    /**
     * Wrapped, mutated arrow; null when the resource fails to load, in which case theming skips
     * the tint.
     */
    private Drawable arrowDrawable;

    public PickerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerButton(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        setMaxHeight(getResources().getDimensionPixelSize(AppResources.DimenIds.button_height));
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);

        // 12dp of padding on both the start and end sides; top and bottom padding are kept as they
        // were.
        int px = DimensionUtils.dipToPixelSize(12.0F, context);
        setPaddingRelative(px, getPaddingTop(), px, getPaddingBottom());

        //arrow

        Drawable arrowDrawable = ContextCompat.getDrawable(getContext(), AppResources.DrawableRes.ic_arrow_bottom);
        // Without an arrow the base init still has to run, so it is called here before returning.
        if (arrowDrawable == null) {
            super.init(context, attrs);
            return;
        }

        // mutate keeps the color filter set in onThemeChanged from affecting other uses of the
        // same drawable.
        this.arrowDrawable = DrawableCompat.wrap(arrowDrawable.mutate());

        int size = getResources().getDimensionPixelSize(AppResources.DimenIds.button_height) - getPaddingTop() - getPaddingBottom();
        this.arrowDrawable.setBounds(0, 0, size, size);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, this.arrowDrawable, null);

        //init button

        super.init(context, attrs);
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // themeName is inherited state; seeing the same theme name again means there is nothing to
        // restyle.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        themeName = appTheme.getName();

        InputField field = appTheme.widgetSettings.inputField;
        TextStyle textStyle = appTheme.getTextStyle(field.getTextStyle());

        ThemedTextView.applyStyle(this, appTheme, textStyle);

        if (arrowDrawable != null) {
            // SRC_ATOP paints the text color over the arrow's opaque pixels, so the arrow takes
            // the label color.
            arrowDrawable.setColorFilter(appTheme.parseColor(textStyle), PorterDuff.Mode.SRC_ATOP);
        }

        //apply colors

        int strokeColor = appTheme.parseColor(field.getStrokeColor(), field.getStrokeUnselectedAlpha());
        int strokeWidth = field.getStrokeWidth();
        int cornerRadius = field.getCornerRadius();

        int strokeWidthPx = DimensionUtils.dipToPixelSize(strokeWidth, getContext());
        float cornerRadiusPx = DimensionUtils.dipToPixels(cornerRadius, getContext());

        // A background color of -1 means no fill, so the shape is transparent and only the stroke
        // shows.
        int backgroundColor = (field.getBackgroundColor() == -1) ?
                Color.TRANSPARENT : appTheme.parseColor(field.getBackgroundColor(), field.getBackgroundAlpha());

        // All three state drawables get identical values, so pressing or focusing does not change
        // the outline here.
        GradientDrawable normalDrawable = getNormalDrawable();
        GradientDrawable pressedDrawable = getPressedDrawable();
        GradientDrawable focusedDrawable = getFocusedDrawable();

        normalDrawable.setStroke(strokeWidthPx, strokeColor);
        normalDrawable.setColor(backgroundColor);
        normalDrawable.setCornerRadius(cornerRadiusPx);

        pressedDrawable.setStroke(strokeWidthPx, strokeColor);
        pressedDrawable.setColor(backgroundColor);
        pressedDrawable.setCornerRadius(cornerRadiusPx);

        focusedDrawable.setStroke(strokeWidthPx, strokeColor);
        focusedDrawable.setColor(backgroundColor);
        focusedDrawable.setCornerRadius(cornerRadiusPx);
    }

}
