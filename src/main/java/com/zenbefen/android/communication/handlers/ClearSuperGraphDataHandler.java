/*
 * Clears stored graph data for a ClearSuperGraphDataAction locally, inside canHandle, and inherits
 * its response building from DefaultResponseHandler. The project and widget are looked up in the
 * shared user profile; a missing project or widget leaves everything untouched.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

import java.util.ArrayList;

final class ClearSuperGraphDataHandler extends DefaultResponseHandler {

    ClearSuperGraphDataHandler() {
    }


    /**
     * Returns true for every action. The clearing is a side effect done only when the action is a
     * ClearSuperGraphDataAction.
     */
    @Override
    public boolean canHandle(ServerAction action, CommunicationService communicationService) {
        if (action instanceof ClearSuperGraphDataAction) {
            ClearSuperGraphDataAction clearAction = (ClearSuperGraphDataAction) action;
            int projectId = clearAction.getProjectId();
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                Widget widget = project.getWidget(clearAction.getWidgetId());
                if (widget != null) {
                    SuperGraph superGraph = (SuperGraph) widget;
                    int streamIndex = clearAction.getStreamIndex();
                    ArrayList<GraphDataStream> streams = superGraph.getDataStreams();
                    // Index -1 clears every stream, both stored and live values. Any other index
                    // clears only if it is in range: with three streams, index 2 clears the third
                    // one, while index 3 or -5 clears nothing.
                    if (streamIndex == -1) {
                        for (GraphDataStream stream : streams) {
                            stream.getValues().clear();
                            stream.getLiveValues().clear();
                        }
                    } else {
                        if (streamIndex >= 0 && streamIndex < streams.size()) {
                            GraphDataStream stream = streams.get(streamIndex);
                            stream.getValues().clear();
                            stream.getLiveValues().clear();
                        }
                    }
                }
            }
        }
        return true;
    }
}
