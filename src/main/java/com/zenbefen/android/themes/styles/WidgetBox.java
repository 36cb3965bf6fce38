/*
 * Holds the colors, alphas and text style keys for a widget box panel, including three energy icon
 * colors and the styling of an add-energy element. It has no setters and no explicit constructor,
 * and no method here writes any field, so each getter returns whatever value the instance was
 * built or filled with.
 */
package com.zenbefen.android.themes.styles;

public class WidgetBox {

    private int infoColor;
    /**
     * infoAlpha has no initializer and so defaults to 0, while separatorAlpha starts at 1; an
     * instance that never assigns them reports different alphas for the two.
     */
    private float infoAlpha;
    private int iconColor;

    private int backgroundColor;

    private int separatorColor;
    private float separatorAlpha = 1f;

    /**
     * Text styles are referenced by string key rather than TextStyle objects; an unassigned key
     * makes its getter return null.
     */
    private String widgetGroupTextStyle;
    private String widgetNameTextStyle;
    private String widgetInstalledTextStyle;
    private String energyStatusTextStyle;
    private String widgetEnergyCostTextStyle;

    private String addEnergyTextStyle;
    /**
     * The three energy icon colors are returned unchanged by their own getters; no code here
     * chooses among them.
     */
    private int widgetEnergyIconColor;
    private int widgetMidEnergyIconColor;
    private int widgetLowEnergyIconColor;
    private int addEnergyBackgroundColor;
    private String energyBalanceTextStyle;

    public int getInfoColor() {
        return infoColor;
    }

    public float getInfoAlpha() {
        return infoAlpha;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public float getSeparatorAlpha() {
        return separatorAlpha;
    }

    public String getWidgetGroupTextStyle() {
        return widgetGroupTextStyle;
    }

    public String getWidgetNameTextStyle() {
        return widgetNameTextStyle;
    }

    public String getWidgetInstalledTextStyle() {
        return widgetInstalledTextStyle;
    }

    public String getEnergyStatusTextStyle() {
        return energyStatusTextStyle;
    }

    public String getWidgetEnergyCostTextStyle() {
        return widgetEnergyCostTextStyle;
    }

    public int getWidgetEnergyIconColor() {
        return widgetEnergyIconColor;
    }

    public String getAddEnergyTextStyle() {
        return addEnergyTextStyle;
    }

    public int getAddEnergyBackgroundColor() {
        return addEnergyBackgroundColor;
    }

    public int getWidgetMidEnergyIconColor() {
        return widgetMidEnergyIconColor;
    }

    public int getWidgetLowEnergyIconColor() {
        return widgetLowEnergyIconColor;
    }

    public String getEnergyBalanceTextStyle() {
        return energyBalanceTextStyle;
    }
}
