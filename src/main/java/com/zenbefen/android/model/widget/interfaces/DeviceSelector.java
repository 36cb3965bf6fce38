/*
 * Models a dashboard widget, bound to no pin, that holds a list of device ids and the one
 * currently chosen. The choice is kept twice, as the string value and as the cached int
 * selectedDeviceId, and setValue, setSelectedDeviceId and refresh each update both together. The
 * device list changes through addDeviceId, onDeviceRemoved and removeNotExistingDevices; the last
 * two call refresh, so a removed selection falls back to the first remaining id or to none. Theme
 * changes recolour the icon and text and add at most one server action per call to a
 * caller-supplied list.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class DeviceSelector extends NoPinWidget implements ColorWidget, DeviceConnectedWidget {

    /**
     * Hint shown while nothing is picked; isChanged treats this value the same as an empty hint.
     */
    public static final String DEFAULT_HINT = "Choose Device...";
    public static final int DEFAULT_ID = 200000;

    /**
     * Ids of the devices offered for selection; it starts empty, and addDeviceId keeps the entries
     * unique.
     */
    private int[] deviceIds = new int[0];
    private FontSize fontSize = FontSize.MEDIUM;
    private Color iconColor = new Color();
    private Color color = new Color();
    private boolean isDefaultColor = true;
    private boolean showIcon = true;
    private String hint = DEFAULT_HINT;
    //current value
    private String value;
    /**
     * The parsed form of value, or -1 when nothing is selected; transient, so Java serialization
     * skips it, and getSelectedDeviceId parses value again when it reads -1.
     */
    private transient int selectedDeviceId = -1;

    public DeviceSelector() {
        super(WidgetType.DEVICE_SELECTOR);
        setWidth(4);
        setHeight(1);
    }

    @Override
    public void copy(Widget fromWidget) {
        // Only settings are copied here; the current selection on this widget stays as it was.
        super.copy(fromWidget);

        if (fromWidget instanceof DeviceSelector) {
            DeviceSelector menu = (DeviceSelector) fromWidget;
            // The device ids go into a new array, so a later add or remove on one widget leaves
            // the other widget's list unchanged.
            this.deviceIds = ArrayUtils.clone(menu.getDeviceIds());

            this.fontSize = menu.fontSize;
            // Colours are copied by int value into this widget's own Color objects rather than
            // sharing the source's instances.
            this.iconColor.set(menu.iconColor.getInt());
            this.color.set(menu.color.getInt());
            this.isDefaultColor = menu.isDefaultColor;
            this.showIcon = menu.showIcon;
            this.hint = menu.hint;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // An empty or null hint counts as the default, so only a non-empty hint other than
        // DEFAULT_HINT, a non-medium font or a hidden icon marks the widget as changed before the
        // parent check runs.
        if (this.fontSize != FontSize.MEDIUM || (!TextUtils.isEmpty(this.hint) && !TextUtils.equals(this.hint, DEFAULT_HINT)) || !this.showIcon) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public void initTheme(AppTheme theme) {
        // The text colour is picked to contrast the theme: dark on a light theme, light otherwise.
        setColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
        this.iconColor.set(theme.getDefaultColor(WidgetType.DEVICE_SELECTOR));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors, List<ServerAction> actionList, int dashId) {
        boolean isColorChanged = false;

        // ThemableWidget.getColor maps the icon colour from the old theme to the new one; if the
        // result differs, an UpdateWidgetAction built from the whole widget is queued.
        int newColor = ThemableWidget.getColor(this.iconColor.getInt(), oldTheme, newTheme);
        if (newColor != this.iconColor.getInt()) {
            ServerAction updateAction = new UpdateWidgetAction(dashId, this);
            actionList.add(updateAction);

            this.iconColor.set(newColor);
            isColorChanged = true;
        }

        if (ColorWidget.changeColor(this, oldTheme, newTheme, updateColors)) {
            // When that update action is already queued, no separate colour-property action is
            // added, so each call queues at most one action.
            if (!isColorChanged) {
                SetWidgetPropertyAction setProperty = SetWidgetPropertyAction.newColorChangeAction(dashId, getId(), this.getColor());
                actionList.add(setProperty);
            }
            isColorChanged = true;
        }

        return isColorChanged;
    }

    public int[] getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(int[] deviceIds) {
        this.deviceIds = deviceIds;
    }

    /**
     * A duplicate id is ignored, so adding 5 twice leaves a single 5 in the list.
     */
    public void addDeviceId(int deviceId) {
        if (!ArrayUtils.contains(deviceIds, deviceId)) {
            deviceIds = ArrayUtils.add(deviceIds, deviceId);
        }
    }

    public void removeDeviceId(Integer deviceId) {
        // removeElement drops the first occurrence; an id that is not in the list leaves the array
        // as it is.
        deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);
    }

    @Override
    public boolean isDeviceConnected(int deviceId) {
        return ArrayUtils.contains(deviceIds, deviceId);
    }

    @Override
    public boolean isDeviceRemovalAllowed() {
        return false;
    }

    @Override
    public void onDeviceRemoved(int deviceId, int projectId, List<ServerAction> actions) {
        // The selection is reset only when the removed device was the one selected, and the check
        // compares against the string value.
        deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);

        if (String.valueOf(deviceId).equals(value)) {
            refresh();
        }
    }

    @Override
    public void removeNotExistingDevices(List<Device> devices, int projectId, List<ServerAction> actions) {
        // Missing ids are collected first and removed in one step; e.g. ids {1, 2, 3} with only
        // devices 1 and 3 present give deleteIds {2}.
        int[] deleteIds = new int[0];

        for (int deviceId : deviceIds) {
            Device device = Device.find(devices, deviceId);
            if (device == null) {
                deleteIds = ArrayUtils.add(deleteIds, deviceId);
            }
        }

        if (deleteIds.length > 0) {
            deviceIds = ArrayUtils.removeElements(deviceIds, deleteIds);

            // getSelectedDeviceId is used so that a selection known only through value is parsed
            // before the check.
            if (ArrayUtils.contains(deleteIds, getSelectedDeviceId())) {
                refresh();
            }
        }
    }

    /**
     * Falls back to the first remaining device, e.g. ids {5, 7} select 5 with value "5"; an empty
     * list clears value to null and the id to -1.
     */
    private void refresh() {
        if (deviceIds.length > 0) {
            selectedDeviceId = deviceIds[0];
            value = String.valueOf(selectedDeviceId);
        } else {
            value = null;
            selectedDeviceId = -1;
        }
    }

    @Override
    public int getColor() {
        return color.getInt();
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
    public void setDefaultColor(boolean isDefaultColor) {
        this.isDefaultColor = isDefaultColor;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        if (value != null) {
            // Non-numeric text leaves the cached id at the fallback -1 while value keeps the text.
            this.selectedDeviceId = NumberParser.parseInt(value, -1);
        } else {
            this.selectedDeviceId = -1;
        }
    }

    public void setSelectedDeviceId(int selectedDeviceId) {
        this.selectedDeviceId = selectedDeviceId;
        this.value = String.valueOf(selectedDeviceId);
    }

    public int getSelectedDeviceId() {
        // When the cached id is -1, it is parsed again from value and cached; e.g. value "12"
        // returns 12 from then on.
        if (selectedDeviceId == -1 && value != null) {
            selectedDeviceId = NumberParser.parseInt(value, -1);
        }

        return selectedDeviceId;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public int getIconColor() {
        return iconColor.getInt();
    }

    public void setIconColor(int iconColor) {
        this.iconColor.set(iconColor);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }
}
