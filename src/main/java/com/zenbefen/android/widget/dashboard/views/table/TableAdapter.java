/*
 * Shows table rows in a RecyclerView, laying out each row from the configured columns and keeping
 * its own list of new Row objects that updateRows diffs against each incoming list. Two kinds of
 * selection coexist: setSelectedId marks one row by id, which only recolors its name, while clicks
 * toggle each row's own selected flag and report the row to the listener. With dragging enabled,
 * moves from the drag helper swap rows in place and hand the reordered list to the listener. Row
 * ids serve as stable ids, as view tags for clicks and as diff keys.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.model.widget.interfaces.Table.Row;
import com.zenbefen.android.widget.list.drag.DragAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TableAdapter extends RecyclerView.Adapter<TableRowHolder> implements View.OnClickListener, DragAdapter {

    /**
     * Receives clicks on selectable rows and, after each drag swap, the adapter's own row list in
     * its new order.
     */
    public interface RowListener {
        void onRowClick(Row row);

        void onRowsMoved(ArrayList<Row> rows);
    }

    private final Table.Column[] columns;
    private final ArrayList<Row> rows = new ArrayList<>();
    private RowListener listener;
    /**
     * Integer.MIN_VALUE means no row is marked.
     */
    private int selectedId = Integer.MIN_VALUE;
    private boolean selectable;
    /**
     * Tint for the indicator images; the diff does not compare it, so a change with an icon column
     * forces a full refresh instead.
     */
    private int tintColor = Color.WHITE;
    private RowDiffCallback diffCallback;
    private boolean dragEnabled;
    private final boolean hasIcon;
    private String themeId;

    public TableAdapter(Table.Column[] columns) {
        setHasStableIds(true);
        this.columns = columns;
        diffCallback = new RowDiffCallback();

        boolean hasIcon = false;
        for (Table.Column column : columns) {
            if ("icon".equals(column.getName())) {
                hasIcon = true;
            }
        }
        this.hasIcon = hasIcon;
    }

    /**
     * Builds a new Row from each given one into a LinkedList, so the adapter holds its own
     * instances rather than the caller's.
     */
    private static List<Row> copyRows(List<Row> rows) {
        List<Row> lst = new LinkedList<>();
        for (Row row : rows) {
            lst.add(new Row(row));
        }
        return lst;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    boolean isDragEnabled() {
        return dragEnabled;
    }

    public RowListener getListener() {
        return listener;
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    public Table.Column[] getColumns() {
        return columns;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
        notifyDataSetChanged();
    }

    /**
     * A null list empties the table, a tint change with an icon column rebinds every row, and
     * otherwise the new list is diffed against the current one so only changed rows are
     * dispatched.
     */
    public void updateRows(List<Row> rows, int tintColor) {
        if (rows == null) {
            this.rows.clear();
            this.tintColor = tintColor;
            notifyDataSetChanged();
            return;
        }

        if (this.tintColor != tintColor && hasIcon) {
            this.tintColor = tintColor;

            this.rows.clear();
            this.rows.addAll(copyRows(rows));

            notifyDataSetChanged();

            return;
        }
        this.tintColor = tintColor;

        int prevSize = this.rows.size();
        int newSize = rows.size();
        // The callback snapshots both lists before the stored rows are replaced, so the diff and
        // the checks below still see the old rows.
        diffCallback.setRows(rows, this.rows);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        this.rows.clear();
        this.rows.addAll(copyRows(rows));

        diffResult.dispatchUpdatesTo(this);
        // When the list grew and its former last row is unchanged in the same place, that row is
        // rebound anyway: 3 rows growing to 5 rebinds position 2, which DiffUtil reports as
        // unchanged. A changed item has its decoration offsets measured again, which matters for
        // the bottom gap RowSpacingDecoration withholds from the last row.
        if (prevSize > 0 && newSize > prevSize
                && diffCallback.areItemsTheSame(prevSize - 1, prevSize - 1)
                && diffCallback.areContentsTheSame(prevSize - 1, prevSize - 1)) {
            notifyItemChanged(prevSize - 1);
        }

        diffCallback.clear();
    }

    /**
     * Rebinds only the rows that gain or lose the mark, scanning until both are found. For ids 5,
     * 7, 9 with 9 marked, setSelectedId(7) finds 7 at index 1, then 9 at index 2 and stops,
     * rebinding 2 and 1. Passing the current id finds just that row.
     */
    public void setSelectedId(int id) {
        int index = 0;
        int index1 = Integer.MIN_VALUE;
        int index2 = Integer.MIN_VALUE;

        // index1 tracks the previously selected row, index2 the newly selected one
        for (Row row : rows) {
            if (row.getId() == id) {
                if (index1 != Integer.MIN_VALUE) {
                    index2 = index;
                    break;
                }
                index2 = index;
            } else if (row.getId() == selectedId) {
                if (index2 != Integer.MIN_VALUE) {
                    index1 = index;
                    break;
                }
                index1 = index;
            }
            index++;
        }

        this.selectedId = id;
        if (index1 != Integer.MIN_VALUE) {
            notifyItemChanged(index1);
        }
        if (index2 != Integer.MIN_VALUE) {
            notifyItemChanged(index2);
        }
    }

    public void clear() {
        this.rows.clear();
        notifyDataSetChanged();
    }

    @Override
    public TableRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View v = layoutInflater.inflate(AppResources.LayoutRes.table_item, parent, false);
        TableRowHolder holder = new TableRowHolder(v);

        // Removes the three default views and re-adds those named by the columns, in column order;
        // an unknown name is skipped, and a column count other than 2 or 3 leaves the row with
        // none of these three views.
        if (columns != null) {
            LinearLayout linearLayout = (LinearLayout) v;
            linearLayout.removeView(holder.indicatorView);
            linearLayout.removeView(holder.nameView);
            linearLayout.removeView(holder.valueView);

            if (columns.length == 3) {
                String name = columns[0].getName();
                View childView = holder.getViewByName(name);
                if (childView != null) {
                    linearLayout.addView(childView);
                }

                name = columns[1].getName();
                childView = holder.getViewByName(name);
                if (childView != null) {
                    linearLayout.addView(childView);
                }

                name = columns[2].getName();
                childView = holder.getViewByName(name);
                if (childView != null) {
                    linearLayout.addView(childView);
                }

            } else if (columns.length == 2) {
                String name1 = columns[0].getName();
                View childView1 = null;
                View childView2 = null;

                int addWeight = 0;
                String name2 = columns[1].getName();

                // With two columns, the view left out is also dropped from the holder so bind
                // skips it: icon with name nulls the value view and widens name by 2 weight, value
                // with name nulls the indicator and widens name by 1. A pair without name keeps
                // both references and adds no weight.
                if ("name".equals(name1)) {
                    if ("icon".equals(name2)) {
                        addWeight = 2;
                        holder.valueView = null;
                    } else if ("value".equals(name2)) {
                        addWeight = 1;
                        holder.indicatorView = null;
                    }
                } else if ("name".equals(name2)) {
                    if ("icon".equals(name1)) {
                        addWeight = 2;
                        holder.valueView = null;
                    } else if ("value".equals(name1)) {
                        addWeight = 1;
                        holder.indicatorView = null;
                    }
                }

                childView1 = holder.getViewByName(name1);
                if (childView1 != null) {
                    if (name1.equals("name")) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) childView1.getLayoutParams();
                        linearLayoutParams.weight = linearLayoutParams.weight + addWeight;
                    }
                    linearLayout.addView(childView1);
                }

                childView2 = holder.getViewByName(name2);
                if (childView2 != null) {
                    if (name2.equals("name")) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) childView2.getLayoutParams();
                        linearLayoutParams.weight = linearLayoutParams.weight + addWeight;
                    }
                    linearLayout.addView(childView2);
                }

            }
        }

        // One listener instance serves every row; onClick finds the row through the id tag set in
        // onBindViewHolder.
        holder.itemView.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(TableRowHolder holder, int position) {
        Row row = rows.get(position);
        int id = row.getId();

        holder.bind(row, id == selectedId, tintColor, themeId);
        // The tag is the row id, not the position, so a click still finds its row after rows have
        // moved.
        holder.itemView.setTag(id);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Row ids act as stable ids, so they need to be unique within the list.
     */
    @Override
    public long getItemId(int position) {
        return rows.get(position).getId();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A swap matches notifyItemMoved only for neighbouring positions, such as 2 and 3; the
        // listener receives the adapter's own list, not a copy.
        if (fromPosition >= rows.size() || toPosition >= rows.size()) {
            return false;
        }
        Collections.swap(rows, fromPosition, toPosition);
        if (listener != null) {
            listener.onRowsMoved(rows);
        }

        notifyItemMoved(fromPosition, toPosition);

        notifyItemChanged(toPosition);
        notifyItemChanged(fromPosition);

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Does nothing unless setSelectable(true) was called; otherwise toggles the clicked row's own
     * selected flag, rebinds it and reports it, leaving the id marked by setSelectedId alone.
     */
    @Override
    public void onClick(View v) {
        if (!selectable) {
            return;
        }

        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int clickId = (int) tag;
            Row clickedRow = null;
            int index = 0;
            for (Row row : rows) {
                if (row.getId() == clickId) {
                    clickedRow = row;
                    break;
                }
                index++;
            }
            if (clickedRow != null) {
                clickedRow.setSelected(!clickedRow.isSelected());
                notifyItemChanged(index);
                if (listener != null) {
                    listener.onRowClick(clickedRow);
                }
            }
        }
    }

    /**
     * Snapshots are filled crosswise: updateRows passes the incoming list as oldRows and the
     * current list as newRows, and every override reads the opposite field, so the diff still
     * treats the current rows as old and the incoming rows as new.
     */
    private static final class RowDiffCallback extends DiffUtil.Callback {
        private final ArrayList<Row> oldRows = new ArrayList<>();
        private final ArrayList<Row> newRows = new ArrayList<>();

        void setRows(List<Row> oldRows, List<Row> newRows) {
            if (!this.oldRows.isEmpty()) {
                this.oldRows.clear();
            }
            this.oldRows.addAll(oldRows);

            if (!this.newRows.isEmpty()) {
                this.newRows.clear();
            }
            this.newRows.addAll(newRows);
        }

        void clear() {
            this.oldRows.clear();
            this.newRows.clear();
        }

        @Override
        public int getOldListSize() {
            return newRows.size();
        }

        @Override
        public int getNewListSize() {
            return oldRows.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return newRows.get(oldItemPosition).getId() == oldRows.get(newItemPosition).getId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Row newRow = newRows.get(oldItemPosition);
            Row oldRow = oldRows.get(newItemPosition);

            return TextUtils.equals(newRow.getName(), oldRow.getName())
                    && TextUtils.equals(newRow.getValue(), oldRow.getValue())
                    && newRow.isSelected() == oldRow.isSelected();
        }
    }

}
