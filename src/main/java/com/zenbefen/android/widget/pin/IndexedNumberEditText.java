/*
 * A number input whose background is a state list of two IndexedRectDrawables, one for the focused
 * state and one for every other state. The two differ only in the stroke color handed to
 * setStrokeColor; both carry the field color, the optional index label, the corner radius, the
 * fill color and the typeface. Every setter for these values rebuilds the background, and so does
 * attaching to a window. A theme change first reloads radius, text style, stroke colors, fill and
 * width from the theme's input-field settings and then rebuilds it. Color, index and index name
 * survive a saved-state round trip.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.DimensionUtils;

/**
 * Extended edittext with index.
 */
public class IndexedNumberEditText extends NumberEditText {

    /**
     * Passed to each drawable's constructor, which uses it for the index label and the outline
     * paint. It defaults to a color resource in init.
     */
    private int color;
    /**
     * -1 means no index label is drawn.
     */
    private int index;
    private int selectedStrokeColor;
    private int strokeColor;
    private int strokeWidth;

    /**
     * When non-empty, this is shown in brackets instead of the index number.
     */
    private java.lang.String indexName;

    private float cornerRadius = 0;
    /**
     * 0 (Color.TRANSPARENT) makes the drawables draw an outline; any other value draws a filled
     * rounded rectangle.
     */
    private int backgroundColor = 0;
    private boolean showIndex = true;
    private android.graphics.Typeface typeface;

    public IndexedNumberEditText(Context context) {
        super(context);
        init();
    }

    public IndexedNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexedNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        NumberEditSavedState state = new NumberEditSavedState(p);
        state.color = color;
        state.index = index;
        state.indexName = indexName;
        return state;
    }

    /**
     * The state must be a NumberEditSavedState, or the cast throws ClassCastException. The
     * superclass state is restored first; then each setter rebuilds the background.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        NumberEditSavedState s = (NumberEditSavedState) state;
        super.onRestoreInstanceState(s.getSuperState());
        setColor(s.color);
        setIndex(s.index);
        setIndexName(s.indexName);
    }

    /**
     * Writes color, index and name after the superclass state. The Parcel constructor must read
     * them back in exactly that order.
     */
    static class NumberEditSavedState extends BaseSavedState {

        int color;
        int index;
        String indexName;

        NumberEditSavedState(Parcelable superState) {
            super(superState);
        }

        private NumberEditSavedState(Parcel in) {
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

        public static final ClassLoaderCreator<NumberEditSavedState> CREATOR
                = new ClassLoaderCreator<NumberEditSavedState>() {
            @Override
            public NumberEditSavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new NumberEditSavedState(in);
            }

            @Override
            public NumberEditSavedState createFromParcel(Parcel in) {
                return new NumberEditSavedState(in);
            }

            @Override
            public NumberEditSavedState[] newArray(int size) {
                return new NumberEditSavedState[size];
            }
        };
    }

    /**
     * Each constructor calls this after super. It sets the defaults before the first background is
     * built, when no theme has been applied yet.
     */
    @Override
    protected void init() {
        super.init();

        color = ContextCompat.getColor(getContext(), AppResources.ColorRes.zenbefen_green);
        index = -1;
        Typeface typeface = ThemeManager.getInstance().getDinLightTypeface(getContext());
        this.typeface = typeface;
        strokeWidth = getResources().getDimensionPixelSize(AppResources.DimenIds.switch_stroke);
        cornerRadius = 0;

        // Builds the first background; selectedStrokeColor and strokeColor are still 0 at this
        // point.
        applyIntegerInput();

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Compares the key code against the IME action constants. On a match, the soft
                // keyboard is hidden and returning true consumes the event; any other key falls
                // through to the default handling.
                if (keyCode == EditorInfo.IME_ACTION_DONE
                        || keyCode == EditorInfo.IME_ACTION_NONE
                        || keyCode == EditorInfo.IME_NULL) {
                    // Hide the soft keyboard and consume the key
                    final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the drawables from the current fields each time the view is attached.
        applyDecimalInput();
    }

    private void applyIntegerInput() {
        applyDecimalInput();
    }

    /**
     * The focused row must be added before the wildcard, because StateListDrawable uses the first
     * row that matches and WILD_CARD matches every state.
     */
    private void applyDecimalInput() {
        StateListDrawable background = new StateListDrawable();
        IndexedRectDrawable selected = createDrawable(index, color, strokeWidth, selectedStrokeColor);
        background.addState(new int[]{android.R.attr.state_focused}, selected);
        IndexedRectDrawable unselected = createDrawable(index, color, strokeWidth, strokeColor);
        background.addState(StateSet.WILD_CARD, unselected);
        setBackground(background);
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        applyIntegerInput();
        postInvalidate();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        applyDecimalInput();
        postInvalidate();
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        InputField inputField = theme.widgetSettings.inputField;

        Context context = getContext();

        // -1 means no percentage is set, and the fixed dp radius is used instead. As a percentage
        // example, a height of 48 px at 25 gives 48*25/100 = 12.
        if (inputField.getCornerRadiusInPercent() != -1) {
            cornerRadius = getResources().getDimensionPixelSize(AppResources.DimenIds.edittext_height) * inputField.getCornerRadiusInPercent() / 100;
        } else {
            cornerRadius = DimensionUtils.dpToPx(inputField.getCornerRadius(), context);
        }

        TextStyle textStyle = theme.getTextStyle(inputField.getTextStyle());

        typeface = ThemeManager.getInstance().loadTypeface(context, textStyle.getFont(theme));
        setTypeface(typeface);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        @ColorInt int color = theme.parseColor(textStyle);
        setTextColor(color);
        setHintTextColor(theme.parseColor(textStyle.getColor(), inputField.getHintAlpha()));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.getSize());

        // Both stroke colors share one base color and differ only in alpha: one is for the focused
        // state and one for the rest.
        selectedStrokeColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());
        strokeColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());
        // -1 means no fill, so the drawables draw an outline.
        backgroundColor = inputField.getBackgroundColor() == -1
                ? Color.TRANSPARENT
                : theme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());
        strokeWidth = DimensionUtils.dpToPxInt(inputField.getStrokeWidth(), context);

        // The rebuild comes last, after every field read by createDrawable has been updated.
        applyDecimalInput();
    }

    public IndexedRectDrawable createDrawable(int index, int color, int strokeWidth, int strokeColor) {
        // When showIndex is false, -1 is passed so that no label is drawn whatever the index and
        // name are.
        int indexOrMinusOne = showIndex ? index : -1;
        Resources res = getResources();

        IndexedRectDrawable background =
                new IndexedRectDrawable(indexOrMinusOne, strokeWidth, color, res.getDimensionPixelSize(AppResources.DimenIds.pin_button_index), indexName, cornerRadius);
        background.setStrokeColor(strokeColor);
        background.setBackgroundColor(backgroundColor);
        background.setTypeface(typeface);
        return background;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
        applyDecimalInput();
        postInvalidate();
    }

}
