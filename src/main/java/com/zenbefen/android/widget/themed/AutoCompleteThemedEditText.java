/*
 * Builds an auto-complete text field whose border, fill, corner rounding, font, text color, hint
 * color and text size come from the input-field settings of the current app theme. The
 * constructors install a three-state background and a key listener, then apply the current theme
 * at once. onThemeChanged restyles the three GradientDrawable objects in place, so the
 * StateListDrawable installed once keeps working across theme switches. When the theme gives the
 * corner radius as a percentage, the pixel value depends on the view height, so onLayout
 * recomputes it after each size change.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.ThemeChangeListener;

public class AutoCompleteThemedEditText extends AppCompatAutoCompleteTextView implements ThemeChangeListener {

    /**
     * The three state backgrounds are created once in setupBackground and then changed by
     * onThemeChanged and onLayout. Replacing them would detach them from the StateListDrawable
     * that draws them.
     */
    private GradientDrawable defaultBackground;
    private GradientDrawable focusedBackground;
    private GradientDrawable pressedBackground;

    private String themeName;

    /**
     * Corner radius as a percentage of the measured height. -1 means the theme gives a fixed
     * radius in dp instead.
     */
    private int cornerRadiusPercent = -1;

    //----------------------
    //  Constructors
    //----------------------

    public AutoCompleteThemedEditText(Context context) {
        super(context);
        setupBackground(context, null);
    }

    public AutoCompleteThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground(context, attrs);
    }

    public AutoCompleteThemedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground(context, attrs);
    }

    private void setupBackground(Context context, AttributeSet attrs) {
        StateListDrawable stateDrawable = new StateListDrawable();
        pressedBackground = new GradientDrawable();
        pressedBackground.setShape(GradientDrawable.RECTANGLE);
        focusedBackground = new GradientDrawable();
        focusedBackground.setShape(GradientDrawable.RECTANGLE);
        defaultBackground = new GradientDrawable();
        defaultBackground.setShape(GradientDrawable.RECTANGLE);

        // StateListDrawable picks the first entry whose states match. Pressed therefore wins over
        // focused, and the wild card must come last as the fallback for every other state.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, focusedBackground);
        stateDrawable.addState(StateSet.WILD_CARD, defaultBackground);

        setBackground(stateDrawable);

        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only these key codes are consumed
                if ((keyCode == EditorInfo.IME_ACTION_NONE) || keyCode == EditorInfo.IME_ACTION_DONE || keyCode == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    // Close keyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });

        // Runs during construction, before any measure pass, so getMeasuredHeight is still 0. A
        // percentage radius therefore starts at 0 until onLayout sets it.
        AppTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        onThemeChanged(currentTheme);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only a change in bounds can alter a percentage radius. A percent of 0 or -1 leaves the
        // radius from onThemeChanged untouched.
        if (changed && cornerRadiusPercent > 0) {
            // The integer arithmetic truncates before the float conversion: a height of 101 px at
            // 50 percent gives 5050 / 100 = 50, not 50.5.
            float radius = (getMeasuredHeight() * cornerRadiusPercent) / 100;

            pressedBackground.setCornerRadius(radius);
            focusedBackground.setCornerRadius(radius);
            defaultBackground.setCornerRadius(radius);
        }
    }

    @Override
    public void onThemeChanged(AppTheme newTheme) {
        // Skips the whole restyle when the theme name is unchanged. themeName starts null, so the
        // first call proceeds unless the theme name is also null.
        if (TextUtils.equals(newTheme.getName(), themeName)) {
            return;
        }
        themeName = newTheme.getName();

        InputField inputField = newTheme.widgetSettings.inputField;
        TextStyle textStyle = newTheme.getTextStyle(inputField.getTextStyle());

        int textColor = newTheme.parseColor(textStyle);
        // The hint takes the same color value as the text style, combined with the input field's
        // hint alpha.
        int hintTextColor = newTheme.parseColor(textStyle.getColor(), inputField.getHintAlpha());
        int textSize = textStyle.getSize();

        // Stored so onLayout can redo the percentage radius once the real height is known.
        this.cornerRadiusPercent = inputField.getCornerRadiusInPercent();

        float radius;
        if (cornerRadiusPercent != -1) {
            radius = (getMeasuredHeight() * cornerRadiusPercent) / 100;
        } else {
            radius = DimensionUtils.dpToPixels(inputField.getCornerRadius(), getContext());
        }

        int strokeWidth = DimensionUtils.dpToPixelSize(inputField.getStrokeWidth(), getContext());

        int strokeColor = newTheme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());
        // Pressed and focused states use the color built with the stroke alpha. The default state
        // gets this one, built with the unselected stroke alpha.
        int selectedStrokeColor = newTheme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());

        // A background color of -1 means no fill, giving a transparent interior inside the stroke.
        int backgroundColor = (inputField.getBackgroundColor() == -1)
                ? Color.TRANSPARENT
                : newTheme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());

        pressedBackground.setStroke(strokeWidth, strokeColor);
        pressedBackground.setColor(backgroundColor);
        pressedBackground.setCornerRadius(radius);

        focusedBackground.setStroke(strokeWidth, strokeColor);
        focusedBackground.setColor(backgroundColor);
        focusedBackground.setCornerRadius(radius);

        defaultBackground.setStroke(strokeWidth, selectedStrokeColor);
        defaultBackground.setColor(backgroundColor);
        defaultBackground.setCornerRadius(radius);

        //font
        Context context = getContext();
        // When no typeface loads, the current typeface is kept and the paint flags are left as
        // they were.
        Typeface typeface = ThemeManager.getInstance().loadTypeface(context, textStyle.getFont(newTheme));
        if (typeface != null) {
            setTypeface(typeface);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        setTextColor(textColor);
        setHintTextColor(hintTextColor);

        // The theme's size is read as sp, so it scales with the user's system font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public String getThemeName() {
        return themeName;
    }

}
