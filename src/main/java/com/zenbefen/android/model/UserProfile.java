/*
 * Keeps the app's single in-memory profile: sets of projects and apps, a product cache keyed by
 * product id, and a map of last pin values keyed by project, target, pin type code and pin index.
 * A load through either set method replaces the projects; on the way, scroll positions come over
 * from the old copy of each project or, for a project not yet held, from saved UI preferences. The
 * load then notifies one optional listener and only then marks the profile as loaded. Single adds
 * and removes of projects and apps fire matching listener callbacks, and removing an app also
 * removes its projects. Widgets get their stored pin values back through
 * updateWidgetsFromPinsStorage.
 */
package com.zenbefen.android.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ProjectLookup;
import com.zenbefen.android.util.RandomUtils;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UserProfile {

    public static final UserProfile INSTANCE = new UserProfile();

    /**
     * Copy-on-write sets let loops run over a snapshot while listeners or other code change the
     * set, without ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<Project> projects = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<App> apps = new CopyOnWriteArraySet<>();
    private final SparseArray<Product> productArray = new SparseArray<>();
    /**
     * Maps keys made by getPinsStorageKey to the last known value for that pin.
     */
    private final HashMap<String, String> dashPinsStorage = new HashMap<>();

    private OnUserProfileChangedListener onUserProfileChangedListener;
    private boolean loaded = false;

    private UserProfile() {
    }

    public void setOnUserProfileChangedListener(OnUserProfileChangedListener onUserProfileChangedListener) {
        this.onUserProfileChangedListener = onUserProfileChangedListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Only projects, apps and the loaded flag reset; the product cache and pin values stay.
     */
    public void clear() {
        projects.clear();
        apps.clear();
        loaded = false;
    }

    /**
     * For each incoming project, scroll positions come from the copy already held when there is
     * one, otherwise from preferences; then the whole set is replaced. Only positive offsets are
     * copied, so a saved 0 never overwrites one.
     */
    private void refresh(List<Project> newProjects, BaseApplication application) {
        for (Project newProject : newProjects) {
            Project existingProject = getProjectById(newProject.getId());
            if (existingProject != null) {
                Widget widget = existingProject.getWidgetByType(WidgetType.TABS);
                // Without a tabs widget only tab 0 has a scroll position to keep.
                if (widget == null) {
                    int scrollY = existingProject.getScrollY(0);
                    if (scrollY > 0) {
                        newProject.setScrollY(0, scrollY);
                    }
                } else {
                    Tabs tabs = (Tabs) widget;
                    int size = tabs.getTabsCount();
                    for (int i = size - 1; i >= 0; i--) {
                        int scrollY = existingProject.getScrollY(i);
                        if (scrollY > 0) {
                            newProject.setScrollY(i, scrollY);
                        }
                    }
                }
            } else {
                // scroll positions stored in preferences as "index,value" pairs
                String propScroll = application.getUiPrefs().getString(String.format("scroll_%s", newProject.getId()), "");
                if (!TextUtils.isEmpty(propScroll)) {
                    String[] splitPropScroll = propScroll.split(",");
                    // Walks the pairs two at a time: "0,120,2,40" sets tab 0 to 120 and tab 2 to
                    // 40. A pair is skipped when either part parses to -1.
                    for (int i = 0; i < splitPropScroll.length; i += 2) {
                        int scrollIndex = NumberParser.parseInt(splitPropScroll[i]);
                        if (scrollIndex != -1) {
                            int scrollValue = NumberParser.parseInt(splitPropScroll[i + 1]);
                            if (scrollValue != -1) {
                                newProject.setScrollY(scrollIndex, scrollValue);
                            }
                        }
                    }
                }
            }
        }

        projects.clear();
        projects.addAll(newProjects);
    }

    /**
     * The listener runs before loaded is set, so isLoaded() still reports false inside
     * onProfileLoaded.
     */
    public void set(List<Project> newProjects, BaseApplication application) {
        refresh(newProjects, application);

        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onProfileLoaded(this);
        }
        this.loaded = true;
    }

    private static String getPinsStorageKey(int projectId, OnePinWidget onePinWidget) {
        return getPinsStorageKey(projectId, onePinWidget.getTargetId(), onePinWidget.getPinIndex(), onePinWidget.getPinType());
    }

    /**
     * The listener sees a removal followed by an add for the same project.
     */
    public void addOrUpdate(Project project) {
        remove(project);
        add(project);
    }

    public void add(App app) {
        apps.add(app);

        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onAppAdded(this, app);
        }
    }

    /**
     * The app goes out first, then each of its project ids that is still present, with one
     * onProjectRemoved per project.
     */
    public void remove(App app) {
        apps.remove(app);
        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onAppRemoved(this, app);
        }

        int[] projectIds = app.getProjectIds();
        for (int projectId : projectIds) {
            Project projectById = getProjectById(projectId);
            if (projectById != null) {
                remove(projectById);
            }
        }
    }

    public void removeAppById(String appId) {
        App appById = getAppById(appId);
        if (appById != null) {
            remove(appById);
        }
    }

    public App getAppById(String appId) {
        for (App app : apps) {
            if (TextUtils.equals(app.getId(), appId)) {
                return app;
            }
        }
        return null;
    }

    /**
     * With no apps there is nothing to search, so the lookup is skipped.
     */
    public boolean isParentProject(int projectId) {
        if (apps.isEmpty()) {
            return false;
        }

        return ProjectLookup.findParentProject(getApps(), getSynchronizedProject(), projectId) != null;
    }

    /**
     * Returns a copy; changes to the list don't touch the profile.
     */
    public List<App> getApps() {
        return new ArrayList<>(apps);
    }

    public int getAppsCount() {
        return apps.size();
    }

    /**
     * Only the first listed project id is used; an app with no ids gives null.
     */
    public Project getProjectByApp(App app) {
        int[] projectIds = app.getProjectIds();
        if (projectIds.length == 0) {
            return null;
        }
        return getProjectById(projectIds[0]);
    }

    /**
     * Ids that match no held project are skipped, so the list can be shorter than the app's id
     * array.
     */
    public List<Project> getProjects(App app) {
        int[] projectIds = app.getProjectIds();
        List<Project> result = new LinkedList<>();
        if (projectIds.length == 0) {
            return result;
        }

        for (int projectId : projectIds) {
            Project projectById = getProjectById(projectId);
            if (projectById != null) {
                result.add(projectById);
            }
        }

        return result;
    }

    /**
     * A negative parent id marks a top-level project, so one such project is enough to return
     * true.
     */
    public boolean hasParentProjects() {
        boolean noParentProjects = true;
        for (Project project : projects) {
            if (project.getParentId() < 0) {
                noParentProjects = false;
                break;
            }
        }
        return !noParentProjects;
    }

    public List<Project> getParentProjects() {
        return getParentProjects(false);
    }

    /**
     * Works on a sorted copy and drops every project that has a parent; with skipChildren,
     * projects that ProjectLookup marks as excluded are dropped too.
     */
    public List<Project> getParentProjects(boolean skipChildren) {
        List<Project> projects = getProjects();
        Iterator<Project> iterator = projects.iterator();
        while (iterator.hasNext()) {
            Project project = iterator.next();
            if (project.getParentId() >= 0 || (skipChildren && ProjectLookup.isExcludedFromParents(project))) {
                iterator.remove();
            }
        }
        return projects;
    }

    public void add(Project project) {
        projects.add(project);
        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onProjectAdded(this, project);
        }
    }

    public void remove(Project project) {
        projects.remove(project);
        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onProjectRemoved(this, project);
        }
    }

    /**
     * Unlike remove(Project), the listener fires only when a project with that id was found.
     */
    public void removeById(int projectId) {
        Project toRemove = getProjectById(projectId);
        if (toRemove != null) {
            projects.remove(toRemove);
            if (onUserProfileChangedListener != null) {
                onUserProfileChangedListener.onProjectRemoved(this, toRemove);
            }
        }
    }

    public Project getProjectById(int projectId) {
        return ProjectLookup.findProjectById(projects, projectId);
    }

    public Project getAppProjectByParentId(String appId, int projectId) {
        App app = getAppById(appId);
        if (app == null) {
            return null;
        }
        int[] projectIds = app.getProjectIds();
        for (int id : projectIds) {
            Project project = getProjectById(id);
            if (project != null && project.getParentId() == projectId) {
                return project;
            }
        }

        return null;
    }

    /**
     * Hands out the live set, so callers see and make changes directly.
     */
    public Set<Project> getSynchronizedProject() {
        return projects;
    }

    /**
     * Returns a sorted copy, so Project must be comparable.
     */
    public List<Project> getProjects() {
        List<Project> projectsCopy = new ArrayList<>(projects);
        Collections.sort(projectsCopy);
        return projectsCopy;
    }

    public boolean hasActiveProjects() {
        for (Project project : projects) {
            if (project.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for an empty profile, so it isn't simply the negation of hasActiveProjects.
     */
    public boolean hasNoActiveProjects() {
        for (Project project : projects) {
            if (!project.isActive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a random non-negative id and recursively draws again while it matches an excluded id
     * or any held project id, which means each repeat adds one stack frame.
     */
    public int generateProjectId(int... idsToExclude) {
        int nonNegativeRandomId = RandomUtils.randomNonNegativeInt();
        for (int idToExclude : idsToExclude) {
            if (idToExclude == nonNegativeRandomId) {
                return generateProjectId(idsToExclude);
            }
        }
        for (Project project : projects) {
            if (project.getId() == nonNegativeRandomId) {
                return generateProjectId(idsToExclude);
            }
        }
        return nonNegativeRandomId;
    }

    /**
     * Only devices that carry both a product name and a logo URL create or update a cache entry.
     */
    public void createOrUpdateProduct(Device device) {
        String productName = device.getProductName();
        String productLogoUrl = device.getProductLogoUrl();
        if (productName == null || productLogoUrl == null) {
            return;
        }
        int productId = device.getProductId();
        Product product = productArray.get(productId);
        if (product == null) {
            product = new Product();
            productArray.put(productId, product);
        }
        product.update(device);
    }

    public Product getProduct(Device device) {
        int productId = device.getProductId();
        return productArray.get(productId);
    }

    /**
     * Copies cached product name and logo onto the device; a device whose product isn't cached
     * stays unchanged.
     */
    public void updateDeviceProductFields(Device device) {
        int productId = device.getProductId();
        Product product = productArray.get(productId);
        if (product != null) {
            device.setProductName(product.getName());
            device.setProductLogoUrl(product.getLogoUrl());
        }
    }

    private static String getPinsStorageKey(int projectId, int targetId, SplitPin splitPin) {
        return getPinsStorageKey(projectId, targetId, splitPin.getPinIndex(), splitPin.getPinType());
    }

    /**
     * Project -1 drops the project prefix: target 0, pin 3 gives "0-" + type code + "3", and with
     * project 5 it gives "5-0-" + type code + "3".
     */
    private static String getPinsStorageKey(int projectId, int targetId, int pinIndex, PinType pinType) {
        if (projectId == -1) {
            return targetId + "-" + pinType.code + pinIndex;
        }

        return projectId + "-" + targetId + "-" + pinType.code + pinIndex;
    }

    /**
     * Each part is replaced only when the profile supplies it, so a null app list, project list or
     * pin storage keeps what is already held.
     */
    public void set(Profile profile, BaseApplication application) {
        List<App> apps = profile.getApps();
        if (apps != null) {
            this.apps.clear();
            this.apps.addAll(apps);
        }

        List<Project> projects = profile.getProjects();
        if (projects != null) {
            refresh(projects, application);
        }

        PinStorage pinsStorage = profile.getPinsStorage();
        if (pinsStorage != null) {
            dashPinsStorage.clear();
            dashPinsStorage.putAll(pinsStorage);
        }

        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onProfileLoaded(this);
        }
        this.loaded = true;
    }

    public void updateWidgetsFromPinsStorage(WidgetList widgets) {
        updateWidgetsFromPinsStorage(-1, widgets);
    }

    /**
     * Pass the same projectId used when the values were saved, otherwise the keys won't match and
     * nothing is restored.
     */
    public void updateWidgetsFromPinsStorage(int projectId, WidgetList widgets) {
        int widgetsSize = widgets.size();
        for (int i = 0; i < widgetsSize; i++) {
            Widget w = widgets.valueAt(i);

            // Multiple-value widgets are skipped before the other checks and never get stored
            // values back.
            if (w instanceof MultipleValueWidget) {
                continue;
            }

            if (w instanceof OnePinWidget) {
                OnePinWidget onePinWidget = (OnePinWidget) w;
                if (onePinWidget.isPinNotEmpty()) {
                    String pinsStorageKey = getPinsStorageKey(projectId, onePinWidget);
                    String value = dashPinsStorage.get(pinsStorageKey);
                    if (value != null) {
                        onePinWidget.setValue(onePinWidget.getTargetId(), onePinWidget.getPinType(), onePinWidget.getPinIndex(), value, false);
                    }
                }

            } else if (w instanceof MultiPinWidget) {
                MultiPinWidget multiPinWidget = (MultiPinWidget) w;

                int pinsCount = multiPinWidget.getPinsCount();
                int targetId = multiPinWidget.getTargetId();
                // Each non-empty pin is looked up under the widget's shared target id and its own
                // type and index.
                for (int j = 0; j < pinsCount; j++) {
                    if (multiPinWidget.isPinNotEmpty(j)) {
                        SplitPin splitPin = multiPinWidget.getPin(j);

                        String pinsStorageKey = getPinsStorageKey(projectId, targetId, splitPin);
                        String value = dashPinsStorage.get(pinsStorageKey);
                        if (value != null) {
                            multiPinWidget.setValue(targetId, splitPin.getPinType(), splitPin.getPinIndex(), value, false);
                        }
                    }
                }
            }
        }
    }

    public void updatePinsStorage(int projectId, int targetId, int pinIndex, PinType pinType, String value) {
        String pinsStorageKey = getPinsStorageKey(projectId, targetId, pinIndex, pinType);
        dashPinsStorage.put(pinsStorageKey, value);
    }

    /**
     * Saves under the key with no project prefix, which only the single-argument
     * updateWidgetsFromPinsStorage reads.
     */
    public void updatePinsStorage(int targetId, int pinIndex, PinType pinType, String value) {
        String pinsStorageKey = getPinsStorageKey(-1, targetId, pinIndex, pinType);
        dashPinsStorage.put(pinsStorageKey, value);
    }

    public static interface OnUserProfileChangedListener {

        void onProjectAdded(UserProfile userProfile, Project project);

        void onProjectRemoved(UserProfile userProfile, Project project);

        void onAppAdded(UserProfile userProfile, App app);

        void onAppRemoved(UserProfile userProfile, App app);

        void onProfileLoaded(UserProfile userProfile);
    }
}
