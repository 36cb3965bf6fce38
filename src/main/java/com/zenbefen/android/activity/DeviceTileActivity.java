/*
 * Shows the dashboard of a single device tile by overriding the hooks of ProjectDashboardActivity,
 * which keeps the project loading and widget handling. onCreate hands its views to the parent,
 * reads the ids and requests a sync for the device. applyProjectToLayout then finds the tile in
 * the device tiles widget and lays out that tile's template, while onProjectSet and the activation
 * callbacks set the title and the active state. reloadNeeded is the shared state of the screen:
 * sendAction or a vanished tile sets it, and finishWithResult turns it into the result code.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

/**
 * The screen of one device tile: the widgets of the tile's template, pointed at the tile's device.
 * Extras as ProjectDashboardActivity.createTileIntent writes them: "id" (project), "widget_id"
 * (the device tiles widget) and "tile_id" (the device id). It returns "widget_id"; the result code
 * is 2 when a widget was changed here or the tile is gone, so the dashboard reloads the devices
 * and the tiles widget.
 */
public abstract class DeviceTileActivity extends ProjectDashboardActivity {

    /**
     * The id of the device tiles widget in the project; getDeviceTiles treats a widget of any
     * other type under this id as missing.
     */
    private int widgetId = -1;
    private int deviceId = -1;
    /**
     * Once set, this flag is never cleared during the screen's life, so a single widget update is
     * enough to make the result 2.
     */
    private boolean reloadNeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_device_tile);
        enableBackNavigation();

        // The parent's setters receive this screen's dashboard and coordinator views, so the
        // inherited dashboard code draws into this layout.
        setDashboardLayout((DashboardLayout) findViewById(R.id.dashboard));
        setCoordinatorLayout((CoordinatorLayout) findViewById(R.id.layout_coordinator));

        Intent intent = getIntent();
        // projectId is not declared in this class; it is filled here from the "id" extra.
        projectId = intent.getIntExtra("id", -1);
        widgetId = intent.getIntExtra("widget_id", -1);
        deviceId = intent.getIntExtra("tile_id", -1);

        // Asks the server for the values of this device; the sync also makes the tile active.
        sendAction(new SyncAction(projectId, deviceId));
    }

    @Override
    protected void applyProjectToLayout(Project project) {
        DeviceTiles deviceTiles = getDeviceTiles(project);
        Tile tile = deviceTiles == null ? null : deviceTiles.getTileByDeviceId(deviceId);
        if (tile == null) {
            // The tile was removed meanwhile; the dashboard has to reload.
            reloadNeeded = true;
            finishWithResult();
            return;
        }
        // Points every widget of the template at this tile's device before the views are built.
        deviceTiles.setActiveTile(tile);
        // The tile's template id selects which template's widgets make up the dashboard.
        getDashboardLayout().setProjectTemplate(project, deviceTiles, tile.getTemplateId());
    }

    @Override
    protected void updateShadowForProject(Project project) {
        // The toolbar shadow shows only when the template has no tabs widget, as isSingleTabMode
        // decides.
        toolbar.setShadowEnabled(isSingleTabMode());
    }

    @Override
    protected void onProjectSet(Project project) {
        Device device = project.getDevice(deviceId);
        TileTemplate template = getTemplate();
        // The device name is preferred over the template name; if neither is available, the title
        // stays unchanged.
        if (device != null && !TextUtils.isEmpty(device.getName())) {
            setTitle(device.getName());
        } else if (template != null) {
            setTitle(template.getName());
        }

        // The dashboard's inactive state follows the project's here and in the two callbacks
        // below.
        if (project.isActive()) {
            activateProject(false);
        } else {
            getDashboardLayout().setInactive(true, false);
        }
    }

    @Override
    protected void onProjectActivated(Project project) {
        activateProject(false);
    }

    @Override
    protected void onProjectDeactivated(Project project) {
        getDashboardLayout().setInactive(true, false);
    }

    @Override
    protected boolean isSingleTabMode() {
        TileTemplate template = getTemplate();
        // A missing tile or template counts as single-tab mode; a template whose widgets include a
        // TABS widget returns false.
        return template == null || !template.getWidgets().containsWidgetType(WidgetType.TABS);
    }

    @Override
    protected void sendAction(ServerAction serverAction) {
        // A template widget changed here changes the tiles widget on the dashboard too.
        if (serverAction instanceof UpdateWidgetAction) {
            // Only widget updates set the flag; other actions, such as the SyncAction sent in
            // onCreate, pass through unchanged.
            reloadNeeded = true;
        }
        super.sendAction(serverAction);
    }

    @Override
    public void onBackPressed() {
        // Back always goes through finishWithResult, so the caller receives widget_id and the
        // reload code.
        finishWithResult();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("widget_id", widgetId);
        // For example, after one UpdateWidgetAction the caller gets result 2 with this widget_id;
        // with no changes it gets RESULT_OK.
        setResult(reloadNeeded ? 2 : RESULT_OK, data);
        finish();
    }

    private DeviceTiles getDeviceTiles(Project project) {
        if (project == null) {
            return null;
        }
        Widget widget = project.getWidget(widgetId);
        // A missing widget, or a widget of another type, gives null, which applyProjectToLayout
        // treats as a removed tile.
        return widget instanceof DeviceTiles ? (DeviceTiles) widget : null;
    }

    private TileTemplate getTemplate() {
        // This reads the inherited project field, so it yields null until a project has been set.
        DeviceTiles deviceTiles = getDeviceTiles(project);
        Tile tile = deviceTiles == null ? null : deviceTiles.getTileByDeviceId(deviceId);
        // The result is null when the tile or its template is gone; onProjectSet and
        // isSingleTabMode both allow for that.
        return tile == null ? null : deviceTiles.getTemplateById(tile.getTemplateId());
    }
}
