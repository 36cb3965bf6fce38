/*
 * Builds the response for a project fetched by token. A binary message with a non-null body is
 * parsed into a project, after first loading the hardware models and dashboard themes if either is
 * still empty. The models are then reloaded for that project and it is returned in the response.
 * Other messages get status 200 and no project. Unlike the clone-code path, the project is not
 * added to the user profile and its active flag is kept as parsed.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetProjectByTokenResponse;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.GsonFactory;

final class GetProjectByTokenOperator extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody responseWithBody, ServerAction sendAction, CommunicationService service) {
        if (responseWithBody instanceof BinaryMessageBase) {
            String body = responseWithBody.getBodyAsString();

            if (body != null) {
                BaseApplication app = service.app;

                HardwareModelsManager hardwareModelsManager = HardwareModelsManager.getInstance();
                if (hardwareModelsManager.hasNoModels()) {
                    hardwareModelsManager.load(app);
                }

                ThemeManager themeManager = ThemeManager.getInstance();
                // Themes are loaded only while no theme names exist, so later responses reuse the
                // set already loaded.
                if (themeManager.getThemeNames().isEmpty()) {
                    themeManager.loadThemes(app.getBaseContext(), app.getDashboardTags());
                }

                Project project = GsonFactory.getGson().fromJson(body, Project.class);
                hardwareModelsManager.reload(app, project);

                return new GetProjectByTokenResponse(responseWithBody.getMessageId(), project);
            }
        }

        return new GetProjectByTokenResponse(responseWithBody.getMessageId(), (short) 200);
    }
}
