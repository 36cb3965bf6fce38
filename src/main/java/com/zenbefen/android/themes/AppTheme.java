/*
 * Holds an app color theme filled from JSON through the Gson names on its fields, and turns the
 * palette indexes stored across its style objects into ARGB ints. The colors array is the palette:
 * color fields, colorsMap tag entries and style colors are indexes into it, and lookups go through
 * parseColor, which maps an index to its string and then to an int. Derived values are cached
 * lazily in transient fields, with Integer.MIN_VALUE, or 0 or -1 for a few, meaning not yet
 * computed. The copy constructor builds a variant whose primary palette slot holds a new color and
 * redirects the references it checks so they keep the old one. changePaletteToPrimary can then
 * point one customized body palette slot at the primary color.
 */
package com.zenbefen.android.themes;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.themes.palette.BodyPalette;
import com.zenbefen.android.themes.styles.CommisioningStyle;
import com.zenbefen.android.themes.styles.DevicesStyle;
import com.zenbefen.android.themes.styles.EnergyTutorial;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.GradientStyle;
import com.zenbefen.android.themes.styles.Header;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.themes.styles.ProjectSettings;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.Purchases;
import com.zenbefen.android.themes.styles.ScreenStyle;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.WidgetBox;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.themes.styles.settings.ShareScreenStyle;
import com.zenbefen.android.themes.styles.settings.TutorialScreenStyle;
import com.zenbefen.android.themes.styles.widgets.BridgeStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.themes.styles.widgets.MailStyle;
import com.zenbefen.android.themes.styles.widgets.NotificationStyle;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.themes.styles.widgets.RTCStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.themes.styles.widgets.WebHookStyle;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AppTheme {

    /**
     * Tag names used as keys into colorsMap.
     */
    public static final String COLOR_WHITE = "white";
    public static final String COLOR_BLACK = "black";
    public static final String COLOR_BLUE = "blue";
    public static final String COLOR_RED = "red";
    public static final String COLOR_YELLOW = "yellow";
    public static final String COLOR_GREEN = "green";

    public static final String COLOR_ERROR = "error";
    public static final String COLOR_WARNING = "warning";

    /**
     * Font ids for the fonts map; FONT_PRIMARY is also the fallback in getFont.
     */
    public static final String FONT_PRIMARY = "primary";
    public static final String FONT_REGULAR = "regular";
    public static final String FONT_PHENOMENA = "phenomena";

    /**
     * The copy constructor shares most of these sections between themes by reference, so a change
     * made in place to one of them shows in every theme built from the same source.
     */
    @SerializedName("WidgetBox")
    public WidgetBox widgetBox;

    /**
     * Copied rather than shared by the copy constructor, because changePrimaryColor reassigns its
     * group colors and nested widget styles.
     */
    @SerializedName("WidgetBaseStyle")
    public WidgetBaseStyle widget;

    @SerializedName("Header")
    public Header header;

    /**
     * Copied per theme because changePaletteToPrimary replaces its body.
     */
    @SerializedName("WidgetSettings")
    public WidgetSettings widgetSettings;

    @SerializedName("Dashboard")
    public ProjectStyle projectStyle;
    @SerializedName("ProjectSettings")
    public ProjectSettings projectSettings;
    @SerializedName("Tutorial")
    public TutorialScreenStyle tutorial;
    @SerializedName("Share")
    public ShareScreenStyle share;
    @SerializedName("Comissioning")
    public CommisioningStyle comissioning;
    @SerializedName("Purchases")
    public Purchases purchases;
    @SerializedName("EnergyTutorial")
    public EnergyTutorial energyTutorial;
    @SerializedName("Login")
    public LoginStyle login;
    @SerializedName("Devices")
    public DevicesStyle devices;
    @SerializedName("Export")
    public ExportStyle export;
    @SerializedName("Provisioning")
    public ProvisioningStyle provisioning;
    @SerializedName("Start")
    public ScreenStyle start;

    //-------------------------------------------------------------------------------------------

    private String name;
    private int version;

    @SuppressWarnings("unused")
    private int paletteSize;

    /**
     * Maps a font id to a font name; getFont reads it.
     */
    private Map<String, String> fonts;
    private Map<String, TextStyle> textStyles;
    /**
     * These start empty, so with no JSON entry a lookup returns null instead of failing on a null
     * map.
     */
    private Map<String, ShadowStyle> shadows = new HashMap<>();
    private Map<String, GradientStyle> gradients = new HashMap<>();

    /**
     * The palette: color strings that Color.parseColor accepts, addressed by index everywhere else
     * in the theme; changePrimaryColor grows it by one.
     */
    private String[] colors;
    /**
     * Maps a tag name to a palette index, not to a color value.
     */
    private Map<String, Integer> colorsMap = new HashMap<>();

    private boolean light;

    /**
     * Palette indexes, not ARGB values; a primaryColor of -1 makes getPrimaryColor use the header
     * background index instead.
     */
    private int lightColor;
    private int darkColor;
    private int primaryColor;

    /**
     * ARGB caches with Integer.MIN_VALUE meaning not yet computed; being transient, they start
     * empty in every instance, a copy included.
     */
    private transient int primaryColorValue = Integer.MIN_VALUE;
    private transient int lightColorValue = Integer.MIN_VALUE;
    private transient int darkColorValue = Integer.MIN_VALUE;

    /**
     * Cached color that widgets fall back to; it is filled from the primary color.
     */
    private transient int widgetsColor = Integer.MIN_VALUE;

    private transient int projectActiveBgColor = Integer.MIN_VALUE;
    private transient int widgetBgColor = Integer.MIN_VALUE;

    private boolean statusBarLight;

    private transient BodyPalette palette;

    /**
     * 0 marks not yet computed; see getCriticalColor.
     */
    private transient int criticalColor = 0;

    /**
     * Defaults that stay in place when the JSON has no value for them.
     */
    private int smallTextSize = 12;
    private int mediumTextSize = 16;
    private int largeTextSize = 20;

    /**
     * Set by changePaletteToPrimary to the tag whose palette slot was taken over and the ARGB
     * color that slot showed before; null and -1 until then.
     */
    private transient String changedColorTag = null;
    private transient int changedColor = -1;

    /**
     * -1 marks not yet resolved; unlike the caches these are not transient, so Gson can fill them
     * from keys of the same name.
     */
    private int errorColor = -1;
    private int warningColor = -1;

    public AppTheme() {
    }

    /*
     * Note: palette colors are color index, not color values
     */
    public AppTheme(AppTheme other, int primaryColor) {
        // Here primaryColor is an ARGB value, not an index. Sections that changePrimaryColor or
        // changePaletteToPrimary change are copied, and the rest are shared with other.
        this.widgetBox = other.widgetBox;

        this.widget = new WidgetBaseStyle(other.widget);
        this.header = other.header;
        //copying the settings as they contain the palette
        this.widgetSettings = new WidgetSettings(other.widgetSettings);

        this.projectStyle = other.projectStyle;
        this.projectSettings = other.projectSettings;
        this.tutorial = other.tutorial;
        this.share = other.share;
        this.comissioning = other.comissioning;
        this.purchases = other.purchases;
        this.energyTutorial = other.energyTutorial;
        this.login = other.login;
        this.devices = other.devices;
        this.export = other.export;
        this.provisioning = other.provisioning;
        this.start = other.start;

        // The name is the source name followed by the color in decimal, e.g. "dark" with
        // 0xFF0000FF gives "dark-16776961".
        this.name = String.format("%s%s", other.name, primaryColor);
        this.version = other.version;

        this.paletteSize = other.paletteSize;

        //------

        this.fonts = other.fonts;
        // textStyles and colorsMap are copied because changePrimaryColor puts into them; it
        // replaces TextStyle entries rather than editing them.
        this.textStyles = new HashMap<>(other.textStyles);
        this.shadows = other.shadows;
        this.gradients = other.gradients;

        this.colors = other.colors;
        this.colorsMap = new HashMap<>(other.colorsMap);

        this.light = other.light;

        this.lightColor = other.lightColor;
        this.darkColor = other.darkColor;

        // Still the index of the source's primary slot; changePrimaryColor writes the new color
        // into that same slot.
        this.primaryColor = other.primaryColor;

        this.statusBarLight = other.statusBarLight;

        smallTextSize = other.smallTextSize;
        mediumTextSize = other.mediumTextSize;
        largeTextSize = other.largeTextSize;

        // This must run last, because it reads colors, colorsMap, widget, header, lightColor,
        // darkColor and textStyles, all set above.
        changePrimaryColor(primaryColor);
    }

    public boolean isStatusBarLight() {
        return statusBarLight;
    }

    /**
     * Puts the ARGB value color into the primary palette slot and appends the slot's old string at
     * a new last index, then points what should keep the old color at that index. Example: five
     * colors with primaryColor 2 holding "#ff0000" and color 0xFF2196F3 give six colors, with
     * colors[2] = "#ff2196f3" and colors[5] = "#ff0000".
     */
    void changePrimaryColor(int color) {
        String oldPaletteColorValue = colors[primaryColor];

        String[] newColors = Arrays.copyOf(colors, colors.length + 1);

        //replacing palette
        newColors[primaryColor] = '#' + Integer.toHexString(color);
        newColors[newColors.length - 1] = oldPaletteColorValue;

        colors = newColors;

        //searching tag for the palette
        String oldPaletteColorName = null;
        // Only the first tag found pointing at the primary slot is moved, in HashMap order; any
        // other tag with that index now resolves to the new color.
        for (String key : colorsMap.keySet()) {
            Integer colorId = colorsMap.get(key);
            if (colorId == primaryColor) {
                oldPaletteColorName = key;
                break;
            }
        }

        if (oldPaletteColorName != null) { //updating the tag
            colorsMap.put(oldPaletteColorName, newColors.length - 1);
        }

        header = new Header(header, primaryColor);

        // The else-if chain moves only the first widget group in this order that used the primary
        // slot; a later group sharing it takes the new color.
        if (primaryColor == widget.getControllersColor()) {
            widget.setControllersColor(newColors.length - 1);
        } else if (primaryColor == widget.getDisplaysColor()) {
            widget.setDisplaysColor(newColors.length - 1);
        } else if (primaryColor == widget.getInterfaceColor()) {
            widget.setInterfaceColor(newColors.length - 1);
        } else if (primaryColor == widget.getOtherColor()) {
            widget.setOtherColor(newColors.length - 1);
        } else if (primaryColor == widget.getSensorsColor()) {
            widget.setSensorsColor(newColors.length - 1);
        } else if (primaryColor == widget.getNotificationsColor()) {
            widget.setNotificationsColor(newColors.length - 1);
        }
        // Likewise at most one of lightColor and darkColor is moved, lightColor first.
        if (lightColor == primaryColor) {
            lightColor = newColors.length - 1;
        } else if (darkColor == primaryColor) {
            darkColor = newColors.length - 1;
        }

        //time-series graph
        HistoryGraphStyle historyGraphStyle = widget.historyGraph;
        // The legend keys below are read from the style held before this rebuild; matching legend
        // text styles are swapped in textStyles for copies using the moved index.
        widget.historyGraph = new HistoryGraphStyle(historyGraphStyle, primaryColor, newColors.length - 1);
        //legendLabel styles
        checkAndChangeTextStyleColor(historyGraphStyle.getLegend1LabelTextStyle(), primaryColor, newColors.length - 1);
        checkAndChangeTextStyleColor(historyGraphStyle.getLegend2LabelTextStyle(), primaryColor, newColors.length - 1);
        checkAndChangeTextStyleColor(historyGraphStyle.getLegend3LabelTextStyle(), primaryColor, newColors.length - 1);
        checkAndChangeTextStyleColor(historyGraphStyle.getLegend4LabelTextStyle(), primaryColor, newColors.length - 1);

        //other widgets using a palette
        widget.table = new TableStyle(widget.table, primaryColor, newColors.length - 1);
        widget.player = new PlayerStyle(widget.player, primaryColor, newColors.length - 1);

        // Each of these styles is replaced only when its color is the primary slot, so the others
        // keep their own index.
        if (widget.video.getButtonColor() == primaryColor) {
            widget.video = new VideoStyle(widget.video, newColors.length - 1);
        }
        if (widget.bridge.getColor() == primaryColor) {
            widget.bridge = new BridgeStyle(newColors.length - 1);
        }
        if (widget.mail.getColor() == primaryColor) {
            widget.mail = new MailStyle(newColors.length - 1);
        }
        if (widget.notification.getColor() == primaryColor) {
            widget.notification = new NotificationStyle(newColors.length - 1);
        }
        if (widget.rtc.getColor() == primaryColor) {
            widget.rtc = new RTCStyle(newColors.length - 1);
        }
        if (widget.webHook.getColor() == primaryColor) {
            widget.webHook = new WebHookStyle(newColors.length - 1);
        }

        // The new color is stored directly as the cached primary and widget color, so
        // getPrimaryColor does not parse it again.
        primaryColorValue = color;
        widgetsColor = primaryColorValue;
    }

    /**
     * Points the first customized body palette slot holding the tag's index at the primary slot
     * instead. A null colorsMap, an unknown tag or a tag absent from the palette leave the theme
     * and changedColorTag unchanged.
     */
    void changePaletteToPrimary(String colorTag) {
        if (colorsMap == null) {
            return;
        }

        Integer colorId = colorsMap.get(colorTag);
        if (colorId == null) {
            return;
        }

        int paletteColorId = colorId;

        boolean found = false;
        int foundPosition = -1;
        // Palette entries are indexes into colors, like the values in colorsMap.
        int[] palette = widgetSettings.body.getCustomizedPalette();
        for (int position = 0; position < palette.length; position++) {
            if (palette[position] == paletteColorId) {
                found = true;
                foundPosition = position;
                break;
            }
        }


        if (found) {
            // The change goes into a copy, so the previous body's array is left as it was; a new
            // Body wraps the copy.
            int[] changedPalette = Arrays.copyOf(palette, palette.length);
            changedPalette[foundPosition] = primaryColor;

            Body body = new Body(widgetSettings.body, changedPalette);
            widgetSettings.body = body;

            //update gradients
            checkAndChangeGradientColor(body.getWarmGradient(), paletteColorId, primaryColor);
            // On the new body, the first occurrence of the tag index in each gradient is swapped
            // for the primary index, editing those arrays in place.
            checkAndChangeGradientColor(body.getColdGradient(), paletteColorId, primaryColor);

            // palette still holds the original entries, so changedColor is the tag's own color,
            // the one the slot showed before.
            changedColorTag = colorTag;
            changedColor = parseColor(palette[foundPosition]);
        }
    }

    public String getChangedColorTag() {
        return changedColorTag;
    }

    public int getChangedColor() {
        return changedColor;
    }

    /**
     * Replaces only the first element equal to replaceColor, in place; a null array is ignored.
     * Example: {3, 7, 3} with 3 replaced by 1 becomes {1, 7, 3}.
     */
    private void checkAndChangeGradientColor(int[] array, int replaceColor, int newColor) {
        if (array == null) {
            return;
        }
        int index = 0;
        for (int colorId : array) {
            if (colorId == replaceColor) {
                array[index] = newColor;
                return;
            }
            index++;
        }
    }

    /**
     * Swaps the map entry under key for a copy carrying newColor when its color index is
     * replaceColor; the old TextStyle object itself is not changed.
     */
    private void checkAndChangeTextStyleColor(String key, int replaceColor, int newColor) {
        TextStyle textStyle = getTextStyle(key);
        if (textStyle.getColor() == replaceColor) {
            TextStyle newTextStyle = new TextStyle(textStyle, newColor);
            textStyles.put(key, newTextStyle);
        }
    }

    /**
     * Resolved once: the primary slot, or the header background index when primaryColor is -1.
     */
    public int getPrimaryColor() {
        if (primaryColorValue == Integer.MIN_VALUE) {
            if (primaryColor != -1) {
                primaryColorValue = parseColor(primaryColor);
            } else {
                primaryColorValue = parseColor(header.getBackgroundColor());
            }
        }
        return primaryColorValue;
    }

    /**
     * Gets color from {@link Map} by tag.
     *
     * @param colorTag Name of the tag to get color.
     * @return int color value or -1 if wasn't found.
     */
    public int getColorByTag(String colorTag) {
        if (colorsMap == null) {
            return -1;
        }
        Integer colorId = colorsMap.get(colorTag);
        if (colorId == null) {
            return -1;
        }
        // An index past the palette resolves to colors[0] through parseColor.
        return parseColor(colorId);
    }

    /**
     * Scans linearly and compares parsed ARGB values, so it returns the first tag in HashMap order
     * whose color matches, and null when none does.
     */
    public String getTagByColor(int color) {
        if (colorsMap == null) {
            return null;
        }
        for (String key : colorsMap.keySet()) {
            int c = parseColor(colorsMap.get(key));
            if (c == color) {
                return key;
            }
        }
        return null;
    }

    private int getWidgetsColor() {
        if (widgetsColor == Integer.MIN_VALUE) {
            widgetsColor = getPrimaryColor();
        }
        return widgetsColor;
    }

    public int getProjectActiveBackgroundColor() {
        if (projectActiveBgColor == Integer.MIN_VALUE) {
            projectActiveBgColor = parseColor(projectStyle.getActiveBackgroundColor());
        }
        return projectActiveBgColor;
    }

    /**
     * The setters overwrite the cache directly, so later reads skip the style's index.
     */
    void setProjectActiveBackgroundColor(int color) {
        projectActiveBgColor = color;
    }

    public int getWidgetBackgroundColor() {
        if (widgetBgColor == Integer.MIN_VALUE) {
            widgetBgColor = parseColor(widget.getBackgroundColor());
        }
        return widgetBgColor;
    }

    void setWidgetBackgroundColor(int color) {
        widgetBgColor = color;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    /**
     * An unknown id is logged with a new exception for its stack trace, not thrown, and falls back
     * to the primary font, which is null if that is also missing.
     */
    public String getFont(String id) {
        String result;
        if (fonts.containsKey(id)) {
            result = fonts.get(id);
        } else {
            AppLogger.log(AppTheme.class.getSimpleName(), "font not found: " + id, new IllegalArgumentException());
            result = fonts.get(FONT_PRIMARY);
        }
        return result;
    }

    /**
     * Returns null for an unknown id.
     */
    public TextStyle getTextStyle(String id) {
        return textStyles.get(id);
    }

    public ShadowStyle getShadowStyle(String id) {
        if (id == null) {
            return null;
        }
        return shadows.get(id);
    }

    public GradientStyle getGradientStyle(String id) {
        if (id == null) {
            return null;
        }
        return gradients.get(id);
    }

    /**
     * Group colors are palette indexes held by WidgetBaseStyle; a group not listed returns the
     * widgets color, which is already ARGB.
     */
    public int getDefaultColor(WidgetGroup group) {
        int colorId;
        switch (group) {
            case CONTROLLERS: {
                colorId = widget.getControllersColor();
                break;
            }
            case DISPLAYS: {
                colorId = widget.getDisplaysColor();
                break;
            }
            case INTERFACE: {
                colorId = widget.getInterfaceColor();
                break;
            }
            case OTHER: {
                colorId = widget.getOtherColor();
                break;
            }
            case SENSORS: {
                colorId = widget.getSensorsColor();
                break;
            }
            case NOTIFICATIONS: {
                colorId = widget.getNotificationsColor();
                break;
            }
            default: {
                return getWidgetsColor();
            }
        }

        return parseColor(colorId);
    }

    /**
     * TERMINAL and LCD use their own index unless it is -1, when the break falls through to the
     * widgets color; TEXT_INPUT takes the contrasting color, dark on a light theme.
     */
    public int getDefaultColor(WidgetType type) {
        switch (type) {
            case TERMINAL: {
                int colorId = widget.terminal.getDefaultColor();
                if (colorId != -1) {
                    return parseColor(colorId);
                }
                break;
            }
            case LCD: {
                int colorId = widget.lcd.getDefaultColor();
                if (colorId != -1) {
                    return parseColor(colorId);
                }
                break;
            }
            case TEXT_INPUT: {
                return isLight()
                        ? getDarkColor()
                        : getLightColor();
            }
            case TABS: {
                return getProjectActiveBackgroundColor();
            }
        }

        return getWidgetsColor();
    }

    public int parseColor(int colorId) {
        return parseColor(colorId, 1f);
    }

    public int parseColor(TextStyle textStyle) {
        return parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    public int parseColor(TextStyle textStyle, float alpha) {
        return parseColor(textStyle.getColor(), alpha);
    }

    /**
     * Example: with five colors, both colorId 7 and colorId -2 read colors[0].
     */
    public int parseColor(int colorId, float alpha) {
        //out-of-range ids fall back to the first color
        if (colorId >= colors.length || colorId < 0) {
            colorId = 0;
        }

        return parseColor(colors[colorId], alpha);
    }

    /**
     * A string that Color.parseColor rejects is logged and yields -1, which as ARGB is opaque
     * white.
     */
    private int parseColor(String color, float alpha) {
        int result;
        try {
            result = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            AppLogger.log(AppTheme.class.getSimpleName(), "failed to parse color=" + color, e);
            result = -1;
        }

        // Alpha is applied only when not exactly 1, scaled to 0..255 and truncated, so 0.5 gives
        // 127.
        if (Float.compare(alpha, 1) != 0) {
            result = ColorUtils.setAlphaComponent(result, (int) (255 * alpha));
        }

        return result;
    }

    /**
     * Built from this theme on first use and cached; being transient, each copy builds its own.
     */
    public BodyPalette getPalette() {
        if (palette == null) {
            palette = new BodyPalette(this);
        }
        return palette;
    }

    public boolean isLight() {
        return light;
    }

    /**
     * The alpha variants parse on every call; the no-argument ones below are cached.
     */
    public int getLightColor(float alpha) {
        return parseColor(lightColor, alpha);
    }

    public int getDarkColor(float alpha) {
        return parseColor(darkColor, alpha);
    }

    public int getLightColor() {
        if (lightColorValue == Integer.MIN_VALUE) {
            lightColorValue = parseColor(lightColor);
        }
        return lightColorValue;
    }

    public int getDarkColor() {
        if (darkColorValue == Integer.MIN_VALUE) {
            darkColorValue = parseColor(darkColor);
        }
        return darkColorValue;
    }

    /**
     * Uses the critical button label's color together with its alpha.
     */
    public int getCriticalColor() {
        if (criticalColor == 0) {
            criticalColor = parseColor(getTextStyle(widgetSettings.button.criticalButton.getLabelTextStyle()));
        }
        return criticalColor;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

    /**
     * When the error tag is missing, this falls back to Color.RED.
     */
    public int getErrorColor() {
        if (errorColor == -1) {
            Integer colorId = colorsMap.get(COLOR_ERROR);
            errorColor = (colorId == null) ? Color.RED : parseColor(colorId);
        }
        return errorColor;
    }

    /**
     * When the warning tag is missing, this falls back to the primary color.
     */
    public int getWarningColor() {
        if (warningColor == -1) {
            Integer colorId = colorsMap.get(COLOR_WARNING);
            warningColor = (colorId == null) ? getPrimaryColor() : parseColor(colorId);
        }
        return warningColor;
    }
}
