package com.zenbefen.android.themes.styles;

/**
 * The "Battery" section of the purchases screen style. That screen is not part of this app, so no
 * field is read from here yet.
 */
public class Battery {
}
