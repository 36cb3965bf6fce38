/*
 * Holds a board's name and its pin map, read from JSON.
 */
package com.zenbefen.android.model.boards.json;

import com.google.gson.annotations.Expose;

public class Board {

    @Expose
    public String name;

    public PinMappings map;

}
