/*
 * Feeds DiffUtil the before and after device lists so a RecyclerView adapter can receive minimal
 * change notifications. setLists must be called before the diff runs, because every other method
 * reads both lists. Rows are matched by id, then compared with equals to decide whether they need
 * rebinding.
 */
package com.zenbefen.android.util;

import androidx.recyclerview.widget.DiffUtil;

import com.zenbefen.android.model.Device;

import java.util.List;

public final class DeviceDiffCallback extends DiffUtil.Callback {

    private List<Device> oldList;
    private List<Device> newList;

    /**
     * Stores the references as given, so one instance can be reused for successive diffs by
     * calling this again.
     */
    public void setLists(List<Device> oldList, List<Device> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The same id means the same device, so DiffUtil reports a move or change rather than a
        // remove plus an insert.
        return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame accepted; false makes it issue a
        // change so the row is rebound.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

}
