/*
 * Turns a themed edit text into a single-line password field with a tappable visibility indicator
 * at the trailing physical edge. The indicator sits on the right in left-to-right layouts and on
 * the left otherwise. init forces password input, loads the indicator from an attribute or a
 * default icon, and starts with the text masked. A touch that ends inside the indicator's zone
 * switches between a masking transformation and none. The indicator's tint follows that state: the
 * theme's hint color while masked, its icon color while visible. The shown/hidden flag is saved
 * and restored together with the base view's state.
 */
package com.zenbefen.android.widget.themed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;

@SuppressWarnings("unused")
public class PasswordThemedEditText extends ThemedEditText {

    /**
     * Fallback touch margin in pixels, used when the attribute is absent; the field below starts
     * with the same value for the path without attributes.
     */
    private final int defaultTouchTargetSize = 40;
    private Drawable indicatorDrawable;
    /**
     * True while the text is shown unmasked; it selects both the transformation method and the
     * indicator tint.
     */
    private boolean showingPassword = false;
    /**
     * Captured once in init; it fixes which physical side the indicator is placed on and which
     * edge touches are measured from.
     */
    private boolean isLtr;
    private int additionalTouchTargetSize = 40;
    private int iconColor;
    private int hintColor;
    /**
     * Last indicator resource applied; setVisibilityIndicator skips work when asked for the same
     * id again.
     */
    private int indicatorResId;
    /**
     * Name of the last theme whose colors were read, so repeated notifications for the same theme
     * do nothing here.
     */
    private String appliedThemeName;

    public PasswordThemedEditText(Context context) {
        super(context);
    }

    public PasswordThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordThemedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        isLtr = isLayoutLtr();

        setMaxLines(1);
        setSingleLine(true);
        setSaveEnabled(true);
        showingPassword = false;
        // The flags are OR-ed into the existing input type, so any class bits set earlier are
        // kept.
        int flags = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        setInputType(getInputType() | flags);

        if (attrs != null) {
            // The typed array must be recycled once read, as done below.
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.AttrIds.PasswordThemedEditText);

            // Read as a pixel size: an attribute of 16dp on a 3x screen gives 48 px, while an
            // absent attribute gives 40 px.
            additionalTouchTargetSize = a.getDimensionPixelSize(AppResources.AttrIds.PasswordThemedEditText_additionalTouchTargetSize,
                    defaultTouchTargetSize);

            int indicatorId = a.getResourceId(
                    AppResources.AttrIds.PasswordThemedEditText_drawable_selector,
                    AppResources.DrawableRes.icn_show_pass_white
            );

            setVisibilityIndicator(indicatorId);

            a.recycle();
        } else {
            setVisibilityIndicator(AppResources.DrawableRes.icn_show_pass_white);
        }
        super.init(context, attrs);
        // Tint with the colors known so far and mask the text, so the field starts hidden.
        updateIconTint(showingPassword);
        hidePassword();
    }

    private boolean isLayoutLtr() {
        return getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is inspected, so a press or drag over the indicator alone never
        // toggles.
        if (event.getAction() == MotionEvent.ACTION_UP && indicatorDrawable != null) {
            Rect bounds = indicatorDrawable.getBounds();
            final int eventX = (int) event.getX();
            final int padding;
            if (isLtr) {
                // The hit zone is padding plus icon width plus extra margin, measured from the
                // trailing edge. With right padding 16, a 24 px icon and 40 px extra, the zone is
                // 80 px, so on a 400 px wide view any x at or beyond 320 toggles.
                padding = getPaddingRight() + bounds.width() + additionalTouchTargetSize;
            } else {
                padding = getPaddingLeft() + bounds.width() + additionalTouchTargetSize;
            }
            // In right-to-left layouts the zone has the same width measured from the left edge,
            // e.g. x at or below 80.
            final boolean isPressed = (isLtr && (eventX >= (getWidth() - padding))) || (!isLtr && (eventX <= (padding)));
            if (isPressed) {
                togglePasswordVisibility();
                // Turning the event into a cancel lets the base class end the gesture without
                // treating it as a tap on the text.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // Base theming runs before the guard, so it is applied even when this view's own colors
        // are unchanged.
        super.onThemeChanged(appTheme);

        String themeName = appTheme.getName();
        // Colors are recomputed only when the theme name differs from the last one applied.
        if (!TextUtils.equals(this.appliedThemeName, themeName)) {
            InputField field = appTheme.widgetSettings.inputField;
            TextStyle textStyle = appTheme.getTextStyle(field.getTextStyle());
            // The hint color is the input text style's color at the field's hint alpha and tints
            // the masked-state icon; iconColor tints the shown state.
            hintColor = appTheme.parseColor(textStyle.getColor(), field.getHintAlpha());
            iconColor = field.getIconColor(appTheme);

            updateIconTint(showingPassword);

            this.appliedThemeName = appTheme.getName();
        }
    }

    /**
     * iconColor when the text is visible, hintColor when it is masked.
     */
    private void updateIconTint(boolean isShowPassword) {
        DrawableCompat.setTint(indicatorDrawable, isShowPassword ? iconColor : hintColor);
    }

    private void showPassword() {
        // Removing the transformation shows the raw characters; hidePassword restores the dot
        // masking.
        setTransformationMethod(null);
    }

    private void hidePassword() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void togglePasswordVisibility() {
        // Changing the transformation method re-sets the displayed text, which can move the
        // cursor, so the selection is read first and restored after.
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        if (showingPassword) {
            hidePassword();
        } else {
            showPassword();
        }

        setSelection(selectionStart, selectionEnd);
        // The flag flips only after the view has changed, and the tint then follows the new state.
        showingPassword = !showingPassword;
        updateIconTint(showingPassword);
    }

    @Override
    protected void finalize() throws Throwable {
        indicatorDrawable = null;
        super.finalize();
    }

    //interface =======================================================================================================

    public void setVisibilityIndicator(@DrawableRes int resId) {
        // indicatorResId starts at 0, so the first call with a real resource id loads it.
        if (indicatorResId == resId) {
            return;
        }

        indicatorResId = resId;

        // mutate gives this view its own drawable state, so tinting it does not change other users
        // of the same resource.
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId).mutate();

        indicatorDrawable = DrawableCompat.wrap(drawable);
        // Tinted at once with the current colors; onThemeChanged and toggling retint it later.
        DrawableCompat.setTint(indicatorDrawable, showingPassword ? iconColor : hintColor);

        Drawable[] drawables = getCompoundDrawables();
        Drawable start = drawables[0];
        Drawable top = drawables[1];
        Drawable end = drawables[2];
        Drawable bottom = drawables[3];

        // Slots 0 and 2 are the physical left and right drawables. The indicator replaces the
        // right one in left-to-right layouts and the left one otherwise, and the other three slots
        // are kept as they were.
        start = isLtr ? start : indicatorDrawable;
        end = isLtr ? indicatorDrawable : end;

        setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The base state is nested in a bundle beside the visibility flag; onRestoreInstanceState
        // unwraps it with the same keys.
        bundle.putParcelable("SUPER_STATE_KEY", super.onSaveInstanceState());
        bundle.putBoolean("IS_SHOWING_PASSWORD_STATE_KEY", showingPassword);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;
            // Only the shown case needs action, because init already masks the text; anything that
            // is not a Bundle goes to the base class unchanged.
            showingPassword = bundle.getBoolean("IS_SHOWING_PASSWORD_STATE_KEY", false);
            if (showingPassword) {
                showPassword();
            }
            savedState = bundle.getParcelable("SUPER_STATE_KEY");
        }
        super.onRestoreInstanceState(savedState);
    }

}
