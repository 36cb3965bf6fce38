/*
 * Turns server and Bluetooth error codes into string resource ids or formatted messages.
 * toErrorResId holds the shared code table, and the public methods handle special cases first.
 * Code 2 picks the outdated message by user type, while codes 1002 and 3004 get port-specific or
 * project-specific handling. The message and resource-id variants treat 1002 and 3004 differently,
 * so the same code can yield different texts depending on which path is called. Successful
 * responses yield an empty string or -1.
 */
package com.zenbefen.android.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class ServerErrorMessages {

    /**
     * Code 1002 is formatted with the current user's port. Code 3004 uses the project with
     * targetId, substituting the generic project title when its name is empty, or the table entry
     * when no such project exists. All other codes go to the table.
     */
    public static String getErrorMessageForCode(BaseApplication app, int targetId, short code) {
        if (code == 2) {
            return app.getString(app.isCloudUser() ? StringRes.error_server_outdated : StringRes.error_app_outdated);
        } else if (code == 1002) {
            // getCurrentUser must return a user here, because its port is read directly.
            return app.getString(StringRes.error_server_read_error_port, app.getCurrentUser().port);
        } else if (code == 3004) {
            Project project = UserProfile.INSTANCE.getProjectById(targetId);
            if (project == null) {
                return app.getString(toErrorResId(code, app.isCloudUser()));
            } else {
                String name = project.getName();
                if (TextUtils.isEmpty(name)) {
                    name = app.getString(StringRes.title_project);
                }
                return app.getString(StringRes.prompt_ble_not_paired_format, name);
            }
        } else {
            return app.getString(toErrorResId(code, app.isCloudUser()));
        }
    }

    /**
     * Same branches as getErrorMessageForCode, with the project id taken from the response; a
     * successful response returns "".
     */
    public static String getErrorMessage(BaseApplication app, ServerResponse response) {
        if (response.isSuccess()) {
            return "";
        }
        int code = response.getCode();
        if (code == 2) {
            return app.getString(app.isCloudUser() ? StringRes.error_server_outdated : StringRes.error_app_outdated);
        } else if (code == 1002) {
            return app.getString(StringRes.error_server_read_error_port, app.getCurrentUser().port);
        } else if (code == 3004) {
            Project project = UserProfile.INSTANCE.getProjectById(response.getProjectId());
            if (project == null) {
                return app.getString(toErrorResId(code, app.isCloudUser()));
            } else {
                String name = project.getName();
                if (TextUtils.isEmpty(name)) {
                    name = app.getString(StringRes.title_project);
                }
                return app.getString(StringRes.prompt_ble_not_paired_format, name);
            }
        } else {
            return app.getString(toErrorResId(code, app.isCloudUser()));
        }
    }

    /**
     * Returns -1 on success. Unlike the message variants, code 1002 maps to a generic connect
     * error, and 3004 with an existing project maps to the Bluetooth connect error, with no
     * formatting.
     */
    public static int getErrorResId(BaseApplication app, ServerResponse response) {
        if (response.isSuccess()) {
            return -1;
        }
        int code = response.getCode();
        if (code == 2) {
            return app.isCloudUser()
                    ? StringRes.error_server_outdated
                    : StringRes.error_app_outdated;
        } else if (code == 1002) {
            return StringRes.error_connect_to_server;
        } else if (code == 3004) {
            //if project is deleted - don't show display specific message
            Project project = UserProfile.INSTANCE.getProjectById(response.getProjectId());
            if (project == null) {
                return toErrorResId(code, app.isCloudUser());
            } else {
                return StringRes.error_bluetooth_connect;
            }
        }
        return toErrorResId(code, app.isCloudUser());
    }

    /**
     * Like getErrorResId without a response: 3004 always gives the Bluetooth connect error,
     * because there is no project to look up.
     */
    public static int getErrorResIdForCode(BaseApplication app, short code) {
        if (code == 2) {
            return app.isCloudUser()
                    ? StringRes.error_server_outdated
                    : StringRes.error_app_outdated;
        } else if (code == 1002) {
            return StringRes.error_connect_to_server;
        } else if (code == 3004) {
            return StringRes.error_bluetooth_connect;
        }
        return toErrorResId(code, app.isCloudUser());
    }

    public static String getErrorMessage(Activity activity, ServerResponse response) {
        if (response.isSuccess()) {
            return "";
        }
        // The Activity's Application must be a BaseApplication, or the cast throws
        // ClassCastException.
        return getErrorMessage((BaseApplication) activity.getApplication(), response);
    }

    public static int getErrorResId(Fragment fragment, ServerResponse response) {
        // The fragment must be attached, because getActivity is dereferenced directly.
        return getErrorResId((BaseApplication) fragment.getActivity().getApplication(), response);
    }

    /**
     * The flag chooses between paired resources for codes 2 and 1002; callers pass isCloudUser.
     * Any code not listed, such as 3005, falls through to error_server_error.
     */
    private static int toErrorResId(int errorCode, boolean appUser) {
        switch (errorCode) {
            case 2:
                return appUser
                        ? StringRes.error_server_outdated
                        : StringRes.error_app_outdated;
            case 9:
                return StringRes.error_invalid_token;
            case 3:
                return StringRes.error_user_not_registered;
            case 4:
                return StringRes.error_user_already_registered;
            case 5:
                return StringRes.error_user_not_logined;
            case 6:
                return StringRes.error_user_not_allowed;
            case 7:
                return StringRes.error_board_is_off;
            case 8:
                return StringRes.error_no_active_project;
            case 18:
                return StringRes.error_device_went_offline;
            case 11:
                return StringRes.error_illegal_body_command;
            case 12:
                return StringRes.error_get_graph_data_exception;
            case 21:
                return StringRes.inform_energy_not_enough;
            case 22:
                return StringRes.error_facebook_login_with_psw;
            case 20:
                return StringRes.error_not_supported_api_version;
            case 1:
                return StringRes.error_too_many_requests;
            case 4000:
                return StringRes.error_get_server;
            case 17:
                return StringRes.error_no_data;
            case 19:
                return StringRes.error_unknown;
            case 1002:
                return appUser
                        ? StringRes.error_server_read_error_local
                        : StringRes.error_server_read_error_zenbefen;
            case 1001:
                return StringRes.error_server_connect_error;
            case 1005:
                return StringRes.error_server_close;
            case 2003:
                return StringRes.error_network_is_off;
            case 1004:
                return StringRes.inform_reconnect;
            case 2001:
                return StringRes.error_facebook_login_failed;
            case 2000:
                return StringRes.error_permission_internet;
            case 2002:
                return StringRes.error_permission_bluetooth;
            case 1003:
                return StringRes.error_server_timeout;

            case 3001:
                return StringRes.prompt_ble_connecting;
            case 3002:
                return StringRes.prompt_ble_connected;
            case 3003:
            // 3003 and 3008 share the disconnected prompt.
            case 3008:
                return StringRes.prompt_ble_disconnected;
            case 3004:
                return StringRes.prompt_ble_not_paired;
            case 3009:
                return StringRes.prompt_ble_login_failed;
            case 3006:
                return StringRes.error_bluetooth_read_error;
            case 3007:
                return StringRes.error_bluetooth_timeout;
        }
        return StringRes.error_server_error;
    }

}
