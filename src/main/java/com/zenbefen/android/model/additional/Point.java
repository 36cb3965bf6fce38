/*
 * Pairs a timestamp with a chart value and keeps the value it was created with in realValue, which
 * setValue leaves unchanged. Ordering, equality and hash all use only the timestamp, so points at
 * the same instant count as equal whatever their values.
 */
package com.zenbefen.android.model.additional;

public class Point implements Comparable {

    private long timestamp;
    private float value;
    private float realValue;

    public Point() {
    }

    public Point(long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
        this.realValue = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getValue() {
        return value;
    }

    /**
     * Takes an int, so a value set here has no fractional part.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public float getRealValue() {
        return realValue;
    }

    @Override
    public int compareTo(Object another) {
        if (another instanceof Point) {
            if (this.getTimestamp() < ((Point) another).getTimestamp()) {
                return -1;
            } else if (this.getTimestamp() == ((Point) another).getTimestamp()) {
                return 0;
            } else {
                return 1;
            }
        } else {
            // Any object that is not a Point compares as equal rather than throwing.
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Point point = (Point) o;

        return timestamp == point.timestamp;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its high and low halves.
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
