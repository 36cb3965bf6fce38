/*
 * Holds the settings of a page-mode tile template: how a value is named, suffixed, rounded, sized
 * and colored, and whether the tile label shows. Each constructor passes TileMode.PAGE to
 * TileTemplate, which keeps the shared name, pin, widgets and device list. The copy constructor
 * duplicates both layers, and isChanged adds its own default checks on top of the parent's.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.text.TextUtils;

import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.google.gson.annotations.SerializedName;

public class PageTileTemplate extends TileTemplate {

    private int maximumFractionDigits = 2;

    /**
     * Serialized under the JSON key color, while tileColor keeps its field name.
     */
    @SerializedName("color")
    private Color textColor = new Color();
    private Color tileColor = new Color();

    private FontSize fontSize = FontSize.MEDIUM;

    private boolean showTileLabel = true;

    private String valueName;
    private String valueSuffix;

    public PageTileTemplate() {
        super(TileMode.PAGE);
    }

    PageTileTemplate(int id) {
        super(id, TileMode.PAGE);
    }

    /**
     * Colors are written into this instance's own Color objects through set instead of sharing the
     * source's references, so later set calls on the copy's colors leave the source's Color
     * objects alone.
     */
    public PageTileTemplate(PageTileTemplate tileTemplate) {
        super(tileTemplate);

        this.valueName = tileTemplate.valueName;
        this.maximumFractionDigits = tileTemplate.maximumFractionDigits;
        this.valueSuffix = tileTemplate.valueSuffix;
        this.textColor.set(tileTemplate.textColor);
        this.tileColor.set(tileTemplate.tileColor);
        this.fontSize = tileTemplate.fontSize;
        this.showTileLabel = tileTemplate.showTileLabel;
    }

    /**
     * Reports a change when any page field leaves its default: a non-empty name or suffix, a font
     * size other than MEDIUM, or a fraction-digit count other than 2. For example, setting 3
     * digits returns true before the parent is asked. Colors and showTileLabel are not checked
     * here.
     */
    @Override
    public boolean isChanged() {
        //name, splitPin, widgets count, deviceIds [] - handled in parent
        if (!TextUtils.isEmpty(getValueName())) {
            return true;
        }
        if (!TextUtils.isEmpty(getValueSuffix())) {
            return true;
        }

        if (getFontSize() != FontSize.MEDIUM) {
            return true;
        }

        if (maximumFractionDigits != 2) {
            return true;
        }

        return super.isChanged();
    }

    public boolean isShowTileLabel() {
        return showTileLabel;
    }

    public void setShowTileLabel(boolean showTileLabel) {
        this.showTileLabel = showTileLabel;
    }

    @Override
    public int getTileColor() {
        return tileColor.getInt();
    }

    @Override
    public void setTileColor(int tileColor) {
        this.tileColor.set(tileColor);
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public String getValueSuffix() {
        return valueSuffix;
    }

    public void setValueSuffix(String valueSuffix) {
        this.valueSuffix = valueSuffix;
    }

    public int getTextColor() {
        return textColor.getInt();
    }

    public void setTextColor(int textColor) {
        this.textColor.set(textColor);
    }
}
