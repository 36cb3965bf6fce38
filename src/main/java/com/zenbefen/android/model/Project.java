/*
 * Holds one dashboard: its widgets, the devices it talks to and the tags that group devices, plus
 * display settings such as theme, color and per-tab scroll positions. Top-level widgets sit in a
 * WidgetList, and ParentWidget instances hold further children that several lookups search one
 * level down. A target id is read by numeric range: ids of 200000 and up name a DeviceSelector
 * widget whose value picks a device, ids from 100000 name a tag whose first device is used, and
 * lower ids name a device directly. changeTheme and onDeviceModelChanged add ServerAction objects
 * to a list for the caller to send. New device, tag and widget ids are drawn at random and redrawn
 * by recursion until they don't collide with an existing id.
 */
package com.zenbefen.android.model;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.RandomUtils;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.ParentWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.themes.AppTheme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class Project implements Comparable<Project> {

    /**
     * Maps a tab id to its saved vertical scroll offset; transient, so Java serialization leaves
     * it out, and the final field is never replaced.
     */
    private final transient SparseIntArray scrollCache = new SparseIntArray();
    private int id;
    private String name;
    /**
     * Stays -1 until setParentId is called.
     */
    private int parentId = -1;
    private long createdAt;
    private long updatedAt;
    /**
     * Stores only the theme name; setTheme(AppTheme) and changeTheme both write theme.getName()
     * here.
     */
    private String theme = "Zenbefen";
    private boolean keepScreenOn = false;
    private boolean isActive = false;
    private boolean isAppConnectedOn = false;
    private boolean isNotificationsOff = false;
    private boolean isShared = false;
    private boolean widgetBackgroundOn = false;
    private boolean isPreview;
    /**
     * Packed color value read and written through Color.getInt and Color.set; setColor does not
     * change isDefaultColor, so callers set that flag separately.
     */
    private Color color = new Color();
    private boolean isDefaultColor = true;
    /**
     * Top-level widgets only; children of a ParentWidget live in that parent's own WidgetList and
     * are reached through getWidget, getAllWidgets and removeWidget.
     */
    private WidgetList widgets = new WidgetList();
    /**
     * The device with id 0 is the default device, since getNextDeviceId returns 0 while the list
     * is empty.
     */
    private ArrayList<Device> devices = new ArrayList<>();

    /**
     * Each tag has an id in the tag range and a list of device ids; widgets that target a tag id
     * act on the tag's devices.
     */
    private ArrayList<Tag> tags = new ArrayList<>();

    public int getColor() {
        return color.getInt();
    }

    public void setColor(int color) {
        this.color.set(color);
    }

    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    public void setDefaultColor(boolean defaultColor) {
        isDefaultColor = defaultColor;
    }

    public boolean isWidgetBackgroundOn() {
        return widgetBackgroundOn;
    }

    public void setWidgetBackgroundOn(boolean widgetBackgroundOn) {
        this.widgetBackgroundOn = widgetBackgroundOn;
    }

    /**
     * Walks every widget, children included, and gives each ColorWidget still on its default color
     * the new theme's default for its type; widgets with a custom color keep it. Unlike
     * changeTheme, it builds no server actions.
     */
    public void setTheme(AppTheme theme) {
        List<Widget> widgets = getAllWidgets();
        for (Widget widget : widgets) {
            if (widget instanceof ColorWidget) {
                ColorWidget colorWidget = (ColorWidget) widget;
                if (colorWidget.isDefaultColor()) {
                    colorWidget.setColor(theme.getDefaultColor(widget.getType()));
                }
            }
        }

        setTheme(theme.getName());
    }

    /**
     * Collects requests for themed widgets.
     *
     * @return collected requests
     */
    public List<ServerAction> changeTheme(AppTheme theme, AppTheme prevTheme, boolean updateColors) {
        // Each ThemableWidget appends its own actions to this shared list and receives the project
        // id; it takes the previous theme first and the new one second, the reverse of this
        // method's arguments.
        List<ServerAction> requests = new ArrayList<>();

        List<Widget> widgets = getAllWidgets();
        for (Widget widget : widgets) {
            if (widget instanceof ThemableWidget) {
                ((ThemableWidget) widget).changeTheme(prevTheme, theme, updateColors, requests, id);
            }
        }

        // The name is stored only after every widget has seen both themes.
        setTheme(theme.getName());

        return requests;
    }

    /**
     * Visits only top-level widgets, and of those only TargetWidget and MultiTargetWidget.
     * deviceId is read by range: a DeviceSelector id, a tag id or a plain device id. Single-target
     * widgets queue an UpdateWidgetAction only when their own onTargetModelChanged reports a
     * change, while multi-target widgets add their actions themselves. For example, deviceId
     * 250000 names a selector whose value "17" updates a TargetWidget whose target is 17.
     */
    public void onDeviceModelChanged(int deviceId, HardwareModel prev, HardwareModel curr, List<ServerAction> actions) {
        // Holds the last tag matched; the tag search is repeated for each widget in the loop.
        Tag tag = null;
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget widget = widgets.valueAt(i);
            if (widget instanceof TargetWidget || widget instanceof MultiTargetWidget) {
                if (deviceId >= 200000) { //this is a device selector
                    // getWidget also searches children, so the selector may sit inside a parent
                    // widget; if the id isn't a DeviceSelector, the widget is left alone.
                    Widget deviceSelector = getWidget(deviceId);

                    if (deviceSelector instanceof DeviceSelector) {
                        DeviceSelector selector = (DeviceSelector) deviceSelector;

                        // Parses the selector's value with 0 as the fallback, and 0 is the default
                        // device's id.
                        int selectedDeviceId = NumberParser.parseInt(selector.getValue(), 0);
                        if (widget instanceof TargetWidget) {
                            boolean hasChanges = false;
                            TargetWidget targetWidget = (TargetWidget) widget;
                            if (targetWidget.getTargetId() == selectedDeviceId) {
                                // A TargetWidget changes only when it targets the device the
                                // selector currently picks.
                                hasChanges = targetWidget.onTargetModelChanged(prev, curr);
                            }
                            if (hasChanges) {
                                actions.add(new UpdateWidgetAction(widget.getId(), targetWidget));
                            }
                        } else { //multi
                            MultiTargetWidget multiWidget = (MultiTargetWidget) widget;
                            // Multi-target widgets are matched on the selector id itself, not on
                            // the device it selects.
                            if (multiWidget.hasTarget(deviceId)) {
                                multiWidget.onTargetModelChanged(deviceId, prev, curr, id, actions);
                            }
                        }
                    }
                } else if (deviceId >= 100000) { //this is tag
                    boolean isFound = false;
                    for (Tag dbTag : tags) {
                        if (dbTag.getId() == deviceId) {
                            tag = dbTag;
                            isFound = true;
                            break;
                        }
                    }

                    //if found
                    if (isFound) {
                        // From here on, the tag's id is what each widget's target is compared
                        // with.
                        int tagId = tag.getId();
                        if (widget instanceof TargetWidget) {
                            boolean hasChanges = false;
                            TargetWidget targetWidget = (TargetWidget) widget;
                            if (targetWidget.getTargetId() == tagId) {
                                hasChanges = targetWidget.onTargetModelChanged(prev, curr);
                            }
                            if (hasChanges) {
                                actions.add(new UpdateWidgetAction(widget.getId(), targetWidget));
                            }
                        } else { //multi
                            MultiTargetWidget multiWidget = (MultiTargetWidget) widget;
                            if (multiWidget.hasTarget(tagId)) {
                                multiWidget.onTargetModelChanged(tagId, prev, curr, id, actions);
                            }
                        }
                    }
                } else {
                    // Plain device ids below 100000 are compared straight against each widget's
                    // target.
                    if (widget instanceof TargetWidget) {
                        boolean hasChanges = false;
                        TargetWidget targetWidget = (TargetWidget) widget;
                        if (targetWidget.getTargetId() == deviceId) {
                            hasChanges = targetWidget.onTargetModelChanged(prev, curr);
                        }
                        if (hasChanges) {
                            actions.add(new UpdateWidgetAction(widget.getId(), targetWidget));
                        }
                    } else { //multi
                        MultiTargetWidget multiWidget = (MultiTargetWidget) widget;
                        if (multiWidget.hasTarget(deviceId)) {
                            multiWidget.onTargetModelChanged(deviceId, prev, curr, id, actions);
                        }
                    }
                }
            }
        }

    }

    /**
     * Counts top-level widgets bound to a device. A TargetWidget counts when it targets the device
     * or any tag containing it. A MultiTargetWidget counts when hasTarget accepts the device id. A
     * DeviceConnectedWidget counts only when the device is connected and isDeviceRemovalAllowed is
     * false. Target and multi-target widgets count whatever their removal setting.
     */
    public int countWidgetsByTargetIdThatDoNotAllowRemoval(int targetId) {
        int count = 0;
        // ArrayUtils.add returns a new array each time, so tagIds is reassigned on every match.
        int[] tagIds = {};

        for (Tag tagItem : getTags()) {
            if (tagItem.containsDeviceId(targetId)) {
                tagIds = ArrayUtils.add(tagIds, tagItem.getId());
            }
        }

        int size = widgets.size();
        for (int i = 0; i < size; i++) {
            Widget widget = widgets.valueAt(i);
            if (widget instanceof TargetWidget) {
                int itemTargetId = ((TargetWidget) widget).getTargetId();
                if (itemTargetId == targetId || ArrayUtils.contains(tagIds, itemTargetId)) {
                    count++;
                }
            } else if (widget instanceof MultiTargetWidget) {
                MultiTargetWidget multiWidget = (MultiTargetWidget) widget;
                if (multiWidget.hasTarget(targetId)) {
                    count++;
                }
            } else if (widget instanceof DeviceConnectedWidget) {
                DeviceConnectedWidget deviceConnectedWidget = (DeviceConnectedWidget) widget;
                if (deviceConnectedWidget.isDeviceConnected(targetId) && !deviceConnectedWidget.isDeviceRemovalAllowed()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Same matching as the count above, but it returns on the first hit, and a DeviceSelector that
     * has the device connected also counts. Only top-level widgets are checked.
     */
    public boolean hasWidgetsAndSelectorByDeviceId(int targetId) {
        int[] tagIds = {};

        for (Tag tagItem : getTags()) {
            if (tagItem.containsDeviceId(targetId)) {
                tagIds = ArrayUtils.add(tagIds, tagItem.getId());
            }
        }

        int size = widgets.size();
        for (int i = 0; i < size; i++) {
            Widget widget = widgets.valueAt(i);
            if (widget instanceof TargetWidget) {
                int itemTargetId = ((TargetWidget) widget).getTargetId();
                if (itemTargetId == targetId || ArrayUtils.contains(tagIds, itemTargetId)) {
                    return true;
                }
            } else if (widget instanceof MultiTargetWidget) {
                MultiTargetWidget multiWidget = (MultiTargetWidget) widget;
                if (multiWidget.hasTarget(targetId)) {
                    return true;
                }
            } else if (widget instanceof DeviceSelector) {
                DeviceSelector deviceSelector = (DeviceSelector) widget;
                if (deviceSelector.isDeviceConnected(targetId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adding a BLUETOOTH or BLUETOOTH_SERIAL widget raises every top-level FrequencyWidget below
     * 1000 to exactly 1000, so 500 becomes 1000 while 2000 is left alone. It also clears isShared.
     * Other widget types are added with no side effects.
     */
    public void addWidget(Widget widget) {
        WidgetType type = widget.getType();

        if (type == WidgetType.BLUETOOTH || type == WidgetType.BLUETOOTH_SERIAL) {
            int size = widgets.size();
            for (int i = 0; i < size; i++) {
                Widget item = widgets.valueAt(i);
                if (item instanceof FrequencyWidget) {
                    FrequencyWidget freqWidget = (FrequencyWidget) item;
                    if (freqWidget.getFrequency() < 1000) {
                        freqWidget.setFrequency(1000);
                    }
                }
            }

            isShared = false;
        }

        // The widget is added at top level; children are not added through this method.
        widgets.add(widget);
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        // The search cache is cleared only when the flag actually flips, so setting the same value
        // again keeps cached results.
        if (isActive != active) {
            widgets.clearSearchCache();
        }
        isActive = active;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public boolean isAppConnectedOn() {
        return isAppConnectedOn;
    }

    public void setAppConnectedOn(boolean appConnectedOn) {
        isAppConnectedOn = appConnectedOn;
    }

    public boolean isNotificationsOff() {
        return isNotificationsOff;
    }

    public void setNotificationsOff(boolean notificationsOff) {
        isNotificationsOff = notificationsOff;
    }

    /**
     * A tab with no saved offset reads as 0.
     */
    public int getScrollY(int tabId) {
        return scrollCache.get(tabId, 0);
    }

    public void setScrollY(int tabId, int widgetY) {
        scrollCache.put(tabId, widgetY);
    }

    public SparseIntArray getScrollCache() {
        return scrollCache;
    }

    /**
     * Returns the first top-level widget whose id matches, or asks each ParentWidget in turn for a
     * child with that id, going one level down through its getWidget. Returns null when nothing
     * matches.
     */
    public Widget getWidget(int id) {
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget widget = widgets.valueAt(i);
            if (widget.getId() == id) {
                return widget;
            } else if (widget instanceof ParentWidget) {
                Widget childWidget = ((ParentWidget) widget).getWidget(id);
                if (childWidget != null) {
                    return childWidget;
                }
            }
        }

        return null;
    }

    public Widget findWidgetByPinAndTargetId(int targetId, PinType pinType, int pin) {
        return widgets.findWidgetByPinAndTargetId(targetId, pinType, pin);
    }

    public Widget[] findWidgetsByPinAndTargetId(int targetId, PinType pinType, int pin) {
        return findWidgetsByPinAndTargetId(targetId, pinType, pin, false);
    }

    /**
     * Passes the project's tags so that widgets targeting a tag that holds the device can match as
     * well; includePinmap is handed on unchanged.
     */
    public Widget[] findWidgetsByPinAndTargetId(int targetId, PinType pinType, int pin, boolean includePinmap) {
        return widgets.findWidgetsByPinAndTargetId(targetId, pinType, pin, includePinmap, tags);
    }

    /**
     * Replaces the stored widget and stamps updatedAt with the wall clock in milliseconds; no
     * other mutator here touches updatedAt.
     */
    public void updateWidget(Widget widget) {
        widgets.replace(widget);
        updatedAt = System.currentTimeMillis();
    }

    /**
     * Tries the top-level list first. Otherwise it removes the widget from every ParentWidget
     * whose child list contains it, not just the first such parent.
     */
    public void removeWidget(Widget widget) {
        if (widgets.contains(widget)) {
            widgets.remove(widget);
        } else {
            int count = widgets.size();
            for (int i = 0; i < count; i++) {
                Widget item = widgets.valueAt(i);
                if (item instanceof ParentWidget) {
                    WidgetList children = ((ParentWidget) item).getWidgets();
                    if (children != null) {
                        if (children.contains(widget)) {
                            children.remove(widget);
                        }
                    }
                }
            }
        }
    }

    /**
     * DeviceSelector widgets draw from their own id range through getNextDeviceSelectorId. Other
     * types get a random id that is checked against top-level widgets with ids up to 200000, and
     * against the children of parent widgets through indexOfKey on their list. Any collision
     * starts over with a fresh draw by recursion, so each retry adds a stack frame.
     */
    public int getNextWidgetId(WidgetType type) {
        if (type == WidgetType.DEVICE_SELECTOR) {
            return getNextDeviceSelectorId();
        }

        int nextId = RandomUtils.randomNumber200k();

        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget widget = widgets.valueAt(i);
            int id = widget.getId();
            if (id <= 200000) {
                if (id == nextId) {
                    return getNextWidgetId(type);
                } else if (widget instanceof ParentWidget) {
                    WidgetList children = ((ParentWidget) widget).getWidgets();
                    if (children != null) {
                        int keyIndex = children.indexOfKey(nextId);
                        if (keyIndex > 0) {
                            return getNextWidgetId(type);
                        }
                    }
                }
            }
        }
        return nextId;
    }

    /**
     * Selector ids are checked only against top-level widgets whose id is 200000 or more; a clash
     * triggers a fresh recursive draw.
     */
    private int getNextDeviceSelectorId() {
        int nextId = RandomUtils.randomNumber200000To300000();

        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget widget = widgets.valueAt(i);
            int id = widget.getId();
            if (id >= 200000 && id == nextId) {
                return getNextDeviceSelectorId();
            }
        }
        return nextId;
    }

    public WidgetList getWidgets() {
        return widgets;
    }

    /**
     * Starts from the top-level list and appends each ParentWidget's children after all the
     * top-level entries. Parents whose getAllWidgets returns null add nothing.
     */
    public List<Widget> getAllWidgets() {
        List<Widget> allWidgets = widgets.toList();
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget widget = widgets.valueAt(i);
            if (widget instanceof ParentWidget) {
                List<Widget> children = ((ParentWidget) widget).getAllWidgets();
                if (children != null) {
                    allWidgets.addAll(children);
                }
            }
        }
        return allWidgets;
    }

    /**
     * True for anything missing from the top-level list, including a widget that isn't in the
     * project at all.
     */
    public boolean isChildWidget(Widget widget) {
        return !widgets.contains(widget);
    }

    /**
     * Returns the first top-level ParentWidget that contains the widget, or null when none does.
     */
    public Widget getParentOf(Widget widget) {
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget item = widgets.valueAt(i);
            if (item instanceof ParentWidget) {
                ParentWidget parentWidget = (ParentWidget) item;
                if (parentWidget.contains(widget)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A DeviceTiles parent returns the list it gives for that particular widget through
     * getWidgets(widget); any other parent returns its whole child list. Returns null when no
     * parent holds the widget.
     */
    public WidgetList getAllChildrenFromParentOf(Widget widget) {
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget item = widgets.valueAt(i);
            if (item instanceof ParentWidget) {
                ParentWidget parentWidget = (ParentWidget) item;
                if (parentWidget.contains(widget)) {
                    if (item instanceof DeviceTiles) {
                        DeviceTiles deviceTiles = (DeviceTiles) item;
                        return deviceTiles.getWidgets(widget);
                    } else {
                        return parentWidget.getWidgets();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tab 0 is the default tab, so any top-level widget with a tab id above 0 makes this true.
     */
    public boolean hasWidgetsOnNotDefaultTab() {
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget item = widgets.valueAt(i);
            if (item.getTabId() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * ArrayUtils.add makes a new array on each match, so the result is built fresh and holds the
     * tags in list order.
     */
    public Tag[] getTagsByDeviceId(int deviceId) {
        Tag[] dbTags = {};
        for (Tag item : tags) {
            if (item.containsDeviceId(deviceId)) {
                dbTags = ArrayUtils.add(dbTags, item);
            }
        }
        return dbTags;
    }

    /**
     * Also passes the ids of the tags that contain the device, so widgets that target such a tag
     * are returned with those that target the device itself.
     */
    public Widget[] getWidgetsByTargetId(int targetId) {
        int[] tagIds = {};

        for (Tag item : tags) {
            if (item.containsDeviceId(targetId)) {
                tagIds = ArrayUtils.add(tagIds, item.getId());
            }
        }

        return widgets.getWidgetsByTargetId(targetId, tagIds);
    }

    /**
     * Returns the first top-level match in WidgetList order, or null; children are not searched.
     */
    public Widget getWidgetByType(WidgetType type) {
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget widget = widgets.valueAt(i);
            if (widget.getType() == type) {
                return widget;
            }
        }

        return null;
    }

    public Widget[] getWidgetsByType(WidgetType type) {
        return widgets.getWidgetsByType(type);
    }

    public Widget[] getWidgetsByTypes(WidgetType... types) {
        return widgets.getWidgetsByTypes(types);
    }

    public Widget[] getWidgetsByGroup(WidgetGroup group) {
        // This local array shadows the field, which is why the loop reads this.widgets.
        Widget[] widgets = {};

        int count = this.widgets.size();
        for (int i = 0; i < count; i++) {
            Widget widget = this.widgets.valueAt(i);
            if (widget.getType().getWidgetGroup() == group) {
                widgets = ArrayUtils.add(widgets, widget);
            }
        }

        return widgets;
    }

    /**
     * GPS_STREAMING, GPS_TRIGGER and MAP are the types that count here; only top-level widgets are
     * checked.
     */
    public boolean containsLocationWidgets() {
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget item = widgets.valueAt(i);
            WidgetType type = item.getType();
            if (type == WidgetType.GPS_STREAMING
                    || type == WidgetType.GPS_TRIGGER
                    || type == WidgetType.MAP) {
                return true;
            }
        }

        return false;
    }

    public boolean containsOrientationWidgets() {
        // The only type checked here is TWO_AXIS_JOYSTICK.
        return containsWidgetType(WidgetType.TWO_AXIS_JOYSTICK);
    }

    public boolean containsWidgetType(WidgetType widgetType) {
        return widgets.containsWidgetType(widgetType);
    }

    //------- Devices

    public int getNextDeviceId() {
        // The first device always gets id 0, the default device. Later ones draw randomly through
        // randomNumber100000 and redraw by recursion on a clash.
        if (devices.isEmpty()) {
            return 0;
        }

        int nextId = RandomUtils.randomNumber100000();
        for (Device item : devices) {
            if (nextId == item.getId()) {
                return getNextDeviceId();
            }
        }

        return nextId;
    }

    public int getNextTagId() {
        // Tag ids come from randomNumber100000To200000, so they fall in the range that getDevice
        // and getDeviceToken read as tags; a clash redraws by recursion.
        int nextId = RandomUtils.randomNumber100000To200000();
        for (Tag item : tags) {
            if (item.getId() == nextId) {
                return getNextTagId();
            }
        }
        return nextId;
    }

    public Device getDefaultDevice() {
        // getDevice throws when id 0 is missing, so callers check hasDefaultDevice first.
        return getDevice(0);
    }

    public boolean hasDefaultDevice() {
        return containsDevice(0);
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public boolean containsDevice(int deviceId) {
        for (Device item : devices) {
            if (item.getId() == deviceId) {
                return true;
            }
        }

        return false;
    }

    public boolean containsDeviceWithBoardType(String boardType) {
        for (Device item : devices) {
            // TextUtils.equals treats two nulls as equal, so a null board type matches a device
            // whose board type is null.
            if (TextUtils.equals(item.getBoardType(), boardType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves a target id in stages. A selector id returns the device named by the selector's
     * parsed value. A tag id returns the tag's first device. Failing those, it looks for a device
     * with exactly this id. Stages fall through, so an id of 250000 whose selector can't be
     * resolved goes on to the tag search and then the direct search before the exception.
     */
    public Device getDevice(int id) {
        if (id >= 200000) {
            Widget widget = getWidget(id);

            if (widget instanceof DeviceSelector) {
                DeviceSelector selector = (DeviceSelector) widget;
                int deviceId = NumberParser.parseInt(selector.getValue(), 0);
                for (Device item : devices) {
                    if (item.getId() == deviceId) {
                        return item;
                    }
                }
            }
        }

        if (id >= 100000) {
            for (Tag tag : tags) {
                if (tag.getId() != id) {
                    continue;
                }

                //the first device of the tag is used
                int[] deviceIds = tag.getDeviceIds();
                // A tag with no device ids is skipped, and the search moves on to the direct
                // device match.
                if (deviceIds.length > 0) {
                    int deviceId = deviceIds[0];
                    for (Device device : devices) {
                        if (device.getId() == deviceId) {
                            return device;
                        }
                    }
                }
            }
        }

        // Direct lookup; it also runs when selector or tag resolution found nothing.
        for (Device item : devices) {
            if (item.getId() == id) {
                return item;
            }
        }

        // Throws rather than returning null, unlike getDeviceToken(int), which returns null when
        // nothing matches.
        throw new IllegalArgumentException("device with such deviceId does not exist");
    }

    public void addDevice(Device device) {
        // Removing first means re-adding a device equal by Device.equals replaces it and moves it
        // to the end, so no duplicate is kept.
        devices.remove(device);
        devices.add(device);
    }

    public void removeDevice(Device device) {
        devices.remove(device);
    }

    /**
     * Stops after the first device with this id, so only one entry is removed.
     */
    public void removeDeviceById(int deviceId) {
        Iterator<Device> it = devices.iterator();

        while (it.hasNext()) {
            Device device = it.next();
            if (device.getId() == deviceId) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Returns the token of the first device in list order with this connection type, or null.
     */
    public String getDeviceToken(ConnectionType connectionType) {
        for (Device item : devices) {
            if (item.getConnectionType() == connectionType) {
                return item.getToken();
            }
        }

        return null;
    }

    public Device getDeviceByConnectionType(ConnectionType connectionType) {
        for (Device item : devices) {
            if (item.getConnectionType() == connectionType) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first device whose connection type is not among those given, or null. With no
     * arguments this is simply the first device.
     */
    public Device getDeviceByConnectionTypeExcept(ConnectionType... connectionTypes) {
        for (Device item : devices) {
            ConnectionType connectionType = item.getConnectionType();

            boolean found = false;
            for (ConnectionType connectionTypeItem : connectionTypes) {
                if (connectionType == connectionTypeItem) {
                    found = true;
                }
            }

            if (!found) {
                return item;
            }
        }
        return null;
    }

    /**
     * True as soon as any device has any of the given connection types.
     */
    public boolean containsDeviceWithAnyConnection(ConnectionType... connectionTypes) {
        for (Device item : devices) {
            ConnectionType connectionType = item.getConnectionType();
            for (ConnectionType connectionTypeItem : connectionTypes) {
                if (connectionType == connectionTypeItem) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false the moment any device's type differs from any given type. So it stays true
     * only when every device's type equals every listed type; for example, passing two different
     * types with even one device gives false. No devices or no arguments give true.
     */
    public boolean containsDeviceWithOnlyConnection(ConnectionType... connectionTypes) {
        for (Device item : devices) {
            ConnectionType connectionType = item.getConnectionType();
            for (ConnectionType connectionTypeItem : connectionTypes) {
                if (connectionType != connectionTypeItem) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean containsDeviceWithConnection(ConnectionType connectionType) {
        for (Device item : devices) {
            if (item.getConnectionType() == connectionType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same range dispatch as getDevice, but the ranges don't fall through: each branch searches
     * only its own kind. Any failed lookup ends in null instead of an exception.
     */
    public String getDeviceToken(int targetId) {
        if (targetId < 100000) {
            for (Device item : devices) {
                if (item.getId() == targetId) {
                    return item.getToken();
                }
            }
        } else if (targetId < 200000) {
            boolean isFound = false;
            Tag tagMatched = null;
            for (Tag tag : tags) {
                if (tag.getId() == targetId) {
                    tagMatched = tag;
                    isFound = true;
                    break;
                }
            }

            //if found
            if (isFound) {
                //the first device of the tag is used
                int[] deviceIds = tagMatched.getDeviceIds();
                if (deviceIds.length > 0) {
                    int deviceId = deviceIds[0];

                    for (Device device : devices) {
                        if (device.getId() == deviceId) {
                            return device.getToken();
                        }
                    }
                }
            }
        } else {
            // Ids of 200000 and up are treated as DeviceSelector widget ids.
            Widget widget = getWidget(targetId);

            if (widget instanceof DeviceSelector) {
                DeviceSelector selector = (DeviceSelector) widget;
                int deviceId = NumberParser.parseInt(selector.getValue(), 0);
                for (Device item : devices) {
                    if (item.getId() == deviceId) {
                        return item.getToken();
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public boolean containsTag(int tagId) {
        for (Tag tagItem : tags) {
            if (tagItem.getId() == tagId) {
                return true;
            }
        }
        return false;
    }

    public void addTag(Tag tag) {
        // Same replace-and-move-to-end step as addDevice, using Tag.equals.
        tags.remove(tag);
        tags.add(tag);
    }

    /**
     * Removes at most one tag with this id. The widget search cache is cleared only when a tag was
     * actually removed, since searches such as findWidgetsByPinAndTargetId take the tags into
     * account.
     */
    public void removeTagById(int tagId) {
        Iterator<Tag> it = tags.iterator();

        while (it.hasNext()) {
            Tag tag = it.next();
            if (tag.getId() == tagId) {
                it.remove();
                widgets.clearSearchCache();
                break;
            }
        }
    }

    /**
     * Throws when no tag has this id; the lookup by name below returns null instead.
     */
    public Tag getTag(int tagId) {
        for (Tag item : tags) {
            if (item.getId() == tagId) {
                return item;
            }
        }

        throw new IllegalArgumentException("tag with such tagId does not exist");
    }

    public Tag getTag(String tagName) {
        for (Tag item : tags) {
            // StringUtils.equals is null-safe, so a null name matches a tag whose name is null.
            if (StringUtils.equals(item.getName(), tagName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Equality and hashCode use only id, so two projects with the same id count as the same
     * whatever their content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Project project = (Project) o;

        return id == project.id;

    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Orders projects by createdAt, oldest first; equal timestamps compare as 0 whatever the ids.
     */
    @Override
    public int compareTo(Project o) {
        return createdAt < o.createdAt ? -1 : (createdAt == o.createdAt ? 0 : 1);
    }

    @Override
    public String toString() {
        // Reports only id, name, timestamps and theme, under the label Dashboard.
        return "Dashboard{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", theme='" + theme + '\'' +
                '}';
    }
}
