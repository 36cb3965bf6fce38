/*
 * Maps protocol action ids to the handlers that turn server replies into ServerResponse objects.
 * ResponseHandler defines the contract: canHandle for the outgoing action, handleResponse for a
 * reply with only a code, and handleBody for a reply with a body. ResponseHandlers caches one
 * handler per action id. It builds each handler on first request through createHandler, unless
 * setHandler installed one earlier.
 */
package com.zenbefen.android.communication.handlers;

import android.util.SparseArray;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class ResponseHandlers {

    /**
     * Base for every handler; subclasses must implement handleBody and may override the other two
     * methods.
     */
    public static abstract class ResponseHandler {

        /**
         * The default accepts every action and changes nothing.
         */
        public boolean canHandle(ServerAction serverAction, CommunicationService service) {
            return true;
        }

        public ServerResponse handleResponse(Response response, ServerAction sentAction, CommunicationService service) {
            // Action.getServerResponse builds the result from the sent action, with the reply's
            // message id and code.
            ServerResponse resultResponse = Action.getServerResponse(sentAction, response.getMessageId(),
                    response.getResponseCode());
            // Project-scoped actions also put their project id on the result; a reply to a project
            // action for project 4 comes back with project id 4.
            if (sentAction instanceof ProjectServerAction) {
                int projectId = ((ProjectServerAction) sentAction).getProjectId();
                resultResponse.setProjectId(projectId);
            }
            return resultResponse;
        }

        /**
         * The handlers here that use sentAction in handleBody test its type with instanceof first,
         * since one handler class may serve several ids.
         */
        public abstract ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction, CommunicationService service);
    }

    /**
     * Keyed by action id; the short key widens to the int key that SparseArray uses.
     */
    private SparseArray<ResponseHandler> handlers;

    public ResponseHandlers() {
        handlers = new SparseArray<>();
    }

    /**
     * Lazy lookup: a miss creates and stores the handler, so each id gets one instance that later
     * calls reuse, along with any state it holds.
     */
    public ResponseHandler getHandler(short actionId) {
        ResponseHandler responseHandlers = handlers.get(actionId);
        if (responseHandlers == null) {
            responseHandlers = createHandler(actionId);
            // The handler is stored even for ids that reach the default case, so each unknown id
            // also gets one cached DefaultResponseHandler.
            handlers.put(actionId, responseHandlers);
        }
        return responseHandlers;
    }

    /**
     * Sets handler for a corresponding action id.
     *
     * @param actionId action id
     * @param handler  handler
     */
    public void setHandler(short actionId, ResponseHandler handler) {
        // Overwrites any cached entry, so if a handler is set before the first getHandler call for
        // this id, createHandler never runs for it.
        handlers.put(actionId, handler);
    }

    private ResponseHandler createHandler(short actionId) {
        // Ids that share a case, such as LOGIN and SHARE_LOGIN, still get separate instances, one
        // per id, because getHandler caches by id.
        switch (actionId) {
            case Action.REGISTER:
                return new RegisterHandler();
            case Action.LOGIN:
            case Action.SHARE_LOGIN:
                return new LoginHandler();
            case Action.DEVICE_CONNECTED:
                return new DeviceStatusHandler();
            case Action.GET_TOKEN:
            case Action.REFRESH_TOKEN:
                return new TokenHandler();
            case Action.ACTIVATE_PROJECT:
                return new ProjectActivateHandler();
            case Action.DEACTIVATE_PROJECT:
                return new ProjectDeactivateHandler();
            case Action.UPDATE_DEVICE_METAFIELD:
                return new UpdateDeviceMetaFieldHandler();
            case Action.EMAIL:
                return new SendEmailHandler();
            case Action.SET_WIDGET_PROPERTY:
                return new SetWidgetPropertyHandler();
            case Action.HARDWARE:
                return new WidgetUpdateHandler();
            case Action.CREATE_PROJECT:
                return new EnergyHandler();
            case Action.DELETE_PROJECT:
                return new DeleteProjectHandler();
            case Action.LOAD_GZIPPED_PROFILE:
                return new ProfileLoadHandler();
            case Action.SYNC:
                return new SyncHandler();
            case Action.GET_SHARE_TOKEN:
            case Action.REFRESH_SHARE_TOKEN:
                return new ShareTokenResponseHandler();
            case Action.CREATE_WIDGET:
                return new CreateWidgetHandler();
            case Action.GET_ENERGY:
                return new GetEnergyHandler();
            case Action.ADD_ENERGY:
                return new AddEnergyActionHandler();
            case Action.ASSIGN_TOKEN:
                return new AssignTokenHandler();
            case Action.GET_SERVER:
                return new BodyStringOperator();
            case Action.CREATE_DEVICE:
                return new DeviceHandler();
            case Action.UPDATE_DEVICE:
                return new UpdateDeviceHandler();
            case Action.DELETE_DEVICE:
                return new DeleteDeviceHandler();
            case Action.GET_DEVICES:
                // The device list is merged by the handler the application installs in
                // onServerEvent; without one the list passes through as text.
                return new DefaultResponseHandler();
            case Action.CREATE_TAG:
                return new TagHandler();
            case Action.GET_TAGS:
                return new GetTagsActionHandler();
            case Action.MOBILE_GET_DEVICE:
                return new GetDeviceHandler();
            case Action.UPDATE_FACES:
                return new UpdateFacesHandler();
            case Action.CREATE_APP:
                return new AppHandler();
            case Action.GET_PROJECT_BY_TOKEN:
                return new GetProjectByTokenOperator();
            case Action.EMAIL_QR:
                return new SendExportHandler();
            case Action.GET_GRAPH_DATA:
                return new SuperGraphDataOperator();
            case Action.CLEAR_GRAPH_DATA:
                return new ClearSuperGraphDataHandler();
            case Action.GET_PROJECT_CLONE_CODE:
                return new ProjectCloneCodeOperator();
            case Action.GET_PROJECT_BY_CLONE_CODE:
                return new GetProjectByCloneCodeOperator();
            case Action.GET_WIDGET:
                return new GetWidgetActionHandler();
            case Action.DEVICE_OFFLINE:
                return new DeviceStatusHandler();
            case Action.OUTDATED_APP_NOTIFICATION:
                return new BodyResponseHandler();
            case Action.GET_PROVISION_TOKEN:
                return new GetProvisionTokenOperator();
            case Action.CREATE_REPORT:
            case Action.UPDATE_REPORT:
            case Action.EXPORT_REPORT:
                return new ReportHandler();
            case Action.RESET_PASSWORD:
                return new ResetPasswordHandler();
            case Action.MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD:
                return new DeviceReferenceHandler();
            // Any id without a case falls back to DefaultResponseHandler.
            default:
                return new DefaultResponseHandler();
        }
    }
}
