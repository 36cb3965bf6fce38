/*
 * Shows a Wi-Fi network choice inside a button styled like a themed input field. The button shows
 * either the hint or the chosen SSID, and a trailing drawable that changes with that state.
 * onThemeChanged reads the input-field and provisioning styles, applies the border, fill and
 * corner radius, and caches colors, the "change" label size and color, and the label text.
 * setHint, setSsid and initView then pick text, color and trailing drawable from those cached
 * fields. Because of this, a theme must be applied before those three calls; until then every
 * cached color field holds 0.
 */
package cc.zenbefen.export.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cc.zenbefen.export.R;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class SelectWiFiButton extends ThemedButton {

    private String hint;
    private String ssid;

    private int ssidColor;
    private int hintColor;

    private int changeTextSize;
    private int changeTextColor;

    private int warningColor;

    private String actionText;

    public SelectWiFiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectWiFiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectWiFiButton(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Text sits at the left edge and is centered vertically.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        super.init(context, attrs);
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // A theme with the same name as the one already applied is skipped entirely, even if its
        // values differ.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        themeName = appTheme.getName();

        final InputField inputFieldStyle = appTheme.widgetSettings.inputField;

        int strokeColor = appTheme.parseColor(inputFieldStyle.getStrokeColor(), inputFieldStyle.getStrokeUnselectedAlpha());
        // The mask expression equals 0xFFFFFFFF. A style background of exactly that value is drawn
        // transparent; any other value is parsed with the style's background alpha.
        int backgroundColor = (inputFieldStyle.getBackgroundColor() == (0x00FFFFFF | 0xFF << 24))
                ? Color.TRANSPARENT
                : appTheme.parseColor(inputFieldStyle.getBackgroundColor(), inputFieldStyle.getBackgroundAlpha());

        TextStyle textStyle = appTheme.getTextStyle(inputFieldStyle.getTextStyle());
        ThemedTextView.applyStyle(this, appTheme, textStyle);

        // The SSID uses the style color as parsed. The hint uses the same style with the hint
        // alpha applied instead.
        ssidColor = appTheme.parseColor(textStyle);
        hintColor = appTheme.parseColor(textStyle, inputFieldStyle.getHintAlpha());

        final int strokeWidth = inputFieldStyle.getStrokeWidth();
        final int cornerRadius = inputFieldStyle.getCornerRadius();

        // Stroke width and corner radius are converted to pixels by DimensionUtils before they are
        // set on the shapes.
        int strokePx = DimensionUtils.toPx(strokeWidth, getContext());
        float cornerRadiusPx = DimensionUtils.toPxFloat(cornerRadius, getContext());

        // All three state drawables get the same stroke, fill and radius, so pressed and focused
        // look the same as normal.
        GradientDrawable normalDrawable = getNormalDrawable();
        GradientDrawable pressedDrawable = getPressedDrawable();
        GradientDrawable focusedDrawable = getFocusedDrawable();

        normalDrawable.setStroke(strokePx, strokeColor);
        normalDrawable.setColor(backgroundColor);
        normalDrawable.setCornerRadius(cornerRadiusPx);

        pressedDrawable.setStroke(strokePx, strokeColor);
        pressedDrawable.setColor(backgroundColor);
        pressedDrawable.setCornerRadius(cornerRadiusPx);

        focusedDrawable.setStroke(strokePx, strokeColor);
        focusedDrawable.setColor(backgroundColor);
        focusedDrawable.setCornerRadius(cornerRadiusPx);

        // The "change" label uses the provisioning text style, not the input-field style. Its size
        // and color are cached for showTextIcon.
        TextStyle changeTextStyle = appTheme.getTextStyle(appTheme.provisioning.getChangeButtonTextStyle());
        changeTextSize = DimensionUtils.toPx(changeTextStyle.getSize(), getContext());
        changeTextColor = appTheme.parseColor(changeTextStyle.getColor(), changeTextStyle.getAlpha());

        warningColor = appTheme.getWarningColor();
        actionText = getContext().getString(R.string.action_change);
    }

    /**
     * Stores the hint, but changes what is shown only while no SSID is set. While an SSID is
     * shown, the new hint appears only after setSsid is called with an empty or null value.
     */
    public void setHint(String hint) {
        this.hint = hint;
        if (TextUtils.isEmpty(ssid)) {
            setText(hint);
            setTextColor(hintColor);
            showArrowIcon();
        }
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
        // Null and empty SSIDs both fall back to the hint in hint color with the arrow. Any other
        // value shows the SSID with the "change" label drawable.
        if (TextUtils.isEmpty(ssid)) {
            setText(hint);
            setTextColor(hintColor);
            showArrowIcon();
        } else {
            setText(ssid);
            setTextColor(ssidColor);
            showTextIcon();
        }
    }

    /**
     * Only recolors the current text to the warning color and swaps in the alert icon; the text
     * itself is kept. A later setHint with no SSID, or any setSsid, replaces both.
     */
    public void initView() {
        setTextColor(warningColor);
        showWarningIcon();
    }

    private void showArrowIcon() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_bottom);
        if (drawable == null) {
            return;
        }

        // mutate gives this copy its own state, so the color filter does not tint other users of
        // the same drawable resource.
        drawable = DrawableCompat.wrap(drawable).mutate();
        drawable.setColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);
        // The relative end slot is the right side in left-to-right layouts; the other three slots
        // are cleared.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    private void showWarningIcon() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icn_alert);
        if (drawable == null) {
            return;
        }

        drawable = DrawableCompat.wrap(drawable).mutate();
        drawable.setColorFilter(warningColor, PorterDuff.Mode.SRC_ATOP);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    private void showTextIcon() {
        // A new drawable is built on each call, using the button's current typeface and the cached
        // label size and color.
        TextDrawable drawable = new TextDrawable(actionText, getTypeface(), changeTextSize, changeTextColor);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Draws a single line of text as a drawable, so the label can sit in the compound-drawable
     * slot.
     */
    private static final class TextDrawable extends Drawable {

        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();

        TextDrawable(String text, Typeface typeface, int textSize, int textColor) {
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);

            this.text = text;

            // Bounds are measured once here. The text is final, so the intrinsic width and height
            // never change afterward.
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }

        @Override
        public int getIntrinsicHeight() {
            return textBounds.height();
        }

        @Override
        public int getIntrinsicWidth() {
            return textBounds.width();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            final Rect bounds = getBounds();

            // x is the bounds center because the paint is center-aligned. The baseline is centerY
            // minus the text's exact center y. For example, bounds centerY 20 and text bounds top
            // -14, bottom 0 give exactCenterY -7 and a baseline of 27, so the glyphs span 13 to
            // 27, centered on 20.
            canvas.drawText(text,
                    bounds.centerX(),
                    bounds.centerY() - textBounds.exactCenterY(),
                    paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only glyph pixels are drawn and the rest is left untouched, so the drawable reports
            // translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }

}
