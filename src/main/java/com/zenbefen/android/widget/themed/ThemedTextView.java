/*
 * Styles text views from theme text styles. The static applyStyle overloads set typeface, size,
 * caps, colours and line spacing on any TextView, and instances of this class call them through
 * applyTheme with scaling chosen by their textScale setting. The shorter overloads fill in the
 * current theme, no tablet scaling and no full scaling before reaching the five-argument form.
 * Construction sets the primary typeface and reads textScale from XML; the class itself does not
 * listen for theme changes.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;

/**
 * Define theme for supplied TextView
 *
 */
public class ThemedTextView extends AppCompatTextView {

    /**
     * 0 disables scaling, 1 uses tablet scaling, 2 uses full scaling.
     */
    private int textScaleOptions = 0;

    public ThemedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ThemedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setTypeface(ThemeManager.getInstance().getPrimaryTypeface(context));
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // Without XML attributes the value comes from the theme or from the default 0, which turns
        // scaling off.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                AppResources.styleable.ThemedTextView,
                0, 0
        );

        try {
            textScaleOptions = a.getInteger(AppResources.styleable.ThemedTextView_textScale, 0);
        } finally {
            a.recycle();
        }

        // Long clicks are turned off for one device manufacturer on releases below Android O.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                setLongClickable(false);
            }
        }
    }

    public void setTextScaleOptions(int textScaleOptions) {
        this.textScaleOptions = textScaleOptions;
    }

    public int getTextScaleOptions() {
        return this.textScaleOptions;
    }

    public static void applyStyle(TextView view, TextStyle textStyle) {
        applyStyle(view, ThemeManager.getInstance().getCurrentTheme(), textStyle);
    }

    public static void applyStyle(TextView view, AppTheme newTheme, TextStyle textStyle) {
        applyStyle(view, newTheme, textStyle, false);
    }

    public static void applyStyle(TextView view, AppTheme newTheme, TextStyle textStyle, boolean isTablet) {
        applyStyle(view, newTheme, textStyle, isTablet, false);
    }

    /**
     * Update the label with supplied style
     *
     * @param view      the view to apply style to
     * @param newTheme  current theme
     * @param textStyle description for the label
     * @param isTablet  use tablet
     */
    public static void applyStyle(TextView view, AppTheme newTheme, TextStyle textStyle, boolean isTablet, boolean mustScale) {
        // A missing style or view makes the call do nothing.
        if (textStyle == null || view == null) {
            return;
        }

        Context context = view.getContext();
        Typeface tf = ThemeManager.getInstance().loadTypeface(context, textStyle.getFont(newTheme));
        if (tf != null) {
            view.setTypeface(tf);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        int size = textStyle.getSize();
        // With isTablet set, mustScale picks getScaledSize and otherwise getScaledTabletSize; the
        // same choice is repeated for line height, so both values stay in one unit.
        if (isTablet) {
            if (mustScale) {
                size = TextStyle.getScaledSize(context, size);
            } else {
                size = TextStyle.getScaledTabletSize(context, size);
            }
        }

        float textSize = size;

        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setAllCaps(textStyle.isUppercase());
        // setAllCaps only changes how the text is shown, so the stored text is also rewritten in
        // upper case using the default locale.
        if (textStyle.isUppercase()) {
            view.setText(view.getText().toString().toUpperCase());
        }

        view.setTextColor(newTheme.parseColor(textStyle.getColor(), textStyle.getAlpha()));
        view.setLinkTextColor(newTheme.parseColor(newTheme.projectStyle.getLinkColor()));

        int lineHeight = textStyle.getLineHeight();
        if (isTablet) {
            if (mustScale) {
                lineHeight = TextStyle.getScaledSize(context, lineHeight);
            } else {
                lineHeight = TextStyle.getScaledTabletSize(context, lineHeight);
            }
        }
        // Extra spacing is added only when the line height exceeds the text size; e.g. size 16
        // with line height 24 gives a spacing multiplier of 24 / 16 = 1.5.
        if (lineHeight > size) {
            view.setLineSpacing(0, lineHeight * 1.0F / textSize);
        }
    }

    public void applyTheme(AppTheme newTheme, String textStyleName) {
        applyTheme(newTheme, newTheme.getTextStyle(textStyleName));
    }

    public void applyTheme(AppTheme newTheme, TextStyle textStyle) {
        // textScale 1 scales as a tablet, 2 applies full scaling, and 0 uses the style size
        // unchanged.
        applyStyle(this, newTheme, textStyle, textScaleOptions != 0, textScaleOptions == 2);
    }

}
