/*
 * Supplies the name and value rows for one device's meta fields to the nested list in a device
 * row. setFields swaps in the whole array, and every row is then rebound.
 */
package cc.zenbefen.appexport.review;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.device.MetaField;

/**
 * MetaField list adapter
 */
class MetaFieldAdapter extends RecyclerView.Adapter<MetaFieldViewHolder> {
    /**
     * Starts as an empty array so getItemCount returns 0 before the first setFields.
     */
    private MetaField[] fields = new MetaField[0];

    MetaFieldAdapter() {
        super();

        // Stable ids come from MetaField.getId, so each field id should be unique within one
        // array.
        setHasStableIds(true);
    }

    public void setFields(MetaField[] fields) {
        // A null array would make getItemCount throw, so callers must pass an array, even an empty
        // one.
        this.fields = fields;

        notifyDataSetChanged();
    }

    @Override
    public MetaFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_metafield, parent, false);
        MetaFieldViewHolder holder = new MetaFieldViewHolder(view);
        holder.bindTheme();
        return holder;
    }

    @Override
    public void onBindViewHolder(MetaFieldViewHolder holder, int position) {
        holder.bind(fields[position]);
    }

    @Override
    public long getItemId(int position) {
        return fields[position].getId();
    }

    @Override
    public int getItemCount() {
        return fields.length;
    }
}
