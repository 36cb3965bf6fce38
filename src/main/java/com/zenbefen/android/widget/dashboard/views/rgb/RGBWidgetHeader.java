/*
 * Draws one line of text: an optional title followed by three colored values spread across the
 * view's width. Each setter stores a string, measures its width with the shared paint, recomputes
 * the gap size and invalidates. onMeasure recomputes the gap once the width is known, and onDraw
 * walks left to right, advancing by each measured width plus the gap. A theme change sets the text
 * size, typeface, title color and the three value colors, and is skipped when the theme name is
 * unchanged.
 */
package com.zenbefen.android.widget.dashboard.views.rgb;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.RGBSettingsStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.ThemeChangeListener;

public class RGBWidgetHeader extends View implements ThemeChangeListener {

    /**
     * Shared by measuring and drawing, so widths taken in the setters reflect the size and
     * typeface from the last theme change before the call.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Index 0, 1 and 2 hold the values set by setRed, setGreen and setBlue; the three arrays share
     * this indexing.
     */
    private final int[] pinColors = new int[3];
    private final String[] pinValues = new String[3];
    /**
     * Reused by measureText so measuring allocates no new Rect.
     */
    private final Rect textBounds = new Rect();

    private String themeName;
    private int textColor;

    private final int[] pinWidths = new int[3];
    private String title;
    private boolean showTitle;
    private int titleWidth;

    /**
     * Width of each gap between items, recomputed by updateSpacing and never negative.
     */
    private int spacing;

    public RGBWidgetHeader(Context context) {
        super(context);
        initialize();
    }

    public RGBWidgetHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RGBWidgetHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RGBWidgetHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        paint.setTextAlign(Paint.Align.LEFT);

        // Applies the current theme at construction, so the paint has a size and typeface before
        // the first measure.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken from the spec whatever its mode, so the header fills the width it is
        // offered.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            int spacingV = getPaddingTop() + getPaddingBottom();
            float lineSpacing = paint.getFontSpacing();
            // Adding 1 before truncating rounds the font spacing up, e.g. 18.4 becomes 19, so
            // descenders are not cut.
            int textHeight = (int) (lineSpacing + 1);

            height = spacingV + textHeight;
        }

        setMeasuredDimension(widthSize, height);

        // Must follow setMeasuredDimension, since updateSpacing divides the free measured width.
        updateSpacing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = spacing;
        // Baseline sits at the vertical middle plus the descent; the height is halved in integer
        // arithmetic before the float descent is added.
        float lineStart = getMeasuredHeight() / 2 + paint.descent();

        if (showTitle) {
            if (title != null) {
                paint.setColor(textColor);
                canvas.drawText(title, 0, lineStart, paint);
            }
            // The title starts at 0 with no leading gap, and two gaps separate it from the first
            // value; this is why updateSpacing divides by 5 when a title is shown.
            x = titleWidth + spacing * 2;
        }

        for (int i = 0; i < 3; i++) {
            if (pinValues[i] != null) {
                paint.setColor(pinColors[i]);
                canvas.drawText(pinValues[i], x, lineStart, paint);
            }
            // Advances even for a null value, whose width slot keeps its last measured width (0 if
            // never set), so the other values keep their places.
            x += pinWidths[i] + spacing;
        }
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // The theme name is the identity check, so a theme object with the same name but different
        // styles is ignored.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        themeName = appTheme.getName();

        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.rgb.getPinValuesTextStyle());
        Context context = getContext();

        // Used only for the title; the three values use pinColors.
        textColor = appTheme.parseColor(textStyle);

        paint.setTextSize(DimensionUtils.spToPx(TextStyle.getScaledTabletSize(context, textStyle), context));
        paint.setTypeface(ThemeManager.getInstance().loadTypeface(context, textStyle.getFont(appTheme)));

        RGBSettingsStyle rgbSettingsStyle = appTheme.widgetSettings.rgb;
        pinColors[0] = appTheme.parseColor(rgbSettingsStyle.getRangeValues1Color());
        pinColors[1] = appTheme.parseColor(rgbSettingsStyle.getRangeValues2Color());
        pinColors[2] = appTheme.parseColor(rgbSettingsStyle.getRangeValues3Color());

        // Recomputes the gap from the stored widths, as measured when each text was set.
        updateSpacing();

        invalidate();
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Returns the text's ink-bounds width, which can be narrower than its advance width; s must
     * not be null, since its length is read.
     */
    private int measureText(String s) {
        paint.getTextBounds(s, 0, s.length(), textBounds);
        return textBounds.width();
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        updateSpacing();
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        // The title is measured by advance width, not by bounds as the values are.
        this.titleWidth = (int) paint.measureText(title);

        updateSpacing();
        invalidate();
    }

    /**
     * With a title there are 5 gaps: 2 between the title and the first value, 1 between each pair
     * of values, and 1 after the last. Without a title there are 4: one before the first value
     * plus 3. Example: measured width 400, no title, values 40 px each gives (400 - 120) / 4 = 70,
     * placing them at 70, 180 and 290, with a final 70 px gap after 330. Before the first measure
     * the width is 0, and the negative result is clamped to 0.
     */
    private void updateSpacing() {
        int width = 0;
        if (showTitle) {
            width += this.titleWidth;
        }
        width += pinWidths[0];
        width += pinWidths[1];
        width += pinWidths[2];

        if (showTitle) {
            spacing = (getMeasuredWidth() - width) / 5;
        } else {
            spacing = (getMeasuredWidth() - width) / 4;
        }

        spacing = Math.max(0, spacing);
    }

    /**
     * value must not be null, since measureText reads its length.
     */
    public void setRed(String value) {
        this.pinValues[0] = value;
        this.pinWidths[0] = measureText(value);
        updateSpacing();
        invalidate();
    }

    public void setGreen(String value) {
        this.pinValues[1] = value;
        this.pinWidths[1] = measureText(value);
        updateSpacing();
        invalidate();
    }

    public void setBlue(String value) {
        this.pinValues[2] = value;
        this.pinWidths[2] = measureText(value);
        updateSpacing();
        invalidate();
    }

}
