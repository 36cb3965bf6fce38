/*
 * Shows a Table model as a vertical RecyclerView list whose TableAdapter is built from the table's
 * columns. TableRowListener turns row clicks and drag moves into changes of the model's rows and
 * into server writes through the action listener. The decoration, the ItemTouchHelper and the row
 * listener are stored as view tags on the RecyclerView so that later calls can find them.
 * onWidgetUpdate either updates the current adapter or, when the columns change, builds a new
 * adapter, copies the listener and attaches a new ItemTouchHelper; it then scrolls to the model's
 * current row.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.table.RowSpacingDecoration;
import com.zenbefen.android.widget.dashboard.views.table.TableAdapter;
import com.zenbefen.android.widget.dashboard.views.table.TableDragCallback;
import com.zenbefen.android.widget.recycler.dnd.touch.ItemTouchCallback;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TableController extends BaseWidget {

    /**
     * Both views are set in onBind and nulled in onUnbind; every other method dereferences them,
     * so onBind must run first.
     */
    private RecyclerView recyclerView;
    private TextView messageView;

    public TableController() {
        super(R.layout.control_table);
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {
        Table table = (Table) widget;

        messageView = (TextView) root.findViewById(R.id.message);
        recyclerView = (RecyclerView) root.findViewById(R.id.table);

        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);

        // Change animations are turned off so row updates redraw in place instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }


        // The listener receives project.getId() as its pinIndex and shares the Table instance with
        // the adapter callbacks.
        TableRowListener tableRowListener = new TableRowListener(table, project.getId());

        TableAdapter tableAdapter = new TableAdapter(table.getColumns());
        tableAdapter.setListener(tableRowListener);

        recyclerView.setAdapter(tableAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        RowSpacingDecoration decoration = new RowSpacingDecoration();
        recyclerView.addItemDecoration(decoration);

        // Tags let setChangeListener, onWidgetUpdate, onUnbind and onApplyTheme reach these
        // objects without extra fields.
        recyclerView.setTag(R.id.tag_decoration, decoration);

        TableDragCallback dragCallback = new TableDragCallback(tableAdapter);
        dragCallback.setItemTouchCallback(tableRowListener);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setTag(R.id.tag_touchhelper, itemTouchHelper);
        recyclerView.setTag(R.id.tag_table_listener, tableRowListener);

        // On API levels below 21 the list asks its parent not to intercept touches from finger
        // down until up, cancel or outside, so the list can handle its own touches inside a
        // scrolling parent.
        if (Build.VERSION.SDK_INT < 21) {
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean b) {
                }

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (!rv.isEnabled()) {
                        return false;
                    }
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            rv.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Always false, so the RecyclerView itself still receives and handles every
                    // event.
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }
            });
        }

    }

    /**
     * Applies row clicks and drag moves to the bound Table and forwards them as writes; after
     * clear both table and actionListener are null and every callback returns early.
     */
    private static final class TableRowListener implements ItemTouchCallback, TableAdapter.RowListener {

        private int pinIndex;
        private WidgetActionListener actionListener;

        private Table table;

        TableRowListener(Table table, int pinIndex) {
            this.table = table;
            this.pinIndex = pinIndex;
        }

        void setActionListener(WidgetActionListener listener) {
            this.actionListener = listener;
        }

        /**
         * The copy shares the table, pinIndex and action listener, so the old instance can be
         * cleared without affecting the new adapter.
         */
        TableRowListener copy() {
            TableRowListener rowListener = new TableRowListener(table, pinIndex);
            rowListener.setActionListener(actionListener);
            return rowListener;
        }

        @Override
        public void onItemMove(int fromPos, int toPos) {
            if (table == null || actionListener == null) {
                return;
            }

            List<Table.Row> rows = table.getRows();

            // Remove, then reinsert: with four rows, moving 0 to 3 leaves three rows after
            // removal, 3 is not below 3, so the row is appended at the end.
            Table.Row item = rows.remove(fromPos);
            if (toPos < rows.size()) {
                rows.add(toPos, item);
            } else {
                rows.add(item);
            }

            // The local order changes even when the pin is empty; only the write depends on it.
            if (table.isPinNotEmpty()) {
                actionListener.onServerAction(Table.createPositionChangeWrite(table, pinIndex, fromPos, toPos));
            }
        }

        @Override
        public void onRowClick(Table.Row row) {
            if (table == null || table.isPinEmpty() || actionListener == null) {
                return;
            }

            // Copies the clicked row's selected flag onto the model row that indexOf matches; a
            // row not found gives -1 and is skipped, but the selection write is still sent.
            List<Table.Row> rows = table.getRows();
            int index = rows.indexOf(row);
            if (index >= 0 && index < rows.size()) {
                rows.get(index).setSelected(row.isSelected());
            }

            actionListener.onServerAction(Table.createSelectionWrite(table, pinIndex, row));
        }

        @Override
        public void onRowsMoved(ArrayList<Table.Row> rows) {

        }

        /**
         * Called when an adapter is replaced or unbound, so callbacks still queued for it change
         * nothing.
         */
        void clear() {
            this.table = null;
            this.actionListener = null;
        }
    }

    @Override
    public void setChangeListener(View root, WidgetActionListener listener) {
        super.setChangeListener(root, listener);

        // Reads the listener tagged in onBind.
        Object rowListener = recyclerView.getTag(R.id.tag_table_listener);
        if (rowListener instanceof TableRowListener) {
            ((TableRowListener) rowListener).setActionListener(listener);
        }
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        Table table = (Table) widget;

        TableAdapter adapter = (TableAdapter) recyclerView.getAdapter();

        List<Table.Row> rows = table.getRows();
        // Equal column arrays mean row views can be reused, so only rows, color, clickability and
        // drag flag are updated.
        if (Arrays.equals(adapter.getColumns(), table.getColumns())) {
            //update data & properties only
            adapter.updateRows(rows, table.getColor());
            adapter.setSelectable(table.isClickableRows());
            adapter.setDragEnabled(table.isReoderingAllowed());
        } else {
            //update adapter, dnd callback, listener & touch helper

            Object o = recyclerView.getTag(R.id.tag_touchhelper);

            // A rebuild needs the tagged touch helper; without it the rows are just updated on the
            // current adapter.
            if (o instanceof ItemTouchHelper) {
                TableAdapter tableAdapter = new TableAdapter(table.getColumns());
                tableAdapter.updateRows(rows, table.getColor());
                tableAdapter.setSelectable(table.isClickableRows());
                tableAdapter.setDragEnabled(table.isReoderingAllowed());
                tableAdapter.setThemeId(project.getTheme());

                // The cast assumes the adapter's listener is a TableRowListener, as set in onBind
                // or a previous rebuild.
                TableRowListener oldRowListener = (TableRowListener) adapter.getListener();
                TableRowListener rowListener = oldRowListener.copy();
                tableAdapter.setListener(rowListener);

                ((ItemTouchHelper) o).attachToRecyclerView(null);
                // The old helper is detached first so it stops driving drags on the swapped list;
                // passing true removes and recycles the existing row views.
                recyclerView.swapAdapter(tableAdapter, true);
                // Clearing the pool keeps view holders built for the old columns from being reused
                // by the new adapter.
                recyclerView.getRecycledViewPool().clear();
                oldRowListener.clear();

                TableDragCallback dragCallback = new TableDragCallback(tableAdapter);
                dragCallback.setItemTouchCallback(rowListener);

                ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
                helper.attachToRecyclerView(recyclerView);

                recyclerView.setTag(R.id.tag_touchhelper, helper);

                // The old adapter is cleared only after it has been swapped out of the view.
                adapter.clear();
            } else {
                //just update
                adapter.updateRows(rows, table.getColor());
                adapter.setSelectable(table.isClickableRows());
                adapter.setDragEnabled(table.isReoderingAllowed());
            }

        }

        adapter.setSelectedId(table.getCurrentRowIndex());

        // The message view shows whenever there are no rows and is hidden once rows exist again.
        if (rows.isEmpty()) {
            messageView.setVisibility(View.VISIBLE);
        } else if (messageView.getVisibility() == View.VISIBLE) {
            messageView.setVisibility(View.GONE);
        }

        //table scrolling
        int index = table.getCurrentRowIndex();
        if (index >= 0) {
            // The default view tag remembers the last row index scrolled to, so the same index
            // does not scroll the list again on every update.
            Object tag = recyclerView.getTag();
            if (tag instanceof Integer && ((Integer) tag) == index) {
                return;
            }
            recyclerView.setTag(index);

            // The position of the row whose id equals the index is searched; when no row matches,
            // curPos ends equal to rows.size() and no scroll happens.
            int curPos = 0;
            for (Table.Row row : rows) {
                if (row.getId() == index) {
                    break;
                }
                curPos++;
            }

            if (curPos < rows.size()) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                // Scrolls only when the row is not fully visible: with rows 2 to 5 fully shown and
                // curPos 7, row 7 is moved to the top with offset 0.
                if (curPos < first || curPos > last) {
                    linearLayoutManager.scrollToPositionWithOffset(curPos, 0);
                }
            }
        }
    }

    @Override
    protected void onUnbind(View view) {
        // Detaching the helper and clearing the pool release drag handling and recycled holders
        // before the views are dropped.
        Object o = recyclerView.getTag(R.id.tag_touchhelper);
        if (o instanceof ItemTouchHelper) {
            ((ItemTouchHelper) o).attachToRecyclerView(null);
            recyclerView.getRecycledViewPool().clear();
        }

        o = recyclerView.getTag(R.id.tag_decoration);
        if (o instanceof RowSpacingDecoration) {
            recyclerView.removeItemDecoration((RowSpacingDecoration) o);
        }

        // The adapter and its listener are both cleared so no later callback touches the table.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof TableAdapter) {
            ((TableAdapter) adapter).clear();
            if (((TableAdapter) adapter).getListener() != null) {
                ((TableRowListener) ((TableAdapter) adapter).getListener()).clear();
            }
        }

        this.recyclerView = null;
        this.messageView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ((TableAdapter) recyclerView.getAdapter()).setThemeId(appTheme.getName());

        // The theme's divider height is converted to pixels and set as the row spacing;
        // invalidating the decorations makes the list apply the new spacing.
        Object o = recyclerView.getTag(R.id.tag_decoration);
        if (o instanceof RowSpacingDecoration) {
            ((RowSpacingDecoration) o).setSpacing(DimensionUtils.toPixels(appTheme.widget.table.dividerHeight, context));
            recyclerView.invalidateItemDecorations();
        }

        // The empty-table message takes the theme's table message text style.
        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.table.messageTextStyle);
        ThemedTextView.applyStyle(messageView, appTheme, textStyle);
    }

}
