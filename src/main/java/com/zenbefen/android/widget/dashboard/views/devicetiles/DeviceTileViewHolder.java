/*
 * Binds one device tile cell, made of a device name, a label and a value, colored from the current
 * theme and the tile template. bind renders a template preview with a sample value, while bindTile
 * renders a live tile from its pin value and can switch to an offline look. Both paths first
 * reload theme-derived fields when the theme name changes. They then set visibility by display
 * mode, paint the value and colors, and apply name, label, text size and alignment, with the later
 * steps reading fields the theme step fills. Pressing scales the whole tile up and releasing
 * scales it back.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.R;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.PageTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.BodyPalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.GraphicsUtils;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.span.RaisedTextSpan;
import com.zenbefen.android.widget.span.TypefaceSpan;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.list.touch.PressFeedback;

import java.text.DecimalFormat;

class DeviceTileViewHolder extends RecyclerView.ViewHolder implements PressFeedback {

    private TextView deviceNameView;
    private TextView titleView;
    private TextView valueView;

    /**
     * Font for value suffixes, loaded with the theme; the first bind always loads the theme, so it
     * is set before any suffix span is built.
     */
    private Typeface typeface;

    /**
     * The item view itself, cast in the constructor, so the layout for this holder must be a
     * PageTileLayout.
     */
    private PageTileLayout tileLayout;

    private BodyPalette palette;

    private String themeName;
    private boolean isLightTheme = false;
    private int lightColor = Color.WHITE;
    private int darkColor = Color.BLACK;
    private int offlineColor = Color.GRAY;

    /**
     * Text sizes applied in sp for LARGE and for every other font size; the defaults are
     * overwritten on the first theme load.
     */
    private int largeTextSize = 10;
    private int mediumTextSize = 20;
    /**
     * Last applied display mode; it starts at 2, so a first bind with mode 2 leaves title and
     * value visibility as inflated.
     */
    private int displayMode = 2;
    /**
     * Last applied font size; starting at null makes the first template's size apply unless that
     * size is also null.
     */
    private FontSize fontSize = null;
    private int gravity = -1;

    /**
     * Shared by preview and live formatting; each use first resets its fraction digits from the
     * template, so a limit does not carry over between templates.
     */
    private DecimalFormat decimalFormat = FormatUtils.createDefaultFormat();

    DeviceTileViewHolder(View itemView) {
        super(itemView);

        this.tileLayout = (PageTileLayout) itemView;

        this.deviceNameView = (TextView) itemView.findViewById(R.id.device_name);
        this.titleView = (TextView) itemView.findViewById(R.id.title);
        this.valueView = (TextView) itemView.findViewById(R.id.value);
    }

    public void bind(PageTileTemplate pageTileTemplate, String themeName,
                     int displayMode, TextAlignment textAlignment, int nameMaxLines) {
        // themeName starts null, so the first bind always runs this block; after that it runs only
        // when the theme name changes.
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            ThemeManager themeManager = ThemeManager.getInstance();
            AppTheme appTheme = themeManager.getThemeOrDefault(themeName);
            DeviceTilesStyle deviceTiles = appTheme.widget.deviceTiles;
            if (itemView instanceof TileLayout) {
                ((TileLayout) itemView).setAppTheme(appTheme);
            }
            this.palette = deviceTiles.getPallete(appTheme);
            this.darkColor = deviceTiles.getDarkColor(appTheme);
            this.lightColor = deviceTiles.getLightColor(appTheme);
            // The offline background combines the theme's offline color with its offline alpha.
            this.offlineColor = appTheme.parseColor(deviceTiles.getOfflineColor(), deviceTiles.getOfflineAlpha());
            this.isLightTheme = appTheme.isLight();

            this.themeName = themeName;

            TextStyle titleStyle = appTheme.getTextStyle(deviceTiles.getTemplateTitleTextStyle());
            ThemedTextView.applyStyle(deviceNameView, appTheme, titleStyle);

            TextStyle tileTitleStyle = appTheme.getTextStyle(deviceTiles.getTileTitleTextStyle());
            ThemedTextView.applyStyle(titleView, appTheme, tileTitleStyle);

            Context context = valueView.getContext();

            // Converted once per theme and reused by the font size step below, which applies them
            // to the value view.
            this.largeTextSize = DimensionUtils.getTextSize(appTheme.getLargeTextSize(), context);
            this.mediumTextSize = DimensionUtils.getTextSize(appTheme.getMediumTextSize(), context);

            TextStyle tileValueStyle = appTheme.getTextStyle(deviceTiles.getTileValueTextStyle());
            ThemedTextView.applyStyle(valueView, appTheme, tileValueStyle);

            TextStyle tileSuffixStyle = appTheme.getTextStyle(deviceTiles.getTileSuffixTextStyle());
            // The suffix font comes from the suffix text style, and the suffix spans use it
            // instead of the value view's own font.
            this.typeface = themeManager.loadTypeface(context, tileSuffixStyle.getFont(appTheme));
        }

        //set visibility
        if (this.displayMode != displayMode) {
            // Mode 0 hides title and value, mode 1 shows only the value, and any other mode shows
            // both; only mode 2 later lets the template's label flag hide the title again.
            this.displayMode = displayMode;
            switch (this.displayMode) {
                case 0:
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    break;
                case 1:
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
                default:
                    titleView.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // A preview is not shown offline, so any offline look left by a recycled live tile is
        // cleared.
        tileLayout.setOffline(false);

        // Sets the background and the text color of all three views before the name and label
        // steps run.
        applyPreviewValue(pageTileTemplate, valueView, palette);

        if (deviceNameView.getMaxLines() != nameMaxLines) {
            deviceNameView.setMaxLines(nameMaxLines);
        }

        // Unnamed templates show a hint string instead of blank text.
        if (TextUtils.isEmpty(pageTileTemplate.getName())) {
            deviceNameView.setText(R.string.hint_template);
        } else {
            deviceNameView.setText(pageTileTemplate.getName());
        }

        // Visibility is written only when it would change.
        if (pageTileTemplate.isShowDeviceName()) {
            if (deviceNameView.getVisibility() != View.VISIBLE) {
                deviceNameView.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceNameView.getVisibility() == View.VISIBLE) {
                deviceNameView.setVisibility(View.GONE);
            }
        }

        // Only mode 2 shows a label, and then only if the template asks for one; the label text is
        // the template's value name.
        if (displayMode == 2) {
            if (pageTileTemplate.isShowTileLabel()) {
                titleView.setText(pageTileTemplate.getValueName());
                if (titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        // Reapplied only when the template's font size differs from the last one. LARGE uses the
        // theme's large size, and any other value uses the medium size.
        FontSize fontSize = pageTileTemplate.getFontSize();
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            if (fontSize == FontSize.LARGE) {
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
            } else {
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mediumTextSize);
            }
        }

        // The same gravity goes to all three text views.
        int gravity = textAlignment.getGravity();
        if (this.gravity != gravity) {
            titleView.setGravity(gravity);
            valueView.setGravity(gravity);
            deviceNameView.setGravity(gravity);
        }
    }

    /**
     * Runs the same theme, visibility, name and sizing steps as bind, but the value comes from the
     * tile's pin and the name from deviceName.
     */
    public void bindTile(Tile tileTemplate, PageTileTemplate pageTileTemplate, String themeName,
                         int displayMode, TextAlignment textAlignment, int nameMaxLines,
                         boolean showOfflineState, String deviceName) {
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            ThemeManager themeManager = ThemeManager.getInstance();
            AppTheme appTheme = themeManager.getThemeOrDefault(themeName);
            DeviceTilesStyle deviceTiles = appTheme.widget.deviceTiles;
            if (itemView instanceof TileLayout) {
                ((TileLayout) itemView).setAppTheme(appTheme);
            }
            this.palette = deviceTiles.getPallete(appTheme);
            this.darkColor = deviceTiles.getDarkColor(appTheme);
            this.lightColor = deviceTiles.getLightColor(appTheme);
            this.offlineColor = appTheme.parseColor(deviceTiles.getOfflineColor(), deviceTiles.getOfflineAlpha());
            this.isLightTheme = appTheme.isLight();

            this.themeName = themeName;

            TextStyle titleStyle = appTheme.getTextStyle(deviceTiles.getTemplateTitleTextStyle());
            ThemedTextView.applyStyle(deviceNameView, appTheme, titleStyle);

            TextStyle tileTitleStyle = appTheme.getTextStyle(deviceTiles.getTileTitleTextStyle());
            ThemedTextView.applyStyle(titleView, appTheme, tileTitleStyle);

            Context context = valueView.getContext();

            this.largeTextSize = DimensionUtils.getTextSize(appTheme.getLargeTextSize(), context);
            this.mediumTextSize = DimensionUtils.getTextSize(appTheme.getMediumTextSize(), context);

            TextStyle tileValueStyle = appTheme.getTextStyle(deviceTiles.getTileValueTextStyle());
            ThemedTextView.applyStyle(valueView, appTheme, tileValueStyle);

            TextStyle tileSuffixStyle = appTheme.getTextStyle(deviceTiles.getTileSuffixTextStyle());
            this.typeface = themeManager.loadTypeface(context, tileSuffixStyle.getFont(appTheme));
        }

        //set visibility
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            switch (this.displayMode) {
                case 0:
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    break;
                case 1:
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
                default:
                    titleView.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Must run before the offline block below, which overrides the background and text colors
        // set here.
        applyTileValue(tileTemplate, pageTileTemplate, this.valueView, palette);

        if (deviceNameView.getMaxLines() != nameMaxLines) {
            deviceNameView.setMaxLines(nameMaxLines);
        }

        // deviceName is shown as given, with no hint fallback as in bind.
        deviceNameView.setText(deviceName);

        if (pageTileTemplate.isShowDeviceName()) {
            if (deviceNameView.getVisibility() != View.VISIBLE) {
                deviceNameView.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceNameView.getVisibility() == View.VISIBLE) {
                deviceNameView.setVisibility(View.GONE);
            }
        }

        // Offline applies only when the caller asks for it. The value is blanked and text takes
        // the theme's contrast color on the theme's offline background.
        if (showOfflineState && !tileTemplate.isOnline()) {
            // Each call sets either true here or false in the else branch, so a recycled holder
            // does not keep a stale offline state.
            tileLayout.setOffline(true);
            valueView.setText(R.string.empty);
            itemView.setBackgroundColor(offlineColor);
            if (isLightTheme) {
                titleView.setTextColor(darkColor);
                deviceNameView.setTextColor(darkColor);
                valueView.setTextColor(darkColor);
            } else {
                titleView.setTextColor(lightColor);
                deviceNameView.setTextColor(lightColor);
                valueView.setTextColor(lightColor);
            }
        } else {
            tileLayout.setOffline(false);
        }

        if (displayMode == 2) {
            if (pageTileTemplate.isShowTileLabel()) {
                titleView.setText(pageTileTemplate.getValueName());
                if (titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        FontSize fontSize = pageTileTemplate.getFontSize();
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            if (fontSize == FontSize.LARGE) {
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
            } else {
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mediumTextSize);
            }
        }

        int gravity = textAlignment.getGravity();
        if (this.gravity != gravity) {
            titleView.setGravity(gravity);
            valueView.setGravity(gravity);
            deviceNameView.setGravity(gravity);
        }
    }

    /**
     * Chooses the tile background from the pin value placed on the pin's min to max range. It then
     * writes the formatted value, with the template's suffix in smaller, raised text.
     */
    private void applyTileValue(Tile tile, PageTileTemplate pageTileTemplate, TextView textView, BodyPalette palette) {
        int tileColorMode = pageTileTemplate.getTileColor();
        int textColor = pageTileTemplate.getTextColor();

        int tileColor;
        String formattedValue = "";
        boolean isNumber = false;

        SplitPin splitPin = tile.getSplitPin();

        // A tile without a pin gets a white background and an empty value, and its text colors
        // stay as they were.
        if (splitPin == null) {
            itemView.setBackgroundColor(Color.WHITE);
            valueView.setText(R.string.empty);
            return;
        }

        String value = splitPin.getValue();

        // First hardware model for the template's board type, used to map and format raw pin
        // values.
        HardwareModel hardwareModel = HardwareModelsManager.getInstance().pickFirst(pageTileTemplate.getBoardType());

        // Empty text or an empty pin falls back to the palette color, with no value shown.
        if (!TextUtils.isEmpty(value) && !SplitPin.isEmpty(splitPin)) {
            Value obtain = Value.obtain(value, splitPin.getPinType());
            // A null parsed value colors the tile but leaves formattedValue empty, so the value
            // view is blanked.
            if (obtain.isNull()) {
                tileColor = GraphicsUtils.getTileColor(palette, tileColorMode, true);
            } else {
                if (obtain.isLong()) {
                    long longValue;
                    // The raw value is mapped through the hardware model first, and the color is
                    // then picked by where the mapped value falls between the pin's min and max.
                    longValue = RangeMapping.mapLong(hardwareModel, splitPin, obtain.getLong());
                    tileColor = GraphicsUtils.getLongRangeColor(splitPin.getMin(), splitPin.getMax(), longValue, tileColorMode, palette);
                } else if (obtain.isFloat()) {
                    float floatValue;
                    floatValue = RangeMapping.mapFloat(hardwareModel, splitPin, obtain.getFloat());

                    tileColor = GraphicsUtils.getFloatRangeColor(splitPin.getMin(), splitPin.getMax(), floatValue, tileColorMode, palette);
                } else {
                    // A value that is neither long nor float gets the plain palette color, but it
                    // is still formatted below.
                    tileColor = GraphicsUtils.getTileColor(palette, tileColorMode, true);
                }

                // Set for every non-null value, including ones that are neither long nor float, so
                // any of them can carry the suffix.
                isNumber = true;
                // Formatting reads the template's split pin, not the tile's.
                formattedValue = formatValue(hardwareModel, pageTileTemplate, obtain);
            }
            // Paired with Value.obtain above and placed after formatValue, the last reader of
            // obtain, so obtain must not be used after this.
            obtain.release();
        } else {
            tileColor = GraphicsUtils.getTileColor(palette, tileColorMode, true);
        }

        // The template text color goes to all three views and overrides any offline color left on
        // a recycled holder.
        itemView.setBackgroundColor(tileColor);
        titleView.setTextColor(textColor);
        deviceNameView.setTextColor(textColor);
        textView.setTextColor(textColor);

        if (TextUtils.isEmpty(formattedValue)) {
            textView.setText(R.string.empty);
        } else {
            String suffix = pageTileTemplate.getValueSuffix();
            // Example: formattedValue 21.5 with suffix °C gives suffixStart 4 and suffixEnd 6, so
            // only the two suffix characters get the suffix font, half size and a 0.75 raise.
            // EXCLUSIVE_INCLUSIVE extends the spans over text later appended at their end.
            if (!TextUtils.isEmpty(suffix) && isNumber) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(formattedValue);
                ssb.append(suffix);
                int suffixStart = formattedValue.length();
                int suffixEnd = ssb.length();
                ssb.setSpan(new TypefaceSpan(typeface), suffixStart, suffixEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.5f), suffixStart, suffixEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new RaisedTextSpan(0.75f), suffixStart, suffixEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                textView.setText(ssb);
            } else {
                textView.setText(formattedValue);
            }
        }
    }

    /**
     * Shows a sample value so a template can be previewed without a device: pi formatted with the
     * template's fraction digit limit, plus the suffix if there is one. For example, a limit of
     * two digits gives 3.14 in a locale with a dot separator.
     */
    private void applyPreviewValue(PageTileTemplate pageTileTemplate, TextView textView, BodyPalette palette) {
        int tileColorMode = pageTileTemplate.getTileColor();
        int textColor = pageTileTemplate.getTextColor();

        FormatUtils.setFractionDigits(decimalFormat, pageTileTemplate.getMaximumFractionDigits());

        String formatted = decimalFormat.format((float) Math.PI);
        String suffix = pageTileTemplate.getValueSuffix();
        // The sample is always numeric, so unlike applyTileValue the suffix needs no number check.
        if (!TextUtils.isEmpty(suffix)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(formatted);
            ssb.append(suffix);
            int suffixStart = formatted.length();
            int suffixEnd = ssb.length();
            ssb.setSpan(new TypefaceSpan(typeface), suffixStart, suffixEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.5f), suffixStart, suffixEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new RaisedTextSpan(0.75f), suffixStart, suffixEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            textView.setText(ssb);
        } else {
            textView.setText(formatted);
        }

        // The background uses the palette color for the template's color mode, with no value
        // mapping.
        int tileColor = GraphicsUtils.getTileColor(palette, tileColorMode, true);

        itemView.setBackgroundColor(tileColor);
        titleView.setTextColor(textColor);
        deviceNameView.setTextColor(textColor);
        textView.setTextColor(textColor);
    }

    /**
     * Resets the shared format to the template's fraction digit limit before each use, then leaves
     * mapping and formatting to RangeMapping.
     */
    private String formatValue(HardwareModel hardwareModel, PageTileTemplate pageTileTemplate, Value value) {
        FormatUtils.setFractionDigits(decimalFormat, pageTileTemplate.getMaximumFractionDigits());

        return RangeMapping.formatValue(hardwareModel, pageTileTemplate.getSplitPin(), value, decimalFormat);
    }

    //---------------------------
    // Animation
    //---------------------------

    @Override
    public void onPress() {
        // The tile cannot be clicked while enlarged. onRelease re-enables clicks.
        itemView.setClickable(false);

        ViewCompat.animate(itemView)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    @Override
    public void onRelease() {
        // Clicks are restored first, then the tile animates back to normal scale over the same
        // short duration.
        itemView.setClickable(true);

        ViewCompat.animate(itemView)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

}
