/*
 * Stores widgets keyed by widget id on top of SparseArray, and answers pin searches that reach
 * into nested parent widgets, device selectors and tags. put and remove keep an array of
 * parent-widget keys in step, so searches can descend into child lists without scanning every
 * entry. The pin search caches, per packed search key, the ids of direct matches, and caches, per
 * device id, the selectors and tags that reference that device. clearSearchCache drops both
 * caches. forceTargetId retargets the top-level target widgets, and until clearForcedTargetId
 * runs, a search for any other id returns nothing.
 */
package com.zenbefen.android.model;

import android.util.SparseArray;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.ParentWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.util.NumberParser;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * List of widgets.
 * Supports #search for widgets
 * Supports quick search by type
 */
public class WidgetList extends SparseArray<Widget> {

    /**
     * Maps a packed search key to the ids of matching widgets at this level only. Matches inside
     * parent widgets and reference lookups are recomputed on every call.
     */
    private final transient SparseArray<int[]> widgetIdxSearchCache = new SparseArray<>();
    /**
     * Keyed by the raw device id, not by pin. It holds the ids of device selectors and tags linked
     * to that device, and one list serves every pin.
     */
    private final transient SparseArray<int[]> widgetTargetSearchCache = new SparseArray<>();
    private transient boolean parentWidgetKeysInited = false;
    /**
     * Holds the keys, not valueAt positions, of ParentWidget entries, so adding or removing other
     * widgets leaves them valid.
     */
    private transient int[] parentWidgetKeys = new int[0];
    /**
     * A value of -1 means no target is forced.
     */
    private transient int forcedTargetId = -1;

    /**
     * Packs a search into one int, e.g. tag 5, pin type ordinal 1, pin 7, compatible true gives
     * 50000 + 1000 + 3000 + 7 = 54007.
     */
    private static int generateSearchCacheKey(int tag, PinType pinType, int pin, boolean compatible) {
        return (tag * 10000) + pinType.ordinal() * 1000 + (compatible ? 3000 : 0) + pin;
    }

    /**
     * Scans only once, over what put already recorded. The flag is set first, and later parents
     * are added by put.
     */
    private void initParentWidgetKeys() {
        if (!parentWidgetKeysInited) {
            parentWidgetKeysInited = true;
            int size = size();
            for (int i = 0; i < size; i++) {
                Widget widget = valueAt(i);
                // The contains check skips keys that put has already recorded, so no key is listed
                // twice.
                if (widget instanceof ParentWidget && !ArrayUtils.contains(parentWidgetKeys, keyAt(i))) {
                    parentWidgetKeys = ArrayUtils.add(parentWidgetKeys, keyAt(i));
                }
            }
        }
    }

    /**
     * The next search after this rescans the widgets and rebuilds both caches.
     */
    void clearSearchCache() {
        widgetIdxSearchCache.clear();
        widgetTargetSearchCache.clear();
    }

    @Override
    public void put(int key, Widget widget) {
        super.put(key, widget);
        // Keys are only added here. If a parent is replaced by a non-parent under the same key,
        // its key stays listed, which is why the search checks the type again.
        if (widget instanceof ParentWidget && !ArrayUtils.contains(parentWidgetKeys, key)) {
            parentWidgetKeys = ArrayUtils.add(parentWidgetKeys, key);
        }
    }

    @Override
    public void remove(int key) {
        super.remove(key);
        // This keeps the parent-key array limited to keys that are still stored.
        if (ArrayUtils.contains(parentWidgetKeys, key)) {
            parentWidgetKeys = ArrayUtils.removeElement(parentWidgetKeys, key);
        }
    }

    @Override
    public Widget get(int key) {
        return super.get(key);
    }

    public void add(Widget value) {
        put(value.getId(), value);
    }

