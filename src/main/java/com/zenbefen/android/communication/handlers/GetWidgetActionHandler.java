/*
 * Builds GetWidgetResponse objects for a widget request, from either a JSON body or a bare
 * response code. A parsed widget is run through checkAndFix, handed to its project and, when
 * checkAndFixTheme reports a change, sent back to the server in an UpdateWidgetAction. Both paths
 * carry the project id whenever the action supplies one.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;

public class GetWidgetActionHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody body, ServerAction action, CommunicationService service) {
        Gson gson = GsonFactory.getGson();

        // Gson returns null for an empty body, which takes the else branch below.
        Widget widget = gson.fromJson(body.getBodyAsString(), Widget.class);

        GetWidgetResponse getWidgetResponse;

        if (widget != null) {
            // This runs before the widget is put in the response, stored or theme-checked, so all
            // those steps see its result.
            widget.checkAndFix();

            getWidgetResponse = new GetWidgetResponse(body.getMessageId(), widget.getId(), widget);
            // Only a GetWidgetAction leads to storing and the theme check; with any other action
            // the parsed widget is just returned.
            if (action instanceof GetWidgetAction) {
                int projectId = ((GetWidgetAction) action).getProjectId();
                getWidgetResponse.setProjectId(projectId);

                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    // Done only when the requested project is loaded; the response is returned
                    // either way.
                    project.updateWidget(widget);
                }

                // Fix the theme of themable widgets and send the fixed widget back
                if (widget instanceof ThemableWidget) {
                    ThemeManager themeManager = ThemeManager.getInstance();
                    AppTheme appTheme = themeManager.getProjectTheme(project);
                    ThemableWidget themableWidget = (ThemableWidget) widget;
                    if (themableWidget.checkAndFixTheme(appTheme)) {
                        service.sendAction(new UpdateWidgetAction(projectId, widget));
                    }
                }
            }
        } else {
            // No widget in the body
            getWidgetResponse = new GetWidgetResponse(body.getMessageId(), (short) 11, -1);
            // The response carries code 11 and widget id -1 in place of a widget; the project id
            // is still copied when the action has one.
            if (action instanceof ProjectServerAction) {
                getWidgetResponse.setProjectId(((ProjectServerAction) action).getProjectId());
            }
        }

        return getWidgetResponse;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        GetWidgetResponse getWidgetResponse;

        // For a reply with no body, the widget id can only come from the request: a
        // GetWidgetAction supplies it, and any other action gives -1.
        if (action instanceof GetWidgetAction) {
            GetWidgetAction getWidgetAction = (GetWidgetAction) action;
            getWidgetResponse = new GetWidgetResponse(response.getMessageId(), response.getResponseCode(), getWidgetAction.getWidgetId());
            getWidgetResponse.setProjectId(getWidgetAction.getProjectId());
        } else {
            getWidgetResponse = new GetWidgetResponse(response.getMessageId(), response.getResponseCode(), -1);
            if (action instanceof ProjectServerAction) {
                getWidgetResponse.setProjectId(((ProjectServerAction) action).getProjectId());
            }
        }

        return getWidgetResponse;
    }

}
