/*
 * Base model for every widget: its type, id, tab, grid position and size, and an optional label.
 * The type fixes the initial size and must match for copy to succeed. Subclasses override copy,
 * isChanged and updateProperty and call up to this class, so each level adds its own fields.
 * equals and hashCode use only the concrete class, id and type. prepareForExport resets the
 * default-color flag and detaches child target ids.
 */
package com.zenbefen.android.model.widget;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

public abstract class Widget {

    /**
     * Default value range 0..255, used by ranged widgets and by RGB split pins.
     */
    public static final int DEFAULT_MIN = 0;
    public static final int DEFAULT_MAX = 255;

    /**
     * Fraction-digit settings: 0 turns fractions off, -1 is the automatic setting and 5 is the
     * upper bound that Slider accepts.
     */
    public static final int FRACTION_DISABLED = 0;
    public static final int FRACTION_AUTO = -1;
    public static final int FRACTION_MAX = 5;

    private WidgetType type;

    private int id = 0;
    private int tabId = 0;
    private int x;
    private int y;
    private int height;
    private int width;
    private String label;

    /**
     * Transient, so Gson neither writes nor reads it. It stays false until a subclass calls
     * enablePinsTransparency, and while it is true updateProperty ignores "color".
     */
    private transient boolean isPinTransparent = false;

    protected Widget() {
    }

    public Widget(WidgetType widgetType) {
        this.type = widgetType;

        Size size = widgetType.getSize();
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    public void copy(Widget src) {
        // The type check runs first, so nothing is copied between mismatched widgets. id and type
        // themselves are never copied.
        if (src.type != this.type) {
            throw new IllegalArgumentException("Wrong type");
        }
        this.width = src.width;
        this.height = src.height;
        this.x = src.x;
        this.y = src.y;
        this.label = src.label;
        this.tabId = src.tabId;
    }

    public void prepareForExport() {
        if (this instanceof ColorWidget) {
            ColorWidget colorOnePinWidget = (ColorWidget) this;
            colorOnePinWidget.setDefaultColor(false);
        }
        if (this instanceof ParentWidget) {
            ParentWidget parentWidget = (ParentWidget) this;
            for (Widget widget : parentWidget.getAllWidgets()) {
                if (widget instanceof TargetWidget) {
                    TargetWidget targetWidget = (TargetWidget) widget;
                    // -1 detaches each child from its target, so the exported layout carries no
                    // target id.
                    targetWidget.setTargetId(-1);
                } else if (widget instanceof MultiTargetWidget) {
                    MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                    multiTargetWidget.setTargetId(-1);
                }
            }
        }
    }

    public boolean isChanged(Project project) {
        // At this level only a non-empty label counts as a customisation; subclasses add their own
        // settings.
        return !TextUtils.isEmpty(label);
    }

    public void updateProperty(String property, String data) {
       if ("label".equals(property)) {
            this.label = data;
        } else if ("color".equals(property) && !isPinTransparent() && this instanceof ColorWidget) {
            ColorWidget colorOnePinWidget = (ColorWidget) this;
            int newColor = colorOnePinWidget.getColor();
            try {
                // If the string cannot be parsed, the widget's current color is kept.
                newColor = Color.parseColor(data);
            } catch (IllegalArgumentException e) {
                //no op
            }
            // Translucent colors are forced opaque, so "#80FF0000" becomes 0xFFFF0000. Six-digit
            // strings already parse with alpha 255.
            if (Color.alpha(newColor) < 255) {
                newColor = ColorUtils.setAlphaComponent(newColor, 255);
            }

            colorOnePinWidget.setColor(newColor);
            colorOnePinWidget.setDefaultColor(false);
        }
    }

    public boolean isPinTransparent() {
        return isPinTransparent;
    }

    protected void enablePinsTransparency() {
        this.isPinTransparent = true;
    }

    public WidgetType getType() {
        return type;
    }

    protected void setType(WidgetType type) {
        this.type = type;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getSquare() {
        // Area in grid cells; a 4x3 widget gives 12.
        return width * height;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public Size getSize() {
        return new Size(width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof keeps equals symmetric across subclasses
        // that share an id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Widget widget = (Widget) o;

        return id == widget.id && type == widget.type;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Widget{" +
                "tabId=" + tabId +
                ", label='" + label + '\'' +
                ", type=" + type +
                ", id=" + id +
                ", x=" + x +
                ", y=" + y +
                ", height=" + height +
                ", width=" + width +
                '}';
    }

    public boolean checkAndFix() {
        return false;
    }

    /**
     * Method default action for widget.
     */
    public void clear() {
        //no op
    }

    public boolean isActive() {
        return false;
    }

    public abstract void setValue(final int targetId, final PinType pinType, final int pinIndex, final String value, final boolean compatible);

    public abstract boolean isSame(final int targetId, final PinType pinType, final int pinIndex, final boolean compatible);
}
