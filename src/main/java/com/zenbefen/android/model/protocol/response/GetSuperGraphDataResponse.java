/*
 * Carries graph data returned for a GetSuperGraphDataAction, and keeps that request so the result
 * can be tied back to its widget, period and page. The raw bytes are stored as received, and
 * isNoData flags an empty result. The project id is copied from the request when one is present.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;

public final class GetSuperGraphDataResponse extends ServerResponse {

    private byte[] data;
    private GetSuperGraphDataAction getSuperGraphDataAction;
    private boolean isNoData;

    /**
     * In this error form no request, data or project id is set, so getWidgetId returns -1.
     */
    public GetSuperGraphDataResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.GET_GRAPH_DATA);
    }

    public GetSuperGraphDataResponse(int messageId,
                                     GetSuperGraphDataAction getSuperGraphDataAction,
                                     byte[] data) {
        // Delegating with isNoData set to false marks this response as a result that carries data.
        this(messageId, false, getSuperGraphDataAction);
        this.data = data;
    }

    public GetSuperGraphDataResponse(int messageId, boolean isNoData, GetSuperGraphDataAction getSuperGraphDataAction) {
        super(messageId, OK, Action.GET_GRAPH_DATA);
        this.getSuperGraphDataAction = getSuperGraphDataAction;
        this.isNoData = isNoData;
        // A null request is allowed; in that case the project id is left as the base class set it.
        if (getSuperGraphDataAction != null) {
            setProjectId(getSuperGraphDataAction.getProjectId());
        }
    }

    public byte[] getData() {
        return data;
    }

    public GetSuperGraphDataAction getGetSuperGraphDataAction() {
        return getSuperGraphDataAction;
    }

    public boolean isNoData() {
        return isNoData;
    }

    public int getWidgetId() {
        if (getSuperGraphDataAction == null) {
            return -1;
        }
        return getSuperGraphDataAction.getWidgetId();
    }

}
