/*
 * A text view used as one selectable pin slot. It draws its own outlined background, styles its
 * text from the theme's pin field, and shows either a pin name or a default label. init builds a
 * two-state background and applies the current theme at once; later theme changes restyle only
 * when the theme name differs. setPin chooses between the selected and normal text colors through
 * the view's selected state. The click listener is remembered so it can be read back.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.widget.PressShiftTextView;
import com.zenbefen.android.widget.ThemeChangeListener;

public class PinButton extends PressShiftTextView implements ThemeChangeListener {

    /**
     * Copy of the listener passed to setOnClickListener, kept for getOnClickListener.
     */
    private OnClickListener onClickListener;
    /**
     * Name of the theme last applied; onThemeChanged returns early when it matches.
     */
    protected String themeName;
    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;

    public PinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PinButton(Context context) {
        super(context);
        init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Pressed is added before the wildcard because a StateListDrawable uses the first entry
        // that matches; in the other order the wildcard would always win.
        StateListDrawable stateListDrawable = new StateListDrawable();

        normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, normalDrawable);

        setBackground(stateListDrawable);

        // Styled at once with the current theme, so the drawables created above get their stroke
        // and radius.
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        onThemeChanged(appTheme);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        themeName = appTheme.getName();

        InputPinField field = appTheme.widgetSettings.inputPinField;
        // The same stroke color is used at two alphas, so the pressed outline differs from the
        // normal one only in opacity.
        int strokeColor = appTheme.parseColor(field.getStrokeColor(), field.getStrokeAlpha());
        int pressedBorderColor = appTheme.parseColor(field.getStrokeColor(), field.getStrokePressedAlpha());
        int strokeWidth = field.getStrokeWidth();
        int cornerRadius = field.getCornerRadius();

        //text
        TextStyle normalStyle = appTheme.getTextStyle(field.getTextStyle());
        TextStyle selectedStyle = appTheme.getTextStyle(field.getSelectedTextStyle());
        // Size, font and caps come from the normal style only; the selected style contributes just
        // its color.
        int size = normalStyle.getSize();

        String fontName = normalStyle.getFont(appTheme);
        int normalTextColor = appTheme.parseColor(normalStyle);
        int selectedTextColor = appTheme.parseColor(selectedStyle);
        // The empty state set matches anything, so it comes last: selected views get the selected
        // color and all others the normal one.
        ColorStateList textColors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedTextColor, normalTextColor}
        );

        //apply colors

        int strokeWidthPx = DimensionUtils.dipToPixelSize(strokeWidth, getContext());
        float cornerRadiusPx = DimensionUtils.dipToPixels(cornerRadius, getContext());

        normalDrawable.setStroke(strokeWidthPx, strokeColor);
        normalDrawable.setColor(Color.TRANSPARENT);
        normalDrawable.setCornerRadius(cornerRadiusPx);

        pressedDrawable.setStroke(strokeWidthPx, pressedBorderColor);
        pressedDrawable.setColor(Color.TRANSPARENT);
        pressedDrawable.setCornerRadius(cornerRadiusPx);

        //apply text settings
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        setTextColor(textColors);

        // If the font cannot be loaded, the current typeface is kept, and subpixel positioning is
        // enabled only with a loaded font.
        Typeface typeface = ThemeManager.getInstance().loadTypeface(getContext(), fontName);
        if (typeface != null) {
            setTypeface(typeface);
            int flags = getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG;
            setPaintFlags(flags);
        }
        setAllCaps(normalStyle.isUppercase());
        // Besides the all-caps transformation, the current text itself is uppercased.
        if (normalStyle.isUppercase()) {
            String text = getText().toString();
            text = text.toUpperCase();
            setText(text);
        }
    }

    public String getThemeName() {
        return themeName;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        this.onClickListener = onClickListener;
    }

    //interface =======================================================================================================

    public void setPin(Pin pin) {
        // A non-empty pin shows its name in the selected color; otherwise the default string shows
        // in the normal color.
        if (Pin.isNotEmptyPin(pin)) {
            setText(pin.getName());
            setSelected(true);
        } else {
            setText(AppResources.StringRes.pin_default);
            setSelected(false);
        }
    }

}
