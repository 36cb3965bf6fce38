/*
 * Holds one map marker keyed by its index; lat, lon and label are mutable and take no part in
 * equality.
 */
package com.zenbefen.android.model.widget.interfaces.map;

/**
 * A marker of the map widget, sent by the hardware as "index, lat, lon, label". Points are equal
 * when their index is, so a new point replaces the old one with the same index.
 */
public class Point {

    public final int index;
    public double lat;
    public double lon;
    public String label;

    /**
     * Only the index is set; coordinates start at 0.0 and label at null until filled.
     */
    public Point(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return index == ((Point) o).index;
    }

    @Override
    public int hashCode() {
        // The index itself is the hash, matching equals, which compares only the index.
        return index;
    }

    @Override
    public String toString() {
        return "Point{index=" + index + ", lat=" + lat + ", lon=" + lon + ", label='" + label + "'}";
    }

}
