package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

final class SetWidgetPropertyHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction,
                                     CommunicationService service) {
        int messageId = response.getMessageId();
        String body = response.getBodyAsString();
        // A null body, or one with fewer than four fields, gets a code 11 response.
        if (body == null) {
            return ServerResponse.obtain(response.getMessageId(), (short) 11);
        }
        // Fields are separated by NUL: the project id with an optional "-targetId", then the
        // virtual pin, the property and the value. The limit of 4 keeps any NUL that is inside the
        // value. Example: "7-3", "2", prop, "on" gives projectId 7, targetId 3, pin 2 and
        // value "on".
        String[] split = body.split("\0", 4);
        if (split.length < 4) {
            return ServerResponse.obtain(response.getMessageId(), (short) 11);
        } else {
            String[] ids = split[0].split("-");
            String prop = split[2];
            //skip widget specific props
            if (WidgetProperty.getProperty(prop) == null) {
                return ServerResponse.obtain(messageId, (short) 200);
            }

            int projectId = NumberParser.parseInt(ids[0]);
            // Without a "-" part the targetId is 0. For example, "7" gives projectId 7 and
            // targetId 0.
            int targetId = ids.length == 1 ? 0 : NumberParser.parseInt(ids[1]);
            int pin = NumberParser.parseInt(split[1]);
            String value = split[3];
            // An id or pin of -1, an empty property or an empty value skips the update and gets a
            // plain 200.
            if (projectId != -1 && pin != -1 && !TextUtils.isEmpty(prop) && !TextUtils.isEmpty(value)) {
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    Widget[] widgets = project.findWidgetsByPinAndTargetId(targetId, PinType.VIRTUAL, pin);
                    // Each matching widget is updated and adds one response. If nothing matches,
                    // the combined response is empty.
                    CombinedResponse combinedResponse = CombinedResponse.obtain((short) 19);
                    for (Widget widget : widgets) {
                        widget.updateProperty(prop, value);
                        combinedResponse.add(SetWidgetPropertyResponse.obtain(messageId,
                                projectId, widget.getId(), prop, value));
                    }
                    return combinedResponse;
                }
            }
        }
        return ServerResponse.obtain(messageId, (short) 200);
    }

}