    public void remove(Widget value) {
        // Removing a Tabs widget also removes every widget with a tab id above 0. Removing a
        // device selector retargets the top-level widgets that pointed at it.
        remove(value.getId());

        int i = 0;
        //removing from another tab all widgets, if removed widget is a tab
        if (value instanceof Tabs) {
            int size = size();
            for (; i < size; i++) {
                Widget currentWidget = valueAt(i);
                int tabId = currentWidget.getTabId();
                if (tabId > 0) {
                    // removeAt shifts the later entries down one place, so i-- and size-- recheck
                    // the same index. For example, removing index 2 of 5 puts the next widget at
                    // index 2, with the size now 4.
                    removeAt(i);
                    i--;
                    size--;
                }
            }
        } else if (value instanceof DeviceSelector) {
            final DeviceSelector deviceSelectorToRemove = (DeviceSelector) value;
            final int removedDeviceSelectorId = deviceSelectorToRemove.getId();
            int[] deviceIds = deviceSelectorToRemove.getDeviceIds();
            final int firstDeviceId = deviceIds.length == 0 ? 0 : deviceIds[0];
            // The fallback is the selector's value parsed as an int. The parser's default is the
            // selector's first device id, or 0 when it has no devices.
            int fallbackTargetId = NumberParser.parseInt(deviceSelectorToRemove.getValue(), firstDeviceId);
            int size = size();
            for (; i < size; i++) {
                Widget currWidget = valueAt(i);
                if (currWidget instanceof TargetWidget) {
                    TargetWidget targetWidget = (TargetWidget) currWidget;
                    // Only widgets aimed at the removed selector are retargeted. Children inside
                    // parent widgets are not visited.
                    if (targetWidget.getTargetId() == removedDeviceSelectorId) {
                        targetWidget.setTargetId(fallbackTargetId);
                    }
                } else if (currWidget instanceof MultiTargetWidget) {
                    MultiTargetWidget multiTargetWidget = (MultiTargetWidget) currWidget;
                    if (multiTargetWidget.hasTarget(removedDeviceSelectorId)) {
                        // Multi-target widgets have just the removed selector's target reset, with
                        // null passed as the replacement.
                        multiTargetWidget.reset(removedDeviceSelectorId, null);
                    }
                }
            }
        }
    }

    public void replace(Widget value) {
        int key = value.getId();
        int idx = indexOfKey(key);
        // An unknown id is ignored, so replace never adds a new widget. Going through put keeps
        // the parent keys up to date.
        if (idx >= 0) {
            put(key, value);
        }
    }

