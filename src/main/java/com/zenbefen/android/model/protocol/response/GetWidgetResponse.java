/*
 * Reply to GET_WIDGET. The widget id is kept separately so it is still known when the reply
 * carries only a response code and no Widget body.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;
import com.zenbefen.android.model.widget.Widget;

public class GetWidgetResponse extends BodyServerResponse<Widget> {

    private int widgetId;

    public GetWidgetResponse(int messageId, int widgetId, Widget widget) {
        super(messageId, Action.GET_WIDGET, widget);
        this.widgetId = widgetId;
    }

    public GetWidgetResponse(int messageId, short responseCode, int widgetId) {
        super(messageId, responseCode, Action.GET_WIDGET);
        this.widgetId = widgetId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public Widget getWidget() {
        return getObjectBody();
    }

}
