/*
 * Shows a checkbox list of devices and keeps the selected device ids. setDevices fills two maps
 * keyed by row position, one to names and one to ids. The click listener, selectAll and
 * clearSelection each replace selectedIds with a new array before notifying the rows that changed.
 * onBindViewHolder checks a row when its id is in that array.
 */
package com.zenbefen.android.widget.reports.devices;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Device;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

public class DeviceSelectionAdapter extends RecyclerView.Adapter<CheckBoxViewHolder> {

    /**
     * Both maps use keys 0 to count - 1 in row order, as filled by setDevices.
     */
    private final SparseArray<String> deviceNames = new SparseArray<>();
    private final SparseIntArray deviceIds = new SparseIntArray();

    private int[] selectedIds = new int[0];

    // Toggles the clicked device in the selection
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj instanceof Integer) {
                int position = (int) obj;
                // The tag is the row position set in onBindViewHolder, and that row's device id
                // decides whether the click adds or removes it.
                Integer deviceId = deviceIds.get(position);
                if (ArrayUtils.contains(selectedIds, deviceId)) {
                    selectedIds = ArrayUtils.removeElement(selectedIds, deviceId);
                } else {
                    selectedIds = ArrayUtils.add(selectedIds, deviceId);
                }
                notifyItemChanged(position);
            }
        }
    };

    @Override
    public CheckBoxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBoxViewHolder holder = new CheckBoxViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.reports_select_device, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(CheckBoxViewHolder holder, int position) {
        Integer deviceId = deviceIds.get(position);
        holder.bind(deviceNames.get(position), ArrayUtils.contains(selectedIds, deviceId));
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return deviceNames.size();
    }

    /**
     * Ids not found in deviceList are skipped without leaving a gap, so ids {5, 7, 9} with 7
     * missing give row 0 for 5 and row 1 for 9. The selection is cloned, a null one becomes empty,
     * and no change notification is sent here.
     */
    public void setDevices(ArrayList<Device> deviceList, int[] allDeviceIds, int[] selectedDeviceIds) {
        deviceNames.clear();
        deviceIds.clear();
        int count = 0;
        for (int deviceId : allDeviceIds) {
            Device device = Device.find(deviceList, deviceId);
            if (device == null) {
                continue;
            }

            deviceNames.put(count, device.getName());
            deviceIds.put(count, deviceId);
            count++;
        }

        if (selectedDeviceIds == null) {
            selectedIds = new int[0];
        } else {
            selectedIds = ArrayUtils.clone(selectedDeviceIds);
        }
    }

    public void selectAll() {
        int size = deviceIds.size();
        selectedIds = new int[size];
        for (int i = 0; i < size; i++) {
            selectedIds[i] = deviceIds.valueAt(i);
            // keyAt(i) is row i, since the keys run from 0 to size - 1.
            notifyItemChanged(deviceIds.keyAt(i));
        }
    }

    public void clearSelection() {
        selectedIds = new int[0];
        notifyDataSetChanged();
    }

    public int[] getSelectedIds() {
        // Returns the current array itself; every later change assigns a new array, so an array
        // already returned is not altered by the adapter.
        return selectedIds;
    }

}
