/*
 * Decides whether one project should be removed, by checking its preview flag and looking it up by
 * id in UserProfile.INSTANCE.
 */
package com.zenbefen.android.communication;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;

/**
 * Decides, while a profile loads, which projects the app no longer keeps. A preview project (one
 * opened only to look at, e.g. from a QR code) is not kept once the profile is reloaded, unless it
 * is the project currently loaded in this session.
 */
public final class ProjectCache {

    private final CommunicationService service;

    public ProjectCache(CommunicationService service) {
        this.service = service;
    }

    /**
     * A non-preview project is always kept. A preview one is removed unless the profile holds an
     * entry with its id that is itself still a preview.
     */
    public boolean shouldRemove(Project project) {
        if (!project.isPreview()) {
            return false;
        }
        Project loaded = UserProfile.INSTANCE.getProjectById(project.getId());
        return loaded == null || !loaded.isPreview();
    }
}
