/*
 * Finds projects, device ids and widgets by scanning the given collections in iteration order.
 * Every finder returns the first match or null, and the alias methods just forward. Nothing is
 * cached, so each call costs a full pass, and findParentProject nests such passes.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Linear searches over projects, apps and widget lists.
 */
public final class ProjectLookup {

    private ProjectLookup() {
    }

    // ---- projects ----

    public static Project find(Collection<Project> projects, int projectId) {
        for (Project project : projects) {
            if (project.getId() == projectId) {
                return project;
            }
        }
        // Returns null rather than throwing when no id matches, so callers must check.
        return null;
    }

    public static Project findProjectById(Collection<Project> projects, int projectId) {
        return find(projects, projectId);
    }

    /**
     * The project with this id when it is the parent of a project of some app (an app's project
     * names its parent through parentId); null otherwise.
     */
    public static Project findParentProject(List<App> apps, Set<Project> projects, int projectId) {
        for (App app : apps) {
            // Each child id is first resolved in projects; ids missing from the set are skipped.
            for (int childId : app.getProjectIds()) {
                Project child = find(projects, childId);
                if (child != null && child.getParentId() == projectId) {
                    // The parent itself is looked up again. Null comes back when no child points
                    // to projectId, and also when the parent is absent from projects. The cost
                    // grows with apps times child ids times projects.
                    return find(projects, projectId);
                }
            }
        }
        return null;
    }

    /**
     * Preview projects are never listed among the parent projects.
     */
    public static boolean isExcludedFromParents(Project project) {
        return project.isPreview();
    }

    /**
     * Ids of the project's devices; with onlineOnly, only of those that are online.
     */
    public static Set<Integer> getDeviceIds(Project project, boolean onlineOnly) {
        // LinkedHashSet keeps the devices' order and drops a repeated id.
        Set<Integer> ids = new LinkedHashSet<>();
        for (Device device : project.getDevices()) {
            // With onlineOnly false every device is taken; with true, only devices whose status is
            // ONLINE.
            if (!onlineOnly || device.getStatus() == Status.ONLINE) {
                ids.add(device.getId());
            }
        }
        return ids;
    }

    public static boolean hasDevices(Project project, boolean onlineOnly) {
        // Builds the full id set just to test whether it is empty.
        return !getDeviceIds(project, onlineOnly).isEmpty();
    }

    // ---- widgets ----

    public static Widget getById(List<Widget> widgets, int widgetId) {
        for (Widget widget : widgets) {
            if (widget.getId() == widgetId) {
                return widget;
            }
        }
        return null;
    }

    /**
     * The first widget of the type in list order, or null.
     */
    public static Widget getFirstOfType(List<Widget> widgets, WidgetType type) {
        for (Widget widget : widgets) {
            // Enum identity comparison; with two widgets of the same type in the list, the earlier
            // one is returned.
            if (widget.getType() == type) {
                return widget;
            }
        }
        return null;
    }

    public static Widget getWidgetByType(List<Widget> widgets, WidgetType type) {
        return getFirstOfType(widgets, type);
    }

    public static Widget findWidgetByType(List<Widget> widgets, WidgetType type) {
        return getFirstOfType(widgets, type);
    }

    public static boolean containsType(List<Widget> widgets, WidgetType type) {
        return getFirstOfType(widgets, type) != null;
    }

}
