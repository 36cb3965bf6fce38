/*
 * Feeds a RecyclerView grid of dashboard tiles in two modes. In devices mode each item is a Tile
 * drawn with the template it names, followed by an optional add cell. In the other mode a manage
 * cell sits at position 0 and each later item is a TileTemplate. update() copies templates, device
 * names, icons and layout settings from the project and widget data, then either rebinds
 * everything or runs a DiffUtil pass through TileDiffCallback. Drag callbacks from
 * ItemTouchListener reorder tiles and record the dragged device so the diff leaves it alone. When
 * the widget has more than one row, stub cells pad the item count to fill the grid, and each bound
 * TileLayout stores its list index so the shared open and click listeners can look the item back
 * up.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.PageTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.list.touch.ItemTouchListener;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceTilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchListener {

    /**
     * View types for tile cells; the type returned by getItemViewType decides which holder
     * onCreateViewHolder builds and which branch of onBindViewHolder runs.
     */
    private static final int PAGE_TYPE = 1;
    private static final int BUTTON_TYPE = 2;
    private static final int DIMMER_TYPE = 3;

    /**
     * Types for the non-tile cells: the manage cell at position 0 in template mode, the add cell
     * after the last tile in devices mode, and stub cells that pad the grid.
     */
    private static final int MANAGE_TYPE = 4;
    private static final int ADD_TYPE = 5;
    private static final int STUB_TYPE = 6;

    /**
     * Item ids for non-tile cells; stubs get STUB_ID minus their index, so index 7 gives -207 and
     * can never equal -1 or -2.
     */
    private static final int PAGE_ADD_ID = -1;
    private static final int MANAGE_ID = -2;
    private static final int STUB_ID = -200;

    @NonNull
    private final TileDiffCallback diffCallback = new TileDiffCallback();
    @NonNull
    private final SparseArray<String> deviceNames = new SparseArray<>();
    @NonNull
    private final SparseArray<String> deviceIcons = new SparseArray<>();
    @NonNull
    private final ArrayList<Tile> tiles = new ArrayList<>();
    @NonNull
    private final ArrayList<TileTemplate> templates = new ArrayList<>();
    @Nullable
    private final TileActionListener actionListener;
    /**
     * Open events return the view's stored tile index, which onBindViewHolder sets to the tiles
     * index in devices mode and the templates index otherwise; the bounds check drops indexes that
     * no longer fit the lists.
     */
    private final TileLayout.OnTileOpenListener tileOpenListener = new TileLayout.OnTileOpenListener() {
        @Override
        public void onTileOpen(TileLayout view) {
            int position = view.getTileIndex();
            if (devicesMode) {
                if (position >= 0 && position < tiles.size()) {
                    actionListener.onTileClick(tiles.get(position));
                }
            } else {
                if (position >= 0 && position < templates.size()) {
                    actionListener.onTemplateClick(templates.get(position));
                }
            }
        }
    };
    /**
     * Set only on tiles bound in template mode; it ignores clicks while in devices mode and clicks
     * from views that are not TileLayouts.
     */
    private final View.OnClickListener templateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (devicesMode || !(v instanceof TileLayout)) {
                return;
            }

            int position = ((TileLayout) v).getTileIndex();
            if (position >= 0 && position < templates.size()) {
                actionListener.onTemplateClick(templates.get(position));
            }
        }
    };
    /**
     * Outside listener for the add and manage cells; those cells hold forwardClickListener, so a
     * listener set after they were created still receives their clicks.
     */
    @Nullable
    private View.OnClickListener clickListener;
    /**
     * Chooses between the tile list and the template list for item count, types, ids and binding.
     */
    private boolean devicesMode;
    private boolean hasAddButton;

    /**
     * Layout settings derived from the column count in update; these defaults hold until the first
     * update.
     */
    private boolean square;
    private int sizeLevel = 2;
    private int tileStyle = 3;
    private TextAlignment alignment = TextAlignment.LEFT;
    private boolean disableWhenOffline = false;

    /**
     * Tint for the manage, add and stub cells, replaced by the widget color on each update.
     */
    private int color = -7829368;
    private String themeName = ThemeManager.getInstance().getCurrentTheme().getName();

    /**
     * Cell count of the full grid when the widget has more than one row, else 0 for no padding;
     * for example 4 columns by 3 rows gives 12.
     */
    private int gridSize = 0;

    /**
     * Clicks reach whichever clickListener is current at click time and are dropped when there is
     * none.
     */
    private final View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };
    /**
     * Forwards selection changes. On select, it rebinds the item at the view's tile index.
     */
    private DimmerTileLayout.OnSelectedChangedListener dimmerListener = new DimmerTileLayout.OnSelectedChangedListener() {
        @Override
        public void onSelectedChanged(DimmerTileLayout view, boolean selected) {
            if (actionListener != null) {
                actionListener.onSelectedChanged(view, selected);
            }

            // Only a selection triggers a rebind; a deselection is just forwarded.
            if (selected) {
                notifyItemChanged(view.getTileIndex());
            }
        }
    };

    /**
     * The listener is reused by button holders, the open and click listeners, and onItemMove.
     */
    public DeviceTilesAdapter(@NonNull TileActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // The add cell forwards its click to this listener, so it shows only while there is one.
        this.hasAddButton = clickListener != null;
        notifyDataSetChanged();
    }

    public void setThemeName(@NonNull String themeName) {
        this.themeName = themeName;
        notifyDataSetChanged();
    }

    /**
     * Setting devices mode while it is already on returns without a refresh; every other call,
     * including repeated calls with false, rebinds all items.
     */
    public void setDevicesMode(boolean mode) {
        if (devicesMode && mode) {
            return;
        }

        this.devicesMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Empties tiles, templates and the diff state; device names stay, so later updates still
     * detect renames.
     */
    public void clear() {
        tiles.clear();
        templates.clear();
        diffCallback.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        //empty. do nothing
    }

    /**
     * In devices mode, remembers the device of the tile being dragged so the diff in update treats
     * it as unchanged; position -1 or a position past the tiles resets it to -1.
     */
    @Override
    public void onItemSelected(int position) {
        if (devicesMode) {
            if (position != -1 && tiles.size() > position) {
                diffCallback.setSelectedDeviceId(tiles.get(position).getDeviceId());
            } else {
                diffCallback.setSelectedDeviceId(-1);
            }
        }
    }

    /**
     * Only devices mode allows moving. Indices are checked against the tile count, so moves onto
     * the add or stub cells change nothing locally but are still reported to the listener;
     * returning true lets the drag go on.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (devicesMode) {
            if (fromPosition < tiles.size() && toPosition < tiles.size()) {
                Collections.swap(tiles, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }
            actionListener.onTilesSwapped(fromPosition, toPosition);
            return true;
        }

        return false;
    }

    @Override
    public boolean isItemSwipeEnabled() {
        return false;
    }

    /**
     * Templates and lookups are refreshed first because binding and getItemViewType resolve each
     * tile's template through the templates list.
     */
    public void update(@NonNull Project project, @NonNull DeviceTiles widgetData) {
        templates.clear();
        templates.addAll(widgetData.getTemplates());

        alignment = widgetData.getAlignment();
        disableWhenOffline = widgetData.isDisableWhenOffline();

        // Icons are rebuilt from scratch, so a device that drops its user icon loses its entry.
        deviceIcons.clear();
        for (Device device : project.getDevices()) {
            int deviceId = device.getId();
            String newName = device.getName();

            //A renamed device is marked when the first template holding it shows the device name
            if (!TextUtils.equals(deviceNames.get(deviceId), newName)) {
                TileTemplate deviceTemplate = null;
                for (TileTemplate template : templates) {
                    if (ArrayUtils.contains(template.getDeviceIds(), deviceId)) {
                        deviceTemplate = template;
                        break;
                    }
                }
                if (deviceTemplate != null && deviceTemplate.isShowDeviceName()) {
                    // Marked ids compare as unchanged in the diff; the mark lasts only until
                    // diffCallback.clear() at the end of this update.
                    diffCallback.addIgnoredDeviceId(deviceId);
                }
            }

            deviceNames.put(deviceId, newName);

            if (device.isUserIcon()) {
                deviceIcons.put(deviceId, device.getIconName());
            }
        }

        // For example 2 columns give not square, size level 2, style 1; 4 columns give square,
        // size 1, style 1; 6 columns give square, size 0, style 2.
        int columns = widgetData.getColumns();
        boolean square = columns >= 3;
        int sizeLevel = columns <= 3 ? 2 : (columns <= 5 ? 1 : 0);
        int tileStyle = styleForColumns(columns);

        int rows = widgetData.getRows();
        gridSize = rows > 1 ? columns * rows : 0;

        color = widgetData.getColor();

        ArrayList<Tile> newTiles = widgetData.getTiles();

        // A change in any of the three settings needs fresh sizing, so the new values are stored
        // and the tile list is replaced with a full refresh.
        if (this.square != square || this.sizeLevel != sizeLevel || this.tileStyle != tileStyle) {
            //layout settings changed, rebind everything
            this.square = square;
            this.sizeLevel = sizeLevel;
            this.tileStyle = tileStyle;

            tiles.clear();
            tiles.addAll(newTiles);

            notifyDataSetChanged();
        } else {
            if (devicesMode) {
                // An empty new list, or a new tile count in a padded grid (whose item count the
                // diff cannot follow), skips diffing and rebinds everything.
                if (newTiles.isEmpty() || (gridSize > 0 && newTiles.size() != tiles.size())) {
                    tiles.clear();
                    tiles.addAll(newTiles);
                    notifyDataSetChanged();
                } else {
                    // The callback copies the current tiles before they are replaced, so this call
                    // must come before tiles.clear(); the diff runs after the swap so the
                    // dispatched changes describe what the adapter now holds.
                    diffCallback.updateLists(newTiles, tiles);
                    tiles.clear();
                    tiles.addAll(newTiles);

                    DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);
                }
            } else {
                // Template mode does not show tiles, so the list is swapped with a full refresh.
                tiles.clear();
                tiles.addAll(newTiles);

                notifyDataSetChanged();
            }
        }

        // Drops the copied lists and the renamed-device marks; the selected device id is kept.
        diffCallback.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one layout per view type; tile types get tileOpenListener, button holders also
        // get actionListener, and dimmer holders get dimmerListener.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        TileLayout tileLayout;
        RecyclerView.ViewHolder holder;
        if (viewType == PAGE_TYPE) {
            tileLayout = (TileLayout) inflater.inflate(AppResources.LayoutRes.devicetiles_tile_page, parent, false);
            tileLayout.setOnTileOpenListener(tileOpenListener);
            holder = new DeviceTileViewHolder(tileLayout);
        } else if (viewType == BUTTON_TYPE) {
            tileLayout = (TileLayout) inflater.inflate(AppResources.LayoutRes.devicetiles_tile_button, parent, false);
            tileLayout.setOnTileOpenListener(tileOpenListener);
            holder = new ButtonTileViewHolder(tileLayout, actionListener);
        } else if (viewType == DIMMER_TYPE) {
            tileLayout = (TileLayout) inflater.inflate(AppResources.LayoutRes.devicetiles_tile_dimmer, parent, false);
            tileLayout.setOnTileOpenListener(tileOpenListener);
            holder = new DimmerViewHolder(tileLayout, dimmerListener);
        } else if (viewType == ADD_TYPE) {
            tileLayout = null;
            holder = new AddTileViewHolder(inflater.inflate(AppResources.LayoutRes.devicetiles_add_device, parent, false));
            holder.itemView.setOnClickListener(forwardClickListener);
        } else if (viewType == MANAGE_TYPE) {
            tileLayout = null;
            holder = new ActionViewHolder(inflater.inflate(AppResources.LayoutRes.devicetiles_settings, parent, false));
            holder.itemView.setOnClickListener(forwardClickListener);
        } else {
            // Stub cells are plain TileLayout views made in code; as TileLayouts they also pass
            // the check below and get square sizing and the theme.
            TileLayout stubTile = new TileLayout(parent.getContext());
            tileLayout = null;
            holder = new EmptyViewHolder(stubTile);
        }

        // Any holder whose root is a TileLayout gets the current square setting and theme;
        // onBindViewHolder reapplies square because it can change after creation.
        if (holder.itemView instanceof TileLayout) {
            tileLayout = (TileLayout) holder.itemView;
            tileLayout.setSquare(this.square);
            tileLayout.setAppTheme(ThemeManager.getInstance().getCurrentTheme());
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A tile whose template is missing or of another kind skips the content bind but still
        // gets its index, open mode and listener.
        TileLayout tileLayout = null;
        if (holder.itemView instanceof TileLayout) {
            tileLayout = (TileLayout) holder.itemView;
            tileLayout.setSquare(this.square);
        }

        if (holder instanceof DeviceTileViewHolder) {
            DeviceTileViewHolder deviceHolder = (DeviceTileViewHolder) holder;

            if (devicesMode) {
                Tile tile = tiles.get(position);
                TileTemplate template = findTemplate(tile.getTemplateId());

                if (template instanceof PageTileTemplate) {
                    deviceHolder.bindTile(
                            tile,
                            (PageTileTemplate) template,
                            themeName,
                            sizeLevel,
                            alignment,
                            tileStyle,
                            disableWhenOffline,
                            deviceNames.get(tile.getDeviceId(), "New Device")
                    );
                }

                tileLayout.setOpenMode(3);
                tileLayout.setTileIndex(position);
                // Clears any templateClickListener left from a template-mode bind, since recycled
                // holders can move between modes.
                tileLayout.setOnClickListener(null);
            } else {
                // Position 0 is the manage cell, so templates start at position 1.
                TileTemplate template = templates.get(position - 1);

                if (template instanceof PageTileTemplate) {
                    deviceHolder.bind((PageTileTemplate) template, themeName, sizeLevel, alignment, tileStyle);
                }

                tileLayout.setOpenMode(3);
                // The stored index is the templates index, which templateClickListener and
                // tileOpenListener use to fetch the template.
                tileLayout.setTileIndex(position - 1);
                tileLayout.setOnClickListener(templateClickListener);
            }
        } else if (holder instanceof DimmerViewHolder) {
            DimmerViewHolder dimmerViewHolder = (DimmerViewHolder) holder;

            if (devicesMode) {
                Tile tile = tiles.get(position);
                TileTemplate template = findTemplate(tile.getTemplateId());
                if (template instanceof DimmerTileTemplate) {
                    DimmerTileTemplate dimmerTemplate = (DimmerTileTemplate) template;

                    dimmerViewHolder.bindTile(
                            tile,
                            dimmerTemplate,
                            themeName,
                            sizeLevel,
                            alignment,
                            tileStyle,
                            disableWhenOffline,
                            deviceNames.get(tile.getDeviceId(), "New Device"),
                            deviceIcons.get(tile.getDeviceId())
                    );

                    // Dimmers with page interaction use open mode 3 like page tiles; other dimmers
                    // use 2, as button tiles do.
                    if (dimmerTemplate.getInteraction() == DimmerTileTemplate.Interaction.PAGE) {
                        tileLayout.setOpenMode(3);
                    } else {
                        tileLayout.setOpenMode(2);
                    }
                }

                tileLayout.setTileIndex(position);
                tileLayout.setOnClickListener(null);
            } else {
                TileTemplate template = templates.get(position - 1);
                if (template instanceof DimmerTileTemplate) {
                    dimmerViewHolder.bindTemplate((DimmerTileTemplate) template, themeName, sizeLevel, alignment, tileStyle);
                }

                tileLayout.setTileIndex(position - 1);
                tileLayout.setOpenMode(3);
                tileLayout.setOnClickListener(templateClickListener);
            }
        } else if (holder instanceof ButtonTileViewHolder) {
            ButtonTileViewHolder buttonTileViewHolder = (ButtonTileViewHolder) holder;

            if (devicesMode) {
                Tile tile = tiles.get(position);
                TileTemplate template = findTemplate(tile.getTemplateId());
                if (template instanceof ButtonTileTemplate) {
                    buttonTileViewHolder.bind(
                            tile,
                            (ButtonTileTemplate) template,
                            themeName,
                            sizeLevel,
                            alignment,
                            tileStyle,
                            disableWhenOffline,
                            deviceNames.get(tile.getDeviceId(), "New Device"),
                            deviceIcons.get(tile.getDeviceId())
                    );
                }

                tileLayout.setTileIndex(position);
                tileLayout.setOpenMode(2);
                tileLayout.setOnClickListener(null);
            } else {
                TileTemplate template = templates.get(position - 1);
                if (template instanceof ButtonTileTemplate) {
                    buttonTileViewHolder.bindTemplate((ButtonTileTemplate) template, themeName, sizeLevel, alignment, tileStyle);
                }

                tileLayout.setTileIndex(position - 1);
                tileLayout.setOpenMode(3);
                tileLayout.setOnClickListener(templateClickListener);
            }
        } else if (holder instanceof ActionViewHolder) {
            ((ActionViewHolder) holder).bind(themeName, this.color);
        } else if (holder instanceof AddTileViewHolder) {
            ((AddTileViewHolder) holder).bind(themeName, sizeLevel, this.color);
        } else if (holder instanceof EmptyViewHolder) {
            // Stub cells only take the widget color.
            holder.itemView.setBackgroundColor(this.color);
        }
    }

    /**
     * Linear search by id; returns null when no template has it, which getItemViewType treats as a
     * page tile.
     */
    private TileTemplate findTemplate(int id) {
        for (TileTemplate template : templates) {
            if (template.getId() == id) {
                return template;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 5 tiles and the add cell, positions 0 to 4 map to tile types by their
        // template's mode, 5 is the add cell and 6 onward are stubs.
        if (devicesMode) {
            if (hasAddButton && position == tiles.size()) {
                return ADD_TYPE;
            }
            if (position >= tiles.size()) {
                return STUB_TYPE;
            }

            Tile tile = tiles.get(position);
            TileTemplate template = findTemplate(tile.getTemplateId());
            if (template == null) {
                return PAGE_TYPE;
            }
            switch (template.getMode()) {
                case BUTTON:
                    return BUTTON_TYPE;
                case DIMMER:
                    return DIMMER_TYPE;
                default:
                    return PAGE_TYPE;
            }
        }

        if (position == 0) {
            return MANAGE_TYPE;
        }

        // Shifts past the manage cell so the position indexes templates.
        position = position - 1;

        if (position >= templates.size()) {
            return STUB_TYPE;
        }

        TileTemplate template = templates.get(position);
        switch (template.getMode()) {
            case BUTTON:
                return BUTTON_TYPE;
            case DIMMER:
                return DIMMER_TYPE;
            default:
                return PAGE_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // For example 5 tiles plus the add cell give 6, raised to 12 by a 4 by 3 grid; 3 templates
        // give 4, and a grid only pads beyond that.
        int allTiles = devicesMode ? tiles.size() + (hasAddButton ? 1 : 0) : templates.size() + 1;
        return gridSize > 0 && gridSize > allTiles ? gridSize : allTiles;
    }

    @Override
    public long getItemId(int position) {
        // Tiles use their device id and templates their own id; the add cell returns MANAGE_ID and
        // the manage cell PAGE_ADD_ID, and a template-mode stub at position 5 gets -200 - 4 =
        // -204.
        if (devicesMode) {
            if (hasAddButton && position == tiles.size()) {
                return MANAGE_ID;
            }
            return position < tiles.size() ? tiles.get(position).getDeviceId() : STUB_ID - position;
        }

        if (position == 0) {
            return PAGE_ADD_ID;
        }
        position = position - 1;
        return position < templates.size() ? templates.get(position).getId() : (STUB_ID - position);
    }

    private static int styleForColumns(int columns) {
        if (columns < 5) {
            return 1;
        }
        return 2;
    }

    /**
     * Compares the tile list before and after an update by device id; its lists are copies filled
     * by updateLists and emptied by clear(), so they hold data only during one update.
     */
    private static final class TileDiffCallback extends DiffUtil.Callback {

        @NonNull
        private final ArrayList<Tile> newTiles = new ArrayList<>();
        @NonNull
        private final ArrayList<Tile> oldTiles = new ArrayList<>();

        /**
         * -1 means no tile is being dragged; otherwise this device compares as unchanged.
         */
        private volatile int selectedDeviceId = -1;

        /**
         * Grows by one element per added id and is reset to empty by clear().
         */
        private int[] ignoredDeviceIds = {};

        void addIgnoredDeviceId(int deviceId) {
            ignoredDeviceIds = ArrayUtils.add(ignoredDeviceIds, deviceId);
        }

        void setSelectedDeviceId(int deviceId) {
            this.selectedDeviceId = deviceId;
        }

        /**
         * Copies both lists, since the adapter clears and refills its own tiles list right after
         * this call.
         */
        void updateLists(List<Tile> newTiles, List<Tile> oldTiles) {
            if (!this.newTiles.isEmpty()) {
                this.newTiles.clear();
            }
            this.newTiles.addAll(newTiles);
            if (!this.oldTiles.isEmpty()) {
                this.oldTiles.clear();
            }
            this.oldTiles.addAll(oldTiles);
        }

        void clear() {
            newTiles.clear();
            oldTiles.clear();

            ignoredDeviceIds = new int[0];
        }

        @Override
        public int getOldListSize() {
            return oldTiles.size();
        }

        @Override
        public int getNewListSize() {
            return newTiles.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Tile oldTile = oldTiles.get(oldItemPosition);
            Tile newTile = newTiles.get(newItemPosition);

            // Identity is the device id alone, so a device's tile that changes index is reported
            // as a move rather than a removal and insertion.
            return oldTile.getDeviceId() == newTile.getDeviceId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Tile newTile = newTiles.get(newItemPosition);
            //based on id
            if (newTile.getDeviceId() == selectedDeviceId) {
                return true;
            }
            if (ArrayUtils.contains(ignoredDeviceIds, newTile.getDeviceId())) {
                return true;
            }
            //based on contents
            final Tile oldTile = oldTiles.get(oldItemPosition);
            // Split pin values are compared as strings; any difference forces a rebind.
            if (!TextUtils.equals(oldTile.getSplitPin().getValue(), newTile.getSplitPin().getValue())) {
                return false;
            }
            //based on online; a tile updated in place is the same object in both lists, so its
            //old contents are unknown and it is rebound
            final boolean oldOnline = oldTile.isOnline();
            final boolean newOnline = newTile.isOnline();
            return oldTile != newTile && oldOnline == newOnline;
        }
    }

    /**
     * Receives tile and template clicks, tile swaps from dragging, and the button and dimmer
     * selection changes it inherits.
     */
    public interface TileActionListener extends ButtonTileLayout.OnSelectedChangedListener, DimmerTileLayout.OnSelectedChangedListener {
        void onTileClick(Tile tile);

        void onTemplateClick(TileTemplate template);

        void onTilesSwapped(int fromPosition, int toPosition);
    }


}
