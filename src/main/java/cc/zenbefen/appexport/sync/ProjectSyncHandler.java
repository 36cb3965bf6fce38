/*
 * Extends profile loading so that the project passed to applyProjectState is brought in line with
 * the app before the base class handles it. The project theme is aligned with the app theme, with
 * optional widget recoloring and saved settings. Devices flagged by DeviceTileChecker are deleted,
 * and tiles left without a device are dropped. An inactive project is activated and synced, and
 * with Wi-Fi provisioning enabled, devices without a token get a token refresh. Resource flags in
 * R.bool turn the theme and device steps on or off, and super.applyProjectState runs last.
 */
package cc.zenbefen.appexport.sync;

import android.content.res.Resources;
import android.text.TextUtils;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.AppPreferences;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.ProfileLoadHandler;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.protocol.action.device.RefreshTokenAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.project.SaveProjectSettingsAction;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ProjectSyncHandler extends ProfileLoadHandler {

    public ProjectSyncHandler() {
    }

    @Override
    protected LoadProfileResponse loadProfile(final CommunicationService service, LoadProfileAction loadProfileAction, int statusCode, String response) {
        // the profile body holds device tokens, so only its size is logged
        AppLogger.info("onProfileReceived: {}", response == null ? "null" : response.length() + " chars");

        return super.loadProfile(service, loadProfileAction, statusCode, response);
    }

    @Override
    protected void applyProjectState(final CommunicationService service, Project project) {
        final App app = (App) service.app;
        String serverTheme = app.getThemeName();
        String projectTheme = project.getTheme();
        int projectId = project.getId();

        Resources resources = app.getResources();
        // With widgets_colors_check off, only the local theme name changes and no
        // SaveProjectSettingsAction is sent.
        if (resources.getBoolean(R.bool.widgets_colors_check)) {
            // For the "AppTheme" app theme, widgets are moved from the project's current theme.
            // The project theme is then set and saved even when either theme could not be resolved
            // and no widget changed.
            if ("AppTheme".equals(serverTheme)) {
                if (!TextUtils.equals(projectTheme, serverTheme)) {
                    ThemeManager themeManager = ThemeManager.getInstance();
                    AppTheme fromTheme = themeManager.getThemeByName(service, projectTheme);
                    AppTheme toTheme = themeManager.getThemeOrDefault(serverTheme);
                    if (fromTheme != null && toTheme != null) {
                        LinkedList<ServerAction> actionList = new LinkedList<>();
                        for (Widget widget : project.getAllWidgets()) {
                            if (widget instanceof ThemableWidget) {
                                ThemableWidget themableWidget = (ThemableWidget) widget;
                                // changeTheme is given actionList to gather server actions, which
                                // are sent only after every widget has been visited; color widgets
                                // are also marked as not using the default color.
                                themableWidget.changeTheme(fromTheme, toTheme, true, actionList, projectId);

                                if (widget instanceof ColorWidget) {
                                    ColorWidget colorWidget = (ColorWidget) widget;
                                    colorWidget.setDefaultColor(false);
                                }
                            }
                        }
                        for (ServerAction action : actionList) {
                            service.sendAction(action);
                        }
                    }
                    project.setTheme(serverTheme);
                    service.sendAction(new SaveProjectSettingsAction(project));
                }
            } else {
                if (!TextUtils.equals(projectTheme, serverTheme)) {
                    project.setTheme(serverTheme);
                    service.sendAction(new SaveProjectSettingsAction(project));
                }

                boolean changeWidgetsColors = resources.getBoolean(R.bool.use_app_color_for_widget_color);
                if (changeWidgetsColors) {
                    AppTheme toTheme = ThemeManager.getInstance().getThemeOrDefault(serverTheme);
                    if (toTheme != null) {
                        LinkedList<ServerAction> actionList = new LinkedList<>();
                        for (Widget widget : project.getAllWidgets()) {
                            if (widget instanceof ThemableWidget) {
                                ThemableWidget themableWidget = (ThemableWidget) widget;
                                // The app theme is passed as both source and target; the project's
                                // own theme was already replaced with it above.
                                themableWidget.changeTheme(toTheme, toTheme, true, actionList, projectId);

                                if (widget instanceof ColorWidget) {
                                    ColorWidget colorWidget = (ColorWidget) widget;
                                    colorWidget.setDefaultColor(false);
                                }
                            }
                        }
                        for (ServerAction action : actionList) {
                            service.sendAction(action);
                        }
                    }
                }
            }
        } else {
            if (!TextUtils.equals(projectTheme, serverTheme)) {
                project.setTheme(serverTheme);
            }
        }

        final boolean shouldCheckDevices = resources.getBoolean(R.bool.tiles_device_check);
        if (shouldCheckDevices) {
            // The iterator's remove lets flagged devices leave the project list while it is being
            // walked.
            Iterator<Device> iterator = project.getDevices().iterator();
            DeviceTileChecker checker = new DeviceTileChecker();
            AppPreferences prefs = (AppPreferences) service.app.serverManager;

            while (iterator.hasNext()) {
                Device device = iterator.next();
                int deviceId = device.getId();
                // A device shown by a widget or selector is kept, and its stored entry in
                // AppPreferences is cleared. Only other devices go to the checker, and those it
                // flags are removed from the project and deleted on the server.
                boolean deviceUsedOnUI = project.hasWidgetsAndSelectorByDeviceId(deviceId);
                if (deviceUsedOnUI) {
                    prefs.removeDevice(deviceId);
                    continue;
                }

                boolean shouldRemoveDevice = checker.shouldRemoveDevice(service, project, device);
                if (shouldRemoveDevice) {
                    iterator.remove();
                    service.sendAction(new DeleteDeviceAction(project.getId(), deviceId));
                }
            }

            // Runs after device removal, so tiles pointing at a just-deleted device, or at any id
            // not in the project, are removed from the local tile list; no server action is sent
            // for them.
            Widget[] widgets = project.getWidgetsByType(WidgetType.DEVICE_TILES);
            for (Widget widget : widgets) {
                if (widget instanceof DeviceTiles) {
                    DeviceTiles deviceTiles = (DeviceTiles) widget;
                    final List<Tile> tiles = deviceTiles.getTiles();
                    Iterator<Tile> tilesIterator = tiles.iterator();
                    while (tilesIterator.hasNext()) {
                        int targetDeviceId = tilesIterator.next().getDeviceId();
                        if (project.containsDevice(targetDeviceId) == false) {
                            tilesIterator.remove();
                        }
                    }
                }
            }
        }

        // An inactive project is marked active locally before ActivateAction and then SyncAction
        // are sent, in that order.
        if (!project.isActive()) {
            project.setActive(true);
            service.sendAction(new ActivateAction(projectId));
            service.sendAction(new SyncAction(projectId));
        }

        // Each device still without a token after the steps above gets its own RefreshTokenAction.
        if (app.isWifiProvisioningEnabled()) {
            Collection<Device> devices = project.getDevices();
            for (Device device : devices) {
                if (device.getToken() == null) {
                    RefreshTokenAction refreshTokenAction = new RefreshTokenAction(projectId, device.getId());
                    service.sendAction(refreshTokenAction);
                }
            }
        }

        // Base handling runs after the theme, device and activation changes, so it sees the
        // updated project.
        super.applyProjectState(service, project);
    }
}
