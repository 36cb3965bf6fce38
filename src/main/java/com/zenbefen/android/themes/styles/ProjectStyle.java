/*
 * Value holder for the project screen: colors, text styles, cell resource names, drag shadow and
 * loader settings. Most fields are filled by Gson; deviceBadge and the two alpha values start at
 * true and 1 and keep those values when the JSON omits them. activeBackgroundColor is the only
 * field with a setter, which is package-private, so only code in this package can change it after
 * loading.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

/**
 * Project Screen Styles
 */
public class ProjectStyle {

    /**
     * Defaults to true, so the badge shows unless the JSON sets false.
     */
    private boolean deviceBadge = true;

    private int linkColor;
    private int backgroundColor;
    private int activeBackgroundColor;
    private int messageBackgroundColor;
    private int headerDeleteWidgetTintColor;
    private int headerDeleteWidgetBackgroundColor;
    private int headerDuplicateWidgetTintColor;
    private int headerDuplicateWidgetBackgroundColor;

    private String messageTextStyle;
    private String errorTextStyle;

    /**
     * JSON keys are "cell" and "highlightCell"; the values are kept as strings, and nothing here
     * turns them into resources.
     */
    @SerializedName("cell")
    private String cellResId;

    @SerializedName("highlightCell")
    private String highlightCellResId;

    /**
     * Starts fully opaque; an absent key keeps 1 rather than the 0 a missing float would give.
     */
    private float widgetDragShadowAlpha = 1f;
    private int widgetDragShadowColor;
    /**
     * Raw numbers with no unit conversion here; a missing key gives 0.
     */
    private int widgetDragShadowRadius;

    private int loaderIndicatorColor;
    private float loaderIndicatorAlpha = 1f;

    public ProjectStyle() {
    }

    public boolean isDeviceBadge() {
        return deviceBadge;
    }

    public int getHeaderDeleteWidgetBackgroundColor() {
        return headerDeleteWidgetBackgroundColor;
    }

    public int getHeaderDeleteWidgetTintColor() {
        return headerDeleteWidgetTintColor;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public String getCellResId() {
        return cellResId;
    }

    public String getHighlightCellResId() {
        return highlightCellResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMessageBackgroundColor() {
        return messageBackgroundColor;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public float getWidgetDragShadowAlpha() {
        return widgetDragShadowAlpha;
    }

    public int getWidgetDragShadowColor() {
        return widgetDragShadowColor;
    }

    public int getWidgetDragShadowRadius() {
        return widgetDragShadowRadius;
    }

    public int getLoaderIndicatorColor() {
        return loaderIndicatorColor;
    }

    public float getLoaderIndicatorAlpha() {
        return loaderIndicatorAlpha;
    }

    public int getActiveBackgroundColor() {
        return activeBackgroundColor;
    }

    /**
     * Package-private, so only code in this package can change the active background after
     * loading.
     */
    void setActiveBackgroundColor(int activeBackgroundColor) {
        this.activeBackgroundColor = activeBackgroundColor;
    }

    public int getHeaderDuplicateWidgetTintColor() {
        return headerDuplicateWidgetTintColor;
    }

    public int getHeaderDuplicateWidgetBackgroundColor() {
        return headerDuplicateWidgetBackgroundColor;
    }
}
