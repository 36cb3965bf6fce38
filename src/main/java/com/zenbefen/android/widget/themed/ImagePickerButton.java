/*
 * Shows a square image button framed like the theme's input field, with its image tinted in the
 * input field's text color. onThemeChanged builds a fresh rounded GradientDrawable from the
 * input-field stroke, fill and corner settings, and stores the tint in imageTint. Every image
 * setter is overridden to re-apply that tint, so each newly loaded image picks up the current
 * color. setImageZenbefenUri resolves an app image URI to a drawable resource, choosing the off or
 * on variant for pair icons according to pairOff.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.SquareImageView;
import com.zenbefen.android.widget.ThemeChangeListener;

public class ImagePickerButton extends SquareImageView implements ThemeChangeListener {

    /**
     * The current tint, set by the theme or by setImageColorFilter and re-applied after each image
     * change.
     */
    private int imageTint = Color.WHITE;
    /**
     * Replaced on each restyle. setBackgroundColor recolors whichever instance is current.
     */
    private GradientDrawable background;

    private String themeName = null;

    /**
     * When true, pair icons use the off variant; when false, the on variant.
     */
    private boolean pairOff = true;

    public ImagePickerButton(Context context) {
        super(context);
        initView();
    }

    public ImagePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImagePickerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // 6 dp of padding on every side keeps the image inside the stroked frame.
        int padding = DimensionUtils.dpToPixelSize(6F, getContext());
        setPaddingRelative(padding, padding, padding, padding);

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Only affects later setImageZenbefenUri calls. The current image is not reloaded.
     */
    public void setPairOff(boolean pairOff) {
        this.pairOff = pairOff;
    }

    @Override
    public void onThemeChanged(AppTheme newTheme) {
        if (TextUtils.equals(newTheme.getName(), themeName)) {
            return;
        }

        InputField inputFieldDetails = newTheme.widgetSettings.inputField;

        int strokeWidth = DimensionUtils.dpToPixelSize(inputFieldDetails.getStrokeWidth(), getContext());
        int strokeColor = newTheme.parseColor(inputFieldDetails.getStrokeColor(), inputFieldDetails.getStrokeAlpha());
        int backgroundColor = (inputFieldDetails.getBackgroundColor() == -1) ? Color.TRANSPARENT
                : newTheme.parseColor(inputFieldDetails.getBackgroundColor(), inputFieldDetails.getBackgroundAlpha());

        float cornerRadius;
        // For a percentage radius, the height comes from the edittext_height dimension rather than
        // this view's measured size. With integer arithmetic, 48 px at 50 percent gives 48 * 50 /
        // 100 = 24 px.
        if (inputFieldDetails.getCornerRadiusInPercent() != -1) {
            int height = getContext().getResources().getDimensionPixelSize(AppResources.DimenIds.edittext_height);
            cornerRadius = height * inputFieldDetails.getCornerRadiusInPercent() / 100;
        } else {
            cornerRadius = DimensionUtils.dpToPixels(inputFieldDetails.getCornerRadius(), getContext());
        }

        // A new drawable is built for each theme, so settings from the old theme do not carry
        // over.
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setStroke(strokeWidth, strokeColor);
        background.setCornerRadius(cornerRadius);
        background.setColor(backgroundColor);
        setBackground(background);

        TextStyle textStyle = newTheme.getTextStyle(inputFieldDetails.getTextStyle());
        int textColor = newTheme.parseColor(textStyle);
        // A theme change overwrites any color set through setImageColorFilter.
        this.imageTint = textColor;

        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Changes the fill of the themed frame instead of replacing the background, so the stroke
        // and corners stay. The new fill lasts until the next restyle builds a new drawable.
        background.setColor(color);
        background.invalidateSelf();
    }

    /**
     * The color is kept in imageTint, so later image setters keep using it.
     */
    public void setImageColorFilter(int color) {
        this.imageTint = color;
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setImageZenbefenUri(String imageUri) {
        // A null URI skips the pair check and is passed to getIconResOrDefault.
        if (imageUri != null && DeviceIcons.isPairIcon(imageUri)) {
            setImageResource(pairOff ? DeviceIcons.getPairOffIconRes(imageUri, getContext())
                    : DeviceIcons.getPairOnIconRes(imageUri, getContext()));
        } else {
            setImageResource(DeviceIcons.getIconResOrDefault(imageUri, getContext()));
        }
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    //-------------------------
    //  Overrides with tint
    //-------------------------

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Each image setter re-applies imageTint with SRC_IN, which keeps the image's alpha shape
        // and fills it with the tint color.
        super.setImageBitmap(bm);
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

}
