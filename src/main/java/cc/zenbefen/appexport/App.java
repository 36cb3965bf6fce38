/*
 * Configures the application at start-up and supplies the app-specific parts the base application
 * asks for, from server handlers and analytics to theme files, widget views, preferences, intents
 * and notifications. onCreate sets up logging, the default device icon and crash reporting before
 * the base setup runs. It then pushes the theme name, colors and backgrounds from resources into
 * the shared ThemeManager singleton. Last, it pins the server to the resource host when local
 * servers are not supported.
 */
package cc.zenbefen.appexport;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.WiFiProvisioningActivity;
import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.appexport.widget.WidgetFactory;
import cc.zenbefen.appexport.sync.DeviceTilesTemplateUpdateHandler;
import cc.zenbefen.appexport.sync.GetDevicesResponseHandler;
import cc.zenbefen.appexport.sync.ProjectSyncHandler;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.ServiceConfig;
import com.zenbefen.android.communication.handlers.ResponseHandlers;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.notifications.AbstractNotificationWorker;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.WidgetFactory.WidgetProvider;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.apache.commons.lang3.ArrayUtils;

public class App
    extends BaseApplication {

    @Override
    public void onCreate() {
        // These three steps run before super.onCreate(), so they are already in place while the
        // base application initializes.
        AppLogger.init(getApplicationContext());
        DeviceIcons.setDefaultIconRes(R.drawable.icn_generic);

        Fabric.with(this, new Crashlytics());

        super.onCreate();

        Resources resources = getResources();

        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.setAutoTheme(false);

        // getThemeName() falls back to "Zenbefen" for a name not in THEME_NAMES, so the theme manager
        // always gets a known theme.
        String appTheme = getThemeName();
        themeManager.setCurrentThemeName(appTheme);
        themeManager.setDefaultThemeName(appTheme);
        // init() comes after both the current and default names are set, so it starts from the
        // resource theme.
        themeManager.init(this);

        // The palette and primary color overrides apply only when the theme is not "AppTheme";
        // with "AppTheme" the theme keeps its own colors.
        if (!"AppTheme".equals(appTheme)) {
            if (resources.getBoolean(R.bool.use_app_color_for_widget_color)) {
                themeManager.changePalette(appTheme, resources.getString(R.string.app_color_tag));
            }

            int appThemePrimaryColor = ContextCompat.getColor(this, R.color.app_color);
            themeManager.changePrimaryColor(appTheme, appThemePrimaryColor);
        }

        if (resources.getBoolean(R.bool.custom_project_background)) {
            themeManager.setActiveBackgroundColor(appTheme, ContextCompat.getColor(this, R.color.project_background_color));
        }

        if (resources.getBoolean(R.bool.custom_widget_background)) {
            // The widget_background_alpha value replaces the color's own alpha and must lie in
            // 0..255, or setAlphaComponent throws. Example: color 0xFF112233 with alpha 128 gives
            // 0x80112233.
            themeManager.setWidgetBackgroundColor(appTheme,
                ColorUtils.setAlphaComponent(ContextCompat.getColor(this, R.color.widget_background_color),
                    resources.getInteger(R.integer.widget_background_alpha)));
        }

        // Without local server support, the stored server is reset to the resource host and port,
        // and refreshUser() is called. This happens only when the hosts differ, so a differing
        // port alone changes nothing.
        if (!resources.getBoolean(R.bool.local_server_support)) {
            String serverHost = resources.getString(R.string.server_host);
            if (!TextUtils.equals(serverManager.getServerHolder().host, serverHost)) {
                int serverPort = resources.getInteger(R.integer.server_port);
                serverManager.setServer(serverHost, serverPort);
                refreshUser();
            }
        }
    }

    @Override
    public void onServerEvent(ResponseHandlers handlers) {
        // Maps three server command codes to this app's handler classes.
        handlers.setHandler((short) 24, new ProjectSyncHandler());
        handlers.setHandler((short) 45, new GetDevicesResponseHandler());
        handlers.setHandler((short) 68, new DeviceTilesTemplateUpdateHandler());
    }

    @Override
    protected void syncAnalyticsUser() {
        super.syncAnalyticsUser();

        User user = getCurrentUser();
        // Only a logged-in user's login is passed to Crashlytics as the user email.
        if (!user.isNotLogged()) {
            Crashlytics.setUserEmail(user.login);
        }
    }

    @Override
    public String getAppName() {
        return getString(R.string.zenbefen_app_id);
    }

    @Override
    public String[] getDashboardTags() {
        // This reads app_theme directly rather than through getThemeName(). "AppTheme" maps to the
        // bundled themes/apptheme.json, and any other name goes to getThemeFile() as it stands.
        String appTheme = getString(R.string.app_theme);
        if ("AppTheme".equals(appTheme)) {
            return new String[] {"themes/apptheme.json"};
        }

        return new String[] {ThemeManager.getInstance().getThemeFile(appTheme)};
    }

    @Override
    public WidgetProvider createWidgetInfo() {
        return WidgetFactory.create();
    }

    public String getThemeName() {
        String theme = getString(R.string.app_theme);
        // The check is an exact, case-sensitive match against ThemeManager.THEME_NAMES.
        if (ArrayUtils.contains(ThemeManager.THEME_NAMES, theme)) {
            return theme;
        }
        return "Zenbefen";
    }

    @Override
    protected com.zenbefen.android.AppPreferences createServerManager() {
        // Returns this package's subclass, which starts from the resource server host and port.
        return new AppPreferences(this);
    }

    @Override
    public boolean isCloudUser() {
        return false;
    }

    public boolean isWifiProvisioningEnabled() {
        return getResources().getBoolean(R.bool.wifi_provisioning);
    }

    @Override
    public Intent createLaunchIntent() {
        Intent intent = new Intent(App.this, ProjectActivity.class);
        // NEW_TASK with CLEAR_TASK discards any existing task, so ProjectActivity starts as its
        // root; NO_ANIMATION suppresses the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    public Intent createWidgetIntent(int projectId, int targetId) {
        // projectId and deviceId are always set, and addAnotherDevice is false on every path.
        // addTile is true, with a templateId, only when the project exists, has a device tiles
        // widget, and that widget holds a tile for targetId. Example: project 7 with a tile for
        // device 3 gives addTile=true plus that tile's template id; device 4 without a tile gives
        // addTile=false and no templateId.
        Intent intent = new Intent(App.this, WiFiProvisioningActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", targetId);

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project == null) {
            intent.putExtra("addTile", false);
            intent.putExtra("addAnotherDevice", false);
            return intent;
        }

        // A null result means the project has no device tiles widget, which leads to the same
        // extras as a missing project.
        DeviceTiles deviceTiles = (DeviceTiles) project.getWidgetByType(WidgetType.DEVICE_TILES);
        if (deviceTiles != null) {
            Tile targetTile = deviceTiles.getTileByDeviceId(targetId);
            if (targetTile == null) {
                intent.putExtra("addTile", false);
                intent.putExtra("addAnotherDevice", false);
            } else {
                intent.putExtra("addTile", true);
                intent.putExtra("addAnotherDevice", false);
                intent.putExtra("templateId",
                    targetTile.getTemplateId());
            }
        } else {
            intent.putExtra("addTile", false);
            intent.putExtra("addAnotherDevice", false);
        }
        return intent;
    }

    @Override
    public Class<? extends AbstractNotificationWorker> getNotificationReceiverClass() {
        return NotificationWorker.class;
    }

    @Override
    protected ServiceConfig createConfig() {
        return new ServiceConfig.DefaultConfig(getResources().getBoolean(R.bool.allow_device_icon_change));
    }
}
