/*
 * Maps a template's mode string to a constant and the constant to its template class, so a JSON
 * reader can pick the concrete type before reading.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

/**
 * Kind of a device tiles template: a page of widgets, an on/off button or a dimmer. The constant
 * name is the template's JSON "mode", and each constant names the class GsonFactory builds.
 */
public enum TileMode {

    PAGE,
    BUTTON,
    DIMMER;

    /**
     * Matches on the constant name. Null or an unknown name gives PAGE.
     */
    public static TileMode find(String modeStr) {
        // A name scan instead of valueOf never throws on unknown text.
        for (TileMode mode : values()) {
            // toString is called on the constant, not on modeStr, so a null modeStr fails every
            // match and falls through to PAGE.
            if (mode.toString().equals(modeStr)) {
                return mode;
            }
        }
        return PAGE;
    }

    public Class<? extends TileTemplate> getTemplateClass() {
        switch (this) {
            case BUTTON:
                return ButtonTileTemplate.class;
            case DIMMER:
                return DimmerTileTemplate.class;
            // PAGE and any constant without its own case map to the page template.
            default:
                return PageTileTemplate.class;
        }
    }

}
