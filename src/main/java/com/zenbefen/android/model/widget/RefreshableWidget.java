package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.auth.User;

/**
 * A widget whose settings depend on the user or the project (e.g. a mail address or a time zone)
 * and are refreshed before it is shown.
 */
public interface RefreshableWidget {

    /**
     * @return true when something changed and the widget must be saved
     */
    boolean refresh(User user, Project project);

}
