/*
 * Robolectric tests on the theme the App picks at start. One compares the live theme from
 * ThemeManager with a fresh parse of the same asset file. The live theme must carry the app's
 * colour resources wherever the file had its own, and the check is made only where the file
 * differed. The other swaps in a subclass with an unknown app_theme and expects the default theme
 * name from both the App and the ThemeManager.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The theme App.onCreate selects, loaded from assets, with the app's colour resources laid over
 * it; and the theme name's fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class AppThemeTest {

    /** The App with an app_theme that names no theme. */
    public static class UnknownThemeApp extends App {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                // No theme answers to "Sunset", so start-up has to take the fallback path.
                resources = new ResourceOverrides(super.getResources()).with(R.string.app_theme, "Sunset");
            }
            return resources;
        }
    }

    /** The theme file as shipped, parsed apart from the ThemeManager. */
    private static AppTheme shipped(App app, String name) throws Exception {
        // Opens the same asset the ThemeManager resolves for the name, but parses it with a new
        // Gson, so the result holds the file's own colours with no app colours applied.
        try (Reader in = new InputStreamReader(app.getAssets().open(ThemeManager.getInstance().getThemeFile(name)),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, AppTheme.class);
        }
    }

    @Test
    public void appColoursOverrideThePrimaryWidgetAndBackgroundColoursOfTheLoadedTheme() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        assertNotNull(theme);
        assertEquals(app.getThemeName(), theme.getName());
        AppTheme asShipped = shipped(app, theme.getName());

        int appColor = ContextCompat.getColor(app, R.color.app_color);
        // If the file's primary already equalled app_color, the next check would pass without any
        // override having happened; this keeps the test meaningful.
        assertNotEquals(asShipped.getPrimaryColor(), appColor);
        assertEquals(appColor, theme.getPrimaryColor());
        // The slider's default colour follows the app colour too, not only the primary.
        assertEquals(appColor, theme.getDefaultColor(WidgetType.SLIDER));
        assertEquals(ContextCompat.getColor(app, R.color.project_background_color),
                theme.getProjectActiveBackgroundColor());
        // The expected widget background is widget_background_color with its alpha byte replaced
        // by the widget_background_alpha integer; for an alpha of 128, 0xFF112233 would become
        // 0x80112233.
        assertEquals(ColorUtils.setAlphaComponent(ContextCompat.getColor(app, R.color.widget_background_color),
                app.getResources().getInteger(R.integer.widget_background_alpha)), theme.getWidgetBackgroundColor());
        // the palette entry of the app colour tag now gives the app colour
        assertEquals(app.getString(R.string.app_color_tag), theme.getChangedColorTag());
    }

    @Test
    @Config(application = UnknownThemeApp.class)
    public void anUnknownThemeNameFallsBackToTheDefaultTheme() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Confirms the override took effect before the fallback is judged.
        assertEquals("Sunset", app.getString(R.string.app_theme));
        assertEquals("Zenbefen", app.getThemeName());
        assertEquals("Zenbefen", ThemeManager.getInstance().getCurrentTheme().getName());
    }
}
