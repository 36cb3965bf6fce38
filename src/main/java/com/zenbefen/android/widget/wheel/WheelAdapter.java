/*
 * Backs a picker wheel with an in-memory list of items of any type, each shown as text from the
 * supplied Formatter. Every mutator changes the list first and then tells RecyclerView what
 * changed, so the shown rows follow the list. add reports a single insertion, while the bulk
 * setters and clear report a full data-set change. Each row is a single centred TextView with a
 * fixed height from resources. Binding always leaves a row dimmed, and selection state is then
 * driven from outside through setItemSelected and onItemViewRecycled.
 */
package com.zenbefen.android.widget.wheel;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Items of a WheelRecyclerView. Each item is shown as one centred line of text made by the
 * formatter; the item in the centre of the wheel is marked selected and drawn at full opacity.
 */
public class WheelAdapter<T> extends RecyclerView.Adapter<WheelItemHolder> {

    /**
     * The opacity of every row except the centred one; both setItemSelected and onItemViewRecycled
     * fall back to it.
     */
    private static final float UNSELECTED_ALPHA = 0.4f;

    private final ArrayList<T> items = new ArrayList<>();
    private final Formatter<T> formatter;

    public WheelAdapter(Formatter<T> formatter) {
        this.formatter = formatter;
    }

    public Formatter<T> getFormatter() {
        return formatter;
    }

    public void add(T item) {
        items.add(item);
        // The new item is always last, so its position after the add is size - 1; for the first
        // item in an empty list that is 0.
        notifyItemInserted(items.size() - 1);
    }

    public void addItem(T item) {
        add(item);
    }

    public void setItems(Collection<T> newItems) {
        items.clear();
        // The field is final, so the same list object is refilled in place; every row is then
        // bound again.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setItems(T[] newItems) {
        items.clear();
        Collections.addAll(items, newItems);
        notifyDataSetChanged();
    }

    public void setItemList(List<T> newItems) {
        setItems(newItems);
    }

    public void updateItem(T item, int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1, as ArrayList.set
        // does, and in that case nothing is notified.
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Position of the first equal item, or -1.
     */
    public int indexOf(T item) {
        return items.indexOf(item);
    }

    /**
     * The item at the position, or null for a position outside the list (for example -1 when the
     * wheel has no centred item).
     */
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public WheelItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        // Every row gets the same pixel height, taken from the picker_item_height dimension; the
        // width fills the wheel.
        int height = parent.getResources().getDimensionPixelSize(AppResources.DimenIds.picker_item_height);
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        WheelItemHolder holder = new WheelItemHolder(label);
        // The holder's label field is set here, after construction, and onBindViewHolder reads it.
        holder.label = label;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull WheelItemHolder holder, int position) {
        // Unlike getItem, there is no range check here; RecyclerView only binds positions below
        // getItemCount.
        holder.label.setText(formatter.format(items.get(position)));
        // A rebound view starts unselected; the wheel marks the centred one after layout.
        setItemSelected(holder.itemView, position, false);
    }

    /**
     * Marks or unmarks the view showing the item at the position.
     */
    public void setItemSelected(View view, int position, boolean selected) {
        view.setSelected(selected);
        view.setAlpha(selected ? 1f : UNSELECTED_ALPHA);
    }

    /**
     * Called by the wheel when the view of an item is recycled; it is reset to unselected.
     */
    public void onItemViewRecycled(View view) {
        view.setSelected(false);
        view.setAlpha(UNSELECTED_ALPHA);
    }

    /**
     * Turns an item into the text shown on the wheel.
     */
    public interface Formatter<T> {
        String format(T item);
    }

}
