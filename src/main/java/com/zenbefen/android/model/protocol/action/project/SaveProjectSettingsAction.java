/*
 * Builds the request that saves only a project's settings rather than the whole project. The
 * constructor copies nine setting values into a map, turns the map into JSON with the shared Gson
 * instance, and hands that JSON with the project id to HardwareMessage.create to form the body. No
 * fields are added, so parceling is superclass state.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;

import java.util.HashMap;

public final class SaveProjectSettingsAction extends RetryProjectServerAction {

    public SaveProjectSettingsAction(Project project) {
        super(project.getId(), Action.SAVE_PROJECT_SETTINGS);

        // The map keys become the names written into the JSON; HashMap iteration order is
        // unspecified, so the key order in the output is not fixed.
        HashMap<String, Object> data = new HashMap<>();
        data.put("name", project.getName());
        data.put("theme", project.getTheme());
        data.put("isDefaultColor", project.isDefaultColor());
        data.put("color", project.getColor());
        data.put("isShared", project.isShared());
        data.put("keepScreenOn", project.isKeepScreenOn());
        data.put("isAppConnectedOn", project.isAppConnectedOn());
        data.put("isNotificationsOff", project.isNotificationsOff());
        data.put("widgetBackgroundOn", project.isWidgetBackgroundOn());

        Gson gson = GsonFactory.getGson();
        String body = gson.toJson(data);

        // The project id goes into the body here as well as to the superclass.
        setBody(HardwareMessage.create(project.getId(), body));
    }

    private SaveProjectSettingsAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SaveProjectSettingsAction> CREATOR = new Creator<SaveProjectSettingsAction>() {
        @Override
        public SaveProjectSettingsAction createFromParcel(Parcel source) {
            return new SaveProjectSettingsAction(source);
        }

        @Override
        public SaveProjectSettingsAction[] newArray(int size) {
            return new SaveProjectSettingsAction[size];
        }
    };

}
