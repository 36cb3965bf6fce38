/*
 * Renders a text button with a transparent background whose label style and compound-drawable tint
 * follow one button style of the current app theme. The style is picked by a name read from the
 * ThemedButton details attribute, with the primary style as the fallback. Construction wraps the
 * existing compound drawables so they can be tinted, then applies the current theme. Each later
 * theme change restyles the label and tints every drawable with the label color. The last click
 * listener set is also kept so it can be read back.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.widget.PressShiftTextView;
import com.zenbefen.android.widget.ThemeChangeListener;

public class IconButton extends PressShiftTextView implements ThemeChangeListener {

    //-------------
    // Theming
    //-------------

    private String themeName;

    /**
     * Style name from the layout attribute. It is null when there are no attributes or the
     * attribute is missing, which selects the primary style.
     */
    private String detailsName;
    private View.OnClickListener clickListener;

    //-------------
    //  Constructors
    //-------------

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public IconButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * Stores the listener as well as registering it, so getOnClickListener can return it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        this.clickListener = l;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.AttrIds.ThemedButton);
            detailsName = a.getString(AppResources.AttrIds.ThemedButton_details);
            a.recycle();
        }

        setBackgroundColor(Color.TRANSPARENT);

        // The relative order is start, top, end, bottom. i advances even for empty slots, so each
        // wrapped drawable goes back to the same side.
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable[] newDrawables = new Drawable[4];
        int i = 0;
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // Wrapping yields a drawable that DrawableCompat.setTint can tint on older API
                // levels too.
                newDrawables[i] = DrawableCompat.wrap(drawable);
                newDrawables[i].setBounds(0, 0, newDrawables[i].getIntrinsicHeight() / 2, newDrawables[i].getIntrinsicWidth() / 2);
            }
            i++;
        }
        // Puts the wrapped drawables back on the view, so they are the ones onThemeChanged later
        // tints.
        setCompoundDrawablesRelativeWithIntrinsicBounds(newDrawables[0], newDrawables[1], newDrawables[2], newDrawables[3]);

        //apply current theme
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        onThemeChanged(appTheme);
    }

    @Override
    public void onThemeChanged(AppTheme newTheme) {
        if (TextUtils.equals(themeName, newTheme.getName())) {
            return;
        }
        // The name is stored before the style lookup. A theme whose style is missing is therefore
        // still marked as applied and is not tried again.
        themeName = newTheme.getName();

        ButtonStyle.ButtonStyleDetails buttonSettings = selectStyleDetails(newTheme);
        if (buttonSettings == null) {
            return;
        }
        TextStyle textStyle = newTheme.getTextStyle(buttonSettings.getLabelTextStyle());
        ThemedTextView.applyStyle(this, newTheme, textStyle);

        int textColor = newTheme.parseColor(textStyle.getColor());

        Drawable[] drawables = getCompoundDrawablesRelative();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // The icons take the label color, so text and icons change together on a theme
                // switch.
                DrawableCompat.setTint(drawable, textColor);
            }
        }
    }

    //-------------
    //  Helpers
    //-------------

    protected ButtonStyle.ButtonStyleDetails selectStyleDetails(AppTheme theme) {
        // Names are matched exactly and are case-sensitive. null, PrimaryButton and any unknown
        // name all give the primary style.
        if (detailsName == null) {
            return theme.widgetSettings.button.primaryButton;
        }

        switch (detailsName) {
            case "NormalButton":
                return theme.widgetSettings.button.normalButton;
            case "CriticalButton":
                return theme.widgetSettings.button.criticalButton;
            case "NormalButton2":
                return theme.widgetSettings.button.normalButton2;
            case "SecondaryButton1":
                return theme.widgetSettings.button.secondaryButton1;
            case "SecondaryButton2":
                return theme.widgetSettings.button.secondaryButton2;
            case "SecondaryButton3":
                return theme.widgetSettings.button.secondaryButton3;
            case "PrimaryButton":
            default:
                return theme.widgetSettings.button.primaryButton;
        }
    }

    public String getThemeName() {
        return themeName;
    }

}
