/*
 * Holds one mutable int color. Equality and hash depend only on that int, so a Color used as a
 * hash key must not be changed by set while it is stored.
 */
package com.zenbefen.android.model.additional;

public class Color {

    private int value;

    public Color() {
    }

    public Color(int color) {
        this.value = color;
    }

    public int getInt() {
        return value;
    }

    public void set(int color) {
        this.value = color;
    }

    /**
     * Copies the other holder's int, so later changes to either holder do not affect the other.
     */
    public void set(Color color) {
        this.value = color.getInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Color color = (Color) o;

        return value == color.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

}
