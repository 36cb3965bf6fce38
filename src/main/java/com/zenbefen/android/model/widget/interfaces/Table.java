/*
 * Models a pin-bound table widget whose rows are driven by text commands from the hardware (clr,
 * add, update, pick, select, deselect and order), which parseValue applies to a split message.
 * setValues clears the rows and replays a batch of commands, while setValue applies one command to
 * the current rows. Rows are found by id, except for order, which moves a row by index. The static
 * helpers build write actions that send a row's selection or a reorder back in the same command
 * form. Columns name the fields shown; checkAndFix and isChanged check them against the
 * icon/name/value default.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;
import java.util.List;

public class Table extends ColorOnePinWidget implements MultipleValueWidget {

    private static final String COMMAND_CLEAR = "clr";
    private static final String COMMAND_ADD = "add";
    private static final String COMMAND_UPDATE = "update";
    private static final String COMMAND_PICK = "pick";
    private static final String COMMAND_SELECT = "select";
    private static final String COMMAND_DESELECT = "deselect";
    private static final String COMMAND_ORDER = "order";

    /**
     * The add command drops the row at index 0 whenever the row count goes past this limit.
     */
    private static final int ROWS_LIMIT = 100;

    private boolean isReoderingAllowed;
    private boolean isClickableRows;

    private ArrayList<Row> rows = new ArrayList<>();
    private Column[] columns;

    /**
     * Set by pick, and reset to 0 by clr; it stays -1 until one of these arrives.
     */
    private int currentRowIndex = -1;

    public Table() {
        super(WidgetType.TABLE);
        setWidth(8);
        setHeight(5);
        // The icon, name and value columns are the default that isChanged checks for, and the
        // widget starts with two sample rows.
        columns = new Column[] {new Column(Column.ICON), new Column(Column.NAME), new Column(Column.VALUE)};

        rows.add(new Row(0, "1", "1"));
        rows.add(new Row(1, "2", "2"));
    }

    @Override
    public void copy(Widget fromWidget) {
        super.copy(fromWidget);
        if (fromWidget instanceof Table) {
            Table table = (Table) fromWidget;
            // Column settings and the two flags are copied; rows, which come from the hardware,
            // are not copied.
            this.columns = table.columns;
            this.isReoderingAllowed = table.isReoderingAllowed;
            this.isClickableRows = table.isClickableRows;
        }
    }

    @Override
    public boolean checkAndFix() {
        //replaces the first "indicator" column with an icon column
        boolean isFixApplied = false;
        // Only the first column named indicator is replaced and true is returned; e.g. {name,
        // indicator, indicator} becomes {name, icon, indicator}.
        if (columns != null) {
            int index = 0;
            for (Column c : columns) {
                isFixApplied = "indicator".equals(c.getName());
                if (isFixApplied) {
                    break;
                }
                index++;
            }
            if (isFixApplied) {
                columns[index] = new Column(Column.ICON);
            }
        }
        return isFixApplied;
    }

    @Override
    public boolean isChanged(Project project) {
        // Anything other than exactly three columns in the order icon, name, value counts as a
        // change.
        if (columns.length != 3) {
            return true;
        }

        if (!Column.ICON.equals(columns[0].name) || !Column.NAME.equals(columns[1].name) || !Column.VALUE.equals(columns[2].name)) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void clear() {
        super.clear();
        // The rows are cleared after the parent clear; currentRowIndex keeps its value.
        rows.clear();
    }

    public static WriteValueAction createSelectionWrite(Table widget, int targetId, Row item) {
        // Sends the row's current state by id, e.g. a selected row with id 3 gives a select
        // message carrying 3, and an unselected one gives deselect.
        String hardMsg = HardwareMessage.create(item.isSelected() ? COMMAND_SELECT : COMMAND_DESELECT, item.getId());
        return WriteValueAction.obtain(widget, hardMsg, targetId);
    }

    public static WriteValueAction createPositionChangeWrite(Table widget, int targetId, int fromIndex, int toIndex) {
        // The message carries both indices in the same form that the order command in parseValue
        // reads back.
        String hardMsg = HardwareMessage.create(COMMAND_ORDER, fromIndex, toIndex);
        return WriteValueAction.obtain(widget, hardMsg, targetId);
    }

    /**
     * Linear search that returns the first row with the id, or null when none matches.
     */
    private static Row findById(List<Row> rows, int id) {
        for (Row row : rows) {
            if (row.id == id) {
                return row;
            }
        }
        return null;
    }

    /* Getters & Setters */

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public boolean isReoderingAllowed() {
        return isReoderingAllowed;
    }

    public void setReoderingAllowed(boolean reoderingAllowed) {
        isReoderingAllowed = reoderingAllowed;
    }

    public boolean isClickableRows() {
        return isClickableRows;
    }

    public void setClickableRows(boolean clickableRows) {
        isClickableRows = clickableRows;
    }

    public Column[] getColumns() {
        return columns;
    }

    public void setColumns(Column[] column) {
        this.columns = column;
    }

    public List<Row> getRows() {
        return rows;
    }

    /* MultipleValueWidget */

    /**
     * Clears the rows and applies every given command.
     * @param messageBodies update values
     */
    @Override
    public void setValues(String... messageBodies) {
        // The rows are cleared before the replay, so the batch rebuilds the table; currentRowIndex
        // changes only if the batch contains clr or pick.
        rows.clear();
        for (String message : messageBodies) {
            parseValue(message);
        }
    }

    /**
     * Applies a single command.
     * @param value value
     */
    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        // Only the message text is used; the target, pin and compatibility arguments do not affect
        // the result.
        parseValue(value);
    }

    private void parseValue(String value) {
        // The first part names the command; an unknown command matches no case and changes
        // nothing.
        String[] values = HardwareMessage.split(value);
        switch (values[0]) {
            case COMMAND_CLEAR:
                currentRowIndex = 0;
                rows.clear();
                break;
            case COMMAND_ADD:
                // add needs exactly four parts (command, id, name, value); any other length is
                // ignored.
                if (values.length == 4) {
                    int rowId = NumberParser.parseInt(values[1]);
                    // Re-adding an existing id removes the old row and appends a new one, so the
                    // row moves to the end and becomes selected again.
                    Row row = findById(rows, rowId);
                    if (row != null) {
                        rows.remove(row);
                    }
                    row = new Row(rowId, values[2], values[3]);
                    rows.add(row);

                    //keeps at most ROWS_LIMIT rows, dropping the oldest one
                    if (rows.size() > ROWS_LIMIT) {
                        rows.remove(0);
                    }
                }
                break;
            case COMMAND_UPDATE:
                if (values.length == 4) {
                    // An unparsable id becomes the Integer.MIN_VALUE sentinel and is skipped; a
                    // matching row keeps its position and selection.
                    int rowId = NumberParser.parseInt(values[1], Integer.MIN_VALUE);
                    if (rowId != Integer.MIN_VALUE) {
                        Row row = findById(rows, rowId);
                        if (row != null) {
                            row.setName(values[2]);
                            row.setValue(values[3]);
                        }
                    }
                }
                break;
            case COMMAND_PICK:
                if (values.length == 2) {
                    // The index is stored as given and is not checked against the number of rows.
                    currentRowIndex = NumberParser.parseInt(values[1]);
                }
                break;
            case COMMAND_SELECT:
                if (values.length == 2) {
                    // An unparsable id becomes Integer.MIN_VALUE, and findById then returns null
                    // unless a row has that id.
                    int rowId = NumberParser.parseInt(values[1], Integer.MIN_VALUE);
                    Row row = findById(rows, rowId);
                    if (row != null) {
                        row.setSelected(true);
                    }
                }
                break;
            case COMMAND_DESELECT:
                if (values.length == 2) {
                    int rowId = NumberParser.parseInt(values[1], Integer.MIN_VALUE);
                    Row row = findById(rows, rowId);
                    if (row != null) {
                        row.setSelected(false);
                    }
                }
                break;
            case COMMAND_ORDER:
                if (values.length == 3) {
                    int fromIndex = NumberParser.parseInt(values[1], Integer.MIN_VALUE);
                    int toIndex = NumberParser.parseInt(values[2], Integer.MIN_VALUE);
                    // Both indices must fall within the current size. Because the list is one
                    // shorter after the removal, a toIndex equal to the new size appends: with 3
                    // rows, order 0 2 removes row 0 and adds it at the end.
                    if (fromIndex >= 0 && fromIndex < rows.size() && toIndex >= 0 && toIndex < rows.size()) {
                        Row row = rows.remove(fromIndex);
                        if (toIndex < rows.size()) {
                            rows.add(toIndex, row);
                        } else {
                            rows.add(row);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Parcelable wrapper around a column name, so columns can be written to and rebuilt from an
     * Android Parcel; equality depends on the name alone.
     */
    public final static class Column implements Parcelable {

        /**
         * Rebuilds a column from the single string that writeToParcel writes.
         */
        public static final Creator<Column> CREATOR = new Creator<Column>() {
            @Override
            public Column createFromParcel(Parcel in) {
                return new Column(in);
            }

            @Override
            public Column[] newArray(int size) {
                return new Column[size];
            }
        };
        public static final String ICON = "icon";
        public static final String NAME = "name";
        public static final String VALUE = "value";

        private String name;

        public Column(String name) {
            this.name = name;
        }

        private Column(Parcel in) {
            this.name = in.readString();
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            // A column with a null name equals only itself, since the identity check above runs
            // first.
            if (name == null) {
                return false;
            }

            Column column = (Column) o;
            return name.equals(column.name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }
    }

    /**
     * Table row identified by its id: equals and hashCode use only the id and ignore the name,
     * value and selection.
     */
    public static final class Row {

        private int id;
        private String name;
        private String value;
        private boolean isSelected;

        /**
         * New rows start selected, so add always gives a selected row.
         */
        Row(int id, String name, String value) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.isSelected = true;
        }

        /**
         * Copies all four fields, selection included.
         */
        public Row(Row row) {
            this.id = row.id;
            this.name = row.name;
            this.value = row.value;
            this.isSelected = row.isSelected;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Row row = (Row) o;

            return id == row.id;
        }

        @Override
        public int hashCode() {
            return id;
        }

        @Override
        public String toString() {
            return "Row{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }

}
