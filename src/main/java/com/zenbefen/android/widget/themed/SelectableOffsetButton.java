/*
 * Draws a button whose background and text colour switch between two looks on the view's selected
 * state, both built from the current theme's selectable-button style. Construction builds a state
 * list holding two rectangle drawables and then calls onThemeChanged. That method fills those same
 * drawable instances with colours, stroke and corner radius, and sets a matching text colour state
 * list. Later theme changes reuse the drawables rather than replacing the background, and they are
 * skipped when the theme name equals the one last applied. The click listener is kept so callers
 * can read it back.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.widget.PressShiftTextView;
import com.zenbefen.android.widget.ThemeChangeListener;

/**
 * Thumbnail-less select button
 *
 */
public class SelectableOffsetButton extends PressShiftTextView implements ThemeChangeListener {

    /**
     * Name of the last applied theme, set during construction; onThemeChanged compares against it
     * to skip repeat work when the name is unchanged.
     */
    protected String themeName;

    /**
     * Kept because View offers no public getter for its click listener; setOnClickListener writes
     * it and getOnClickListener reads it.
     */
    private OnClickListener listener;

    private GradientDrawable selectedDrawable;
    private GradientDrawable normalDrawable;

    public SelectableOffsetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SelectableOffsetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SelectableOffsetButton(Context context) {
        super(context);
        init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        StateListDrawable drawable = new StateListDrawable();

        selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);

        normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        // A state list uses the first entry that matches, so the selected entry must come before
        // the wildcard or the filled look would never show.
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(StateSet.WILD_CARD, normalDrawable);

        setBackground(drawable);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(AppTheme newTheme) {
        if (TextUtils.equals(themeName, newTheme.getName())) {
            return;
        }

        themeName = newTheme.getName();

        ButtonStyle.SelectableButtonStyleDetails selectableButtonStyle = newTheme.widgetSettings.button.selectableButton;

        TextStyle normalTextStyle = newTheme.getTextStyle(selectableButtonStyle.getNormalTextStyle());
        TextStyle selectedTextStyle = newTheme.getTextStyle(selectableButtonStyle.getSelectedTextStyle());

        int colorFilled = newTheme.parseColor(selectableButtonStyle.getBackgroundColor());
        // An unselected colour id of -1 means no fill, so the unselected button shows only its
        // stroke over a transparent body.
        int colorEmpty = selectableButtonStyle.getUnselectedBackgroundColor() == -1 ? Color.TRANSPARENT : newTheme.parseColor(selectableButtonStyle.getUnselectedBackgroundColor(), selectableButtonStyle.getUnselectedBackgroundAlpha());

        int colorStrokes = newTheme.parseColor(selectableButtonStyle.getStrokeColor(), selectableButtonStyle.getStrokeAlpha());
        int strokeWidth = DimensionUtils.dpToPx(selectableButtonStyle.getStrokeWidth(), getContext());
        float cornerRadius = DimensionUtils.dpToPxFloat(selectableButtonStyle.getCornerRadius(), getContext());

        selectedDrawable.setColor(colorFilled);
        selectedDrawable.setCornerRadius(cornerRadius);

        // Only the unselected drawable gets a stroke; the selected one is a plain filled
        // rectangle.
        normalDrawable.setStroke(strokeWidth, colorStrokes);
        normalDrawable.setColor(colorEmpty);
        normalDrawable.setCornerRadius(cornerRadius);

        // applyStyle sets one plain text colour, so the state-dependent colours below must be set
        // after it or they would be overwritten.
        ThemedTextView.applyStyle(this, newTheme, normalTextStyle);

        int colorSelected = newTheme.parseColor(selectedTextStyle);
        int colorNormal = newTheme.parseColor(normalTextStyle);
        setTextColor(
                new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_selected}, StateSet.WILD_CARD},
                        new int[]{colorSelected, colorNormal}
                )
        );
    }

    public String getThemeName() {
        return themeName;
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        this.listener = l;
    }

}
