/*
 * A fixed set of units, each carrying its display suffix. The constant's own name is the JSON
 * value, so renaming a constant changes what is read and written.
 */
package com.zenbefen.android.model.device.metafields;

/**
 * Unit of a measurement or cost meta field, with the suffix shown after the number. The constant
 * names are the JSON values.
 */
public enum MeasurementUnit {

    /**
     * The degree sign is part of the suffix. Kelvin has none.
     */
    Celsius("°C"),
    Fahrenheit("°F"),
    Kelvin("K"),
    Percentage("%"),
    Meter("m"),
    Centimeter("cm"),
    Millimeter("mm"),
    Kilometer("km"),
    Inch("in"),
    Foot("ft"),
    Mile("mi"),
    Gram("g"),
    Kilogram("kg"),
    Ton("t"),
    Pound("lb"),
    Liter("l"),
    Milliliter("ml"),
    Gallon("gal"),
    /**
     * The suffix holds a superscript three, a non-ASCII character, as the degree suffixes also do.
     */
    CubicMeter("m³"),
    Second("s"),
    Minute("min"),
    Hour("h"),
    Day("d"),
    Watt("W"),
    Kilowatt("kW"),
    KilowattHour("kWh"),
    Volt("V"),
    Ampere("A"),
    Pascal("Pa"),
    Bar("bar"),
    Lux("lx"),
    Decibel("dB");

    private final String suffix;

    MeasurementUnit(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

}
