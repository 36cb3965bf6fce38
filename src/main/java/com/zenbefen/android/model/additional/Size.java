/*
 * Width and height pair with value equality, so it can be used as a map key or compared directly.
 */
package com.zenbefen.android.model.additional;

/**
 * Widget size in dashboard grid cells. Immutable.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Size)) return false;
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // Combines both values, so swapped sizes differ: 2x1 gives 31*2+1 = 63, while 1x2 gives
        // 31*1+2 = 33.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        // Prints width, then x, then height, e.g. 2x1.
        return width + "x" + height;
    }

}
