/*
 * Shows a dimmer tile whose background is a two-layer drawable: a colored rounded shape with a
 * level bar on top that shows how far the pin value lies between the pin's min and max. It also
 * shows the value as text with an optional smaller, raised suffix. bindTile shows live pin data
 * and accepts taps. bindTemplate shows a disabled preview built from a fixed sample value (pi).
 * setAppTheme must run after the background drawables exist and before binding, because binding
 * reads the palette, suffix font and offline colors it stores. Level changes are animated from the
 * last recorded progress, and taps reach the listener as a press followed by a release.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.BodyPalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.GraphicsUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.span.RaisedTextSpan;
import com.zenbefen.android.widget.span.TypefaceSpan;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.flexbox.FlexboxLayout;

import java.text.DecimalFormat;

public class DimmerTileLayout extends TileLayout {

    private TextView deviceNameView;
    private TextView titleView;
    private FlexboxLayout contentLayout;
    private ImageView iconView;
    private TextView valueView;

    /**
     * Shared by the template preview and by live formatting, so each user sets the fraction digits
     * just before it formats.
     */
    private final DecimalFormat numberFormat = FormatUtils.createDefaultFormat();

    private OnSelectedChangedListener onSelectedChangedListener;

    private GradientDrawable shapeDrawable;
    private LevelProgressDrawable levelDrawable;
    /**
     * Set in setAppTheme and used to pick background colors; binding passes it on as-is.
     */
    private BodyPalette palette;

    private Typeface suffixFont;

    private int offlineColor = Color.GRAY;
    private int contrastColor = Color.BLACK;
    /**
     * Starts at 2, the mode in which both the title and the value are visible, matching the
     * visibility logic in bindTile and bindTemplate.
     */
    private int visibilityMode = 2;

    private ValueAnimator animator;
    /**
     * The last level in percent, used as the start point of the next animation. The update
     * listener keeps it current frame by frame, so an interrupted animation resumes from where the
     * bar actually is.
     */
    private int progress = 0;
    private int maxAnimationDuration = 400;
    private AnimatorUpdateListener animatorUpdateListener = new AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            progress = (int) valueAnimator.getAnimatedValue();
            levelDrawable.setProgressPercent(progress);
        }
    };


    public DimmerTileLayout(Context context) {
        super(context);
    }

    public DimmerTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DimmerTileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        deviceNameView = (TextView) findViewById(AppResources.id.device_name);
        contentLayout = (FlexboxLayout) findViewById(AppResources.id.layout_content);

        iconView = (ImageView) findViewById(AppResources.id.icon);
        valueView = (TextView) findViewById(AppResources.id.value);
        titleView = (TextView) findViewById(AppResources.id.title);
    }

    @Override
    protected void initBackground() {
        super.initBackground();

        // Both layers are kept in fields so that theme and bind calls can recolor them without
        // looking them up in the background drawable.
        levelDrawable = new LevelProgressDrawable();
        shapeDrawable = new GradientDrawable();
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable, levelDrawable});
        setBackground(layerDrawable);
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        levelDrawable = new LevelProgressDrawable();
        shapeDrawable = new GradientDrawable();
        return new LayerDrawable(new Drawable[]{shapeDrawable, levelDrawable});
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops any running level animation when the view leaves the window, so the animator no
        // longer drives the drawable.
        cancelAnimation();
    }

    private void onTap() {
        // A tap is reported as pressed=true and then, after 50 ms, as pressed=false. The tile's
        // look does not change here.
        notifyListener(true);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyListener(false);
            }
        }, 50);
    }

    @Override
    public void onTapOpen(MotionEvent e) {
        super.onTapOpen(e);

        if (isEnabled()) {
            onTap();
        }
    }

    @Override
    public void onLongPressOpen(MotionEvent e) {
        super.onLongPressOpen(e);

        if (isEnabled()) {
        }
    }

    @Override
    public void setAppTheme(AppTheme appTheme) {
        super.setAppTheme(appTheme);

        ThemeManager themeManager = ThemeManager.getInstance();
        DeviceTilesStyle deviceTilesStyle = appTheme.widget.deviceTiles;

        //colors
        palette = deviceTilesStyle.getPallete(appTheme);
        // The same radius goes on both layers so that the level bar follows the tile's rounded
        // corners.
        float radius = DimensionUtils.toPixels(appTheme.widget.deviceTiles.getTileCornersRadius(), getContext());
        shapeDrawable.setCornerRadius(radius);
        levelDrawable.setCornerRadius(radius);

        TextStyle titleTextStyle = appTheme.getTextStyle(deviceTilesStyle.getTemplateTitleTextStyle());
        ThemedTextView.applyStyle(deviceNameView, appTheme, titleTextStyle);

        TextStyle tileTitleStyle = appTheme.getTextStyle(deviceTilesStyle.getTileTitleTextStyle());
        ThemedTextView.applyStyle(titleView, appTheme, tileTitleStyle);

        Context context = valueView.getContext();
        TextStyle valueStyle = appTheme.getTextStyle(deviceTilesStyle.getTileValueTextStyle());
        ThemedTextView.applyStyle(valueView, appTheme, valueStyle);

        TextStyle valueSuffixStyle = appTheme.getTextStyle(deviceTilesStyle.getTileSuffixTextStyle());
        suffixFont = themeManager.loadTypeface(context, valueSuffixStyle.getFont(appTheme));

        offlineColor = appTheme.parseColor(deviceTilesStyle.getOfflineColor(), deviceTilesStyle.getOfflineAlpha());
        // On a light theme the contrast color is the theme's dark color, and on a dark theme its
        // light color. bindTile uses this color for text and the icon on an offline tile.
        contrastColor = appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor();
    }

    private void notifyListener(boolean pressed) {
        if (onSelectedChangedListener != null) {
            onSelectedChangedListener.onSelectedChanged(this, pressed);
        }
    }


    public void bindTile(DimmerTileTemplate template, Tile tile, com.zenbefen.android.model.enums.TextAlignment alignment, String deviceName, String iconName, int visibilityMode, int maxLines, boolean clearWhenOffline) {
        setEnabled(true);

        boolean isOffline = !tile.isOnline();
        setOffline(isOffline);

        // Mode 0 hides both the title and the value, mode 1 shows only the value, and any other
        // mode shows both. Views are changed only when the mode differs from the stored one.
        if (this.visibilityMode != visibilityMode) {
            this.visibilityMode = visibilityMode;
            switch (this.visibilityMode) {
                case 0:
                    titleView.setVisibility(GONE);
                    valueView.setVisibility(GONE);
                    break;
                case 1:
                    titleView.setVisibility(GONE);
                    valueView.setVisibility(VISIBLE);
                    break;
                default:
                    titleView.setVisibility(VISIBLE);
                    valueView.setVisibility(VISIBLE);
                    break;
            }
        }

        // The offline look is used only when the caller asks for it. Otherwise an offline tile
        // still shows its last value through bindValue.
        if (clearWhenOffline && isOffline) {
            levelDrawable.setProgressPercent(0);

            shapeDrawable.setColor(offlineColor);
            deviceNameView.setTextColor(contrastColor);
            titleView.setTextColor(contrastColor);
            valueView.setText(AppResources.string.empty);
            valueView.setTextColor(contrastColor);
            iconView.setColorFilter(contrastColor, PorterDuff.Mode.SRC_IN);
        } else {
            bindValue(tile, template, valueView, palette);
        }

        setIcon(template, iconName);

        if (deviceNameView.getMaxLines() != maxLines) {
            deviceNameView.setMaxLines(maxLines);
        }
        deviceNameView.setText(deviceName);
        if (!template.isShowDeviceName()) {
            if (deviceNameView.getVisibility() == VISIBLE) {
                deviceNameView.setVisibility(GONE);
            }
        } else {
            if (deviceNameView.getVisibility() != VISIBLE) {
                deviceNameView.setVisibility(VISIBLE);
            }
        }
        deviceNameView.setGravity(alignment.getGravity());

        // The tile label is toggled only in mode 2, because modes 0 and 1 already keep the title
        // hidden.
        if (this.visibilityMode == 2) {
            if (template.isShowTileLabel()) {
                titleView.setText(template.getValueName());
                if (titleView.getVisibility() != VISIBLE) {
                    titleView.setVisibility(VISIBLE);
                }
            } else {
                if (titleView.getVisibility() == VISIBLE) {
                    titleView.setVisibility(GONE);
                }
            }
        }

        int justifyContent = alignment.getFlexJustifyContent();
        // The justification and the flexbox fix-up run only when the alignment actually changes.
        if (contentLayout.getJustifyContent() != justifyContent) {
            contentLayout.setJustifyContent(justifyContent);
            DimensionUtils.fixFlexboxLayout(contentLayout);
        }
    }

    public void bindTemplate(DimmerTileTemplate template, com.zenbefen.android.model.enums.TextAlignment alignment, int visibilityMode, int maxLines) {
        setEnabled(false);

        setOffline(false);

        if (this.visibilityMode != visibilityMode) {
            this.visibilityMode = visibilityMode;
            switch (this.visibilityMode) {
                case 0:
                    titleView.setVisibility(GONE);
                    valueView.setVisibility(GONE);
                    break;
                case 1:
                    titleView.setVisibility(GONE);
                    valueView.setVisibility(VISIBLE);
                    break;
                default:
                    titleView.setVisibility(VISIBLE);
                    valueView.setVisibility(VISIBLE);
                    break;
            }
        }

        // The preview uses a fixed sample value instead of pin data, so no tile is needed here.
        applyTemplateValue(template, valueView, palette);

        setIcon(template, null);

        if (deviceNameView.getMaxLines() != maxLines) {
            deviceNameView.setMaxLines(maxLines);
        }
        if (TextUtils.isEmpty(template.getName())) {
            deviceNameView.setText(AppResources.string.hint_template);
        } else {
            deviceNameView.setText(template.getName());
        }
        deviceNameView.setGravity(alignment.getGravity());

        if (!template.isShowDeviceName()) {
            if (deviceNameView.getVisibility() == VISIBLE) {
                deviceNameView.setVisibility(GONE);
            }
        } else {
            if (deviceNameView.getVisibility() != VISIBLE) {
                deviceNameView.setVisibility(VISIBLE);
            }
        }


        if (this.visibilityMode == 2) {
            if (template.isShowTileLabel()) {
                titleView.setText(template.getValueName());
                if (titleView.getVisibility() != VISIBLE) {
                    titleView.setVisibility(VISIBLE);
                }
            } else {
                if (titleView.getVisibility() == VISIBLE) {
                    titleView.setVisibility(GONE);
                }
            }
        }

        int justifyContent = alignment.getFlexJustifyContent();
        if (contentLayout.getJustifyContent() != justifyContent) {
            contentLayout.setJustifyContent(justifyContent);
            DimensionUtils.fixFlexboxLayout(contentLayout);
        }
    }

    public OnSelectedChangedListener getOnSelectedChangedListener() {
        return onSelectedChangedListener;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener) {
        this.onSelectedChangedListener = onSelectedChangedListener;
    }

    /**
     * When no name is passed (bindTemplate passes null), the template's icon is used. The icon is
     * always tinted with the template's text color.
     */
    private void setIcon(DimmerTileTemplate template, String iconName) {
        if (iconName == null) {
            iconName = template.getIconName();
        }
        int iconId = DeviceIcons.getIconResOrDefault(iconName, iconView.getContext());
        iconView.setImageResource(iconId);
        iconView.setColorFilter(template.getTextColor(), PorterDuff.Mode.SRC_IN);
    }

    private void bindValue(Tile tile, DimmerTileTemplate template, TextView valueTextView, BodyPalette palette) {
        int tileColor = template.getTileColor();
        int textColor = template.getTextColor();
        int tintColor = template.getLevelColor();

        SplitPin splitPin = tile.getSplitPin();

        String stringValue;
        int itemColor;
        boolean suffixValue = false;
        if (splitPin != null) {
            String target = splitPin.getValue();
            // The hardware model for the template's board type is used to map the raw value into
            // the pin's range and to format it.
            HardwareModel hardwareModel = HardwareModelsManager.getInstance().pickFirst(template.getBoardType());

            // An empty value or an empty pin shows no text and uses the palette's gradient color
            // instead of a range color.
            if (TextUtils.isEmpty(target) || SplitPin.isEmpty(splitPin)) {
                stringValue = "";
                itemColor = GraphicsUtils.pickGradientColor(palette, tileColor, true);
            } else {
                // Integer and float values are mapped and then colored by where they fall between
                // the pin's min and max. Other non-null values get the gradient color. The
                // obtained Value is released after formatting and must not be used afterwards.
                Value value = Value.obtain(target, splitPin.getPinType());
                if (!value.isNull()) {
                    suffixValue = true;
                    if (value.isLong()) {
                        long mapped = RangeMapping.mapLong(hardwareModel, splitPin, value.getLong());
                        itemColor = GraphicsUtils.pickRangeColor(
                                splitPin.getMin(),
                                splitPin.getMax(),
                                mapped,
                                tileColor,
                                palette);
                    } else if (value.isFloat()) {
                        float mapped = RangeMapping.mapFloat(hardwareModel, splitPin, value.getFloat());
                        itemColor = GraphicsUtils.pickRangeColor(
                                splitPin.getMin(),
                                splitPin.getMax(),
                                mapped,
                                tileColor,
                                palette);
                    } else {
                        itemColor = GraphicsUtils.pickGradientColor(palette, tileColor, true);
                    }
                    stringValue = formatValue(hardwareModel, template, value);
                } else {
                    stringValue = "";
                    itemColor = GraphicsUtils.pickGradientColor(palette, tileColor, true);
                }
                value.release();
            }
        } else {
            // Without a split pin the tile shows an empty level, the offline color and empty text.
            // It returns before the text colors are set and before any progress update.
            levelDrawable.setProgressPercent(0);
            shapeDrawable.setColor(offlineColor);

            valueView.setText(AppResources.string.empty);
            return;
        }

        titleView.setTextColor(textColor);
        deviceNameView.setTextColor(textColor);
        valueTextView.setTextColor(textColor);

        if (TextUtils.isEmpty(stringValue)) {
            valueTextView.setText(AppResources.string.empty);
        } else {
            String valueSuffix = template.getValueSuffix();
            // The suffix is added only when a real value was formatted. Its span runs from the end
            // of the number to the end of the text, so with "42" and "%" it covers index 2 to 3,
            // drawn in the suffix font at half size and raised.
            if (!TextUtils.isEmpty(valueSuffix) && suffixValue) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(stringValue);
                stringBuilder.append(valueSuffix);

                int start = stringValue.length();
                int end = stringBuilder.length();
                stringBuilder.setSpan(new TypefaceSpan(suffixFont), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                stringBuilder.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                stringBuilder.setSpan(new RaisedTextSpan(0.75f), //adjusting height
                        start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                valueTextView.setText(stringBuilder);
            } else {
                valueTextView.setText(stringValue);
            }
        }

        shapeDrawable.setColor(itemColor);
        levelDrawable.setColor(tintColor);

        updateProgress(tile, true);
    }

    private void updateProgress(Tile tile, boolean animate) {
        //update level
        SplitPin splitPin = tile.getSplitPin();
        // Both the value and the range are shifted by min so that the level is measured from the
        // bottom of the range. For example, min 10, max 20 and value 15 give 5 of 10, which is
        // 50%.
        float value = NumberParser.parseFloat(splitPin.getValue(), splitPin.getMin()) - splitPin.getMin();
        float max = splitPin.getMax() - splitPin.getMin();

        setProgressFraction(value, max, animate);
    }

    private void setProgressFraction(float value, float max, boolean animate) {
        // A zero-width range would divide by zero, so the level is forced to 0 instead.
        if (Float.compare(max, 0) == 0) {
            levelDrawable.setProgressPercent(0);
            if (animate) {
                animateProgress(0);
            } else {
                progress = 0;
            }
            return;
        }

        // The fraction is truncated to a whole percent and is not clamped, so values outside the
        // pin range give a level below 0 or above 100. The drawable is set to the target first.
        // When animating, the animator then moves it from the old progress to that target, and
        // when not animating, progress is recorded so the next animation starts from here.
        int newProgress = (int) (value * 100f / max);
        levelDrawable.setProgressPercent(newProgress);

        if (animate) {
            animateProgress(newProgress);
        } else {
            progress = newProgress;
        }
    }

    /**
     * Sets only the drawable. It neither updates the progress field nor cancels an animation, so a
     * running animation can overwrite it.
     */
    public void setProgress(int newProgress) {
        levelDrawable.setProgressPercent(newProgress);
    }

    private void applyTemplateValue(DimmerTileTemplate template, TextView valueTextView, BodyPalette palette) {
        int tileColor = template.getTileColor();
        int textColor = template.getTextColor();
        int tintColor = template.getLevelColor();

        int maxDigits = template.getMaximumFractionDigits();
        FormatUtils.setFractionDigits(numberFormat, maxDigits);
        // The preview formats pi with the template's fraction digits so that the sample text shows
        // the chosen precision.
        String valueString = numberFormat.format((float) Math.PI);
        String valueSuffix = template.getValueSuffix();

        if (!TextUtils.isEmpty(valueSuffix)) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(valueString);
            stringBuilder.append(valueSuffix);

            int start = valueString.length();
            int end = stringBuilder.length();
            stringBuilder.setSpan(new TypefaceSpan(suffixFont), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(new RaisedTextSpan(0.75f), //adjusting height
                    start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            valueTextView.setText(stringBuilder);
        } else {
            valueTextView.setText(valueString);
        }

        int backgroundColor = GraphicsUtils.pickGradientColor(palette, tileColor, true);
        titleView.setTextColor(textColor);
        deviceNameView.setTextColor(textColor);
        valueTextView.setTextColor(textColor);
        shapeDrawable.setColor(backgroundColor);
        levelDrawable.setColor(tintColor);
        // The preview level is pi out of 10, truncated to 31%, and is set without animation.
        setProgressFraction((float) Math.PI, 10, false);
    }

    private String formatValue(HardwareModel hardwareModel, DimmerTileTemplate template, Value value) {
        // The fraction digits are reset on the shared formatter before every use. Formatting uses
        // the template's split pin, not the tile's.
        FormatUtils.setFractionDigits(numberFormat, template.getMaximumFractionDigits());
        return RangeMapping.formatValue(hardwareModel, template.getSplitPin(), value, numberFormat);
    }

    private void animateProgress(int progressValue) {
        cancelAnimation();

        int diff = Math.abs(progressValue - progress);
        // The duration is 40 ms per percentage point, capped at the maximum. From 20 to 25 that is
        // 200 ms, and from 20 to 40 it is capped at 400 ms with the default maximum. No change, or
        // a maximum of 0, skips the animator and sets the level directly.
        int duration = Math.min(maxAnimationDuration, diff * 40); // 40 ms per 1%
        if (duration > 0) {
            animator = ValueAnimator.ofInt(progress, progressValue);
            animator.addUpdateListener(animatorUpdateListener);
            animator.setDuration(duration);
            animator.start();
        } else {
            levelDrawable.setProgressPercent(progressValue);
        }
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    public void setMaxAnimationDuration(int maxAnimationDuration) {
        // A negative maximum falls back to 400 ms. A value of 0 is kept, which turns off animation
        // because every duration then works out to 0.
        if (maxAnimationDuration < 0) {
            this.maxAnimationDuration = 400;
        } else {
            this.maxAnimationDuration = maxAnimationDuration;
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            // The listener is removed before cancelling so that the cancelled animator no longer
            // writes to progress or the drawable. Progress keeps the value of the last frame that
            // ran.
            animator.removeUpdateListener(animatorUpdateListener);
            animator.cancel();
        }
    }

    public interface OnSelectedChangedListener {
        /**
         * Called with pressed=true on a tap and with pressed=false 50 ms later.
         */
        void onSelectedChanged(DimmerTileLayout tileLayout, boolean pressed);
    }
}
