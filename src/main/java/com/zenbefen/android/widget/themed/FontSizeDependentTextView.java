/*
 * Provides a single-line themed text view. Its pixel text size is a maximum from setTextSizeMax
 * multiplied by the factor of the current FontSize, which starts at MEDIUM. Changing either value
 * runs updateTextSize, which sets the size directly or, during a layout pass, posts the reusable
 * TextSizeUpdater to a WeakHandler that is cleared on detach. The font name of the last applied
 * text style is kept for getThemeFont.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.dashboard.WidgetGridLayout;

public class FontSizeDependentTextView extends ThemedTextView implements WidgetGridLayout.ThemedTextChild {

    private WeakHandler layoutQueue;

    private String fontName;
    private FontSize fontSize = FontSize.MEDIUM;

    private float textSizeMax = 0;
    private TextSizeUpdater sizeUpdater = new TextSizeUpdater();

    //-------------
    // Constructors
    //-------------

    public FontSizeDependentTextView(Context context) {
        super(context);
        initView();
    }

    public FontSizeDependentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FontSizeDependentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Runs after the base constructor returns, so the handler and the one-line limit are set only
     * once the superclass is built.
     */
    private void initView() {
        setMaxLines(1);
        this.layoutQueue = new WeakHandler();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, a posted update left in the queue would resize a view that is no longer
        // attached.
        layoutQueue.removeCallbacks(sizeUpdater);
    }

    @Override
    public void applyTheme(AppTheme newTheme, TextStyle style) {
        super.applyTheme(newTheme, style);
        // Taken from the style passed in, so getThemeFont reports the font of the latest
        // applyTheme call, and null before the first one.
        this.fontName = style.getFontName();
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize value) {
        this.fontSize = value;
        updateTextSize();
    }

    protected void updateTextSize() {
        // No rounding is applied: a maximum of 36 px with a factor of 1.25 gives 45 px. Before
        // setTextSizeMax is called, the maximum is 0.
        final float newTextSize = textSizeMax * fontSize.getFactor();
        if (Build.VERSION.SDK_INT > 18) {
            // On API 19 and up, a size set inside a layout pass is handed to the handler, because
            // setTextSize asks for another layout.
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

    @Override
    public void setTextSizeMax(float textSizeMax) {
        // An unchanged maximum returns early, avoiding both a resize and a possible deferred post.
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
