/*
 * Shows a project's widgets in a DashboardLayout and keeps them in step with server responses,
 * local broadcasts and the user's choices in picker dialogs. Subclasses hand in the layout and
 * coordinator view through the setters. The project is then read from UserProfile.INSTANCE by
 * projectId in refreshProject or loadProjectFromProfile and pushed to the layout by applyProject.
 * Widget taps and value changes reach the activity through widgetClickListener and the action
 * proxy set in setDashboardLayout; these send ServerActions or start child activities whose
 * results come back to onActivityResult by request code. Orientation tracking for joysticks and
 * location checks follow the project's active state, and the abstract hooks let subclasses react
 * to clicks, activation and a newly set project.
 */
package com.zenbefen.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.R;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.picker.DevicePickerDialog;
import com.zenbefen.android.fragment.picker.MenuPickerDialog;
import com.zenbefen.android.fragment.picker.SortPickerDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.response.DeviceStatusChangedResponse;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.util.JoystickEvents;
import com.zenbefen.android.util.OrientationUtils;
import com.zenbefen.android.util.LocationUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ServerErrorMessages;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.SuperGraphAction;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.factory.WidgetFactory;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public abstract class ProjectDashboardActivity extends AbstractActivity
        implements DevicePickerDialog.DeviceSelectedListener, SortPickerDialog.SortSelectedListener,
        MenuPickerDialog.OnMenuItemSelectedListener,
        ConfirmDialogFragment.ConfirmPositiveListener, ConfirmDialogFragment.ConfirmNegativeListener {

    /**
     * Stays -1 until applyProject copies the project's id. A broadcast without an "id" extra also
     * reads -1 in onReceiveIntent, so it passes the id check only while no project has been
     * applied.
     */
    protected int projectId = -1;
    /**
     * The instance taken from UserProfile.INSTANCE; cleared in onDestroy, and most handlers return
     * early while it is null.
     */
    protected Project project;

    private DashboardLayout dashboardLayout;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Together with snackbarMessage, remembers the last snackbar so showSnackbar can skip a repeat
     * of the same text while it is still on screen.
     */
    private Snackbar snackbar;
    private String snackbarMessage;

    private JoystickEvents orientationController;

    /**
     * Earliest time, in System.currentTimeMillis terms, at which another tile tap may start
     * DeviceTileActivity; set to now plus 500 ms each time a tile opens.
     */
    private long lastTileActionTime;

    /**
     * Creates the JoystickEvents controller once and reuses it, so repeated calls only enable it
     * again. Its listener passes each new screen orientation to the layout and redraws only
     * TWO_AXIS_JOYSTICK widgets, and does nothing while no layout has been set.
     */
    private void enableOrientationControl() {
        if (orientationController == null) {
            orientationController = new JoystickEvents(this, 3);
            orientationController.setOrientationListener(new JoystickEvents.OrientationListener() {
                @Override
                public void onOrientationUpdate(OrientationUtils.ScreenOrientation preferences) {
                    if (dashboardLayout != null) {
                        dashboardLayout.setJoystickListener(preferences);
                        dashboardLayout.refreshWidgetsOfType(WidgetType.TWO_AXIS_JOYSTICK);
                    }
                }
            });
        }
        orientationController.enable();
    }

    /**
     * Only disables; the controller and its listener are kept so onResume or a later activation
     * can enable it again.
     */
    private void disableOrientationControl() {
        if (orientationController != null) {
            orientationController.disable();
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        // The layout may not be set yet when the theme is applied, hence the null check.
        if (dashboardLayout != null) {
            dashboardLayout.onThemeChanged(getAppTheme());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (dashboardLayout != null) {
            // Under memory pressure the layout drops its pool of reusable widget views.
            dashboardLayout.clearViewPool();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the project on every resume, because UserProfile.INSTANCE may hold a different
        // instance for projectId by now; refreshProject compares the instances.
        refreshProject();

        // Resumes orientation updates only if a controller was created earlier, which happens when
        // a project with joysticks is applied or a project is activated.
        if (orientationController != null) {
            orientationController.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        disableOrientationControl();

        // Runs only when an active project's dashboard still accepts interaction; setInactive is
        // then called with both flags false.
        if (project != null
                && project.isActive()
                && !dashboardLayout.isInteractionDisabled()) {
            dashboardLayout.setInactive(false, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orientationController != null) {
            // Detaches the orientation listener so a late update cannot reach this activity's
            // layout; clearing project makes the null checks in the handlers turn later callbacks
            // into no-ops.
            orientationController.setOrientationListener(null);
        }
        project = null;
    }

    @Override
    protected void showConnectProgress() {
        // Connect progress is shown only once a project is loaded.
        if (project != null) {
            super.showConnectProgress();
        }
    }

    @Override
    protected void onConnected() {
        super.onConnected();
        if (project != null) {
            // After a reconnect, an active project whose dashboard was left non-interactive is
            // made interactive again, and location permission and settings are checked again for
            // projects with location widgets.
            if (project.isActive()
                    && dashboardLayout.isInteractionDisabled()) {
                dashboardLayout.setInactive(false, false);
            }

            if (project.containsLocationWidgets()) {
                checkLocationPermissions();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // timer editor
        if (requestCode == 1006) {
            // Request code 1006 is the one used to start TimerActivity; on RESULT_OK the returned
            // "id" extra names the timer widget to redraw, and a missing extra (-1) is ignored.
            if (resultCode == RESULT_OK && data != null) {
                int timerId = data.getIntExtra("id", -1);
                if (timerId >= 0) {
                    if (dashboardLayout != null) {
                        dashboardLayout.refreshWidget(timerId);
                    }
                }
            }
        // supergraph fullscreen
        } else if (requestCode == 1002) {
            // Request code 1002 is used for the full-screen graph; the "widget_id" extra, when
            // present and non-negative, names the graph to redraw, and the result code is not
            // checked.
            if (data != null) {
                int superGraphId = data.getIntExtra("widget_id", -1);
                if (superGraphId >= 0) {
                    if (dashboardLayout != null) {
                        dashboardLayout.refreshWidget(superGraphId);
                    }
                }
            }
        // supergraph actions
        } else if (requestCode == 1003) {
            // Same redraw as the full-screen case, for results from SuperGraphActionsActivity
            // started with 1003.
            if (data != null) {
                int widgetId = data.getIntExtra("widget_id", -1);
                if (widgetId >= 0) {
                    if (dashboardLayout != null) {
                        dashboardLayout.refreshWidget(widgetId);
                    }
                }
            }
        // device tile screen
        } else if (requestCode == 1004) {
            if (data != null) {
                // Result code 2 from DeviceTileActivity requests every device and, when a widget
                // id came back, that widget from the server; their replies then redraw tiles and
                // reload the project in onServerResponse.
                if (resultCode == 2) {
                    int widgetId = data.getIntExtra("widget_id", -1);
                    sendAction(new GetDevicesAction(projectId));

                    if (widgetId >= 0) {
                        sendAction(new GetWidgetAction(projectId, widgetId));
                    }
                } else {
                    int widgetId = data.getIntExtra("widget_id", -1);

                    // Any other result syncs the project through the session manager and switches
                    // to the tab holding the tile's widget, provided that widget still exists in
                    // the current project.
                    if (widgetId >= 0 && project != null) {
                        Widget widget = project.getWidget(widgetId);
                        if (widget != null) {
                            BaseApplication app = getZenbefenApp();
                            app.sessionManager.syncProject(projectId);

                            dashboardLayout.selectTab(widget.getTabId(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Force refresh of tiles.
     */
    protected void refreshDeviceTiles() {
        // Only the widget that findWidget returns for DEVICE_TILES is redrawn; with no such widget
        // nothing happens.
        Widget widget = dashboardLayout.findWidget(WidgetType.DEVICE_TILES);
        if (widget != null) {
            dashboardLayout.refreshWidget(widget.getId());
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        // A response carrying a project id other than -1 must match projectId; for example with
        // projectId 5 a response for project 7 returns here, before even the error snackbar.
        // Responses with -1 are handled regardless of projectId.
        if (response.getProjectId() != -1) {
            if (projectId != response.getProjectId()) {
                return;
            }
        }

        if (response instanceof LoadProfileResponse) {
            if (response.isSuccess()) {
                loadProjectFromProfile();
            }
        } else if (response instanceof SyncValueResponse) {
            // Value syncs redraw only widgets that belong to the current project and only while it
            // is active.
            if (project != null && project.isActive()) {
                SyncValueResponse syncValueResponse = (SyncValueResponse) response;
                if (project.getWidget(syncValueResponse.getWidgetId()) != null
                        && dashboardLayout != null) {
                    dashboardLayout.refreshWidget(syncValueResponse.getWidgetId());
                }
            }
        } else if (response instanceof GetWidgetResponse) {
            // On a widget reply the project is read again from UserProfile.INSTANCE and, when
            // found, re-applied through loadProjectFromProfile.
            project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                loadProjectFromProfile();
            }
        } else if (response instanceof SetWidgetPropertyResponse) {
            SetWidgetPropertyResponse setWidgetPropertyResponse = (SetWidgetPropertyResponse) response;
            if (dashboardLayout != null && project != null && project.isActive()) {
                dashboardLayout.refreshWidget(setWidgetPropertyResponse.getWidgetId());
            }
        } else if (response instanceof GetSuperGraphDataResponse) {
            if (project != null && project.isActive()) {
                GetSuperGraphDataResponse dataResponse = (GetSuperGraphDataResponse) response;
                dashboardLayout.refreshWidget(dataResponse.getWidgetId());
            }
        } else if (response instanceof ProjectActivatedResponse) {
            // Activation and deactivation replies call the subclass hook first and then start or
            // stop orientation tracking; both need a loaded project.
            if (project != null) {
                onProjectActivated(project);
                enableOrientationControl();
            }
        } else if (response instanceof ProjectDectivatedResponse) {
            if (project != null) {
                onProjectDeactivated(project);
                disableOrientationControl();
            }
        } else if (response instanceof GetDevicesResponse) {
            if (project != null) {
                refreshDeviceTiles();
            }
        } else if (response instanceof DeviceStatusChangedResponse) {
            DeviceStatusChangedResponse statusChangedResponse = (DeviceStatusChangedResponse) response;
            // Online and offline messages appear only when the project has notifications on and
            // contains the device; a blank device name falls back to the default name string, and
            // tiles are redrawn afterwards.
            if (project != null
                    && !project.isNotificationsOff()
                    && project.containsDevice(statusChangedResponse.getDeviceId())) {
                String deviceName = project.getDevice(statusChangedResponse.getDeviceId()).getName();
                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = getString(R.string.default_device_name);
                }

                String msg;
                if (statusChangedResponse.isOnline()) {
                    msg = getString(R.string.error_format_device_online, deviceName);
                } else {
                    msg = getString(R.string.error_format_device_offline, deviceName);
                }
                showSnackbar(msg, Snackbar.LENGTH_LONG);

                refreshDeviceTiles();
            }
        }

        // Any failed response, whether or not a branch above handled it, can produce an error
        // snackbar; code 1003 never does.
        if (!response.isSuccess()) {
            short responseCode = response.getCode();
            if (responseCode == 1003) {
                return; //do not show snackbar message for that
            }

            // The message is shown only while the coordinator view is visible and the code is
            // neither 7 nor 18; code 2003 keeps the snackbar until dismissed, other codes use the
            // long duration.
            if (coordinatorLayout.getVisibility() == View.VISIBLE
                    && responseCode != 7
                    && responseCode != 18) {
                String errorMsg = ServerErrorMessages.getErrorMessage((BaseApplication) getApplication(), response);
                showSnackbar(errorMsg, responseCode == 2003
                        ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
            }
        }
    }

    /**
     * Wires a newly created layout with widget providers, click routing and the proxy that
     * forwards widget actions. applyProjectToLayout skips the project while no layout is set, so
     * calling this after a project is applied leaves the layout without that project until the
     * next applyProject.
     */
    public void setDashboardLayout(final DashboardLayout dashboardLayout) {
        this.dashboardLayout = dashboardLayout;

        // The application's provider is passed first and the subclass default, when non-null,
        // second, so the latter is the last one handed to the layout.
        final WidgetFactory.WidgetProvider WidgetProvider = ((BaseApplication) getApplication()).createWidgetInfo();
        if (WidgetProvider != null) {
            dashboardLayout.setWidgetProvider(WidgetProvider);
        }

        WidgetFactory.WidgetProvider defProvider = getDefaultWidgetListener();
        if (defProvider != null) {
            dashboardLayout.setWidgetProvider(defProvider);
        }

        // These types open dialogs or screens on tap and are routed to widgetClickListener;
        // subclasses add more types through onAddEnergy.
        dashboardLayout.setWidgetCallback(WidgetType.TIME_INPUT, widgetClickListener);
        dashboardLayout.setWidgetCallback(WidgetType.MENU, widgetClickListener);
        dashboardLayout.setWidgetCallback(WidgetType.DEVICE_SELECTOR, widgetClickListener);
        dashboardLayout.setWidgetCallback(WidgetType.REPORT, widgetClickListener);
        dashboardLayout.setWidgetCallback(WidgetType.TIMER, widgetClickListener);
        dashboardLayout.setWidgetCallback(WidgetType.LINK_BUTTON, widgetClickListener);

        for (WidgetType type : onAddEnergy()) {
            dashboardLayout.setWidgetCallback(type, widgetClickListener);
        }

        // Server actions from widgets go straight to sendAction; value changes go to
        // onWidgetAction, which subclasses may override.
        dashboardLayout.setActionSenderProxy(new WidgetActionListener() {
            @Override
            public void onServerAction(ServerAction action) {
                sendAction(action);
            }

            @Override
            public void onValueChanged(int widgetId, Object data) {
                onWidgetAction(widgetId, data);
            }
        });
    }

    /**
     * Handles widget callbacks that carry no server action: graph menu buttons, the tile sort
     * button and taps on device tiles.
     */
    protected void onWidgetAction(int widgetId, Object data) {
        if (project == null) return;

        if (data instanceof SuperGraphAction) {
            int action = ((SuperGraphAction) data).getActionId();

            Widget widget = project.getWidget(widgetId);
            if (widget instanceof SuperGraph) {
                // R.id.action_more opens the actions screen with request code 1003 and
                // R.id.action_fullscreen opens the full-screen graph with 1002, passing the
                // layout's largest text size; both results come back to onActivityResult.
                if (action == R.id.action_more) {
                    startActivityForResult(SuperGraphActionsActivity.createIntent(getBaseContext(), project, widget),
                            1003);
                } else if (action == R.id.action_fullscreen) {
                    startActivityForResult(SuperGraphFullscreenActivity.createIntent(getBaseContext(),
                            project, widget, dashboardLayout.getTextSizeMax()), 1002);
                }
            } else if (widget instanceof DeviceTiles) {
                DeviceTiles deviceTiles = (DeviceTiles) widget;
                if (action == R.id.action_sort) {
                    // An earlier sort dialog under the "sort" tag is removed in the same
                    // transaction, so only one is on screen.
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment prev = fm.findFragmentByTag("sort");

                    FragmentTransaction ft = fm.beginTransaction();
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    SortPickerDialog.newInstance(deviceTiles).show(ft, "sort");
                }
            }
        } else if (data instanceof Tile) {
            Tile tile = (Tile) data;
            // The cast assumes tile callbacks come only from DeviceTiles widgets; a tile opens
            // only when its template has widgets.
            DeviceTiles deviceTiles = (DeviceTiles) project.getWidget(widgetId);
            int deviceId = tile.getDeviceId();
            if (deviceTiles != null) {
                TileTemplate tileTemplate = deviceTiles.getTemplateById(tile.getTemplateId());
                if (tileTemplate != null && !tileTemplate.getWidgets().isEmpty()) {
                    // repeated taps within 500 ms are ignored
                    if (deviceTiles.isDisableWhenOffline() && project.containsDevice(deviceId)) {
                        Status status = project.getDevice(deviceId).getStatus();
                        if (status == Status.ONLINE && System.currentTimeMillis() > lastTileActionTime) {
                            startActivityForResult(createTileIntent(this, projectId, widgetId, deviceId),
                                    1004);
                            // Example: a tap at 10,000 ms stores 10,500, so a tap at 10,300 is
                            // dropped and one at 10,501 opens a tile again.
                            lastTileActionTime = System.currentTimeMillis() + 500L;
                        }
                    } else if (System.currentTimeMillis() > lastTileActionTime) {
                        startActivityForResult(createTileIntent(this, projectId, widgetId, deviceId),
                                1004);
                        lastTileActionTime = System.currentTimeMillis() + 500L;
                    }
                }
            }
        }
    }

    /**
     * "id" carries the project id and "tile_id" the device id; onActivityResult later reads
     * "widget_id" from the returned data under request code 1004.
     */
    public Intent createTileIntent(Context context, int projectId, int widgetId, int deviceId) {
        Intent intent = new Intent(context, DeviceTileActivity.class);
        intent.putExtra("id", projectId);
        intent.putExtra("widget_id", widgetId);
        intent.putExtra("tile_id", deviceId);
        return intent;
    }

    protected DashboardLayout getDashboardLayout() {
        return dashboardLayout;
    }

    protected CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    public void setCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    /**
     * Stores the project and its id, then starts or stops joystick tracking to match its active
     * state, hands it to the layout, sets the toolbar shadow and redraws tiles.
     */
    public void applyProject(Project project) {
        this.project = project;
        this.projectId = project.getId();

        if (project.isActive()) {
            if (project.containsWidgetType(WidgetType.TWO_AXIS_JOYSTICK)) {
                enableOrientationControl();
            }
        } else {
            // An inactive project stops orientation sensing even when it has joysticks.
            disableOrientationControl();
        }

        applyProjectToLayout(project);
        updateShadowForProject(project);

        refreshDeviceTiles();

        if (project.isActive()
                && project.isKeepScreenOn()) {
            // The keep-screen-on window flag is added only for an active project that asks for it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void updateShadowForProject(Project project) {
        // The toolbar shadow is hidden when the project has a TABS widget and shown otherwise.
        toolbar.setShadowEnabled(!project.getWidgets().containsWidgetType(WidgetType.TABS));
    }

    protected void applyProjectToLayout(Project project) {
        if (dashboardLayout != null) {
            dashboardLayout.setProject(project);
        }
    }

    @Override
    public void onMenuItemSelected(int widgetId, int position, String label) {
        if (project == null) return;

        Widget widget = project.getWidget(widgetId);
        if (widget instanceof Menu) {
            Menu menu = (Menu) widget;
            if (position <= menu.getLabels().length) {
                menu.setValue(String.valueOf(position + 1));

                if (dashboardLayout != null) {
                    dashboardLayout.refreshWidget(menu.getId());
                }

                if (menu.isPinNotEmpty()) {
                    sendAction(WriteValueAction.obtain(menu, projectId));
                }
            }
        }
    }

    @Override
    public void onDeviceSelected(int widgetId, int deviceId) {
        if (project == null) return;

        Widget widget = project.getWidget(widgetId);
        if (widget instanceof DeviceSelector) {
            DeviceSelector deviceSelector = (DeviceSelector) widget;
            int prevDeviceId = deviceSelector.getSelectedDeviceId();
            deviceSelector.setSelectedDeviceId(deviceId);

            if (dashboardLayout != null) {
                dashboardLayout.refreshWidget(widgetId);
            }

            if (prevDeviceId != deviceId) {
                sendAction(new DeviceSelectorUpdateAction(projectId, widgetId, deviceId));
            }
        }
    }

    @Override
    public void onSortSelected(int widgetId, SortType sortType) {
        if (project == null) return;

        Widget widget = project.getWidget(widgetId);
        if (widget instanceof DeviceTiles) {
            DeviceTiles deviceTiles = (DeviceTiles) widget;
            deviceTiles.setSortType(sortType);
            DeviceTiles.sortTiles(project, deviceTiles);

            if (dashboardLayout != null) {
                dashboardLayout.refreshWidget(widgetId);
            }

            sendAction(new UpdateWidgetAction(projectId, deviceTiles));
        }
    }

    @Override
    public void onConfirmed(String reqCode) {
        int id = NumberParser.parseInt(reqCode, -1);

        if (id != -1) {
            List<ServerAction> actions = pendingServerActions.get(id);
            if (actions != null) {
                for (ServerAction action : actions) {
                    sendAction(action);
                }
                pendingServerActions.remove(id);
            }
        }
    }

    @Override
    public void onDeclined(String reqCode) {
        // Declining discards the batch without sending it.
        int id = NumberParser.parseIntSafe(reqCode);
        if (id != -1) {
            pendingServerActions.remove(id);
        }
    }

    protected void showSnackbar(String msg, int lenght) {
        // The same message while a snackbar is shown is skipped; any other message replaces it
        // with a new themed snackbar.
        if (snackbar != null && snackbar.isShown()) {
            if (msg.equals(snackbarMessage)) {
                return;
            }
        }

        snackbarMessage = msg;
        snackbar = Snackbar.make(coordinatorLayout, msg, lenght);
        ThemeUtils.applySnackbarTheme(snackbar);
        snackbar.show();
    }

    protected void refreshProject() {
        // When UserProfile.INSTANCE holds a different Project instance for projectId, it is
        // applied and the current tab is kept; when it holds the same instance, or none, the
        // widgets are only redrawn.
        Project overProject = UserProfile.INSTANCE.getProjectById(projectId);
        if (overProject != null
                && (project == null || project != overProject)) {
            // The tab id is read before applyProject replaces the project so the same tab can be
            // selected again afterwards.
            final int selectedTabId = dashboardLayout.getTabId();

            applyProject(overProject);
            this.project = overProject;

            if (dashboardLayout != null) {
                dashboardLayout.selectTab(selectedTabId, false);
            }

            onProjectSet(project);
        } else if (dashboardLayout != null) {
            dashboardLayout.refreshWidgets();
        }

        if (project != null) {
            // The options menu is rebuilt whenever a project is present.
            invalidateOptionsMenu();
        }
    }

    /**
     * Unlike refreshProject, applies whatever project the profile holds even when it is the same
     * instance, and does not keep the selected tab.
     */
    protected void loadProjectFromProfile() {
        Project overProject = UserProfile.INSTANCE.getProjectById(projectId);
        if (overProject != null) {
            applyProject(overProject);
            this.project = overProject;

            invalidateOptionsMenu();
            onProjectSet(project);
        }
    }

    /**
     * fromUser sends ActivateAction to the server; otherwise only local state and the layout
     * change. Orientation and location are set up before the layout is made interactive.
     */
    protected void activateProject(boolean fromUser) {
        if (project == null) return;

        project.setActive(true);
        if (project.containsOrientationWidgets()) {
            enableOrientationControl();
        }

        if (project.containsLocationWidgets()) {
            checkLocationPermissions();
        }

        if (fromUser) {
            sendAction(new ActivateAction(projectId));
        }

        if (dashboardLayout != null) {
            // isSingleTabMode, supplied by the subclass, is passed to setInactive as its second
            // flag.
            dashboardLayout.setInactive(false, isSingleTabMode());
            dashboardLayout.refreshWidgets();
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Routes taps on the types registered in setDashboardLayout; each handled case acts only on an
     * active project, and types without a case go to onWidgetClicked. Created with the instance,
     * so it exists before setDashboardLayout uses it.
     */
    private final DashboardLayout.WidgetSelectListener widgetClickListener = new DashboardLayout.WidgetSelectListener() {
        @Override
        public void onWidgetSelected(Widget widget) {
            if (project == null) return;

            WidgetType type = widget.getType();
            switch (type) {
                case TIME_INPUT: {
                    if (project.isActive()) {
                        // Time input opens TimeInputSetTimeActivity with request code 1001, which
                        // onActivityResult does not handle.
                        Intent intent = new Intent(ProjectDashboardActivity.this, TimeInputSetTimeActivity.class);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("widgetId", widget.getId());
                        startActivityForResult(intent, 1001);
                    }
                }
                break;
                case MENU: {
                    if (project.isActive()) {
                        Menu menu = (Menu) widget;
                        String[] labels = menu.getLabels();
                        // A menu with fewer than two labels, or none, opens no picker.
                        if (labels != null && labels.length >= 2) {
                            FragmentManager fm = getSupportFragmentManager();
                            Fragment prev = fm.findFragmentByTag("menu");

                            FragmentTransaction ft = fm.beginTransaction();
                            if (prev != null) {
                                ft.remove(prev);
                            }

                            MenuPickerDialog.newInstance(menu).show(ft, "menu");
                        }
                    }
                }
                break;
                case DEVICE_SELECTOR: {
                    // The device picker opens only when the project has more than one device.
                    if (project.isActive() && project.getDevices().size() > 1) {
                        showDeviceSelector((DeviceSelector) widget);
                    }
                }
                break;
                case REPORT: {
                    // Needs the reports feature enabled; the report widget is requested from the
                    // server again before the reports list opens with request code 1005.
                    if (project.isActive()
                            && getZenbefenApp().getFeatures().isReportsEnabled()) {
                        sendAction(new GetWidgetAction(projectId, widget.getId()));
                        startActivityForResult(ReportsListActivity.createIntent(ProjectDashboardActivity.this, projectId),
                                1005);
                    }
                }
                break;
                case TIMER: {
                    if (project.isActive()) {
                        startActivityForResult(TimerActivity.createIntent(ProjectDashboardActivity.this, projectId, (Timer) widget),
                                1006);
                    }
                }
                break;
                case LINK_BUTTON: {
                    if (project.isActive()) {
                        LinkButton linkButton = (LinkButton) widget;
                        // A link button with an empty or null URL does nothing.
                        if (!TextUtils.isEmpty(linkButton.getUrl())) {
                            WebViewActivity.openLinkButton(ProjectDashboardActivity.this, linkButton, getAppTheme());
                        }
                    }
                }
                break;
                default:
                    onWidgetClicked(widget);
            }
        }
    };

    protected void showDeviceSelector(DeviceSelector deviceSelector) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("devices");

        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        // The selector's current value is parsed as the selected device id, falling back to 0 when
        // it is not a number.
        DevicePickerDialog.newInstance(project, deviceSelector.getId(), NumberParser.parseInt(deviceSelector.getValue(), 0)).show(ft, "devices");
    }

    protected abstract void onWidgetClicked(Widget widget);

    protected abstract void onProjectSet(Project project);

    protected abstract void onProjectActivated(Project project);

    protected abstract void onProjectDeactivated(Project project);

    /**
     * Extra widget types whose taps go to widgetClickListener and, through its default case, to
     * onWidgetClicked.
     */
    protected abstract List<WidgetType> onAddEnergy();

    /**
     * Read in activateProject to choose how the layout leaves the inactive state.
     */
    protected abstract boolean isSingleTabMode();

    /**
     * Returning null leaves the layout with the application's provider only.
     */
    protected WidgetFactory.WidgetProvider getDefaultWidgetListener() {
        return null;
    }

    @Override
    protected void configureFilter(IntentFilter filter) {
        // Adds the three widget-refresh broadcasts and location provider changes to the filter
        // whose intents arrive in onReceiveIntent.
        filter.addAction("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE");
        filter.addAction("com.zenbefen.android.UPDATE_WIDGETS_BY_TARGET");
        filter.addAction("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");

        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE".equals(action)) {
            int projectId = intent.getIntExtra("id", -1);
            // Each refresh broadcast is dropped unless its "id" extra equals this screen's
            // projectId.
            if (this.projectId == projectId) {
                WidgetType widgetType = (WidgetType) intent.getSerializableExtra("widgetType");
                if (widgetType != null && dashboardLayout != null) {
                    dashboardLayout.refreshWidgetsOfType(widgetType);
                }
            }
        } else if ("com.zenbefen.android.UPDATE_WIDGETS_BY_TARGET".equals(action)) {
            int projectId = intent.getIntExtra("id", -1);
            if (this.projectId == projectId) {
                int targetId = intent.getIntExtra("widgetTarget", -1);
                // All widgets whose target matches the id are redrawn; a negative or missing
                // target is ignored.
                if (targetId >= 0 && dashboardLayout != null && project != null) {
                    Widget[] widgets = project.getWidgetsByTargetId(targetId);
                    for (Widget widget : widgets) {
                        dashboardLayout.refreshWidget(widget.getId());
                    }
                }
            }
        } else if ("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS".equals(action)) {
            int projectId = intent.getIntExtra("id", -1);
            if (this.projectId == projectId) {
                int[] widgetsIds = intent.getIntArrayExtra("widgetsIds");
                if (widgetsIds != null) {
                    for (int widgetId : widgetsIds) {
                        dashboardLayout.refreshWidget(widgetId);
                    }
                }
            }
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            // Turning location on or off redraws map and GPS widgets, only for projects that
            // contain location widgets.
            if (project != null
                    && project.containsLocationWidgets()) {
                dashboardLayout.refreshWidgetsOfType(WidgetType.MAP);
                dashboardLayout.refreshWidgetsOfType(WidgetType.GPS_STREAMING);
                dashboardLayout.refreshWidgetsOfType(WidgetType.GPS_TRIGGER);
            }
        }
    }

    @Override
    protected void showNotificationDialog(String notificationMessage, String deviceIds, int accessType) {
        // After the dialog the device list is requested again; the GetDevicesResponse then redraws
        // tiles.
        super.showNotificationDialog(notificationMessage, deviceIds, accessType);
        //refresh device states
        sendAction(new GetDevicesAction(projectId));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // location permissions request
        if (requestCode == 200) {
            // One result covers one requested permission, two results cover fine and coarse; a
            // denial re-runs the check only while the rationale snackbar can still be shown.
            if (grantResults.length == 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && shouldShowLocationRationale()) {
                    checkLocationPermissions();
                }
            } else if (grantResults.length == 2
                    && (grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED)
                    && shouldShowLocationRationale()) {
                checkLocationPermissions();
            }
        }
    }

    private boolean shouldShowLocationRationale() {
        // True when the system would show a rationale for either location permission.
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected boolean checkLocationPermissions() {
        // Both flags are true when the permission is missing, so a request starts only when
        // neither fine nor coarse location is granted. Returns false while permission is missing
        // or location is off, otherwise the result of the Play services check.
        boolean hasFineLocationPermissions = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean hasCoarseLocationPermissions = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        if (hasFineLocationPermissions && hasCoarseLocationPermissions) {
            // If a rationale applies, a snackbar asks first and its button makes the request;
            // otherwise the system dialog is requested at once. Both use request code 200,
            // answered in onRequestPermissionsResult.
            if (shouldShowLocationRationale()) {
                Snackbar.make(coordinatorLayout,
                        R.string.prompt_gps_permission, Snackbar.LENGTH_LONG).setAction(R.string.action_grant_permission, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(ProjectDashboardActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                200);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(ProjectDashboardActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        200);
            }
            return false;
        }

        // With permission present but location turned off, a snackbar offers the location settings
        // screen.
        if (!LocationUtils.isLocationEnabled(this)) {
            Snackbar.make(coordinatorLayout,
                    R.string.inform_location_disabled, Snackbar.LENGTH_LONG).setAction(R.string.action_enable, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    context.startActivity(LocationUtils.createLocationSettingsIntent());
                }
            }).show();

            return false;
        }

        return LocationUtils.checkPlayServices(this);
    }

    /**
     * Batches of server actions awaiting confirmation, keyed by the numeric request code passed
     * back to onConfirmed and onDeclined.
     */
    private SparseArray<List<ServerAction>> pendingServerActions = new SparseArray<>();

}
