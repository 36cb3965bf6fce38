/*
 * Robolectric tests that boot the real App and check what its start leaves behind: the session
 * manager, a current user, the chosen theme and the server in use. Each test stores a server
 * through serverManager and then calls onCreate again. It then reads back which server won and
 * whether the current user moved with it. The second test swaps in a subclass through @Config, so
 * the same start-up code runs with different resources.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.themes.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Application as the manifest names it, and its rule for the server the app talks to: with
 * local_server_support the stored server stays, without it the bundled host replaces another one.
 * The second App.onCreate is the next start of the app, with the server stored by the first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The App with local_server_support turned off. */
    public static class BundledServerApp extends App {
        /**
         * Built on the first call and cached, so every later caller, the app's own start-up
         * included, sees the same overriding Resources.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                // Sets local_server_support to false on top of the real resources.
                resources = new ResourceOverrides(super.getResources()).with(R.bool.local_server_support, false);
            }
            return resources;
        }
    }

    @Test
    public void appStartsFromTheManifestAndKeepsAStoredLocalServer() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Robolectric ran App.onCreate before the test (a throw there fails it): the base parts
        // exist and the theme was chosen
        assertNotNull(app.sessionManager);
        assertNotNull(app.getCurrentUser());
        assertEquals(app.getThemeName(), ThemeManager.getInstance().getCurrentTheme().getName());
        // Before anything is stored, the server in use is the bundled server_host.
        assertEquals(app.getString(R.string.server_host), app.serverManager.getServerHolder().host);

        // This App keeps the manifest's resources, where local support is on, so the stored local
        // address must survive the restart.
        app.serverManager.setServer("127.0.0.1", 8443);
        app.onCreate();

        ServerHolder server = app.serverManager.getServerHolder();
        assertEquals("127.0.0.1", server.host);
        assertEquals(8443, server.port);
        // Besides the server manager, the current user also follows the kept server.
        assertEquals("127.0.0.1", app.getCurrentUser().server);
    }

    @Test
    @Config(application = BundledServerApp.class)
    public void withoutLocalServerSupportTheBundledHostReplacesAStoredOne() {
        App app = (App) RuntimeEnvironment.getApplication();
        String bundledHost = app.getString(R.string.server_host);
        // The bundled port is read from resources, and the stored 8443 must be replaced by it
        // along with the host.
        int bundledPort = app.getResources().getInteger(R.integer.server_port);

        app.serverManager.setServer("127.0.0.1", 8443);
        app.onCreate();
        ServerHolder server = app.serverManager.getServerHolder();
        assertEquals(bundledHost, server.host);
        assertEquals(bundledPort, server.port);
        // the user is refreshed onto the new server
        assertEquals(bundledHost, app.getCurrentUser().server);

        // only the host is compared, so another port on the bundled host stays
        app.serverManager.setServer(bundledHost, 1234);
        app.onCreate();
        // 1234 surviving shows the stored port is kept whenever the host already matches the
        // bundled one.
        assertEquals(1234, app.serverManager.getServerHolder().port);
    }
}
