/*
 * Plain JSON holder for a pin range and an array of op strings, with public fields and no logic.
 */
package com.zenbefen.android.model.boards.json;

public class VirtualGroup {

    /**
     * pinsRange is read as {first, last}, both included: {0, 127} gives V0..V127.
     */
    public int[] pinsRange;
    public String[] ops;

}
