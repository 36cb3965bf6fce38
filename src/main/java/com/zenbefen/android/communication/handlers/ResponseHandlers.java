package com.zenbefen.android.communication.handlers;

import android.util.SparseArray;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Keeps one handler per action id. Handlers are created on first request and cached.
 */
public class ResponseHandlers {

    public static abstract class ResponseHandler {

        /**
         * Returns true by default. Subclasses also use this hook for side effects on the action.
         */
        public boolean canHandle(ServerAction serverAction, CommunicationService service) {
            return true;
        }

        /**
         * A reply without a body is mapped from the sent action and the response code. For project
         * actions the project id is copied onto the result.
         */
        public ServerResponse handleResponse(Response response, ServerAction sentAction, CommunicationService service) {
            ServerResponse resultResponse = Action.getServerResponse(sentAction, response.getMessageId(),
                    response.getResponseCode());
            if (sentAction instanceof ProjectServerAction) {
                int projectId = ((ProjectServerAction) sentAction).getProjectId();
                resultResponse.setProjectId(projectId);
            }
            return resultResponse;
        }

        public abstract ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction, CommunicationService service);
    }

    private SparseArray<ResponseHandler> handlers;

    public ResponseHandlers() {
        handlers = new SparseArray<>();
    }

    /**
     * The instance created on first lookup is reused for every later message with that id, so
     * handlers must not keep per-message state. Ids that share a class, such as 2 and 32, each get
     * their own instance.
     */
    public ResponseHandler getHandler(short actionId) {
        ResponseHandler responseHandlers = handlers.get(actionId);
        if (responseHandlers == null) {
            responseHandlers = createHandler(actionId);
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
        // This replaces any cached handler. Because getHandler creates a handler only when none is
        // stored, a handler set before the first lookup takes precedence over createHandler.
        handlers.put(actionId, handler);
    }

    /**
     * Ids not listed here fall back to DefaultResponseHandler. Several ids map to the same handler
     * class.
     */
    private ResponseHandler createHandler(short actionId) {
        switch (actionId) {
            case 1:
                return new RegisterHandler();
            case 2:
            case 32:
                return new LoginHandler();
            case 4:
                return new DeviceStatusHandler();
            case 5:
            case 9:
                return new TokenHandler();
            case 7:
                return new ProjectActivateHandler();
            case 8:
                return new ProjectDeactivateHandler();
            case 11:
                return new UpdateDeviceMetaFieldHandler();
            case 13:
                return new SendEmailHandler();
            case 19:
                return new SetWidgetPropertyHandler();
            case 20:
                return new WidgetUpdateHandler();
            case 21:
                return new EnergyHandler();
            case 23:
                return new DeleteProjectHandler();
            case 24:
                return new ProfileLoadHandler();
            case 25:
                return new SyncHandler();
            case 30:
            case 31:
                return new ShareTokenResponseHandler();
            case 33:
                return new CreateWidgetHandler();
            case 36:
                return new GetEnergyHandler();
            case 37:
                return new AddEnergyActionHandler();
            case 39:
                return new AssignTokenHandler();
            case 40:
                return new BodyStringOperator();
            case 42:
                return new DeviceHandler();
            case 43:
                return new UpdateDeviceHandler();
            case 44:
                return new DeleteDeviceHandler();
            case 45:
                // The device list is merged by the handler the application installs in
                // onServerEvent; without one the list passes through as text.
                return new DefaultResponseHandler();
            case 46:
                return new TagHandler();
            case 49:
                return new GetTagsActionHandler();
            case 50:
                return new GetDeviceHandler();
            case 51:
                return new UpdateFacesHandler();
            case 55:
                return new AppHandler();
            case 58:
                return new GetProjectByTokenOperator();
            case 59:
                return new SendExportHandler();
            case 60:
                return new SuperGraphDataOperator();
            case 61:
                return new ClearSuperGraphDataHandler();
            case 62:
                return new ProjectCloneCodeOperator();
            case 63:
                return new GetProjectByCloneCodeOperator();
            case 70:
                return new GetWidgetActionHandler();
            case 71:
                return new DeviceStatusHandler();
            case 72:
                return new BodyResponseHandler();
            case 74:
                return new GetProvisionTokenOperator();
            case 77:
            case 78:
            case 80:
                return new ReportHandler();
            case 81:
                return new ResetPasswordHandler();
            case 130:
                return new DeviceReferenceHandler();
            default:
                return new DefaultResponseHandler();
        }
    }
}
