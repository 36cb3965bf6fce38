/*
 * Shows a check box whose check mark swaps between two drawables on the checked state, with tint
 * and label text taken from the theme's provisioning style. init builds the state list, widens the
 * start padding and applies the current theme. onThemeChanged retints the same two drawables in
 * place and restyles the text, skipping a theme whose name was already applied.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.ThemeChangeListener;

public final class ThemedCheckBox extends AppCompatCheckBox implements ThemeChangeListener {

    private Drawable idleDrawable;
    private Drawable checkedDrawable;
    private String themeName;

    public ThemedCheckBox(Context context) {
        super(context);
        init(context);
    }

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        StateListDrawable drawable = new StateListDrawable();

        // mutate() gives this view its own drawable state, so the colour filter set later does not
        // tint other users of the same drawable resource.
        checkedDrawable = ContextCompat.getDrawable(context, AppResources.drawable.icn_checkmark_selected).mutate();
        drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);

        idleDrawable = ContextCompat.getDrawable(context, AppResources.drawable.icn_checkmark_idle).mutate();
        drawable.addState(StateSet.WILD_CARD, idleDrawable);

        setButtonDrawable(drawable);

        // Adds 8 dp to the existing start padding, leaving space between the check mark and the
        // label.
        setPaddingRelative(getPaddingStart() + DimensionUtils.dpToPx(8.0F, context),
                getPaddingTop(),
                getPaddingEnd(),
                getPaddingBottom());

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(AppTheme newTheme) {
        if (TextUtils.equals(newTheme.getName(), themeName)) {
            return;
        }

        themeName = newTheme.getName();

        ProvisioningStyle provisioningStyle = newTheme.provisioning;
        TextStyle textStyle = newTheme.getTextStyle(provisioningStyle.getCheckBoxTextStyle());

        int colorTint = newTheme.parseColor(provisioningStyle.getCheckBoxColor());
        // SRC_ATOP paints the tint only over the drawable's non-transparent pixels, and both
        // states get the same colour.
        checkedDrawable.setColorFilter(colorTint, PorterDuff.Mode.SRC_ATOP);
        idleDrawable.setColorFilter(colorTint, PorterDuff.Mode.SRC_ATOP);

        ThemedTextView.applyStyle(this, newTheme, textStyle);
    }

    public String getThemeName() {
        return themeName;
    }
}
