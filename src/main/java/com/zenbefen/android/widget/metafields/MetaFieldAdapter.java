/*
 * Feeds meta fields to a RecyclerView as one row per field, wrapping each field in a
 * MetaFieldItem. setItems replaces the whole list: the first load does a full refresh, and later
 * loads are diffed by field id and by text. updateField patches one row's text in place. Every row
 * uses the same layout and holder type, picked once by textMode, and a click reports the row's
 * field id to the listener.
 */
package com.zenbefen.android.widget.metafields;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources.layout;
import com.zenbefen.android.model.device.MetaField;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MetaFieldAdapter extends RecyclerView.Adapter<MetaFieldViewHolder> {

    /**
     * The adapter's current data: setItems replaces it wholesale and updateField changes an
     * entry's text in place.
     */
    private final ArrayList<MetaFieldItem> items = new ArrayList<>();
    /**
     * Reused for every diff; it holds list references only while calculateDiff runs.
     */
    private final MetaFieldDiffCallback diffCallback = new MetaFieldDiffCallback();

    public interface OnMetaFieldClickListener {
        void onItemClick(int position);
    }

    /**
     * Chooses between the text layout with a state icon and the icon layout, for all rows alike.
     */
    private final boolean textMode;

    private OnMetaFieldClickListener listener;

    public MetaFieldAdapter(OnMetaFieldClickListener listener) {
        this(true, listener);
    }

    public MetaFieldAdapter(boolean textMode, OnMetaFieldClickListener listener) {
        // Without stable ids, changes reach the view only through position-based notify calls,
        // either direct or from DiffUtil.
        setHasStableIds(false);
        this.textMode = textMode;
        this.listener = listener;
    }

    private static List<MetaFieldItem> createItems(List<MetaField> fields) {
        LinkedList<MetaFieldItem> result = new LinkedList<>();
        for (MetaField field : fields) {
            result.add(new MetaFieldItem(field));
        }
        return result;
    }

    /**
     * Searches linearly by id and refreshes only the first match's text; valid, contactable and
     * icon keep their old values. An id that is not present changes nothing. For example, if the
     * id sits third in the list, row 2 is notified.
     */
    public void updateField(MetaField field) {
        int position = 0;
        for (MetaFieldItem item : items) {
            if (item.fieldId == field.getId()) {
                item.text = field.getAsText(true);
                notifyItemChanged(position);
                break;
            }
            position++;
        }
    }

    @Override
    public MetaFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (textMode) {
            View convertView = inflater.inflate(layout.device_metafield_text, parent, false);
            // textMode is always true in this branch, so this holder is always checkable.
            MetaFieldViewHolder holder = new StateMetaFieldViewHolder(convertView, textMode);
            convertView.setOnClickListener(clickListener);
            // The theme is applied once, when the holder is created; bind does not re-theme, so
            // recycled holders keep the colours they were created with.
            holder.applyTheme();
            return holder;
        } else {
            View convertView = inflater.inflate(layout.device_metafield_icon, parent, false);
            MetaFieldViewHolder holder = new IconMetaFieldViewHolder(convertView);
            convertView.setOnClickListener(clickListener);
            holder.applyTheme();
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(MetaFieldViewHolder holder, int position) {
        holder.bind(items.get(position));
        // The click listener reads this tag back, so it must be set on every bind, including
        // rebinds of recycled views.
        holder.itemView.setTag(items.get(position).fieldId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<MetaField> metaFields) {
        // On the first load there is nothing to diff against, so a full refresh is done; an empty
        // input leaves the list empty.
        if (items.isEmpty()) {
            items.addAll(createItems(metaFields));
            notifyDataSetChanged();
        } else {
            List<MetaFieldItem> tempMetaFields = createItems(metaFields);

            // setLists takes the new list first, then the old one.
            diffCallback.setLists(tempMetaFields, items);

            DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);

            // DiffResult keeps its own data, so dropping the references here keeps the callback
            // from holding either list.
            diffCallback.clear();

            // The contents are swapped before dispatching, so that when DiffUtil's notify calls
            // make the RecyclerView rebind, getItemCount and onBindViewHolder already see the new
            // list.
            items.clear();
            items.addAll(tempMetaFields);
            result.dispatchUpdatesTo(this);
        }
    }

    // The item view's tag holds the field id
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            // The value passed on is the field id stored by onBindViewHolder, not the adapter
            // position.
            int position = (int) v.getTag();
            listener.onItemClick(position);
        }
    };

    private static final class MetaFieldDiffCallback extends DiffUtil.Callback {

        private List<MetaFieldItem> newItems;
        private List<MetaFieldItem> oldItems;

        public void setLists(List<MetaFieldItem> newItems, List<MetaFieldItem> oldItems) {
            this.newItems = newItems;
            this.oldItems = oldItems;
        }

        public void clear() {
            newItems = null;
            oldItems = null;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows count as the same item when their field ids match, so a field that keeps its id
            // is moved or updated rather than removed and re-added.
            return oldItems.get(oldItemPosition).fieldId == newItems.get(newItemPosition).fieldId;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // MetaFieldItem.equals compares only the id and the text, so a change in name, icon,
            // validity or contactability alone does not rebind the row.
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }
    }

}
