/*
 * Lists the devices that a project uses for widgets, followed by an optional extra row, and
 * forwards item and footer clicks to one listener. updateDevices filters each incoming list and
 * then either replaces the shown list with a full refresh or diffs against it. Row count, view
 * type and device lookup all depend on showAll. With showAll off, only devices where
 * isConnected(false) is true are counted, and positions map onto them in list order. A theme
 * reaches only view holders created after setTheme; existing holders are not re-themed.
 */
package cc.zenbefen.export.widget.status;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.export.R;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.DeviceDiffCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list currently shown. pendingDevices is only a scratch buffer during updateDevices and
     * is empty between calls.
     */
    private final ArrayList<Device> devices = new ArrayList<>();
    private final ArrayList<Device> pendingDevices = new ArrayList<>();
    private AppTheme theme;
    private boolean showHeader = false;
    private boolean showAll;

    private DeviceStatusListener listener;

    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive before setListener, or after it is set to null, are dropped.
            if (listener != null) {
                listener.onFooterClick();
            }
        }
    };

    private DeviceViewHolder.ClickListener itemClickListener = new DeviceViewHolder.ClickListener() {

        @Override
        public void onItemClick(int deviceId) {
            // Receives the device id from DeviceViewHolder, not an adapter position.
            if (listener != null) {
                listener.onItemClick(deviceId);
            }
        }

    };

    private final DeviceDiffCallback diffCallback = new DeviceDiffCallback();

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    public void setTheme(AppTheme theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    public void clear() {
        devices.clear();
        // With theme null, holders created later stay unthemed until setTheme is called again.
        theme = null;
    }

    public void setListener(DeviceStatusListener listener) {
        this.listener = listener;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    public void updateDevices(Project project, List<Device> newDevices) {
        pendingDevices.clear();
        pendingDevices.addAll(newDevices);

        //filter and pick only widget related devices
        for (Iterator<Device> it = pendingDevices.iterator(); it.hasNext();) {
            Device device = it.next();
            // Keeps only devices for which the project reports widgets and a selector. Each device
            // is checked by id.
            if (!project.hasWidgetsAndSelectorByDeviceId(device.getId())) {
                it.remove();
            }
        }

        //updating old list
        if (devices.isEmpty() || !showAll) {
            devices.clear();
            devices.addAll(pendingDevices);
            notifyDataSetChanged();
        } else {
            diffCallback.setLists(devices, pendingDevices);
            // The diff is computed while devices still holds the old entries, and is dispatched
            // only after devices holds the new ones.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            devices.clear();
            devices.addAll(pendingDevices);
            diffResult.dispatchUpdatesTo(DeviceStatusAdapter.this);
        }

        pendingDevices.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 inflates a device row, 1 a header, and any other value a footer. Each holder is
        // themed only if a theme is set.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.export_device_status_item, parent, false);
            DeviceViewHolder deviceViewHolder = new DeviceViewHolder(view);
            if (theme != null) {
                deviceViewHolder.applyTheme(theme);
            }
            deviceViewHolder.setListener(itemClickListener);
            return deviceViewHolder;
        }
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.export_device_status_header, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
            if (theme != null) {
                headerViewHolder.applyTheme(theme);
            }
            return headerViewHolder;
        } else {
            View view = inflater.inflate(R.layout.export_device_status_footer, parent, false);
            FooterViewHolder footerViewHolder = new FooterViewHolder(view);
            if (theme != null) {
                footerViewHolder.applyTheme(theme);
            }
            footerViewHolder.itemView.setOnClickListener(footerClickListener);
            return footerViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only device rows bind data; the other row types have fixed content.
        if (holder instanceof DeviceViewHolder) {
            ((DeviceViewHolder) holder).bindDevice(getDevice(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no counted devices, every row is the footer type. With showHeader on, that gives
        // one footer row; with it off, the count is 0.
        if (getConnectedCount() == 0) {
            return 2;
        }

        // The extra row added by showHeader comes after the devices and gets type 2, the footer
        // layout. For example, showAll off, three devices with two connected, and showHeader on
        // give a count of 3: positions 0 and 1 are type 0 and position 2 is type 2.
        if (position < getConnectedCount()) {
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        if (showHeader) {
            return getConnectedCount() + 1;
        } else {
            return getConnectedCount();
        }
    }

    private int getConnectedCount() {
        // With showAll on, every device counts whatever its state. With it off, the list is
        // scanned on each call, and getItemViewType calls this up to twice per position.
        if (showAll) {
            return devices.size();
        } else {
            int count = 0;
            for (Device device : devices) {
                if (device.isConnected(false)) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Unless showAll is set, this walks devices with isConnected(false). For example, with states
     * [connected, disconnected, connected], position 1 returns the third device. Running past the
     * end throws.
     */
    private Device getDevice(int position) {
        if (showAll) {
            return devices.get(position);
        } else {
            int adjustedPosition = 0;
            for (Device device : devices) {
                if (device.isConnected(false)) {
                    if (adjustedPosition == position) {
                        return device;
                    }
                    adjustedPosition++;
                }
            }
        }
        throw new IllegalStateException("no device for position=" + position);
    }

    public interface DeviceStatusListener {

        void onFooterClick();

        void onItemClick(int deviceId);

    }

}
