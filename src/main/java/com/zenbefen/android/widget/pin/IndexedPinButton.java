/*
 * A pin button whose background is a state list of four IndexedRectDrawables, all built from the
 * same color, stroke width, index label, corner radius and typeface. Its text color switches
 * between a selected and an unselected color. Each setter rebuilds only the parts its value
 * affects, and attaching to a window rebuilds the background again. A theme is applied only when
 * its name differs from the last one applied; text style, colors, stroke width and radius come
 * from the theme's pin-field settings. Color, index and index name survive a saved-state round
 * trip.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.themed.PinButton;

/**
 * Pin button view with index.
 */
public class IndexedPinButton extends PinButton {

    private int color;
    private int index;
    private int selectedColor;
    private int unselectedColor;
    private int strokeWidth;

    private String indexName;

    private float cornerRadius = 0;
    private android.graphics.Typeface typeface;

    public IndexedPinButton(Context context) {
        super(context);
        init();
    }

    public IndexedPinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexedPinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        PinButtonSavedState state = new PinButtonSavedState(p);
        state.color = color;
        state.index = index;
        state.indexName = indexName;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be a PinButtonSavedState, or the cast throws ClassCastException. The
        // superclass state is restored first; then the setters rebuild text colors and background.
        PinButtonSavedState s = (PinButtonSavedState) state;
        super.onRestoreInstanceState(s.getSuperState());
        setColor(s.color);
        setIndex(s.index);
        setIndexName(s.indexName);
    }

    static class PinButtonSavedState extends BaseSavedState {

        int color;
        int index;
        String indexName;

        PinButtonSavedState(Parcelable superState) {
            super(superState);
        }

        private PinButtonSavedState(Parcel in) {
            super(in);
            color = in.readInt();
            index = in.readInt();
            indexName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(color);
            out.writeInt(index);
            out.writeString(indexName);
        }

        public static final ClassLoaderCreator<PinButtonSavedState> CREATOR
                = new ClassLoaderCreator<PinButtonSavedState>() {
            @Override
            public PinButtonSavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new PinButtonSavedState(in);
            }

            @Override
            public PinButtonSavedState createFromParcel(Parcel in) {
                return new PinButtonSavedState(in);
            }

            @Override
            public PinButtonSavedState[] newArray(int size) {
                return new PinButtonSavedState[size];
            }
        };
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // themeName is inherited state. Because only names are compared, a theme whose settings
        // change under the same name is not applied again.
        if (TextUtils.equals(themeName, theme.getName())) {
            return;
        }
        themeName = theme.getName();
        InputPinField inputPinField = theme.widgetSettings.inputPinField;

        TextStyle textStyle = theme.getTextStyle(inputPinField.getTextStyle());
        TextStyle selectedStyle = theme.getTextStyle(inputPinField.getSelectedTextStyle());
        int textSize = textStyle.getSize();
        String textFont = textStyle.getFont(theme);
        int colorText = theme.parseColor(textStyle);
        int colorSelected = theme.parseColor(selectedStyle);

        // The first matching row wins. The lookups below turn selected-and-not-pressed into
        // colorSelected and the empty state into colorText.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, new int[0]},
                new int[]{colorSelected, colorText});

        int strokeWidth = DimensionUtils.dpToPxInt(inputPinField.getStrokeWidth(), getContext());
        float cornerRadius = DimensionUtils.dpToPx(inputPinField.getCornerRadius(), getContext());
        setStateColors(
                colorStateList.getColorForState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, Color.BLACK),
                colorStateList.getColorForState(new int[0], Color.GRAY));

        // If the font fails to load, setFont is skipped as well, so the previous typeface, stroke
        // width and corner radius stay on the background.
        Typeface typeface = ThemeManager.getInstance().loadTypeface(getContext(), textFont);
        if (typeface != null) {
            setTypeface(typeface);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setFont(typeface, strokeWidth, cornerRadius);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // This replaces the text color list that setStateColors just built with the two-row theme
        // list. The fields still hold the theme colors for any later updateTextColor call.
        setTextColor(colorStateList);
        setAllCaps(textStyle.isUppercase());
        // setAllCaps changes only how the text is displayed, so the text itself is upper-cased too
        // and getText returns capitals.
        if (textStyle.isUppercase()) {
            setText(getText().toString().toUpperCase());
        }
    }

    /**
     * Each constructor calls this after super; refreshAll then builds the text colors and
     * background from these defaults.
     */
    private void init() {
        color = ContextCompat.getColor(getContext(), AppResources.ColorRes.zenbefen_green);
        selectedColor = color;
        unselectedColor = Color.GRAY;
        index = -1;
        Typeface typeface = ThemeManager.getInstance().getDinLightTypeface(getContext());
        this.typeface = typeface;
        strokeWidth = getResources().getDimensionPixelSize(AppResources.DimenIds.switch_stroke);
        cornerRadius = 0;

        refreshAll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateBackground();
    }

    private void refreshAll() {
        updateTextColor();
        updateBackground();
    }

    /**
     * Rows are matched in order: a selected view gets selectedColor, and any view without the
     * selected state gets unselectedColor.
     */
    private void updateTextColor() {
        setTextColor(new ColorStateList(
                new int[][]{
                        {android.R.attr.state_selected},
                        {-android.R.attr.state_selected},
                        {android.R.attr.state_pressed},
                        new int[0],
                },
                new int[]{
                        selectedColor,
                        unselectedColor,
                        selectedColor,
                        selectedColor,
                }));
    }

    /**
     * Each state gets its own drawable instance, all built from the same fields. The list shows
     * the first row whose state matches.
     */
    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        IndexedRectDrawable selected = createDrawable(index, color, strokeWidth);
        background.addState(new int[]{android.R.attr.state_selected}, selected);
        IndexedRectDrawable selectedUnpressed = createDrawable(index, color, strokeWidth);
        background.addState(new int[]{-android.R.attr.state_selected}, selectedUnpressed);
        IndexedRectDrawable pressed = createDrawable(index, color, strokeWidth);
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        IndexedRectDrawable unselected = createDrawable(index, color, strokeWidth);
        background.addState(StateSet.WILD_CARD, unselected);
        setBackground(background);
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    /**
     * The color also becomes the selected text color, so both the text colors and the background
     * are rebuilt.
     */
    public void setColor(@ColorInt int color) {
        this.color = color;
        this.selectedColor = color;
        refreshAll();
        postInvalidate();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only the background is rebuilt, because the text colors do not depend on the index. -1 hides
     * the label.
     */
    public void setIndex(int index) {
        this.index = index;
        updateBackground();
        postInvalidate();
    }

    public void setStateColors(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        updateTextColor();
    }

    /**
     * This typeface reaches only the index label drawn by the background. The button text uses the
     * view's own setTypeface.
     */
    public void setFont(Typeface typeface, int strokeWidth, float cornerRadius) {
        this.typeface = typeface;
        this.strokeWidth = strokeWidth;
        this.cornerRadius = cornerRadius;
        updateBackground();
    }

    /**
     * Sets no stroke color or fill, so the drawable keeps its transparent default and draws an
     * outline in the given color.
     */
    public IndexedRectDrawable createDrawable(int index, int color, int strokeWidth) {
        Resources res = getResources();
        IndexedRectDrawable background =
                new IndexedRectDrawable(index, strokeWidth, color, res.getDimensionPixelSize(AppResources.DimenIds.pin_button_index), indexName, cornerRadius);
        background.setTypeface(typeface);
        return background;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
        updateBackground();
        postInvalidate();
    }

}
