/*
 * Builds the 200 response for a device tiles template update, copies the server body into it, and
 * clears stored per-device entries in AppPreferences. When the answered action is an
 * UpdateDeviceTilesTemplateAction, such as the one DeviceTileChecker sends, the response takes
 * that action's project id. If the tiles_device_check resource flag is set, the template the
 * action names is looked up in the UserProfile project, and each of its device ids is removed from
 * the preferences. A missing project, a widget that is not device tiles, or an unknown template
 * leaves the preferences untouched, and the response is returned in every case.
 */
package cc.zenbefen.appexport.sync;

import android.content.res.Resources;

import cc.zenbefen.appexport.AppPreferences;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.ResponseHandlers;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;

public class DeviceTilesTemplateUpdateHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody responseWithBody, ServerAction serverAction, CommunicationService service) {
        ServerResponse response = ServerResponse.obtain(responseWithBody.getMessageId(), (short) 200);
        response.setBody(responseWithBody.getBodyAsString());

        if (serverAction instanceof UpdateDeviceTilesTemplateAction) {
            UpdateDeviceTilesTemplateAction updateDeviceTilesTemplateAction = (UpdateDeviceTilesTemplateAction) serverAction;
            int projectId = updateDeviceTilesTemplateAction.getProjectId();
            // The project id is set whether or not tiles_device_check is on, so the response
            // carries it even when no preferences change.
            response.setProjectId(projectId);

            Resources resources = service.getResources();
            boolean shouldCheckDevices = resources.getBoolean(R.bool.tiles_device_check);
            if (shouldCheckDevices) {
                //drops the stored entries of every device in the updated template
                int widgetId = updateDeviceTilesTemplateAction.getWidgetId();
                int tileTemplateId = updateDeviceTilesTemplateAction.getTileTemplateId();
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    Widget widget = project.getWidget(widgetId);
                    if (widget instanceof DeviceTiles) {
                        DeviceTiles deviceTiles = (DeviceTiles) widget;
                        // The template comes from the local model, so its device ids are the ones
                        // held on the client, including any that DeviceTileChecker added before it
                        // sent the update.
                        TileTemplate tileTemplate = deviceTiles.getTemplateById(tileTemplateId);
                        if (tileTemplate != null) {
                            AppPreferences prefs = (AppPreferences) service.app.serverManager;
                            for (int id : tileTemplate.getDeviceIds()) {
                                prefs.removeDevice(id);
                            }
                        }
                    }
                }
            }
        }

        return response;
    }

}