    public boolean contains(Widget value) {
        int idx = indexOfKey(value.getId());
        return idx >= 0;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean hasWidgetsOnNotDefaultTab() {
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget currentWidget = valueAt(i);
            int tabId = currentWidget.getTabId();
            // Tab ids of 0 or below count as the default tab.
            if (tabId > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWidgetsOnTab(int tabId) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget currentWidget = valueAt(i);
            int currentTabId = currentWidget.getTabId();
            if (currentTabId == tabId) {
                return true;
            }
        }
        return false;
    }

    public void removeWidgetsOnTab(int tabId) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget currentWidget = valueAt(i);
            int currentTabId = currentWidget.getTabId();
            if (currentTabId == tabId) {
                // The same shift handling as in remove(Widget) keeps the loop from skipping the
                // entry that moves into index i.
                removeAt(i);
                i--;
                size--;
            }
        }
    }

    public void clearAll() {
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget widget = valueAt(i);
            // Only top-level widgets are cleared, and they stay in the list. The caches are
            // dropped afterwards.
            widget.clear();
        }
        clearSearchCache();
    }

    /**
     * Returns the first match, depth first: each widget is checked, then its children, before the
     * next sibling. Matching uses isSame with compatible set to false. A TargetWidget must also
     * point at the id, and a MultiTargetWidget must hold it as a target. Any other widget matches
     * on isSame alone. No cache is used.
     */
    Widget findWidgetByPinAndTargetId(int tagDeviceOrDeviceId, PinType pinType, int pin) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget widget = valueAt(i);
            if (widget.isSame(tagDeviceOrDeviceId, pinType, pin, false)) {
                if (widget instanceof TargetWidget) {
                    TargetWidget targetWidget = (TargetWidget) widget;
                    if (targetWidget.getTargetId() == tagDeviceOrDeviceId) {
                        return widget;
                    }
                } else if (widget instanceof MultiTargetWidget) {
                    MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                    if (multiTargetWidget.hasTarget(tagDeviceOrDeviceId)) {
                        return widget;
                    }
                } else {
                    return widget;
                }
            }

            // The search descends even when the parent itself passed isSame but failed the target
            // check.
            if (widget instanceof ParentWidget) {
                WidgetList widgets = ((ParentWidget) widget).getWidgets();
                if (widgets != null) {
                    Widget taggedWidget = widgets.findWidgetByPinAndTargetId(tagDeviceOrDeviceId, pinType, pin);
                    if (taggedWidget != null) {
                        return taggedWidget;
                    }
                }
            }
        }
        return null;
    }

    private Widget[] findWidgetsByPinAndTargetId(int tagDeviceOrDeviceId, PinType pinType, int pin, boolean compatible,
                                                 List<Tag> tags, boolean mapReferences) {
        Widget[] result = new Widget[0];
        // With forcedTargetId set to 5, a search for 7 returns empty, while a search for 5, or any
        // search when nothing is forced, continues.
        if (forcedTargetId != -1 && forcedTargetId != tagDeviceOrDeviceId) {
            return result;
        }

        initParentWidgetKeys();
        int key = generateSearchCacheKey(tagDeviceOrDeviceId, pinType, pin, compatible);
        int[] cached = widgetIdxSearchCache.get(key);
        // On a miss, the scan stores the id array even when it is empty, so searches with no
        // matches are cached as well.
        if (cached == null) {
            int[] indexes = new int[0];
            int size = size();
            for (int i = 0; i < size; i++) {
                Widget widget = valueAt(i);
                if (widget.isSame(tagDeviceOrDeviceId, pinType, pin, compatible)) {
                    result = ArrayUtils.add(result, widget);
                    // Widget ids are stored rather than positions, so later shifts from removeAt
                    // cannot misalign the cached entries.
                    indexes = ArrayUtils.add(indexes, widget.getId());
                }
            }
            widgetIdxSearchCache.put(key, indexes);
        } else {
            if (cached.length > 0) {
                for (int idx : cached) {
                    // An id removed since caching returns null from get and is skipped.
                    Widget widget = get(idx);
                    if (widget != null) {
                        result = ArrayUtils.add(result, widget);
                    }
                }
            }
        }

        //check only widgets which hierarchy tree is not one level
        if (parentWidgetKeys.length > 0) {
            int size = parentWidgetKeys.length;
            for (int i = 0; i < size; i++) {
                int parentKey = parentWidgetKeys[i];

                Widget widget = get(parentKey);
                // The type is checked again because a stored key can be gone or hold a widget
                // that is not a parent.
                if (widget instanceof ParentWidget) {
                    WidgetList widgets = ((ParentWidget) widget).getWidgets();
                    if (widgets != null) {
                        // Child lists go through the five-argument overload with no tags.
                        // Reference mapping inside a child list therefore only sees device
                        // selectors, not tags.
                        Widget[] taggedWidgets = widgets.findWidgetsByPinAndTargetId(tagDeviceOrDeviceId, pinType, pin, compatible, null);
                        result = ArrayUtils.addAll(result, taggedWidgets);
                    }
                }
            }
        }

        // Only the outer call maps references. The nested searches below pass false, so the
        // expansion stops after one level instead of recursing.
        if (mapReferences) {
            // ids of device selectors and tags that reference this device
            int[] searchCache = widgetTargetSearchCache.get(tagDeviceOrDeviceId);
            if (searchCache == null) {
                searchCache = new int[]{};
                // This includes selectors nested in parent widgets, because getWidgetsByType
                // descends into them.
                Widget[] widgets = getWidgetsByType(WidgetType.DEVICE_SELECTOR);
                for (Widget widget : widgets) {
                    DeviceSelector deviceSelector = (DeviceSelector) widget;
                    if (deviceSelector.isDeviceConnected(tagDeviceOrDeviceId)) {
                        searchCache = ArrayUtils.add(searchCache, deviceSelector.getId());
                    }
                }

                if (tags != null) {
                    for (Tag tag : tags) {
                        if (tag.containsDeviceId(tagDeviceOrDeviceId)) {
                            searchCache = ArrayUtils.add(searchCache, tag.getId());
                        }
                    }
                }

                widgetTargetSearchCache.put(tagDeviceOrDeviceId, searchCache);
            }

            if (searchCache.length > 0) {
                for (int selectorOrTagId : searchCache) {
                    // Ids above 200000 are treated as device selectors. Such a selector
                    // contributes only when the searched device is the one it currently has
                    // selected. Any other id is searched directly as a tag.
                    if (selectorOrTagId > 200000) {
                        Widget widget = this.get(selectorOrTagId);
                        if (widget instanceof DeviceSelector) {
                            DeviceSelector deviceSelector = (DeviceSelector) widget;
                            if (tagDeviceOrDeviceId == deviceSelector.getSelectedDeviceId()) {
                                Widget[] widgets = findWidgetsByPinAndTargetId(selectorOrTagId, pinType, pin, compatible, tags, false);
                                result = ArrayUtils.addAll(result, widgets);
                            }
                        }
                    } else {
                        Widget[] widgets = this.findWidgetsByPinAndTargetId(selectorOrTagId, pinType, pin, compatible, tags, false);
                        result = ArrayUtils.addAll(result, widgets);
                    }
                }
            }
        }

        return result;
    }

    Widget[] findWidgetsByPinAndTargetId(int tagDeviceOrDeviceId, PinType pinType, int pin, boolean compatible, List<Tag> tags) {
        // After the mapped search, a selector id also pulls in widgets aimed at its selected
        // device. An id from 100000 to 199999 is treated as a tag, so for a tag with devices 3 and
        // 4 the result adds the matches for 3 and for 4.
        Widget[] result = findWidgetsByPinAndTargetId(tagDeviceOrDeviceId, pinType, pin, compatible, tags, true);
        if (tagDeviceOrDeviceId >= 200000) {
            Widget widget = this.get(tagDeviceOrDeviceId);
            if (widget instanceof DeviceSelector) {
                DeviceSelector deviceSelector = (DeviceSelector) widget;
                int selectedDeviceId = deviceSelector.getSelectedDeviceId();
                Widget[] widgets = findWidgetsByPinAndTargetId(selectedDeviceId, pinType, pin, compatible, tags, false);
                result = ArrayUtils.addAll(result, widgets);
            }
        } else if (tagDeviceOrDeviceId >= 100000) {
            // a tag: also search the widgets of each of its devices
            Tag tag = Tag.find(tags, tagDeviceOrDeviceId);
            if (tag != null) {
                int[] deviceIds = tag.getDeviceIds();
                for (int deviceId : deviceIds) {
                    // A device id equal to the tag id is skipped, so the tag's own search is not
                    // added a second time.
                    if (deviceId != tagDeviceOrDeviceId) {
                        result = ArrayUtils.addAll(result, findWidgetsByPinAndTargetId(deviceId, pinType, pin, compatible, tags, false));
                    }
                }
            }
        }
        return result;
    }

    Widget[] getWidgetsByTargetId(int targetId, int... deviceIds) {
        Widget[] result = new Widget[0];
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget widget = valueAt(i);

            if (widget instanceof TargetWidget) {
                TargetWidget targetWidget = (TargetWidget) widget;
                int tagOrDeviceId = targetWidget.getTargetId();
                // Top-level TargetWidgets also match any of the given deviceIds.
                // MultiTargetWidgets match only on targetId.
                if (tagOrDeviceId == targetId || ArrayUtils.contains(deviceIds, tagOrDeviceId)) {
                    result = ArrayUtils.add(result, targetWidget);
                }
            } else if (widget instanceof MultiTargetWidget) {
                MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                if (multiTargetWidget.hasTarget(targetId)) {
                    result = ArrayUtils.add(result, multiTargetWidget);
                }
            }

            if (widget instanceof ParentWidget) {
                WidgetList widgets = ((ParentWidget) widget).getWidgets();
                if (widgets != null) {
                    // Children are searched without deviceIds, so inside parent widgets only
                    // targetId counts.
                    Widget[] taggedWidgets = widgets.getWidgetsByTargetId(targetId);
                    result = ArrayUtils.addAll(result, taggedWidgets);
                }
            }
        }
        return result;
    }

    /**
     * Finds widgets by its type
     *
     * @param type a type of widget to search
     * @return the widgets found, empty if none
     */
    public Widget[] getWidgetsByType(WidgetType type) {
        Widget[] result = new Widget[0];
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget widget = valueAt(i);
            // A matching parent is added before its own matching children, which keeps the result
            // in depth-first order.
            if (widget.getType() == type) {
                result = ArrayUtils.add(result, widget);
            }

            if (widget instanceof ParentWidget) {
                WidgetList widgets = ((ParentWidget) widget).getWidgets();
                if (widgets != null) {
                    Widget[] children = widgets.getWidgetsByType(type);
                    if (children.length > 0) {
                        result = ArrayUtils.addAll(result, children);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finds widgets by its type
     *
     * @param types a type of widget to search
     * @return the widgets found, empty if none
     */
    Widget[] getWidgetsByTypes(WidgetType... types) {
        Widget[] result = new Widget[0];
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget widget = valueAt(i);
            // Unlike getWidgetsByType, only top-level widgets are checked. Passing no types
            // returns an empty array.
            if (ArrayUtils.contains(types, widget.getType())) {
                result = ArrayUtils.add(result, widget);
            }
        }
        return result;
    }

    /**
     * Finds first occurance of widget by its type
     *
     * @param type a type of widget to search
     * @return a widget can be null if not found
     */
    public Widget getWidgetByType(WidgetType type) {
        int size = size();
        // Only top-level widgets are checked. Since SparseArray keeps its keys in ascending order,
        // the match with the lowest id is the one returned.
        for (int i = 0; i < size; i++) {
            Widget widget = valueAt(i);
            if (widget.getType() == type) {
                return widget;
            }
        }
        return null;
    }

    public boolean containsWidgetType(WidgetType type) {
        int size = size();
        for (int i = 0; i < size; i++) {
            // This is top level only, so a type that exists only inside a parent widget gives
            // false.
            Widget widget = valueAt(i);
            if (widget.getType() == type) {
                return true;
            }
        }
        return false;
    }

    public List<Widget> toList() {
        // Returns a new list, so adding to it or removing from it leaves this store unchanged.
        List<Widget> widgets = new LinkedList<>();
        int size = size();
        for (int i = 0; i < size; i++) {
            widgets.add(valueAt(i));
        }

        return widgets;
    }

    public Widget[] getWidgetsByGroup(WidgetGroup group) {
        Widget[] result = new Widget[0];
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget widget = valueAt(i);
            // Only top-level widgets are grouped, using the group of each widget's type.
            if (group == widget.getType().getWidgetGroup()) {
                result = ArrayUtils.add(result, widget);
            }
        }
        return result;
    }

    public void clearForcedTargetId() {
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget next = valueAt(i);
            // This sets -1 on every top-level target widget rather than restoring the targets they
            // had before forcing, then lifts the search restriction.
            if (next instanceof TargetWidget) {
                ((TargetWidget) next).setTargetId(-1);
            } else if (next instanceof MultiTargetWidget) {
                ((MultiTargetWidget) next).setTargetId(-1);
            }
        }
        forcedTargetId = -1;
    }

    public void forceTargetId(int id) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Widget next = valueAt(i);
            // Only top-level target widgets are retargeted, and children of parent widgets keep
            // their targets.
            if (next instanceof TargetWidget) {
                ((TargetWidget) next).setTargetId(id);
            } else if (next instanceof MultiTargetWidget) {
                ((MultiTargetWidget) next).setTargetId(id);
            }
        }
        // From here on, every search for an id other than this one returns an empty result.
        forcedTargetId = id;
    }

}
