/*
 * Describes a dimmer tile: how it is used (button, page or step), how its value is labelled,
 * formatted and stepped, and its text, tile and level colors. The copy constructor duplicates
 * every field it holds, and isChanged reports whether any of those settings differ from a new
 * template's defaults.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.text.TextUtils;

import com.zenbefen.android.model.additional.Color;
import com.google.gson.annotations.SerializedName;

public class DimmerTileTemplate extends TileTemplate {

    public enum Interaction {
        BUTTON, PAGE, STEP,
    }

    private Interaction interaction = Interaction.PAGE;

    private String valueName;
    private String valueSuffix;
    private int maximumFractionDigits = 2;

    /**
     * The text color is stored under the key "color" when Gson serializes the template.
     */
    @SerializedName("color")
    private Color textColor = new Color();

    private Color tileColor = new Color();
    private Color levelColor = new Color();
    private boolean showTileLabel = true;
    private float step = 1.0f;

    public DimmerTileTemplate() {
        super(TileMode.DIMMER);
    }

    public DimmerTileTemplate(int id) {
        super(id, TileMode.DIMMER);
    }

    /**
     * Colors are copied into this template's own Color objects, so editing the copy does not
     * change the source.
     */
    public DimmerTileTemplate(DimmerTileTemplate template) {
        super(template);
        this.valueName = template.valueName;
        this.maximumFractionDigits = template.maximumFractionDigits;
        this.valueSuffix = template.valueSuffix;
        this.textColor.set(template.textColor);
        this.tileColor.set(template.tileColor);
        this.levelColor.set(template.levelColor);
        this.interaction = template.interaction;
        this.showTileLabel = template.showTileLabel;
        this.step = template.step;
    }

    @Override
    public boolean isChanged() {
        if (!TextUtils.isEmpty(getValueName())
                || !TextUtils.isEmpty(getValueSuffix())) {
            return true;
        }

        if (interaction != Interaction.PAGE
                || maximumFractionDigits != 2) {
            return true;
        }

        if (Float.compare(step, 1.0f) != 0
                || maximumFractionDigits != 2) {
            return true;
        }

        return super.isChanged();
    }

    public Interaction getInteraction() {
        return interaction;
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
    public void setTileColor(int color) {
        this.tileColor.set(color);
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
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

    public void setTextColor(int color) {
        this.textColor.set(color);
    }

    public int getLevelColor() {
        return levelColor.getInt();
    }

    public void setLevelColor(int color) {
        this.levelColor.set(color);
    }

    public void setInteraction(Interaction interaction) {
        this.interaction = interaction;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }
}
