package com.zenbefen.android.themes;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.util.IoUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single holder of parsed themes and cached typefaces. Themes are keyed by their JSON name, and
 * color variants are keyed by themeKey.
 */
public final class ThemeManager {

    /**
     * THEME_NAMES and THEME_FILES are parallel arrays, where index i of one matches index i of the
     * other. Add and reorder entries in both together.
     */
    public static final String[] THEME_NAMES = {"Zenbefen", "ZenbefenLight", "SparkFun", "AppTheme"};
    private static final String[] THEME_FILES =
            {
                    "themes/zenbefen-theme.json",
                    "themes/blynklight-theme.json",
                    "themes/sparkfun-theme.json",
                    "themes/apptheme.json",
            };

    private static final List<String> OTF_FONTS = Arrays.asList("Gauge-Heavy", "Gauge-Regular", "Montserrat-Light", "Phenomena-Light", "Gotham-Bold", "Gotham-Medium");

    private Map<String, AppTheme> themes = new HashMap<>();
    private Map<String, Typeface> typefaces = new HashMap<>();

    private String defaultThemeName = "Zenbefen";
    private String currentThemeName;

    private SparseArray<String> previewThemes = new SparseArray<>();

    private boolean paletteEnabled = true;

    /**
     * When on, init picks the dark or the light theme from the phone's night mode.
     */
    private boolean autoTheme = false;

    private static ThemeManager instance;

    private ThemeManager() {
    }

    /**
     * The key is the name followed by the int color, e.g. "Zenbefen" and 0xFF0000FF give
     * "Zenbefen-16776961". Opaque colors are negative ints, so the key contains a minus sign.
     */
    private static String themeKey(String theme, int primaryColor) {
        return String.format("%s%s", theme, primaryColor);
    }

