/*
 * Lists data sources that can be checked for erasing, behind two fixed rows: an erase-all item at
 * position 0 and a header at position 1. setSources fills a label list and a selection map keyed
 * by label index. Each source row shows its label and check state and carries that index as its
 * view tag. Clicking a source row flips its entry in the map, rebinds that row and reports the new
 * state; clicking the erase-all item reports an erase-all request.
 */
package com.zenbefen.android.widget.reporting.erase;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;
import com.zenbefen.android.widget.block.TitleBlock;

import java.util.ArrayList;

public class EraseSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<String> labels = new ArrayList<>();
    /**
     * Checked state keyed by label index, not by adapter position; a missing key reads as
     * unchecked.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    public interface Listener {
        void onSourceToggled(int position, boolean selected);
        void onEraseAll();
    }

    private Listener listener;

    public EraseSourceAdapter(Listener listener) {
        this.listener = listener;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TitleBlock) {
                // block type of the "erase all" item
                if (((TitleBlock) v).getType() == 2) {
                    if (listener != null) {
                        listener.onEraseAll();
                    }
                } else {
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        final int position = (int) tag;
                        // Flip the stored state, then rebind the row so its check box matches; tag
                        // 0 maps to adapter position 2.
                        final boolean checked = !selected.get(position, false);
                        selected.put(position, checked);
                        //skipping 2 views
                        notifyItemChanged(2 + position);

                        if (listener != null) {
                            listener.onSourceToggled(position, checked);
                        }
                    }
                }
            }
        }
    };

    /**
     * Replaces labels and selections together so both stay indexed alike. An empty label falls
     * back to defaultSourceName, and each selection starts from the source's own flag. It does not
     * notify observers.
     */
    public void setSources(ArrayList<ReportDataStream> sources, String defaultSourceName) {
        labels.clear();
        labels.ensureCapacity(sources.size());
        selected.clear();
        for (ReportDataStream source : sources) {
            String label = source.label;
            if (TextUtils.isEmpty(label)) {
                label = defaultSourceName;
            }
            labels.add(label);
            selected.put(labels.size() - 1, source.isSelected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            EraseAllHolder holder = new EraseAllHolder(layoutInflater.inflate(AppResources.LayoutRes.reports_erase_all, parent, false), AppResources.StringRes.action_erase_device);
            holder.itemView.setOnClickListener(clickListener);
            return holder;
        } else if (viewType == 1) {
            return new EraseHeaderHolder(layoutInflater.inflate(AppResources.LayoutRes.reports_erase_header, parent, false), AppResources.StringRes.header_erase_sources);
        }
        EraseSourceHolder holder = new EraseSourceHolder(layoutInflater.inflate(AppResources.LayoutRes.reports_erase_source, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EraseSourceHolder) {
            //skipping 2 views
            position -= 2;
            ((EraseSourceHolder) holder).bind(labels.get(position), selected.get(position, false));
            // Store the label index rather than the adapter position, since the click listener
            // uses it as the key into selected.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return 2 + labels.size();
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
