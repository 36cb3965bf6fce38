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
                return new Command4Handler();
            case 5:
            case 9:
                return new Command5And9Handler();
            case 7:
                return new ProjectActivateHandler();
            case 8:
                return new ProjectDeactivateHandler();
            case 11:
                return new Command11Handler();
            case 13:
                return new Command13Handler();
            case 19:
                return new SetWidgetPropertyHandler();
            case 20:
                return new Command20Handler();
            case 21:
                return new Command21Handler();
            case 23:
                return new Command23Handler();
            case 24:
                return new ProfileLoadHandler();
            case 25:
                return new Command25Handler();
            case 30:
            case 31:
                return new Command30And31Handler();
            case 33:
                return new Command33Handler();
            case 36:
                return new Command36Handler();
            case 37:
                return new Command37Handler();
            case 39:
                return new Command39Handler();
            case 40:
                return new Command40Handler();
            case 42:
                return new Command42Handler();
            case 43:
                return new Command43Handler();
            case 44:
                return new Command44Handler();
            case 45:
                return new Command45Handler();
            case 46:
                return new Command46Handler();
            case 49:
                return new Command49Handler();
            case 50:
                return new Command50Handler();
            case 51:
                return new Command51Handler();
            case 55:
                return new Command55Handler();
            case 58:
                return new Command58Handler();
            case 59:
                return new SendExportHandler();
            case 60:
                return new Command60Handler();
            case 61:
                return new Command61Handler();
            case 62:
                return new Command62Handler();
            case 63:
                return new Command63Handler();
            case 70:
                return new Command70Handler();
            case 71:
                return new Command71Handler();
            case 72:
                return new Command72Handler();
            case 74:
                return new Command74Handler();
            case 77:
            case 78:
            case 80:
                return new ReportHandler();
            case 81:
                return new ResetPasswordHandler();
            case 130:
                return new Command130Handler();
            default:
                return new DefaultResponseHandler();
        }
    }
}
