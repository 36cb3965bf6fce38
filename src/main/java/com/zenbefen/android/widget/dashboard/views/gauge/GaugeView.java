/*
 * A circular gauge view that draws a background arc, a progress arc whose sweep follows the
 * progress value between min and max, min and max labels near the arc ends, and a single-line
 * value text in the centre. The setters for min, max and progress all go through applyProgress,
 * which clamps progress, converts it to a sweep angle and stores that angle in animatedProgress,
 * either at once or through a ValueAnimator. onDraw reads animatedProgress, arcBounds, the label
 * positions and textLayout. onMeasure derives those geometry fields from the measured size and the
 * values stored by updateSize. Theme changes recolour the paints, and the EmojiCompat callback
 * rebuilds the text layout once emoji support is ready.
 */
package com.zenbefen.android.widget.dashboard.views.gauge;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.emoji.text.EmojiCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.GaugeStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.dashboard.WidgetGridLayout;

/**
 * Custom gauge view.
 */
public class GaugeView extends View implements
                                    WidgetGridLayout.ThemedTextChild,
                                    ThemeChangeListener {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint minTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maxTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF arcBounds = new RectF();

    /**
     * Float.MIN_VALUE, the smallest positive float, marks that no progress value has been set;
     * applyProgress shows the empty prompt while progress holds it.
     */
    private float progress = Float.MIN_VALUE;
    private float max = Float.MAX_VALUE;
    /**
     * Starts at the same marker value, so the first setMin call always differs from it and runs in
     * full.
     */
    private float min = Float.MIN_VALUE;
    private String minText;
    private String maxText;

    /**
     * Width available to the value text inside the ring; it stays 0 until onMeasure runs, and
     * updateTextLayout does nothing while it is 0.
     */
    private float textLayoutWidth = 0;
    private StaticLayout textLayout;
    private TextPaint textLayoutPaint;

    /**
     * lastWidth and lastHeight hold the two arguments of updateSize and are divisors in
     * getStrokeWidth, so they must be nonzero before a measure pass with a nonzero size.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private PointF minLabelPos = new PointF();
    private PointF maxLabelPos = new PointF();
    /**
     * Upper bound in milliseconds for arc animations; init sets it to the platform's medium
     * animation time.
     */
    private int maxAnimationDuration;
    private FontSize fontSize = FontSize.MEDIUM;
    /**
     * Unscaled text size from setTextSizeMax, kept so setFontSize can rescale it; it is 0 until
     * setTextSizeMax is called.
     */
    private float baseTextSize;
    private String themeFont;
    private CharSequence text;
    /**
     * Name of the last applied theme, used by onThemeChanged to skip reapplying the same theme.
     */
    private String themeNameCache;

    /**
     * Every constructor calls init, so paints, the initial range and the current theme are set up
     * however the view is inflated.
     */
    public GaugeView(Context context) {
        super(context);
        init();
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Puts pos on the circle of radius r around (gx, gy) at angleDeg, measured like Canvas arcs: 0
     * degrees points right and angles grow clockwise because screen y points down.
     */
    private static void computeArcPoint(PointF pos, float r, int angleDeg, float gx, float gy) {
        pos.x = (float) Math.cos(Math.toRadians(angleDeg)) * r + gx;
        pos.y = r * (float) Math.sin(Math.toRadians(angleDeg)) + gy;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Emoji support may finish loading after the view is attached; the callback then rebuilds
        // the text layout with emoji processing.
        EmojiCompat.get().registerInitCallback(emojiListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiCompat.get().unregisterInitCallback(emojiListener);

        // Stops any running arc animation so it no longer writes animatedProgress or posts redraws
        // after detach.
        cancelAnimation();
    }

    private void init() {
        Resources res = getResources();

        maxAnimationDuration = res.getInteger(android.R.integer.config_mediumAnimTime);

        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        minTextPaint.setTextAlign(Paint.Align.LEFT);
        maxTextPaint.setTextAlign(Paint.Align.RIGHT);

        valueTextPaint.setColor(Color.WHITE);
        valueTextPaint.setTextAlign(Paint.Align.LEFT);

        // textLayoutPaint starts as a copy of valueTextPaint, and the later colour, size and
        // typeface setters update both paints together.
        textLayoutPaint = new TextPaint(valueTextPaint);

        // This start angle is replaced within init, because setMin and setMax below each run
        // applyProgress with animation off.
        animatedProgress = ARC_START;
        text = res.getString(AppResources.StringRes.prompt_field_empty);

        // setMin runs before setMax so the unset progress marker is replaced by 0; with max still
        // at Float.MAX_VALUE the computed sweep is 0.
        setMin(0);
        setMax(255);

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void setTextSizeMax(float textSize) {
        baseTextSize = textSize;
        // The size is scaled by the current FontSize factor, and the unscaled value is kept in
        // baseTextSize for later calls to setFontSize.
        textSize *= fontSize.getLargeHeightFactor();
        valueTextPaint.setTextSize(textSize);
        textLayoutPaint.setTextSize(textSize);
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
        float textSize = baseTextSize * fontSize.getLargeHeightFactor();
        valueTextPaint.setTextSize(textSize);
        textLayoutPaint.setTextSize(textSize);
    }

    @Override
    public String getThemeFont() {
        return themeFont;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        // Skips the work when the value is unchanged and its label already exists; minText is null
        // only before the first call.
        if (Float.compare(this.min, min) == 0 && minText != null) {
            return;
        }

        this.min = min;
        // The label drops the fraction, so a minimum of 12.7 is shown as "12".
        this.minText = String.valueOf(((int) min));
        // A value that has never been set takes the new minimum, so the arc starts empty instead
        // of showing the empty prompt.
        if (Float.compare(progress, Float.MIN_VALUE) == 0) {
            progress = this.min;
        }

        applyProgress(false);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        if (Float.compare(this.max, max) == 0 && maxText != null) {
            return;
        }

        this.max = max;
        this.maxText = String.valueOf(((int) max));

        applyProgress(false);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        setProgressAnimated(progress, true);
    }

    public void setProgressAnimated(float progress, boolean animated) {
        this.progress = progress;

        applyProgress(animated);
    }

    public void setProgressText(String progressText) {
        setStyledText(progressText, null, -1, -1);
    }

    /**
     * separator only chooses between plain and styled text and is not otherwise read. For "12.5
     * km" with startStyle 0 and endStyle 4, no leading span is added and " km" is drawn at half
     * size.
     */
    public void setStyledText(String progressText, String separator, int startStyle, int endStyle) {
        if (separator == null || progressText == null) {
            this.text = progressText;
        } else {
            SpannableStringBuilder spannable = new SpannableStringBuilder(progressText);
            if (startStyle > 0) {
                spannable.setSpan(
                        new RelativeSizeSpan(0.5f),
                        0,
                        startStyle,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            if (endStyle < progressText.length()) {
                spannable.setSpan(
                        new RelativeSizeSpan(0.5f),
                        endStyle,
                        progressText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            this.text = spannable;
        }
        updateTextLayout();
        invalidate();
    }

    private void updateTextLayout() {
        // Before the first measure pass there is no width to lay out against, so the existing
        // layout is left as it is.
        if (text == null || textLayoutWidth == 0) {
            return;
        }

        int width = (int) textLayoutWidth;
        textLayout = buildLayout(emojiLoaded ? EmojiCompat.get().process(text) : text, textLayoutPaint, width);

        // The text must fit on one line, so trailing characters are removed one at a time and the
        // layout is rebuilt after each removal. This continues until it fits or the text is empty,
        // and ellipsizing still applies at each step.
        if (text.length() > 0 && textLayout.getLineCount() > 1) {
            SpannableStringBuilder minimized = new SpannableStringBuilder(text);
            while (textLayout.getLineCount() > 1 && minimized.length() > 0) {
                minimized.delete(minimized.length() - 1, minimized.length());
                textLayout = buildLayout(
                        emojiLoaded ? EmojiCompat.get().process(minimized) : minimized,
                        textLayoutPaint,
                        width
                );
            }
        }
    }

    private StaticLayout buildLayout(CharSequence text, TextPaint textPaint, int width) {
        // API 23 added StaticLayout.Builder; older releases use the deprecated constructor with
        // the same alignment, ellipsizing and width.
        if (Build.VERSION.SDK_INT >= 23) {
            StaticLayout.Builder builder =
                    StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .setEllipsize(TextUtils.TruncateAt.END)
                            .setEllipsizedWidth(width);
            return builder.build();
        } else {
            //noinspection deprecation
            return new StaticLayout(
                    text,
                    0,
                    text.length(),
                    textPaint,
                    width,
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0,
                    true,
                    TextUtils.TruncateAt.END,
                    width
            );
        }
    }

    private void applyProgress(boolean animated) {
        // Any running animation is stopped first, so a new animation starts from the angle
        // currently on screen.
        cancelAnimation();

        // An equal min and max would make the sweep divide by zero, and the marker value means
        // nothing has been set; both cases show the empty prompt and a 0 sweep. The else branch
        // leaves the text as it is.
        if (max == min || Float.compare(progress, Float.MIN_VALUE) == 0) {
            text = getResources().getString(AppResources.StringRes.prompt_field_empty);
            updateTextLayout();

            if (animated) {
                animateArcTo(0);
            } else {
                animatedProgress = 0;
            }
            invalidate();

        } else {
            // Clamping works for ranges in either direction. Clamped values are truncated to int,
            // so with min 0 and max 255 a progress of 300 becomes 255.
            if (min < max) {
                if (progress < min) {
                    progress = (int) min;
                } else if (progress > max) {
                    progress = (int) max;
                }
            } else if (min > max) {
                if (progress > min) {
                    progress = (int) min;
                } else if (progress < max) {
                    progress = (int) max;
                }
            }

            // sweep angle of the progress arc
            float progressAngle = Math.abs((this.progress - min) * ARC_MID / (max - min));
            // The sweep is the share of the range times 260 degrees. With min 0, max 255 and
            // progress 127.5 this gives 130 degrees. For a reversed range with min 100, max 0 and
            // progress 25, it gives (25-100)*260/(0-100) = 195.
            if (animated) {
                animateArcTo(progressAngle);
            } else {
                animatedProgress = progressAngle;
            }

            invalidate();
        }
    }

    public void setProgressColor(int colorProgress) {
        // The progress colour is set only through this method; onThemeChanged leaves it unchanged.
        if (progressPaint.getColor() != colorProgress) {
            progressPaint.setColor(colorProgress);
            invalidate();
        }
    }

    public void setValueTextColor(int colorValueText) {
        if (valueTextPaint.getColor() != colorValueText) {
            valueTextPaint.setColor(colorValueText);
            textLayoutPaint.setColor(colorValueText);
            invalidate();
        }
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // Only a change of theme name triggers reloading; reapplying the same theme returns at
        // once.
        if (TextUtils.equals(theme.getName(), themeNameCache)) {
            return; //same theme
        }
        this.themeNameCache = theme.getName();

        GaugeStyle style = theme.widget.gauge;

        ThemeManager manager = ThemeManager.getInstance();
        TextStyle ts = theme.getTextStyle(style.getMinMaxLabelTextStyle());
        int color = theme.parseColor(ts.getColor(), ts.getAlpha());
        minTextPaint.setColor(color);
        maxTextPaint.setColor(color);
        Typeface typeface = manager.loadTypeface(getContext(), ts.getFont(theme));
        minTextPaint.setTypeface(typeface);
        maxTextPaint.setTypeface(typeface);
        // The theme's text size is scaled with TextStyle.getScaledSize and then converted to
        // pixels before it is applied to both label paints.
        float pixels = DimensionUtils.toPixels(
                TextStyle.getScaledSize(getContext(), ts.getSize()),
                getContext()
        );
        minTextPaint.setTextSize(pixels);
        maxTextPaint.setTextSize(pixels);

        TextStyle vts = theme.getTextStyle(style.getValueLabelTextStyle());
        int valueColor = theme.parseColor(vts.getColor(), vts.getAlpha());
        valueTextPaint.setColor(valueColor);
        textLayoutPaint.setColor(valueColor);
        // Exposed through getThemeFont for WidgetGridLayout.ThemedTextChild callers.
        this.themeFont = vts.getFontName();
        Typeface vTypeface = manager.loadTypeface(getContext(), vts.getFont(theme));
        valueTextPaint.setTypeface(vTypeface);
        textLayoutPaint.setTypeface(vTypeface);

        backgroundPaint.setColor(
                theme.parseColor(style.getPathBackgroundColor(), style.getPathBackgroundAlpha())
        );
    }

    public void updateSize(int size, int strokeWidth) {
        // Unchanged values or a zero in either argument leave the stored values and stroke width
        // untouched, which keeps them nonzero for getStrokeWidth.
        if ((lastWidth == size && lastHeight == strokeWidth) || size == 0 || strokeWidth == 0) {
            return;
        }

        this.lastWidth = size;
        this.lastHeight = strokeWidth;

        int width = getStrokeWidth();
        backgroundPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
    }

    private int getStrokeWidth() {
        // Integer steps scale the measured size by the stored ratios and take 90%, and the stroke
        // is a tenth of the smaller result. With a measured size of 400x300 and stored values 4
        // and 3, widthInc is 360, heightInc is 270 and the stroke is 27.
        int widthInc = getMeasuredWidth() * 4 / lastWidth * 9 / 10;
        int heightInc = getMeasuredHeight() * 3 / lastHeight * 9 / 10;

        int width = widthInc > heightInc ? (heightInc / 10) : (widthInc / 10);

        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The arc is a square whose side is 90% of the smaller measured dimension, centred in the
        // view. At 400x300 the side is 270, left is 65 and top is 15.
        int width = 9 * getMeasuredWidth() / 10;
        int height = 9 * getMeasuredHeight() / 10;

        int strokeWidth = 0;
        // A zero measured size skips getStrokeWidth and leaves the stroke width at 0.
        if (width != 0 && height != 0) {
            strokeWidth = getStrokeWidth();
        }

        if (width > height) {
            arcBounds.left = (getMeasuredWidth() - height) / 2;
            arcBounds.right = arcBounds.left + height;
            arcBounds.top = (getMeasuredHeight() - height) / 2;
            arcBounds.bottom = arcBounds.top + height;
        } else {
            arcBounds.left = (getMeasuredWidth() - width) / 2;
            arcBounds.right = arcBounds.left + width;
            arcBounds.top = (getMeasuredHeight() - width) / 2;
            arcBounds.bottom = arcBounds.top + width;
        }

        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        // The minimum label sits at 130 degrees, just inside the arc start at 140, in the open
        // bottom gap. Being left-aligned and moved 10 px right, its text grows toward the centre.
        computeArcPoint(
                minLabelPos,
                arcBounds.width() / 2f,
                130,
                arcBounds.centerX(),
                arcBounds.centerY()
        );
        minLabelPos.x += 10;

        // 410 degrees is 50 degrees, just inside the arc end at 400 (40 degrees). Being
        // right-aligned and moved 10 px left, its text also grows toward the centre.
        computeArcPoint(
                maxLabelPos,
                arcBounds.width() / 2f,
                410,
                arcBounds.centerX(),
                arcBounds.centerY()
        );
        maxLabelPos.x -= 10;

        // The text width is the ring's inner width, for example 270 - 2*27 = 216 px.
        textLayoutWidth = arcBounds.width() - strokeWidth * 2;
        updateTextLayout();
    }

    private boolean emojiLoaded = false;
    private final EmojiCompat.InitCallback emojiListener = new EmojiCompat.InitCallback() {
        @Override
        public void onInitialized() {
            // Sets the flag that makes updateTextLayout pass text through EmojiCompat.process,
            // then rebuilds and redraws.
            emojiLoaded = true;
            updateTextLayout();
            postInvalidate();
        }

        @Override
        public void onFailed(Throwable throwable) {
            emojiLoaded = false;
        }
    };

    /**
     * The arc starts at 140 degrees and sweeps 260 degrees to 400 (40 degrees), leaving a
     * 100-degree gap centred on the bottom of the view.
     */
    private static final float ARC_START = 140;
    private static final float ARC_END = 400;
    private static final float ARC_MID = ARC_END - ARC_START;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcBounds, ARC_START, ARC_MID, false, backgroundPaint);

        // With no progress, a 0.5-degree sweep with round caps still draws a dot at the arc start.
        if (animatedProgress > 0) {
            canvas.drawArc(arcBounds, ARC_START, animatedProgress, false, progressPaint);
        } else {
            canvas.drawArc(arcBounds, ARC_START, 0.5f, false, progressPaint);
        }

        canvas.drawText(minText, minLabelPos.x, minLabelPos.y, minTextPaint);
        canvas.drawText(maxText, maxLabelPos.x, maxLabelPos.y, maxTextPaint);

        if (textLayout != null) {
            canvas.save();
            canvas.translate(
                    arcBounds.centerX() - textLayout.getLineWidth(0) / 2f,
                    arcBounds.centerY() - textLayout.getHeight() / 2
            );
            textLayout.draw(canvas);
            canvas.restore();
        }
    }

    //----------------------------------------- ANIMATION -----------------------------------------------//

    private float animatedProgress;
    private ValueAnimator progressAnimator;
    /**
     * Each animation frame writes the interpolated angle into animatedProgress and posts a redraw.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            animatedProgress = (float) animation.getAnimatedValue();
            postInvalidate();
        }
    };

    private void animateArcTo(float angle) {
        // The animation starts from the current animatedProgress, so an interrupted animation
        // continues from the angle on screen.
        progressAnimator = ValueAnimator.ofFloat(animatedProgress, angle);
        progressAnimator.addUpdateListener(updateListener);

        // The duration is 40 ms per degree, capped at maxAnimationDuration. A 5-degree move takes
        // 200 ms, while a 130-degree move is limited to the cap.
        int duration = (int) (40 * Math.abs(angle - animatedProgress));
        progressAnimator.setDuration(Math.min(maxAnimationDuration, duration));
        progressAnimator.start();
    }

    public void setMaxAnimationDuration(int duration) {
        this.maxAnimationDuration = duration;
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    private void cancelAnimation() {
        if (progressAnimator != null) {
            // The listener is removed before cancel so the stopped animator no longer writes
            // animatedProgress.
            progressAnimator.removeUpdateListener(updateListener);
            progressAnimator.cancel();
        }
    }

    public String getThemeName() {
        // Always returns null.
        return null;
    }

}
