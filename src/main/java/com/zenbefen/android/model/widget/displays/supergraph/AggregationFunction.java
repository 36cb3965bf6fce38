/*
 * Lists the five merge functions a data stream may name, matched to JSON strings by constant name.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

/**
 * How the server merges the raw values that fall into one graph point ("functionType" of a data
 * stream). The constant names are the JSON values.
 */
public enum AggregationFunction {

    AVG,
    MIN,
    MAX,
    SUM,
    MED

}
