/*
 * Each constant carries its wire name twice. @SerializedName decides how Gson writes and reads the
 * constant, and the name field serves the string lookup in getProperty, so the two must always be
 * changed together.
 */
package com.zenbefen.android.model.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Widget properties the server (and eventor SET_PROP actions) may change by name. Each constant
 * carries the name used on the wire, which is also the name updateProperty checks.
 */
public enum WidgetProperty {

    @SerializedName("label")
    LABEL("label"),
    @SerializedName("color")
    COLOR("color"),
    @SerializedName("onLabel")
    ON_LABEL("onLabel"),
    @SerializedName("offLabel")
    OFF_LABEL("offLabel"),
    @SerializedName("onColor")
    ON_COLOR("onColor"),
    @SerializedName("offColor")
    OFF_COLOR("offColor"),
    @SerializedName("onBackColor")
    ON_BACK_COLOR("onBackColor"),
    @SerializedName("labels")
    LABELS("labels"),
    @SerializedName("min")
    MIN("min"),
    @SerializedName("max")
    MAX("max"),
    @SerializedName("low")
    LOW("low"),
    @SerializedName("high")
    HIGH("high"),
    @SerializedName("step")
    STEP("step"),
    @SerializedName("suffix")
    SUFFIX("suffix"),
    @SerializedName("maximumFractionDigits")
    MAXIMUM_FRACTION_DIGITS("maximumFractionDigits"),
    @SerializedName("valueFormatting")
    VALUE_FORMATTING("valueFormatting"),
    /**
     * The wire name keeps the is prefix, so lookups must use isOnPlay.
     */
    @SerializedName("isOnPlay")
    IS_ON_PLAY("isOnPlay"),
    @SerializedName("url")
    URL("url"),
    @SerializedName("urls")
    URLS("urls"),
    @SerializedName("opacity")
    OPACITY("opacity"),
    @SerializedName("scale")
    SCALE("scale"),
    @SerializedName("rotation")
    ROTATION("rotation"),
    @SerializedName("value")
    VALUE("value");

    /**
     * This field does not replace Enum.name(), which still returns the constant name such as
     * LABEL; this field holds the wire name such as label.
     */
    public final String name;

    WidgetProperty(String name) {
        this.name = name;
    }

    /**
     * The property with this wire name (case-sensitive), or null for names widgets do not handle.
     */
    public static WidgetProperty getProperty(String name) {
        for (WidgetProperty property : values()) {
            // Exact, case-sensitive match, so Label or LABEL gives null.
            if (property.name.equals(name)) {
                return property;
            }
        }
        return null;
    }

}
