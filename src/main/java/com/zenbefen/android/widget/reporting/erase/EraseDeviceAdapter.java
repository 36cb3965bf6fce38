/*
 * Lists erasable devices behind two fixed rows: position 0 is the erase-all item, position 1 is a
 * header, and each later position shows one device from three parallel lists filled by setDevices.
 * One shared click listener serves the erase-all row and the device rows. Each device row carries
 * its device id as the view tag, set during binding, and the listener reports either that id or an
 * erase-all request. Row kinds come from getItemViewType, so onCreateViewHolder and
 * onBindViewHolder both rely on the two-row offset.
 */
package com.zenbefen.android.widget.reporting.erase;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.widget.block.TitleBlock;

import java.util.ArrayList;

public class EraseDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parallel lists: index i of names, icons and deviceIds all describe the same device, which
     * appears at adapter position i + 2.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> icons = new ArrayList<>();
    private final ArrayList<Integer> deviceIds = new ArrayList<>();

    public interface Listener {
        void onEraseDevice(int deviceId);
        void onEraseAll();
    }

    private EraseDeviceAdapter.Listener listener;

    public EraseDeviceAdapter(EraseDeviceAdapter.Listener listener) {
        this.listener = listener;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TitleBlock) {
                // A device row is recognised by its Integer tag; the erase-all row gets no tag
                // here, so it falls through to the type check instead.
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    final int deviceId = (int) tag;
                    if (listener != null) {
                        listener.onEraseDevice(deviceId);
                    }
                } else {
                    // block type of the "erase all" item
                    if (((TitleBlock) v).getType() == 2) {
                        if (listener != null) {
                            listener.onEraseAll();
                        }
                    }
                }
            }
        }
    };

    /**
     * Rebuilds all three lists from the devices in order, using defaultName where a device name is
     * null or empty; it does not notify observers itself.
     */
    public void setDevices(ArrayList<Device> devices, String defaultName) {
        final int length = devices.size();
        names.clear();
        names.ensureCapacity(length);
        icons.clear();
        icons.ensureCapacity(length);
        deviceIds.clear();
        for (Device device : devices) {
            String name = device.getName();
            if (TextUtils.isEmpty(name)) {
                name = defaultName;
            }
            deviceIds.add(device.getId());
            names.add(name);
            icons.add(device.getIconName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            EraseAllHolder holder = new EraseAllHolder(layoutInflater.inflate(AppResources.LayoutRes.reports_erase_all, parent, false), AppResources.StringRes.action_erase_all);
            holder.itemView.setOnClickListener(clickListener);
            return holder;
        } else if (viewType == 1) {
            return new EraseHeaderHolder(layoutInflater.inflate(AppResources.LayoutRes.reports_erase_header, parent, false), AppResources.StringRes.header_erase_devices);
        }
        EraseDeviceHolder holder = new EraseDeviceHolder(layoutInflater.inflate(AppResources.LayoutRes.reports_erase_device, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only device rows bind data; adapter position 2 maps to list index 0, and position 5 maps
        // to index 3.
        if (holder instanceof EraseDeviceHolder) {
            //skipping 2 views
            position -= 2;
            ((EraseDeviceHolder) holder).bind(names.get(position), icons.get(position));
            // The tag is what the click listener reads back as the device id.
            holder.itemView.setTag(deviceIds.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return 2 + names.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        }
        return 2;
    }
}
