/*
 * Holds a grid of device tiles, where each tile pairs a device with one of several templates and
 * each template owns its own list of child widgets. Tiles carry the live pin values: setValue,
 * isSame, getPins and reset find tiles by device id and then match on their split pin, while
 * hasTarget and device removal work on the device ids kept by the templates. setActiveTile picks
 * which template's widget list getWidgets exposes and forces that list onto the tile's device.
 * sortTiles reorders the tile list in place, and the CUSTOM order reads the position map held in
 * deviceIds.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.util.SparseIntArray;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.ParentWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.RandomUtils;
import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DeviceTiles extends MultiTargetWidget implements ColorWidget, DeviceConnectedWidget, ParentWidget {

    public static final int MIN_ROWS = 0;
    public static final int MAX_ROWS = 8;
    public static final int MIN_COLUMNS = 1;
    public static final int MAX_COLUMNS = 8;
    public static final int TILES_DEVICE_AND_VALUE_MAX_COLUMNS = 5;
    public static final int TILES_ALL_DATA_MAX_COLUMNS = 3;

    private static final int DEFAULT_COLUMNS = TILES_ALL_DATA_MAX_COLUMNS;
    private static final int DEFAULT_ROWS = 0;

    private static final String FORMAT_TEMPLATE_NAME = "Template %s";

    public static final String DEFAULT_PREVIEW_VALUE = "3.14159265";
    public static final float DEFAULT_PREVIEW_FLOAT = 3.14159265f;

    /**
     * Maps a position key to a device id, and CustomComparator sorts tiles by the key that holds
     * their device. It is transient, so serialization skips it and it must be filled again through
     * setDeviceIds.
     */
    private final transient SparseIntArray deviceIds = new SparseIntArray();
    @Expose
    private ArrayList<TileTemplate> templates = new ArrayList<>();
    @Expose
    private ArrayList<Tile> tiles = new ArrayList<>();
    private int rows = DEFAULT_ROWS;
    private int columns = DEFAULT_COLUMNS;
    private SortType sortType = SortType.CUSTOM;
    private TextAlignment alignment = TextAlignment.MIDDLE;
    private Color color = new Color();
    private boolean isDefaultColor = false;
    private boolean disableWhenOffline;

    /**
     * Both active ids use -1 to mean no tile is selected, and getWidgets returns null while the
     * template id is -1. Being transient, a deserialized widget starts with these at 0 rather than
     * -1.
     */
    private transient int activeTemplateId = -1;
    private transient int activeTileId = -1;

    public DeviceTiles() {
        super(WidgetType.DEVICE_TILES);
        setWidth(8);
        setHeight(6);
        enablePinsTransparency();
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors, List<ServerAction> outActions, int dashId) {
        if (updateColors) {
            boolean changed = ColorWidget.changeColor(this, oldTheme, newTheme, true);
            if (changed) {
                outActions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, getId(), getColor()));
            }

            for (TileTemplate template : templates) {
                boolean templateChanged = false;

                // A color is written back, and counted as a change, only when the theme mapping
                // returns a different value.
                int tileColor = ThemableWidget.getColor(template.getTileColor(), oldTheme, newTheme);
                if (tileColor != template.getTileColor()) {
                    templateChanged = true;
                    changed = true;
                    template.setTileColor(tileColor);
                }

                if (template instanceof PageTileTemplate) {
                    PageTileTemplate pageTileTemplate = (PageTileTemplate) template;
                    int textColor = ThemableWidget.getColor(pageTileTemplate.getTextColor(), oldTheme, newTheme);
                    if (textColor != pageTileTemplate.getTextColor()) {
                        templateChanged = true;
                        changed = true;
                        pageTileTemplate.setTextColor(textColor);
                    }
                } else if (template instanceof DimmerTileTemplate) {
                    DimmerTileTemplate pageTileTemplate = (DimmerTileTemplate) template;

                    int textColor = ThemableWidget.getColor(pageTileTemplate.getTextColor(), oldTheme, newTheme);
                    if (textColor != pageTileTemplate.getTextColor()) {
                        templateChanged = true;
                        changed = true;
                        pageTileTemplate.setTextColor(textColor);
                    }

                    int levelColor = ThemableWidget.getColor(pageTileTemplate.getLevelColor(), oldTheme, newTheme);
                    if (levelColor != pageTileTemplate.getLevelColor()) {
                        templateChanged = true;
                        changed = true;
                        pageTileTemplate.setLevelColor(levelColor);
                    }

                } else if (template instanceof ButtonTileTemplate) {
                    ButtonTileTemplate buttonTileTemplate = (ButtonTileTemplate) template;
                    ButtonTileTemplate.State state = buttonTileTemplate.getStateOn();

                    int stateOnTileColor = ThemableWidget.getColor(state.getTileColor(), oldTheme, newTheme);
                    if (stateOnTileColor != state.getTileColor()) {
                        templateChanged = true;
                        changed = true;
                        state.setTileColor(stateOnTileColor);
                    }

                    int iconColor = ThemableWidget.getColor(state.getIconColor(), oldTheme, newTheme);
                    if (iconColor != state.getIconColor()) {
                        templateChanged = true;
                        changed = true;
                        state.setIconColor(iconColor);
                    }

                    int textColor = ThemableWidget.getColor(state.getTextColor(), oldTheme, newTheme);
                    if (textColor != state.getTextColor()) {
                        templateChanged = true;
                        changed = true;
                        state.setTextColor(textColor);
                    }
                }

                // Each template gets at most one action, however many of its colors changed.
                if (templateChanged) {
                    outActions.add(new UpdateDeviceTilesTemplateAction(dashId, getId(), template));
                }
            }

            return changed;
        }
        return false;
    }

    @Override
    public void initTheme(AppTheme newTheme) {
        // Sets the widget color from the theme's grid element color and alpha, parsed together.
        int color = newTheme.parseColor(newTheme.widget.deviceTiles.getGridElementColor(),
                newTheme.widget.deviceTiles.getGridElementAlpha());
        setColor(color);
    }

    @Override
    public boolean isDeviceRemovalAllowed() {
        return true;
    }

    @Override
    public boolean isChanged(Project project) {
        if (columns != DEFAULT_COLUMNS || rows != DEFAULT_ROWS) {
            return true;
        }

        if (disableWhenOffline || alignment != TextAlignment.MIDDLE) {
            return true;
        }

        if (templates.size() > 0) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        for (TileTemplate template : templates) {
            template.clearDeviceIds();
        }
        tiles.clear();
    }

    @Override
    public void copy(Widget sourceWidget) {
        super.copy(sourceWidget);
        if (sourceWidget instanceof DeviceTiles) {
            DeviceTiles tiles = (DeviceTiles) sourceWidget;
            this.columns = tiles.getColumns();
            this.rows = tiles.getRows();
            this.alignment = tiles.alignment;
            // Writes the source color into this widget's own Color object, so the two widgets do
            // not share one instance.
            this.color.set(tiles.color);
            this.isDefaultColor = tiles.isDefaultColor;
            this.disableWhenOffline = tiles.disableWhenOffline;
        }
    }

    public boolean isDisableWhenOffline() {
        return disableWhenOffline;
    }

    public void setDisableWhenOffline(boolean disableWhenOffline) {
        this.disableWhenOffline = disableWhenOffline;
    }

    @Override
    public int getColor() {
        return this.color.getInt();
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        isDefaultColor = defaultColor;
    }

    public TextAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public SparseIntArray getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(SparseIntArray source) {
        // Copies each entry into the existing map instead of keeping the caller's array, so later
        // edits to the source do not reach this widget.
        deviceIds.clear();
        for (int i = 0, size = source.size(); i < size; i++) {
            deviceIds.put(source.keyAt(i), source.valueAt(i));
        }
    }

    public void swapDeviceIds(int sourceTileId, int targetTileId) {
        // -1 stands for a missing key, so the swap only happens when both keys are present. A
        // stored value of -1 would read as missing too.
        int sourceValue = deviceIds.get(sourceTileId, -1);
        int targetValue = deviceIds.get(targetTileId, -1);
        if (sourceValue != -1 && targetValue != -1) {
            deviceIds.put(sourceTileId, targetValue);
            deviceIds.put(targetTileId, sourceValue);
        }
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setActiveTile(Tile activeTile) {
        // On null, the template must be looked up before the active ids are reset, so that its
        // forced target can be cleared on the template that was active.
        if (activeTile == null) {
            TileTemplate template = getTemplateById(activeTemplateId);
            activeTemplateId = -1;
            activeTileId = -1;

            if (template != null) {
                template.getWidgets().clearForcedTargetId();
            }
            return;
        }

        // Selecting the same template and device again does nothing. On a switch, getWidgets runs
        // while the old template id is still set, so clearAll empties the widget list of the
        // previous template before the ids move on.
        if (activeTemplateId != activeTile.getTemplateId() || activeTileId != activeTile.getDeviceId()) {
            WidgetList activeWidgetList = getWidgets();
            if (activeWidgetList != null) {
                activeWidgetList.clearAll();
            }

            this.activeTemplateId = activeTile.getTemplateId();
            this.activeTileId = activeTile.getDeviceId();

            TileTemplate template = getTemplateById(activeTemplateId);
            if (template != null) {
                int deviceId = activeTile.getDeviceId();
                // Points every widget in the template at the tile's device for as long as this
                // tile stays active.
                template.getWidgets().forceTargetId(deviceId);
            }
        }
    }

    @Override
    public WidgetList getWidgets() {
        if (activeTemplateId == -1) {
            return null;
        }

        TileTemplate template = getTemplateById(activeTemplateId);
        if (template == null) {
            return null;
        }

        return template.getWidgets();
    }

    @Override
    public List<Widget> getAllWidgets() {
        List<Widget> widgets = new LinkedList<>();
        for (TileTemplate template : templates) {
            widgets.addAll(template.getWidgets().toList());
        }
        return widgets;
    }

    @Override
    public Widget getWidget(int id) {
        for (TileTemplate template : templates) {
            Widget widget = template.getWidgets().get(id);
            if (widget != null) {
                return widget;
            }
        }
        return null;
    }

    public ArrayList<Tile> getTiles() {
        return tiles;
    }

    public ArrayList<TileTemplate> getTemplates() {
        return templates;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public boolean contains(Widget widget) {
        for (TileTemplate template : templates) {
            if (template.getWidgets().contains(widget)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the widget list of the first template that contains the widget, or null.
     */
    public WidgetList getWidgets(Widget inWidget) {
        for (TileTemplate template : templates) {
            WidgetList widgets = template.getWidgets();
            if (widgets.contains(inWidget)) {
                return widgets;
            }
        }
        return null;
    }

    public TileTemplate getTemplateById(int templateId) {
        for (TileTemplate template : templates) {
            if (template.getId() == templateId) {
                return template;
            }
        }
        return null;
    }

    /**
     * Matches on the template's string id with case ignored, unlike getTemplateById, which
     * compares the numeric id.
     */
    public TileTemplate getTemplateByID(String templateId) {
        for (TileTemplate template : templates) {
            if (template.getTemplateId().equalsIgnoreCase(templateId)) {
                return template;
            }
        }
        return null;
    }

    public Tile getTileByDeviceId(int deviceId) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() == deviceId) {
                return tile;
            }
        }
        return null;
    }

    @Override
    public int[] getTargets() {
        int[] arr = new int[tiles.size()];
        int sz = 0;
        for (Tile tile : tiles) {
            arr[sz++] = tile.getDeviceId();
        }
        return arr;
    }

    @Override
    public boolean hasTarget(int deviceId) {
        for (TileTemplate template : templates) {
            if (ArrayUtils.contains(template.getDeviceIds(), deviceId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Pin[] getPins(int targetId) {
        List<Pin> pins = new LinkedList<>();
        for (Tile tile : tiles) {
            SplitPin splitPin = tile.getSplitPin();

            if (SplitPin.isNotEmpty(splitPin)) {
                if (tile.getDeviceId() == targetId) {
                    pins.add(new Pin(splitPin.getPinIndex(), splitPin.getPinType()));
                }
            }
        }

        return pins.toArray(new Pin[0]);
    }

    @Override
    public void initTargetModel(int deviceId, HardwareModel hardwareModel) {
        //do nothing
    }

    @Override
    public boolean onTargetModelChanged(int deviceId, HardwareModel oldModel, HardwareModel newModel, int dashId, List<ServerAction> actions) {
        return false;
    }

    @Override
    public void reset(int deviceId, HardwareModel model) {
        for (Tile tile : tiles) {
            SplitPin splitPin = tile.getSplitPin();
            if (splitPin == null) {
                continue;
            }

            int targetId = tile.getDeviceId();
            if (targetId != deviceId) {
                continue;
            }

            if (model == null) {
                splitPin.setUiPin(null);
            } else {
                tile.onTargetModelChange(model);
            }
        }
    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean compatible) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() != targetId) {
                continue;
            }

            SplitPin splitPin = tile.getSplitPin();
            if (splitPin != null && splitPin.getPinIndex() == pinIndex && splitPin.getPinType() == pinType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() != targetId) {
                continue;
            }

            SplitPin splitPin = tile.getSplitPin();
            if (splitPin != null && splitPin.getPinIndex() == pinIndex && splitPin.getPinType() == pinType) {
                splitPin.setValue(value);
            }
        }
    }

    @Override
    public boolean isDeviceConnected(int deviceId) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() == deviceId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDeviceRemoved(int deviceId, int projectId, List<ServerAction> outActions) {
        // Removes the id from every template that holds it, so a device shared by two templates
        // leaves both.
        for (TileTemplate template : templates) {
            if (ArrayUtils.contains(template.getDeviceIds(), deviceId)) {
                template.removeDeviceId(deviceId);
            }
        }
    }

    @Override
    public void removeNotExistingDevices(List<Device> devices, int projectId, List<ServerAction> outActions) {
        for (TileTemplate template : templates) {
            // Iterates over a clone so removing ids from the template does not disturb the array
            // being walked.
            for (int deviceId : ArrayUtils.clone(template.getDeviceIds())) {
                if (Device.find(devices, deviceId) == null) {
                    template.removeDeviceId(deviceId);
                }
            }
        }
    }

    /**
     * Sorts the tile list in place according to the widget's sort type. A sort type that matches
     * none of the branches leaves the order as it is. The name and template comparators drop their
     * list reference after sorting.
     */
    public static void sortTiles(Project project, DeviceTiles tilesWidget) {
        SortType sortType = tilesWidget.getSortType();
        if (sortType == SortType.DEVICE_NAME_ASC || sortType == SortType.DEVICE_NAME_DESC) {
            DeviceNameComparator comparator = new DeviceNameComparator(project.getDevices(), sortType == SortType.DEVICE_NAME_DESC);
            Collections.sort(tilesWidget.getTiles(), comparator);
            comparator.destroy();
        } else if (sortType == SortType.TEMPLATE_NAME_ASC || sortType == SortType.TEMPLATE_NAME_DESC) {
            TemplateIndexComparator comparator = new TemplateIndexComparator(tilesWidget.getTemplates(), sortType == SortType.TEMPLATE_NAME_DESC);
            Collections.sort(tilesWidget.getTiles(), comparator);
            comparator.destroy();
        } else if (sortType == SortType.CUSTOM) {
            SparseIntArray deviceIds = tilesWidget.getDeviceIds();
            Collections.sort(tilesWidget.getTiles(), new CustomComparator(deviceIds));
        }
    }

    /**
     * Builds a new template but does not add it to the list; the caller must do that. Its name
     * counts the templates that already exist, so with 2 templates it becomes "Template 3". Button
     * templates get a 0 to 1 pin range, while dimmer and the default page templates get 0 to 255.
     * On a light theme the content color is the theme's dark color, and otherwise it is the light
     * color.
     */
    public TileTemplate createTileTemplate(TileMode mode, AppTheme theme) {
        int tileColor = getColor();
        String templateName = String.format(FORMAT_TEMPLATE_NAME, getTemplates().size() + 1);
        TileTemplate template;

        switch (mode) {
            case BUTTON: {
                ButtonTileTemplate buttonTileTemplate = new ButtonTileTemplate(getNextTileTemplateId());
                buttonTileTemplate.setName(templateName);
                buttonTileTemplate.getSplitPin().setMin(0f);
                buttonTileTemplate.getSplitPin().setMax(1f);
                template = buttonTileTemplate;

                int contentColor = theme.isLight() ?
                        theme.getDarkColor() :
                        theme.getLightColor();

                ButtonTileTemplate.State stateOff = buttonTileTemplate.getStateOff();
                stateOff.setTileColor(tileColor);
                stateOff.setIconColor(contentColor);
                stateOff.setTextColor(contentColor);

                ButtonTileTemplate.State stateOn = buttonTileTemplate.getStateOn();
                // The "on" state uses the theme's primary color, while the "off" state uses the
                // widget color, so the two states look different.
                stateOn.setTileColor(theme.getPrimaryColor());
                stateOn.setIconColor(contentColor);
                stateOn.setTextColor(contentColor);
            }
            break;

            case DIMMER: {
                DimmerTileTemplate dimmerTileTemplate = new DimmerTileTemplate(getNextTileTemplateId());
                dimmerTileTemplate.setName(templateName);
                dimmerTileTemplate.getSplitPin().setMin(0f);
                dimmerTileTemplate.getSplitPin().setMax(255f);
                template = dimmerTileTemplate;

                int contentColor = theme.isLight() ?
                        theme.getDarkColor() :
                        theme.getLightColor();

                dimmerTileTemplate.setTextColor(contentColor);
                dimmerTileTemplate.setTileColor(tileColor);
                dimmerTileTemplate.setLevelColor(tileColor);
            }
            break;

            // Any mode other than BUTTON or DIMMER produces a page template.
            default: {
                PageTileTemplate pageTileTemplate = new PageTileTemplate(getNextTileTemplateId());
                pageTileTemplate.setName(templateName);
                pageTileTemplate.getSplitPin().setMin(0f);
                pageTileTemplate.getSplitPin().setMax(255f);
                template = pageTileTemplate;

                pageTileTemplate.setTextColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
                pageTileTemplate.setTileColor(tileColor);
            }
            break;
        }

        return template;
    }

    /**
     * Draws a random id and draws again, recursively, whenever it equals the id of a template
     * already in the list.
     */
    private int getNextTileTemplateId() {
        int id = RandomUtils.randomNumber100k();
        for (TileTemplate template : templates) {
            if (id == template.getId()) {
                return getNextTileTemplateId();
            }
        }
        return id;
    }

    /**
     * Orders tiles by the key that deviceIds maps to their device id. It works on a clone, so
     * changes to the widget's map during the sort cannot affect it.
     */
    private static final class CustomComparator implements Comparator<Tile> {

        private SparseIntArray deviceIds;

        CustomComparator(SparseIntArray deviceIds) {
            this.deviceIds = deviceIds.clone();
        }

        @Override
        public int compare(Tile tile1, Tile tile2) {
            Integer v1 = getDeviceIndex(tile1.getDeviceId());
            Integer v2 = getDeviceIndex(tile2.getDeviceId());
            return v1.compareTo(v2);
        }

        private Integer getDeviceIndex(int deviceId) {
            int idx = deviceIds.indexOfValue(deviceId);
            // A device with no entry yields -1 from indexOfValue, so it sorts before any tile with
            // a non-negative key.
            return idx >= 0 ? deviceIds.keyAt(idx) : idx;
        }

    }

    /**
     * Orders tiles by where their template sits in the template list, and reverse flips the sign
     * of the result. A template id that is not found counts as the list size, so with 3 templates
     * a missing one ranks at 3, after every known template.
     */
    private static final class TemplateIndexComparator implements Comparator<Tile> {

        private ArrayList<TileTemplate> templates;
        private boolean reverse;

        TemplateIndexComparator(ArrayList<TileTemplate> templates, boolean reverse) {
            this.templates = templates;
            this.reverse = reverse;
        }

        void destroy() {
            templates = null;
        }

        @Override
        public int compare(Tile tile1, Tile tile2) {
            Integer v1 = getTemplateIndex(tile1.getTemplateId());
            Integer v2 = getTemplateIndex(tile2.getTemplateId());

            return v1.compareTo(v2) * (reverse ? -1 : 1);
        }

        private Integer getTemplateIndex(int templateId) {
            int index = 0;
            for (TileTemplate template : templates) {
                if (template.getId() == templateId) {
                    break;
                }
                index++;
            }

            return index;
        }

    }

    /**
     * Orders tiles by device name with a plain case-sensitive comparison, and reverse flips the
     * sign. A device that is not found, or has a null name, counts as "", so it sorts first in
     * ascending order.
     */
    private static final class DeviceNameComparator implements Comparator<Tile> {

        private ArrayList<Device> devices;
        private boolean reverse;

        DeviceNameComparator(ArrayList<Device> devices, boolean reverse) {
            this.devices = devices;
            this.reverse = reverse;
        }

        void destroy() {
            this.devices = null;
        }

        @Override
        public int compare(Tile tile1, Tile tile2) {
            String v1 = getDeviceName(tile1.getDeviceId());
            String v2 = getDeviceName(tile2.getDeviceId());

            return v1.compareTo(v2) * (reverse ? -1 : 1);
        }

        private String getDeviceName(int deviceId) {
            for (Device device : devices) {
                if (device.getId() == deviceId) {
                    String name = device.getName();
                    return name == null ? "" : name;
                }
            }
            return "";
        }

    }

}
