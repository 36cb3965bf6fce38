/*
 * Turns a downloaded profile, or a single project, into the in-memory user profile and sends the
 * follow-up traffic it needs. handleBody takes the project id from the sent LoadProfileAction, if
 * there is one, and passes the body text to loadProfile. loadProfile reloads themes and hardware
 * models, deletes flagged projects, repairs widgets, installs a full profile, saves device tokens,
 * reapplies per-project state through applyProjectState and refreshes tile status. Active projects
 * are synced and keep the wake lock, and the returned LoadProfileResponse lists the projects.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Profile;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.DeleteProjectAction;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ProfileLoadHandler extends ProjectHandlerBase {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction,
                                     CommunicationService service) {
        // Anything that is not a binary message, or that has no body text, produces a plain 200
        // response and leaves the profile untouched.
        if (response instanceof BinaryMessageBase) {
            String profileJson = response.getBodyAsString();
            if (profileJson != null) {
                if (sentAction instanceof LoadProfileAction) {
                    return loadProfile(service, (LoadProfileAction) sentAction, response.getMessageId(), profileJson);
                } else {
                    return loadProfile(service, null, response.getMessageId(), profileJson);
                }
            }
        }
        return new LoadProfileResponse(response.getMessageId(), (short) 200);
    }

    /**
     * A null action, or one with project id -1, means profileJson is a full Profile that replaces
     * the current one; otherwise it holds one Project merged into the existing profile.
     */
    protected LoadProfileResponse loadProfile(CommunicationService service, LoadProfileAction action, int msgId, String profileJson) {
        BaseApplication app = service.app;
        ThemeManager.getInstance().loadThemes(app.getBaseContext(), app.getDashboardTags());
        HardwareModelsManager modelsManager = HardwareModelsManager.getInstance();
        if (modelsManager.hasNoModels()) {
            //models are loaded only when none are loaded yet
            modelsManager.load(app);
        }

        app.sessionManager.reset();

        final UserProfile userProfile = UserProfile.INSTANCE;

        //has shared project available
        boolean hasSharedToken = app.hasSharedToken();

        int projectActiveId = -1;
        Profile newProfile = null;
        List<Project> projects;
        // Here projects is what userProfile.getProjects() returns after the merge, so the loops
        // below walk every known project, not only the loaded one.
        if (action != null && action.getProjectId() != -1) { //check what profile is it - full profile or single project
            projectActiveId = action.getProjectId();
            Project project = GsonFactory.getGson().fromJson(profileJson, Project.class);
            userProfile.addOrUpdate(project);
            projects = userProfile.getProjects();
        } else { //full profile available. Replacing it.
            newProfile = GsonFactory.getGson().fromJson(profileJson, Profile.class);
            projects = newProfile.getProjects();
            // A profile without a project list becomes an empty list, so the loops below run zero
            // times instead of failing on null.
            if (projects == null) {
                projects = new ArrayList<>();
            }
        }

        //reload hardware models with projects
        modelsManager.reload(app, projects);

        AppPreferences serverManager = app.serverManager;
        // An explicit Iterator is used so that iterator.remove() can drop a project in the middle
        // of the walk.
        Iterator<Project> iterator = projects.iterator();
        while (iterator.hasNext()) {
            Project project = iterator.next();

            int projectId = project.getId();

            // A project the helper flags is deleted on the server and dropped from the list, so it
            // is never repaired, saved or activated below.
            if (service.communicationHelper.shouldRemove(project)) {
                service.sendAction(new DeleteProjectAction(projectId));
                iterator.remove();
                continue;
            }

            ArrayList<Device> devices = project.getDevices();
            LinkedList<ServerAction> fixActions = new LinkedList<>();
            AppTheme theme = ThemeManager.getInstance().getTheme(project);
            // Each widget adds at most one UpdateWidgetAction for its own repair, even when both
            // checkAndFix and the theme check change it; device clean-up may add more actions to
            // the same batch.
            for (Widget widget : project.getAllWidgets()) {
                boolean needFix = widget.checkAndFix();
                if (widget instanceof ThemableWidget) {
                    ThemableWidget themableWidget = (ThemableWidget) widget;
                    if (themableWidget.checkAndFixTheme(theme)) {
                        needFix = true;
                    }
                }
                if (needFix) {
                    fixActions.add(new UpdateWidgetAction(projectId, widget));
                }

                if (widget instanceof DeviceConnectedWidget) {
                    DeviceConnectedWidget deviceConnectedWidget = (DeviceConnectedWidget) widget;
                    deviceConnectedWidget.removeNotExistingDevices(devices, projectId, fixActions);
                }
            }
            // All fixes for one project go out in a single sendActions call, and nothing is sent
            // when no widget changed.
            if (!fixActions.isEmpty()) {
                service.sendActions(fixActions);
            }
        }

        // The full profile is installed after the walk and before hasActiveProjects below, so that
        // check sees the loaded profile.
        if (newProfile != null) {
            UserProfile.INSTANCE.set(newProfile, app);
        }

        //get current user
        User user = app.getCurrentUser();

        LoadProfileResponse resultResponse = new LoadProfileResponse(msgId, projects);
        for (Project project : projects) {
            int projectId = project.getId();
            // Every device token is stored by project id and device id before the project's
            // session state is reapplied.
            for (Device device : project.getDevices()) {
                String deviceToken = device.getToken();
                int deviceId = device.getId();
                serverManager.saveTile(projectId, deviceId, deviceToken);
            }

            applyProjectState(service, project);

            //updating statuses of tiles
            Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
            if (widget instanceof DeviceTiles) {
                DeviceTiles deviceTiles = (DeviceTiles) widget;

                for (Tile tile : deviceTiles.getTiles()) {
                    int deviceId = tile.getDeviceId();
                    // A tile whose device is missing from the project is shown offline; otherwise
                    // it is online only when the device status is ONLINE.
                    if (!project.containsDevice(deviceId)) {
                        tile.setOnline(false);
                    } else {
                        Device tileDevice = project.getDevice(deviceId);
                        tile.setOnline(tileDevice.getStatus() == Status.ONLINE);
                    }
                }
            }
        }

        if (userProfile.hasActiveProjects()) {
            for (Project project : projects) {
                if (project.isActive()) {
                    int projectId = project.getId();
                    // Only the project named by the LoadProfileAction gets a
                    // ProjectActivatedResponse, while every active project is synced; loading
                    // project 5 while 5 and 8 are active gives one activation response for 5 and
                    // SyncActions for 5 and 8.
                    if (projectActiveId == projectId) {
                        service.sendServerResponse(new ProjectActivatedResponse(projectId));
                    }
                    service.sendAction(new SyncAction(projectId));
                }
            }
            // Acquired once after the loop, whatever the number of active projects.
            service.acquireWakeLock();
        }

        if (hasSharedToken || (action != null && action.getProjectId() != -1)) {
            // For a single-project load, projects is the whole user list, so the id is set only
            // when the user has exactly one project; with a shared token the project name is also
            // stored on the current user.
            if (projects.size() == 1) {
                //selecting the single project
                Project project = projects.get(0);
                resultResponse.setProjectId(project.getId());

                if (hasSharedToken) {
                    user.sharedProjectTitle = project.getName();
                    app.updateUserSilently(user);
                }
            }
        }

        return resultResponse;
    }

}
