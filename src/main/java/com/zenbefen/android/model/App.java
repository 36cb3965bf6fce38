/*
 * Holds an app's string id and its array of project ids, with a toString for logging. equals and
 * hashCode agree on the id, so App works as a map key or set element.
 */
package com.zenbefen.android.model;

import java.util.Arrays;

/**
 * An app built from projects: its id and the ids of the projects it contains. Equality uses the
 * id only.
 */
public class App {

    private String id;

    private int[] projectIds;

    public App() {
        // Starts as an empty array, not null.
        this.projectIds = new int[0];
    }

    public String getId() {
        return id;
    }

    /**
     * Never null: an app without projects gives an empty array.
     */
    public int[] getProjectIds() {
        // Returns the stored array itself, so a caller that changes its elements changes this app.
        return projectIds == null ? new int[0] : projectIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof App)) return false;
        App app = (App) o;
        // Two apps whose ids are both null count as equal.
        return id != null ? id.equals(app.id) : app.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashing consistent with equals.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "App{id='" + id + "', projectIds=" + Arrays.toString(projectIds) + '}';
    }

}
