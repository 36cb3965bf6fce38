/*
 * Flattens report sources into one list of rows, each source a header followed by its stream
 * checkboxes, and reports taps on either to a SourceListener. No row map is stored:
 * getItemViewType, onBindViewHolder, both click listeners and setSourceDeviceCount each walk the
 * sources, subtracting a block size of streams + 1 per source until the position falls inside one.
 * Rows carry their adapter position as the view tag. Stream selections live in each SourceItem,
 * are toggled here and are also passed to the listener.
 */
package com.zenbefen.android.widget.reports.devices;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.DeviceReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.TileTemplateReportSource;

import java.util.ArrayList;

public class SourcesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Example: sources with 2 and 3 streams fill positions 0 to 2 and 3 to 6, with headers at 0
     * and 3.
     */
    private final ArrayList<SourceItem> sources = new ArrayList<>();

    private final View.OnClickListener sourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj instanceof Integer) {
                int i = (int) obj;
                for (SourceItem item : sources) {
                    // Only a position that lands exactly on a header matches, and the listener
                    // gets the source's index, not its row position.
                    if (i == 0) {
                        listener.onSourceSelected(item.index);
                        return;
                    } else {
                        i -= (item.streams.size() + 1);
                    }
                }
            }
        }
    };

    private final View.OnClickListener streamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj instanceof Integer) {
                int position = (int) obj;
                int i = position;
                for (SourceItem item : sources) {
                    // Example with the sources above: position 5 passes the first block of size 3,
                    // leaving 2 inside the second; subtracting 1 for the header gives stream index
                    // 1.
                    int size = item.streams.size() + 1;
                    if (i < size) {
                        i--;
                        // A stream never stored reads as unselected. The new value is kept and the
                        // row redrawn, then the value goes to the listener with the source and
                        // stream indexes.
                        boolean selection = !item.selections.get(i, false);
                        item.selections.put(i, selection);
                        notifyItemChanged(position);

                        listener.onStreamSelected(item.index, i, selection);
                        return;
                    } else {
                        i -= size;
                    }
                }
            }
        }
    };

    private final SourceListener listener;

    public SourcesAdapter(SourceListener l) {
        this.listener = l;
    }

    /**
     * Only the first DeviceReportSource in the list is used, with index 0, the widget name as
     * title and no icon; a null device id array counts as zero devices.
     */
    public void setSources(ArrayList<ReportSource> sourceList, String widgetName) {
        sources.clear();

        for (ReportSource source : sourceList) {
            if (!(source instanceof DeviceReportSource)) {
                continue;
            }

            int[] deviceIds = ((DeviceReportSource) source).getDeviceIds();
            SourceItem item = new SourceItem(0, widgetName, deviceIds == null ? 0 : deviceIds.length);

            int i = 0;
            for (ReportDataStream stream : source.getDataStreams()) {
                item.streams.add(stream.getName());
                // Selections are keyed by stream order, matching the indexes in streams.
                item.selections.put(i, stream.isSelected);
                i++;
            }

            sources.add(item);
            break;
        }
        notifyDataSetChanged();
    }

    public void setTemplateSources(ArrayList<ReportSource> sourceList, DeviceTiles deviceTiles) {
        sources.clear();

        // index advances for every entry of sourceList, skipped and non-template ones included, so
        // SourceItem.index is the entry's position there. With a missing template, then a device
        // source, then a valid template, the valid one gets index 2.
        int index = 0;
        for (ReportSource source : sourceList) {
            if (source instanceof TileTemplateReportSource) {
                TileTemplate template = deviceTiles.getTemplateById(((TileTemplateReportSource) source).getTemplateId());
                // A template that cannot be found or has no devices produces no rows.
                if (template == null || template.getDeviceIds().length == 0) {
                    index++;
                    continue;
                }

                int[] deviceIds = ((TileTemplateReportSource) source).getDeviceIds();
                SourceItem item = new SourceItem(index, template, deviceIds == null ? 0 : deviceIds.length);

                int i = 0;
                for (ReportDataStream stream : source.getDataStreams()) {
                    item.streams.add(stream.getName());
                    item.selections.put(i, stream.isSelected);
                    i++;
                }

                sources.add(item);
            }
            index++;
        }
        notifyDataSetChanged();
    }

    /**
     * i accumulates header positions, so for the second source behind a source with 2 streams the
     * redrawn row is 3. Nothing is redrawn when the count is unchanged or no source has that
     * index.
     */
    public void setSourceDeviceCount(int sourceIndex, int deviceCount) {
        int i = 0;
        for (SourceItem item : sources) {
            if (item.index == sourceIndex) {
                if (item.deviceCount != deviceCount) {
                    item.deviceCount = deviceCount;
                    notifyItemChanged(i);
                }
                break;
            } else {
                i += (item.streams.size() + 1);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            SourceViewHolder holder = new SourceViewHolder(inflater.inflate(AppResources.LayoutRes.reports_select_source, parent, false));
            holder.itemView.setOnClickListener(sourceClickListener);
            return holder;
        } else {
            StreamViewHolder holder = new StreamViewHolder(inflater.inflate(AppResources.LayoutRes.reports_select_stream, parent, false));
            holder.itemView.setOnClickListener(streamClickListener);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SourceViewHolder) {
            int i = position;

            SourceItem item = null;
            for (SourceItem si : sources) {
                if (i == 0) {
                    item = si;
                    break;
                } else {
                    i -= (si.streams.size() + 1);
                }
            }

            // A position past every block leaves item null and the holder unbound.
            if (item == null) return;

            ((SourceViewHolder) holder).bind(item.name, item.iconName, item.deviceCount);
            holder.itemView.setTag(position);
        } else if (holder instanceof StreamViewHolder) {
            int i = position;

            SourceItem item = null;
            String stream = null;
            boolean isChecked = false;
            for (SourceItem si : sources) {
                int size = si.streams.size() + 1;
                if (i < size) {
                    item = si;
                    // The pre-decrement turns the offset inside the block, where the header is 0,
                    // into the stream index.
                    stream = si.streams.get(--i);
                    isChecked = item.selections.get(i, false);
                    break;
                } else {
                    i -= size;
                }
            }

            if (item == null) return;

            ((StreamViewHolder) holder).bind(stream, isChecked);
            holder.itemView.setTag(position);
        }
    }

    // Each source takes one header row followed by one row per stream
    @Override
    public int getItemViewType(int position) {
        int i = position;
        for (SourceItem item : sources) {
            if (i == 0) {
                return 0;
            } else if (i <= item.streams.size()) {
                return 1;
            } else {
                i -= (item.streams.size() + 1);
            }
        }

        // Positions past the last block fall back to the stream type.
        return 1;
    }

    @Override
    public int getItemCount() {
        // One header row per source plus one row per stream.
        int totalSize = sources.size();
        for (SourceItem item : sources) {
            totalSize += item.streams.size();
        }
        return totalSize;
    }

    public boolean isEmpty() {
        // Tests sources rather than rows; a source with no streams still adds its header row.
        return sources.isEmpty();
    }

    public interface SourceListener {

        void onSourceSelected(int sourceIndex);

        void onStreamSelected(int sourceIndex, int streamIndex, boolean isSelected);

    }

    private static class SourceItem {

        /**
         * Position of the source in the list given to setTemplateSources, or 0 for the widget's
         * device source; the listener receives this as sourceIndex.
         */
        int index;
        String name;
        String iconName;
        int deviceCount;

        final ArrayList<String> streams = new ArrayList<>();
        /**
         * Keyed by stream index, and a missing key reads as false.
         */
        final SparseBooleanArray selections = new SparseBooleanArray();

        SourceItem(int index, TileTemplate templates, int deviceCount) {
            this.index = index;
            this.name = templates.getName();
            this.iconName = templates.getIconName();
            this.deviceCount = deviceCount;
        }

        SourceItem(int index, String mainTitle, int deviceCount) {
            this.index = index;
            this.name = mainTitle;
            this.iconName = null;
            this.deviceCount = deviceCount;
        }

    }

}
