/*
 * Names a group of devices by id, keeping the member device ids in an int array that starts empty
 * and is replaced, not edited in place, on every add or remove. Tags are equal and hash purely by
 * id, and the static find helpers do a linear search by id over an array or a collection. Adding
 * an id that is already present moves it to the end instead of duplicating it.
 */
package com.zenbefen.android.model;

import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;

public class Tag {

    public static final int DEFAULT_TAG_ID = 100000; //10^5
    private String name;
    private int id;
    /**
     * Starts as an empty array so lookups and removals work before any devices are set.
     */
    private int[] deviceIds = new int[0];

    public Tag() {

    }

    public Tag(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the live array, not a copy.
     */
    public int[] getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(int[] deviceIds) {
        this.deviceIds = deviceIds;
    }

    /**
     * Removing first keeps ids unique: with [1, 2, 3], adding 2 gives [1, 3], then [1, 3, 2].
     */
    public void addDeviceId(int deviceId) {
        this.deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);
        this.deviceIds = ArrayUtils.add(deviceIds, deviceId);
    }

    public void removeDeviceId(int deviceId) {
        // Removes only the first match; does nothing if the id is absent.
        this.deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);
    }

    /**
     * Linear search that returns the first tag with the id, or null when none matches.
     */
    public static Tag find(Tag[] tags, int tagId) {
        for (Tag tag : tags) {
            if (tag.getId() == tagId) {
                return tag;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tag tag = (Tag) o;
        // Only the id decides equality, so name and device list are ignored.
        return id == tag.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Same search as the array version, but a null collection gives null.
     */
    public static Tag find(Collection<Tag> tags, int tagId) {
        if (tags == null) {
            return null;
        }
        for (Tag tag : tags) {
            if (tag.getId() == tagId) {
                return tag;
            }
        }
        return null;
    }

    boolean containsDeviceId(int deviceId) {
        return ArrayUtils.contains(deviceIds, deviceId);
    }
}
