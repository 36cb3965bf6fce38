/*
 * Decides whether a device should be deleted from a project, based on the project's device tiles
 * widget and a tile template id read from AppPreferences. It returns true when the project has no
 * tiles widget, when no id is stored for the device, or when the stored id names no template. It
 * returns false while provisioning is on or when a template is found. In that last case the device
 * is also added to the template if absent, the updated template is sent to the server, and the
 * widget is then requested again.
 */
package cc.zenbefen.appexport.sync;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;

import org.slf4j.Logger;

import cc.zenbefen.appexport.AppPreferences;

class DeviceTileChecker {

    private final Logger logger = AppLogger.getInstance().getLogger("CommunicationService");

    boolean shouldRemoveDevice(CommunicationService service, Project project, Device device) {
        Widget tilesWidget = project.getWidgetByType(WidgetType.DEVICE_TILES);
        // instanceof is also false for null, so a project with no device tiles widget gives true
        // here.
        boolean hasTilesWidget = tilesWidget instanceof DeviceTiles;
        if (!hasTilesWidget) {
            return true;
        }

        DeviceTiles deviceTiles = (DeviceTiles) tilesWidget;
        int deviceId = device.getId();
        AppPreferences prefs = (AppPreferences) service.app.serverManager;
        if (prefs.isOnProvisioning()) {
            //while provisioning, keep the device
            return false;

        }

        int tileTemplateId = prefs.getDeviceId(deviceId);
        if (tileTemplateId == -1) {
            //no template id stored for this device
            return true;
        }

        TileTemplate tileTemplate = deviceTiles.getTemplateById(tileTemplateId);
        if (tileTemplate == null) {
            //no template for this device
            return true;
        }

        //add the device to its template if it is missing there
        int[] deviceIds = tileTemplate.getDeviceIds();
        // Only a device missing from the template causes any change; the template object in the
        // project model gets the new id before either action is sent.
        if (!org.apache.commons.lang3.ArrayUtils.contains(deviceIds, deviceId)) {
            tileTemplate.addDeviceId(deviceId);

            UpdateDeviceTilesTemplateAction action = new UpdateDeviceTilesTemplateAction(
                    project.getId(),
                    deviceTiles.getId(),
                    tileTemplate
            );
            service.sendAction(action);

            service.sendAction(new GetWidgetAction(project.getId(), deviceTiles.getId()));
        }

        return false;
    }
}
