/*
 * Table of protocol action ids, plus static helpers that classify a ServerAction by its id.
 * getServerResponse turns an action, a message id and a status into a response object. It picks a
 * typed subclass for the ids in its switch and falls back to ServerResponse.obtain for every other
 * id. Each helper switches on getActionId, so a new id gets special handling only once it is added
 * to the relevant switch.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.AddEnergyResponse;
import com.zenbefen.android.model.protocol.response.GetEnergyResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;
import com.zenbefen.android.model.protocol.response.SendEmailResponse;
import com.zenbefen.android.model.protocol.response.ShareTokenResponse;
import com.zenbefen.android.model.protocol.response.TokenResponse;

public final class Action {

    /**
     * The ids are not contiguous: 10, 15, 16, 18, 41, 52 to 54, 64, 73, 75 and 82 to 129 have no
     * constant here. Check this list before adding an id, so that a value is not reused.
     */
    public static final short RESPONSE = 0;
    public static final short REGISTER = 1;
    public static final short LOGIN = 2;
    public static final short REDEEM = 3;

    public static final short DEVICE_CONNECTED = 4;
    public static final short GET_TOKEN = 5;
    public static final short PING = 6;

    public static final short ACTIVATE_PROJECT = 7;
    public static final short DEACTIVATE_PROJECT = 8;
    public static final short REFRESH_TOKEN = 9;

    public static final short UPDATE_DEVICE_METAFIELD = 11;

    public static final short TWEET = 12;
    public static final short EMAIL = 13;
    public static final short PUSH_NOTIFICATION = 14;

    public static final short HARDWARE_INFO = 17;
    public static final short SET_WIDGET_PROPERTY = 19;

    public static final short HARDWARE = 20;
    public static final short CREATE_PROJECT = 21;
    public static final short SAVE_PROJECT = 22;
    public static final short DELETE_PROJECT = 23;
    public static final short LOAD_GZIPPED_PROFILE = 24;
    public static final short SYNC = 25;

    public static final short SHARING = 26;
    public static final short ADD_PUSH = 27;
    public static final short EXPORT_GRAPH_DATA = 28;

    public static final short GET_SHARED_PROJECT = 29;
    public static final short GET_SHARE_TOKEN = 30;
    public static final short REFRESH_SHARE_TOKEN = 31;
    public static final short SHARE_LOGIN = 32;
    public static final short CREATE_WIDGET = 33;
    public static final short UPDATE_WIDGET = 34;
    public static final short DELETE_WIDGET = 35;
    public static final short GET_ENERGY = 36;

    public static final short ADD_ENERGY = 37;
    public static final short SAVE_PROJECT_SETTINGS = 38;

    public static final short ASSIGN_TOKEN = 39;

    public static final short GET_SERVER = 40;
    public static final short CREATE_DEVICE = 42;
    public static final short UPDATE_DEVICE = 43;
    public static final short DELETE_DEVICE = 44;

    public static final short GET_DEVICES = 45;
    public static final short CREATE_TAG = 46;
    public static final short UPDATE_TAG = 47;
    public static final short DELETE_TAG = 48;
    public static final short GET_TAGS = 49;

    public static final short MOBILE_GET_DEVICE = 50;

    public static final short UPDATE_FACES = 51;

    public static final short CREATE_APP = 55;
    public static final short UPDATE_APP = 56;
    public static final short DELETE_APP = 57;

    public static final short GET_PROJECT_BY_TOKEN = 58;
    public static final short EMAIL_QR = 59;

    public static final short GET_GRAPH_DATA = 60;
    public static final short CLEAR_GRAPH_DATA = 61;

    public static final short GET_PROJECT_CLONE_CODE = 62;
    public static final short GET_PROJECT_BY_CLONE_CODE = 63;

    public static final short FORWARD_HARDWARE = 65;

    public static final short LOGOUT = 66;

    public static final short CREATE_TILE_TEMPLATE = 67;
    public static final short UPDATE_TILE_TEMPLATE = 68;
    public static final short DELETE_TILE_TEMPLATE = 69;

    public static final short GET_WIDGET = 70;
    public static final short DEVICE_OFFLINE = 71;
    public static final short OUTDATED_APP_NOTIFICATION = 72;
    public static final short GET_PROVISION_TOKEN = 74;

    public static final short ERASE_REPORTS_DATA = 76;
    public static final short CREATE_REPORT = 77;
    public static final short UPDATE_REPORT = 78;
    public static final short DELETE_REPORT = 79;
    public static final short EXPORT_REPORT = 80;

    public static final short RESET_PASSWORD = 81;

    /**
     * 130 is above 127, the largest signed byte. The 5-byte header writes ids with a (byte) cast,
     * which stores 130 as the bit pattern 0x82; that pattern reads as -126 if decoded as signed.
     */
    public static final short MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD = 130;

    /**
     * True for nine ids: creating, saving or deleting a project; creating or deleting a widget;
     * adding energy; deleting a tile template; and creating or deleting a report. UPDATE_WIDGET,
     * CREATE_TILE_TEMPLATE and every other id fall to the default and return false.
     */
    public static boolean isEnergyAffecting(ServerAction command) {
        switch (command.getActionId()) {
            case Action.CREATE_PROJECT:
            case Action.SAVE_PROJECT:
            case Action.DELETE_PROJECT:

            case Action.CREATE_WIDGET:
            case Action.DELETE_WIDGET:
            case Action.ADD_ENERGY:

            case Action.DELETE_TILE_TEMPLATE:

            case Action.CREATE_REPORT:
            case Action.DELETE_REPORT:
                return true;

            default:
                return false;
        }
    }

    /**
     * Checks whether the action does not depend on the transport in use.
     *
     * @param command to verify
     */
    public static boolean isTransportIndependent(ServerAction command) {
        // Every other id, HARDWARE included, returns false.
        switch (command.getActionId()) {
            case Action.PING:
            case Action.HARDWARE_INFO:
            case Action.ACTIVATE_PROJECT:
            case Action.DEACTIVATE_PROJECT:
                return true;

            default:
                return false;
        }
    }

    /**
     * messageID and status reach every branch except two. The ADD_ENERGY fallback uses the fixed
     * code 6 instead of status, and the GET_GRAPH_DATA branch for a GetSuperGraphDataAction passes
     * true and the action itself instead of status.
     */
    public static ServerResponse getServerResponse(ServerAction command, int messageID, short status) {
        switch (command.getActionId()) {
            // Both login ids produce the same LoginResponse type.
            case LOGIN:
            case SHARE_LOGIN:
                return new LoginResponse(messageID, status);

            case REGISTER:
                return new RegisterResponse(messageID, status);

            case GET_SHARE_TOKEN:
            case REFRESH_SHARE_TOKEN: {
                // The project id is read only from a ProjectServerAction; any other action type
                // with these ids yields project id -1 in the response.
                if (command instanceof ProjectServerAction) {
                    return new ShareTokenResponse(((ProjectServerAction) command).getProjectId(), messageID, status);
                } else {
                    return new ShareTokenResponse(-1, messageID, status);
                }
            }
            case ADD_ENERGY:
                // The energy amount, product id and purchase token are copied from the request
                // into the reply. An action with this id that is not an AddEnergyAction gets a
                // response with code 6, whatever status was passed.
                if (command instanceof AddEnergyAction) {
                    AddEnergyAction energyAction = (AddEnergyAction) command;
                    return new AddEnergyResponse(messageID, status, energyAction.getEnergyAmount(),
                            energyAction.getProductId(), energyAction.getPurchaseToken());
                } else {
                    return new AddEnergyResponse(messageID, (short) 6);
                }

            case GET_ENERGY:
                return new GetEnergyResponse(messageID, status);

            case GET_TOKEN:
            case REFRESH_TOKEN:
                return new TokenResponse(messageID, status);

            case LOAD_GZIPPED_PROFILE:
                return new LoadProfileResponse(messageID, status);

            case EMAIL:
                return new SendEmailResponse(messageID, status);

            case GET_GRAPH_DATA:
                // Only a GetSuperGraphDataAction is handed to the constructor that takes the
                // request; any other action with this id gets a response from messageID and status
                // alone.
                if (command instanceof GetSuperGraphDataAction) {
                    return new GetSuperGraphDataResponse(messageID, true, (GetSuperGraphDataAction) command);
                }
                return new GetSuperGraphDataResponse(messageID, status);

            default:
                // Every id not listed above, including RESPONSE and HARDWARE, gets a generic
                // response that keeps the action id.
                return ServerResponse.obtain(messageID, status, command.getActionId());
        }
    }

    /**
     * True for exactly four ids. It takes the raw short, so it can be checked when no ServerAction
     * object is at hand.
     */
    public static boolean isBinaryResponse(short actionId) {
        return actionId == Action.LOAD_GZIPPED_PROFILE
                || actionId == Action.GET_PROJECT_BY_TOKEN
                || actionId == Action.GET_GRAPH_DATA
                || actionId == Action.GET_PROJECT_BY_CLONE_CODE;
    }

}
