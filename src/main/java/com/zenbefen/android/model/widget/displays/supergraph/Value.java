/*
 * Holds one chart point whose identity is its timestamp and value, so two samples at different
 * chart positions still compare equal.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

/**
 * One graph point: ts is the timestamp in milliseconds, y the value, and x the position on the
 * chart in granularity steps from the start of the shown window (recomputed when the window
 * moves). Two points are equal when they have the same timestamp and value.
 */
public class Value {

    /**
     * x is left out of equals and hashCode, so moving the window never changes a point's identity.
     */
    public float x;
    public float y;
    public long ts;

    public Value(float x, float y, long ts) {
        this.x = x;
        this.y = y;
        this.ts = ts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Value value = (Value) o;
        // Float.compare treats NaN as equal to NaN and tells 0.0f from -0.0f, unlike ==.
        return ts == value.ts && Float.compare(value.y, y) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of ts into the low ones, the same mix Long.hashCode uses.
        int result = (int) (ts ^ (ts >>> 32));
        // The != test is false for both +0.0f and -0.0f, so both zeros hash to 0; equal points
        // still hash alike.
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Value{x=" + x + ", y=" + y + ", ts=" + ts + '}';
    }

}
