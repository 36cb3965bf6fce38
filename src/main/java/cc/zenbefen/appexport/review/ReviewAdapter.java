/*
 * Groups devices by the day they were created, newest first, into a flat list of date header rows
 * and device rows. setDevices rebuilds three position-keyed maps (view type, header text, device)
 * and the item count, and the create and bind callbacks read from these maps. Tapping a device
 * row's action view passes that device's fields to the MetaFieldsListener.
 */
package cc.zenbefen.appexport.review;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.AppPreferences.MetaTemplate;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.reporting.item.ReportDateFormatter;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTimeZone;

/**
 * Review device list adapter
 */
public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the fields of the device whose action view was tapped.
     */
    public interface MetaFieldsListener {

        void onFieldsChanged(MetaField[] fields);

    }

    private final MetaFieldsListener listener;
    private final String baseUrl;

    private final DateFormat dateFormat;

    private final SparseArray<String> headers;
    private final SparseArray<MetaTemplate> devices;
    private final SparseIntArray viewTypes;

    /**
     * The tag holds the adapter position set in DeviceViewHolder.bind. A tag that cannot be parsed
     * becomes -1, which has no device, and header positions also map to no device; in both cases
     * the click is ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }

            int position = NumberParser.parseInt(v.getTag().toString(), -1);
            MetaTemplate device = devices.get(position);
            if (device == null) {
                return;
            }

            listener.onFieldsChanged(device.getFields());
        }

    };

    /**
     * Counts one header per distinct day plus one row per device, matching the positions laid out
     * in setDevices.
     */
    private int itemCount = 0;

    public ReviewAdapter(String baseUrl, MetaFieldsListener listener) {
        // English medium date format, used for the header day labels.
        this.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);

        this.headers = new SparseArray<>();
        this.devices = new SparseArray<>();
        this.viewTypes = new SparseIntArray();

        this.listener = listener;
        this.baseUrl = baseUrl;
    }

    /**
     * Sorts the caller's array in place, then rebuilds every position map from scratch.
     */
    public void setDevices(final Context context, MetaTemplate[] devices) {
        HashMap<String, MetaTemplate[]> map = new HashMap<>();
        itemCount = 0;

        viewTypes.clear();
        this.devices.clear();
        this.headers.clear();

        // Compares s2 against s1, so the newest created time comes first.
        Arrays.sort(devices, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareTemplates((MetaTemplate) o1, (MetaTemplate) o2);
            }

            private int compareTemplates(MetaTemplate s1, MetaTemplate s2) {
                return (s2.getCreated().compareTo(s1.getCreated()));
            }
        });

        // Keeps the day labels in the order they are first seen, which after the sort is newest
        // day first; the HashMap alone would not keep this order.
        String[] dateArr = new String[0];
        for (MetaTemplate device : devices) {
            String date = ReportDateFormatter.formatDay(context, device.getCreated(), dateFormat, DateTimeZone.getDefault());
            MetaTemplate[] instances;
            if (!map.containsKey(date)) {
                instances = new MetaTemplate[]{device};
                // A new day adds a header and a device (2); a day already seen adds only the
                // device (1). For two devices on day A and one on day B: 2+1+2 = 5 items.
                itemCount += 2;
                dateArr = ArrayUtils.add(dateArr, date);
            } else {
                instances = map.get(date);
                instances = ArrayUtils.add(instances, device);
                itemCount += 1;
            }
            map.put(date, instances);
        }

        // Each header takes the current position and its devices follow it. With the example
        // above: header A at 0, devices at 1 and 2, header B at 3, its device at 4.
        int position = 0;
        for (String date : dateArr) {
            // View type 0 marks a header and 1 marks a device.
            this.viewTypes.put(position, 0);
            this.headers.put(position, date);

            MetaTemplate[] instances = map.get(date);

            for (MetaTemplate device : instances) {
                position += 1;
                this.viewTypes.put(position, 1);
                this.devices.put(position, device);
            }

            position += 1;
        }

        map.clear();

        // Every position can shift, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof DeviceViewHolder) {
            // Cancels any pending image load so a late result does not land in a row that has been
            // reused for another device.
            Picasso.with(holder.itemView.getContext()).cancelRequest(((DeviceViewHolder) holder).iconView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 gets a header holder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_device, parent, false);
            DeviceViewHolder holder = new DeviceViewHolder(view, clickListener);
            holder.bindTheme();
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_header, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(view);
            holder.bindTheme();
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            String data = this.headers.get(position);
            headerViewHolder.setTitle(data);
        } else if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            MetaTemplate data = this.devices.get(position);

            deviceViewHolder.bind(data, baseUrl);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions with no entry default to 0 and are treated as headers.
        return this.viewTypes.get(position, 0);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

}
