/*
 * Groups a user's projects, apps and pin storage as read by Gson, where the JSON key "dashBoards"
 * fills the projects list.
 */
package com.zenbefen.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Profile {

    /**
     * The projects (aka dashboards)
     */
    @SerializedName(value = "dashBoards")
    private List<Project> projects;

    private PinStorage pinsStorage;

    private List<App> apps;

    /**
     * Only pinsStorage gets a default; projects and apps stay null unless filled from JSON.
     */
    public Profile() {
        this.pinsStorage = new PinStorage();
    }

    public List<Project> getProjects() {
        return projects;
    }

    public List<App> getApps() {
        return apps;
    }

    public PinStorage getPinsStorage() {
        return pinsStorage;
    }

}
