package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.PinType;

/**
 * A widget that decides itself whether an incoming pin value applies to it (e.g. a graph taking
 * live points).
 */
public interface UpdateValueResultWidget {

    /**
     * @return true when the value was taken
     */
    boolean updateValue(Project project, int deviceId, PinType pinType, int pin, String value);

}