    /**
     * Returns the ThemeManager instance
     *
     * @return the ThemeManager instance
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * IDENTITY means JSON keys must match the Java field names exactly.
     */
    private static Gson buildGson() {
        return new GsonBuilder()
                .setFieldNamingStrategy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    public void setPaletteEnabled(boolean paletteEnabled) {
        this.paletteEnabled = paletteEnabled;
    }

    public AppTheme getTheme(Context context) {
        return getThemeByName(context, currentThemeName);
    }

    public AppTheme getTheme(Project project) {
        return getProjectTheme(project);
    }

    public void setAutoTheme(boolean autoTheme) {
        this.autoTheme = autoTheme;
    }

    /**
     * Loads the default and the current theme. With auto theme on, the current theme follows the
     * phone's night mode (Zenbefen when dark, ZenbefenLight when light).
     */
    public void init(Context context) {
        if (autoTheme) {
            int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            currentThemeName = nightMode == Configuration.UI_MODE_NIGHT_YES ? THEME_NAMES[0] : THEME_NAMES[1];
        }
        loadThemes(context, new String[]{getThemeFile(defaultThemeName), getThemeFile(currentThemeName)});
    }

    /**
     * Parses the theme file only on the first request. An unknown name loads the Zenbefen file and
     * then resolves to the default theme.
     */
    public AppTheme getThemeByName(Context context, String name) {
        AppTheme theme = themes.get(name);

        if (theme == null) {
            String themeFile = getThemeFile(name);
            if (themeFile != null) {
                parseThemeFile(context.getAssets(), buildGson(), themeFile);
            }

            theme = getThemeOrDefault(name);
        }

        return theme;
    }

    public String getThemeFile(String themeName) {
        for (int i = 0; i < THEME_NAMES.length; i++) {
            if (THEME_NAMES[i].equals(themeName)) {
                return THEME_FILES[i];
            }
        }
        // Unknown names, including null, map to the Zenbefen file.
        return "themes/zenbefen-theme.json";
    }

    private String getThemeNameForFile(String themeFile) {
        for (int i = 0; i < THEME_FILES.length; i++) {
            if (THEME_FILES[i].equals(themeFile)) {
                return THEME_NAMES[i];
            }
        }
        return null;
    }

    public int getNoActionBarThemeRes() {
        AppTheme theme = getCurrentTheme();

        // A theme whose status bar is not light selects the _Light style. A null theme or a light
        // status bar selects the plain style.
        if (theme != null && !theme.isStatusBarLight()) {
            return AppResources.style.Zenbefen_Theme_NoActionBar_Light;
        }

        return AppResources.style.Zenbefen_Theme_NoActionBar;
    }

    public int getBottomSheetThemeRes() {
        AppTheme theme = getCurrentTheme();

        if (theme != null && !theme.isStatusBarLight()) {
            return AppResources.style.Zenbefen_Theme_BottomSheetDialog_Light;
        }

        return AppResources.style.Zenbefen_Theme_BottomSheetDialog;
    }

    public int getDialogThemeRes() {
        AppTheme theme = getCurrentTheme();

        if (theme != null && !theme.isStatusBarLight()) {
            return AppResources.style.Zenbefen_Theme_Dialog_Light;
        }

        return AppResources.style.Zenbefen_Theme_Dialog;
    }

    /**
     * Returns the current theme, or the default theme if the current one isn't loaded.
     *
     * @return the current AppTheme.
     */
    public AppTheme getCurrentTheme() {
        // Returns null when neither the current nor the default theme is loaded.
        return getThemeOrDefault(currentThemeName);
    }

    public void setDefaultThemeName(String name) {
        this.defaultThemeName = name;
    }

    /**
     * Sets the project theme as current AppTheme.
     *
     * @param themeName the new theme name for applying.
     */
    public void setCurrentThemeName(String themeName) {
        this.currentThemeName = themeName;
    }

    /**
     * Copies the named theme with a new primary color and stores it under the composite key. An
     * unknown name copies the default theme.
     */
    private void createColorTheme(String theme, int color) {
        String themeKey = themeKey(theme, color);

        AppTheme appTheme = getThemeOrDefault(theme);

        //clone theme with the given primary color
        AppTheme projectTheme = new AppTheme(appTheme, color);
        themes.put(themeKey, projectTheme);
    }

    /**
     * Return the project theme by name or if the project color is set then the AppTheme with changed primary color is returning
     *
     * @param project the project
     */
    public AppTheme getProjectTheme(Project project) {
        if (project == null) {
            return getThemeOrDefault(defaultThemeName);
        }

        // The color variant applies only when the palette is enabled and the project has a
        // non-default, non-zero color. It takes priority over preview themes. A color of 0 counts
        // as unset.
        if (paletteEnabled && !project.isDefaultColor() && project.getColor() != 0) {
            String themeKey = themeKey(project.getTheme(), project.getColor());
            // Each theme/color pair is created once and then served from the map.
            if (!themes.containsKey(themeKey)) {
                createColorTheme(project.getTheme(), project.getColor());
            }
            return getThemeOrDefault(themeKey);
        }

        // A preview project without a stored preview name falls through to its own theme.
        if (project.isPreview()) {
            String themeName = previewThemes.get(project.getId());
            if (themeName != null) {
                return getThemeOrDefault(themeName);
            }
        }

        return getThemeOrDefault(project.getTheme());
    }

    /**
     * Null or unknown names fall back to the default theme. The result is null if the default
     * theme isn't loaded.
     */
    public AppTheme getThemeOrDefault(String themeName) {
        if (themeName == null) {
            return themes.get(defaultThemeName);
        }

        AppTheme theme = themes.get(themeName);
        return theme == null ? themes.get(defaultThemeName) : theme;
    }

    /**
     * Changes palette for the theme
     *
     * @param theme       a name of theme
     * @param colorAssets a new color theme name
     */
    public void changePalette(String theme, String colorAssets) {
        // Unknown theme names are ignored without error, here and in the setters below.
        AppTheme appTheme = themes.get(theme);
        if (appTheme == null) {
            return;
        }

        appTheme.changePaletteToPrimary(colorAssets);
    }

    /**
     * Changes primary color of standard color palette
     *
     * @param theme        a name of theme
     * @param primaryColor a new primary color
     */
    public void changePrimaryColor(String theme, int primaryColor) {
        AppTheme appTheme = themes.get(theme);
        if (appTheme == null) {
            return;
        }

        appTheme.changePrimaryColor(primaryColor);
    }

    /**
     * Changes the project background in the theme.
     *
     * @param projectTheme    a theme which need change
     * @param backgroundColor a project background color
     */
    public void setActiveBackgroundColor(String projectTheme, int backgroundColor) {
        AppTheme appTheme = themes.get(projectTheme);
        if (appTheme == null) {
            return;
        }

        appTheme.setProjectActiveBackgroundColor(backgroundColor);
    }

    /**
     * Changes the widget background in the theme.
     *
     * @param projectTheme    a theme which need change
     * @param backgroundColor a widget background color
     */
    public void setWidgetBackgroundColor(String projectTheme, int backgroundColor) {
        AppTheme appTheme = themes.get(projectTheme);
        if (appTheme == null) {
            return;
        }

        appTheme.setWidgetBackgroundColor(backgroundColor);
    }

    public AppTheme getDefaultTheme() {
        return themes.get(defaultThemeName);
    }

    private void registerTheme(AppTheme theme) {
        themes.put(theme.getName(), theme);
    }

    /**
     * Returns the primary app font.
     *
     * @param context a context
     * @return the Typeface
     */
    public Typeface getPrimaryTypeface(Context context) {
        AppTheme appTheme = getCurrentTheme();
        // Needs a loaded current or default theme, because appTheme is dereferenced without a
        // check.
        return loadTypeface(context, appTheme.getFont("primary"));
    }

    /**
     * Returns the primary app font for the required theme.
     *
     * @param theme   a required theme
     * @param context a context
     * @return the Typeface with required theme
     */
    public Typeface getTypeface(AppTheme theme, Context context) {
        return loadTypeface(context, theme.getFont("primary"));
    }

    public Typeface loadTypeface(Context context, String typeface) {
        // Successful loads are cached by font name. A failed load returns null and is not cached,
        // so it is tried again on the next call.
        if (typefaces.containsKey(typeface)) return typefaces.get(typeface);

        // Names in OTF_FONTS, and any name starting with "Gotham", load from .otf. All others load
        // from .ttf.
        boolean isOTF = OTF_FONTS.contains(typeface) || typeface.startsWith("Gotham");
        final String fontPath = String.format("fonts/%s.%s", typeface, isOTF ? "otf" : "ttf");

        Typeface primaryTypeface;
        try {
            primaryTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (Throwable t) {
            AppLogger.error("Themes", "Could not find " + fontPath, t);
            return null;
        }
        typefaces.put(typeface, primaryTypeface);
        return primaryTypeface;
    }

    public Typeface getDinLightTypeface(Context context) {
        return loadTypeface(context, "PFDinDisplayPro-Light");
    }

    public Typeface getLedTypeface(Context context) {
        return loadTypeface(context, "EnhancedLEDBoard-7");
    }

    /**
     * Loads the given JSON theme files from assets, skipping themes that are already loaded.
     */
    public void loadThemes(Context context, String[] themeFiles) {
        if (themeFiles.length == 0) {
            return;
        }

        AssetManager assetManager = context.getAssets();
        Gson gson = buildGson();

        for (String themeFile : themeFiles) {
            String themeName = getThemeNameForFile(themeFile);
            // A file not in THEME_FILES has no known name and is parsed on every call. Its theme
            // is registered under the name from its JSON.
            if (themeName == null || !themes.containsKey(themeName)) {
                parseThemeFile(assetManager, gson, themeFile);
            }
        }
    }

    private void parseThemeFile(AssetManager assetManager, Gson gson, String themeFile) {
        InputStream in = null;
        String themeJsonData = null;

        try {
            in = assetManager.open(themeFile);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            themeJsonData = new String(buffer, "UTF-8");
        } catch (IOException e) {
            AppLogger.error("ThemesManager", "loadTheme", e);
        } finally {
            IoUtils.closeQuietly(in);
        }

        // Read failures are only logged, and the theme stays unregistered.
        if (themeJsonData == null) return;

        AppTheme theme = null;
        try {
            theme = gson.fromJson(themeJsonData, AppTheme.class);
        } catch (JsonParseException e) {
            AppLogger.error("Themes", "Theme JSON parsing for " + themeFile, e);
        } catch (Throwable t) {
            AppLogger.error("Themes", "Rare fail for " + themeFile, t);
        }
        // Parse failures leave theme null, so nothing is registered and lookups fall back to the
        // default.
        if (theme != null) {
            ThemeManager.this.registerTheme(theme);
        }
    }

    /**
     * Returns collection of installed themes.
     *
     * @return installed themes
     */
    public Collection<String> getThemeNames() {
        // This is a live view of the map's keys and includes the color variant keys made by
        // createColorTheme.
        return themes.keySet();
    }

}
