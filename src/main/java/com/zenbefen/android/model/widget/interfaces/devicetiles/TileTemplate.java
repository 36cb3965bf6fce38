/*
 * Base for tile templates, holding what every mode shares: a numeric id and its text form, a name,
 * mode, board type, pin, icon, widget list and the ids of the devices using the template. The text
 * id comes from TEMPLATE_ID_FORMAT, either at construction or lazily in getTemplateId when only a
 * mode was given. isChanged reports whether any shared field left its default, so subclasses can
 * add their own checks on top. Equality and hashing use the numeric id only.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.text.TextUtils;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.WidgetList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ArrayUtils;

import java.util.List;
import java.util.Locale;

public abstract class TileTemplate {

    /**
     * Pads the id to at least five digits: id 42 gives TMPL00042, while 123456 keeps all six
     * digits as TMPL123456. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    private static final String TEMPLATE_ID_FORMAT = "TMPL%05d";

    public static final int MIN_SYMBOLS_IN_ID = 5;

    public static String getTemplateId(TileTemplate tileTemplate) {
        return String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, tileTemplate.getId());
    }

    private int id;
    private String templateId;

    private String name;
    private TileMode mode;

    private String boardType = "Generic Board";

    @SerializedName("pin")
    private SplitPin splitPin = new SplitPin();

    private String iconName;

    @Expose
    private WidgetList widgets = new WidgetList();

    private int[] deviceIds = new int[0];

    private boolean showDeviceName = true;

    TileTemplate(int id, TileMode mode) {
        this.id = id;
        this.templateId = String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, id);
        this.mode = mode;
    }

    /**
     * Leaves id at 0 and templateId null; getTemplateId fills in the text id on first use.
     */
    TileTemplate(TileMode mode) {
        this.mode = mode;
    }

    /**
     * Widgets and deviceIds are not taken from the source, so the copy starts with an empty widget
     * list and no devices.
     */
    TileTemplate(TileTemplate another) {
        this.id = another.id;
        this.templateId = another.templateId;

        this.name = another.name;
        this.mode = another.mode;

        this.boardType = another.boardType;
        this.splitPin = new SplitPin(another.splitPin);
        this.iconName = another.iconName;

        this.showDeviceName = another.showDeviceName;
    }

    public void setDefaultTemplateId() {
        templateId = String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, id);
    }

    /**
     * True as soon as a name, a non-empty pin, any widget or any device id is present; a freshly
     * built template returns false.
     */
    public boolean isChanged() {
        if (!TextUtils.isEmpty(name)) {
            return true;
        }
        if (SplitPin.isNotEmpty(splitPin)) {
            return true;
        }
        if (widgets.size() != 0) {
            return true;
        }
        if (deviceIds.length > 0) {
            return true;
        }
        return false;
    }

    public boolean isShowDeviceName() {
        return showDeviceName;
    }

    public void setShowDeviceName(boolean showDeviceName) {
        this.showDeviceName = showDeviceName;
    }

    public abstract int getTileColor();

    public abstract void setTileColor(int tileColor);

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean hasWidgetsOnNotDefaultTab() {
        return widgets.hasWidgetsOnNotDefaultTab();
    }

    public String getTemplateId() {
        if (templateId == null) {
            templateId = String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, id);
        }
        return templateId;
    }

    public int getId() {
        return id;
    }

    public void setDeviceIds(int[] deviceIds) {
        this.deviceIds = deviceIds;
    }

    /**
     * Returns the stored array itself, so writes into it change this template.
     */
    public int[] getDeviceIds() {
        return deviceIds;
    }

    /**
     * Unboxes each element, so a null entry in the list throws NullPointerException.
     */
    public void setDeviceIds(List<Integer> deviceIds) {
        int listSize = deviceIds.size();
        this.deviceIds = new int[listSize];
        for (int i = 0; i < listSize; i++) {
            this.deviceIds[i] = deviceIds.get(i);
        }
    }

    /**
     * ArrayUtils.add returns a new, longer array and does not check for duplicates, so adding the
     * same id twice stores it twice.
     */
    public void addDeviceId(int deviceId) {
        this.deviceIds = ArrayUtils.add(deviceIds, deviceId);
    }

    /**
     * removeElement drops only the first matching id; an absent id leaves the contents unchanged.
     */
    public void removeDeviceId(int deviceId) {
        this.deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);
    }

    void clearDeviceIds() {
        this.deviceIds = new int[0];
    }

    public WidgetList getWidgets() {
        return widgets;
    }

    public String getBoardType() {
        // Falls back to the default when the field was set or deserialized to null.
        if (boardType == null) {
            return "Generic Board";
        }
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TileMode getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TileTemplate that = (TileTemplate) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
