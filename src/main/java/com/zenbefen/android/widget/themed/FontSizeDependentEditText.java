/*
 * Provides a single-line themed input field. Its pixel text size is a maximum size, set from
 * outside through setTextSizeMax, scaled by the factor of the chosen FontSize. Each change to
 * either value goes through updateTextSize, which applies the size at once or, during a layout
 * pass, posts it to a WeakHandler. The font name of the input field's text style is also recorded
 * so callers can read it through getThemeFont.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.dashboard.WidgetGridLayout;

public class FontSizeDependentEditText extends ThemedEditText implements WidgetGridLayout.ThemedTextChild {

    private WeakHandler layoutQueue;

    private String fontName;
    private FontSize fontSize = FontSize.MEDIUM;

    private float textSizeMax = 0;
    private TextSizeUpdater sizeUpdater = new TextSizeUpdater();

    public FontSizeDependentEditText(Context context) {
        super(context);
    }

    public FontSizeDependentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontSizeDependentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Keeps the field to one line so the scaled size only has to fit a single row.
        setMaxLines(1);
        layoutQueue = new WeakHandler();
        super.init(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending size update so it does not run after the view has left the window.
        layoutQueue.removeCallbacks(sizeUpdater);
    }

    @Override
    public void applyTheme(AppTheme newTheme, InputField inputField) {
        super.applyTheme(newTheme, inputField);

        fontName = newTheme.getTextStyle(inputField.getTextStyle()).getFontName();
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize value) {
        this.fontSize = value;
        updateTextSize();
    }

    private void updateTextSize() {
        final float newTextSize = getFontScaledTextSize();
        // isInLayout exists from API 18. On API 19 and up, a size change during layout is
        // deferred, because setTextSize would request a new layout from inside the current one.
        if (Build.VERSION.SDK_INT > 18) {
            if (isInLayout()) {
                // post later with new value
                sizeUpdater.setSizeValue(newTextSize);
                layoutQueue.post(sizeUpdater);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            }
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        }
    }

    protected float getFontScaledTextSize() {
        // With textSizeMax at 40 px and a factor of 0.75, the size is 30 px. While textSizeMax is
        // still 0, the result is 0.
        return textSizeMax * fontSize.getFactor();
    }

    protected float getTextSizeMax() {
        return textSizeMax;
    }

    @Override
    public void setTextSizeMax(float textSizeMax) {
        // Float.compare requires an exact match, so only a new maximum triggers a resize.
        if (Float.compare(this.textSizeMax, textSizeMax) == 0) {
            return;
        }
        this.textSizeMax = textSizeMax;
        updateTextSize();
    }

    @Override
    public String getThemeFont() {
        return fontName;
    }

    private final class TextSizeUpdater implements Runnable {

        private float pendingTextSize;

        public void setSizeValue(float textSize) {
            this.pendingTextSize = textSize;
        }

        @Override
        public void run() {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pendingTextSize);
        }
    }

}
