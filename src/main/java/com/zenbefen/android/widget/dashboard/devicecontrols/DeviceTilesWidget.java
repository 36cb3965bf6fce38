/*
 * Hosts a scrollable grid of device tiles in a RecyclerView and turns tile presses into value
 * writes on each tile's SplitPin. onBind creates a fresh adapter, a TilesListener and a
 * drag-to-reorder helper. onWidgetUpdate passes the project and DeviceTiles model to the adapter
 * and the listener, and onUnbind clears everything and nulls the fields. TilesListener is the
 * shared state: the adapter reports presses, clicks and swaps to it, and it changes SplitPin
 * values and sends WriteValueAction through the widget listener. It also saves the scroll position
 * in AppCache, which onPostBind restores. onBind must run first, because every other method
 * dereferences tilesView or tilesListener.
 */
package com.zenbefen.android.widget.dashboard.devicecontrols;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.devicetiles.ButtonTileLayout;
import com.zenbefen.android.widget.dashboard.views.devicetiles.DeviceTilesAdapter;
import com.zenbefen.android.widget.dashboard.views.devicetiles.DimmerTileLayout;
import com.zenbefen.android.widget.dashboard.views.devicetiles.TilesRecyclerView;
import com.zenbefen.android.widget.dashboard.views.devicetiles.TilesWidgetLayout;
import com.zenbefen.android.widget.list.touch.ItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Device tiles widget.
 */
public class DeviceTilesWidget extends BaseWidget {

    /**
     * A new instance is made on each bind. It acts both as the RecyclerView scroll listener and as
     * the adapter's tile action listener.
     */
    private TilesListener tilesListener;
    private TilesRecyclerView tilesView;
    // Long-press drag that reorders the tiles; rebuilt with each adapter.
    private ItemTouchHelper tilesTouchHelper;

    /**
     * These theme values are captured by onApplyTheme.
     */
    private int activeBackgroundColor = 0;
    private int widgetBackgroundColor = 0;
    private boolean lightTheme = false;

    public DeviceTilesWidget() {
        super(AppResources.LayoutRes.control_device_tiles);
    }

    @Override
    protected void onBind(Context ctx, View widgetView, Project project, Widget widget) {
        // setClipToOutline exists only from API 21 on. Turning it off lets tile content draw past
        // the widget's outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            widgetView.setClipToOutline(false);
        }

        tilesView = widgetView.findViewById(AppResources.IdRes.tiles);

        this.tilesView = widgetView.findViewById(AppResources.IdRes.tiles);

        tilesListener = new TilesListener();
        this.tilesView.addOnScrollListener(tilesListener);
        // swapAdapter with true removes and recycles the views of an adapter left over from an
        // earlier bind, instead of reusing them.
        DeviceTilesAdapter adapter = new DeviceTilesAdapter(tilesListener);
        if (this.tilesView.getAdapter() != null) {
            this.tilesView.swapAdapter(adapter, true);
        } else {
            this.tilesView.setAdapter(adapter);
        }
        // The old helper is detached first because its callback is tied to the previous adapter.
        // The new helper wraps the current adapter so drag moves reach it.
        if (tilesTouchHelper != null) {
            tilesTouchHelper.attachToRecyclerView(null);
        }
        tilesTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(adapter));
        tilesTouchHelper.attachToRecyclerView(tilesView);
    }

    @Override
    protected void onPostBind(View widgetView, Project project, Widget widget) {
        AppCache appCache = AppCache.getInstance();
        // The entry is written by onScrolled under the same project and widget ids. Its width
        // field holds the first visible position and its height field holds that item's pixel
        // offset.
        AppCache.TileSize tileSize = appCache.getTileSize(project.getId(), widget.getId());
        if (tileSize != null) {
            GridLayoutManager tilesManager = (GridLayoutManager) tilesView.getLayoutManager();
            // For example, a stored position of 4 and offset of -30 places item 4 with its top
            // 30px above the list's start, as it was when saved.
            tilesManager.scrollToPositionWithOffset(tileSize.width, tileSize.height);
        }
    }

    @Override
    public void setChangeListener(View widgetView, WidgetActionListener widgetListener) {
        super.setChangeListener(widgetView, widgetListener);

        // This relies on onBind having already created tilesListener.
        tilesListener.setWidgetListener(widgetListener);
    }

    @Override
    public void setClickListener(View widgetView, Widget widget, View.OnClickListener clickListener) {
        DeviceTilesAdapter adapter = (DeviceTilesAdapter) tilesView.getAdapter();
        if (clickListener == null) {
            adapter.setClickListener(null);
        } else {
            // The wrapper hands the delegate the tile's grandparent view rather than the tile
            // itself.
            adapter.setClickListener(new ParentClickListener(clickListener));
        }
    }

    @Override
    public void setEnabledRecursive(View widgetView, Project project, Widget widget, boolean enabled) {
        ((DeviceTilesAdapter) tilesView.getAdapter()).setDevicesMode(enabled);

        Context ctx = widgetView.getContext();
        // Disabled means the adapter leaves devices mode and the list gets a 2dp top inset.
        // Enabled removes that inset.
        tilesView.setPaddingRelative(0, enabled ? 0 : DimensionUtils.dpToPxInt(2.0F, ctx), 0, 0);
    }

    @Override
    public void onWidgetUpdate(View widgetView, Project project, Widget widget) {
        DeviceTiles deviceTiles = (DeviceTiles) widget;

        tilesView.setSpanCount(deviceTiles.getRows(), deviceTiles.getColumns());
        ((DeviceTilesAdapter) tilesView.getAdapter()).update(project, deviceTiles);

        // The first argument is the project id, stored as deviceId. It is later passed first to
        // WriteValueAction.obtain and used as the AppCache key in onScrolled.
        tilesListener.setTiles(project.getId(), deviceTiles);
    }

    @Override
    protected void onUnbind(View widgetView) {
        ((DeviceTilesAdapter) tilesView.getAdapter()).clear();

        // With null tiles, every TilesListener callback returns early, so late events after unbind
        // do nothing.
        tilesListener.setTiles(-1, null);

        // After these steps tilesView and tilesListener are null, so any method other than onBind
        // would throw until the widget is bound again.
        tilesView.removeOnScrollListener(tilesListener);
        tilesTouchHelper.attachToRecyclerView(null);
        tilesTouchHelper = null;
        tilesView.getRecycledViewPool().clear();
        tilesView = null;
        tilesListener = null;
    }

    @Override
    protected void onApplyTheme(Context ctx, View widgetView, ThemeManager themeManager, AppTheme theme, Widget widget) {
        ((DeviceTilesAdapter) tilesView.getAdapter()).setThemeName(theme.getName());
        // The adapter gets only the theme name, while the list and the layout get the full theme.
        tilesView.onThemeChanged(theme);

        ((TilesWidgetLayout) widgetView).applyTheme(theme);

        activeBackgroundColor = theme.getProjectActiveBackgroundColor();
        widgetBackgroundColor = theme.getWidgetBackgroundColor();
        lightTheme = theme.isLight();
    }

    /**
     * Forwards tile clicks as clicks on the widget view.
     */
    private static final class ParentClickListener implements View.OnClickListener {

        private final View.OnClickListener delegate;

        ParentClickListener(View.OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View widgetView) {
            // The clicked view's parent's parent receives the click.
            delegate.onClick((View) widgetView.getParent().getParent());
        }
    }

    /**
     * Handles scroll events and adapter tile actions against whatever tiles were last set with
     * setTiles. Dimmer and button tiles write new SplitPin values directly, while clicks and other
     * dimmer modes are only reported through onValueChanged.
     */
    private static final class TilesListener extends RecyclerView.OnScrollListener implements DeviceTilesAdapter.TileActionListener {

        /**
         * Holds the project id passed by onWidgetUpdate, or -1 after unbind.
         */
        private int deviceId;
        private WidgetActionListener widgetListener;
        private DeviceTiles tiles;

        void setTiles(int deviceId, DeviceTiles tiles) {
            this.deviceId = deviceId;
            this.tiles = tiles;
        }

        void setWidgetListener(WidgetActionListener widgetListener) {
            this.widgetListener = widgetListener;
        }

        @Override
        public void onSelectedChanged(DimmerTileLayout tileLayout, boolean pressed) {
            if (tiles == null || widgetListener == null) {
                return;
            }
            // Only the press changes a dimmer value, not the release that follows it.
            if (!pressed) {
                return;
            }

            // The tile index comes from the layout, so it is checked against the current list
            // before use; out-of-range presses are ignored.
            int position = tileLayout.getTileIndex();
            ArrayList<Tile> tilesList = tiles.getTiles();
            if (position >= 0 && position < tilesList.size()) {
                Tile tile = tilesList.get(position);

                // Only tiles whose template is a dimmer are handled here.
                TileTemplate tileTemplate = tiles.getTemplateById(tile.getTemplateId());
                if (!(tileTemplate instanceof DimmerTileTemplate)) {
                    return;
                }

                DimmerTileTemplate dimmerTileTemplate = (DimmerTileTemplate) tileTemplate;
                switch (dimmerTileTemplate.getInteraction()) {
                    case BUTTON: {
                        SplitPin splitPin = tile.getSplitPin();
                        if (splitPin != null) {
                            // A value NumberParser cannot read counts as the minimum.
                            float dimmerValue = NumberParser.parseFloat(splitPin.getValue(), splitPin.getMin());

                            // BUTTON toggles between the ends. With min 0 and max 255, a value of
                            // 255 is written as "0.0", 100 as "255.0", and -5 as "0.0". Float
                            // values are written with a fraction.
                            if (Float.compare(dimmerValue, splitPin.getMax()) >= 0) {
                                splitPin.setValue(String.valueOf(splitPin.getMin()));
                            } else if (Float.compare(dimmerValue, splitPin.getMin()) >= 0) {
                                splitPin.setValue(String.valueOf(splitPin.getMax()));
                            } else {
                                splitPin.setValue(String.valueOf(splitPin.getMin()));
                            }

                            // The write is sent only when SplitPin.isNotEmpty accepts the updated
                            // pin.
                            if (SplitPin.isNotEmpty(splitPin)) {
                                widgetListener.onServerAction(WriteValueAction.obtain(deviceId, tile.getDeviceId(), tiles, splitPin));
                            }
                        }
                    }
                    break;

                    case STEP: {
                        SplitPin splitPin = tile.getSplitPin();
                        if (splitPin != null) {
                            float localMax = splitPin.getMax();
                            float localMin = splitPin.getMin();
                            // STEP adds the template's step to the current value, which may be
                            // negative.
                            float dimmerValue = NumberParser.parseFloat(splitPin.getValue(), splitPin.getMin()) + dimmerTileTemplate.getStep();

                            float max = localMax;
                            float min = localMin;
                            // The range is normalised so that min <= max even when the pin's min
                            // is greater than its max.
                            if (Float.compare(min, max) > 0) {
                                max = localMin;
                                min = localMax;
                            }
                            // Overshooting the top wraps around. With min 0, max 100 and step 30,
                            // a value of 90 becomes 120, then wraps to 0 and is written as "0.0".
                            if (Float.compare(dimmerValue, max) > 0) {
                                dimmerValue = min;
                            }

                            // Undershooting the bottom wraps to max. With a step of -30, a value
                            // of 10 becomes -20, which is below 0, so "100.0" is written.
                            if (Float.compare(dimmerValue, min) >= 0) {
                                splitPin.setValue(String.valueOf(dimmerValue));
                            } else {
                                splitPin.setValue(String.valueOf(max));
                            }

                            if (SplitPin.isNotEmpty(splitPin)) {
                                widgetListener.onServerAction(WriteValueAction.obtain(deviceId, tile.getDeviceId(), tiles, splitPin));
                            }
                        }
                    }
                    break;

                    // Any other interaction mode does not change the pin. The tile is reported as
                    // a value change instead.
                    default:
                        if (widgetListener != null) {
                            widgetListener.onValueChanged(tiles.getId(), tile);
                        }
                }
            }
        }

        @Override
        public void onSelectedChanged(ButtonTileLayout tileLayout, boolean isOn) {
            if (tiles == null || widgetListener == null) {
                return;
            }
            // The same index check as for dimmers: stale positions are ignored.
            int position = tileLayout.getTileIndex();
            ArrayList<Tile> tilesList = tiles.getTiles();
            if (position >= 0 && position < tilesList.size()) {
                Tile tile = tilesList.get(position);

                SplitPin splitPin = tile.getSplitPin();
                if (splitPin != null) {
                    // On selects max, otherwise min. Whole numbers are written without a
                    // fraction: 1.0 becomes "1", while 0.5 stays "0.5".
                    float newValue = isOn ? splitPin.getMax() : splitPin.getMin();
                    if (FormatUtils.isWholeNumber(newValue)) {
                        splitPin.setValue(String.valueOf((int) newValue));
                    } else {
                        splitPin.setValue(String.valueOf(newValue));
                    }

                    // The write is sent only when SplitPin.isNotEmpty accepts the updated pin.
                    if (SplitPin.isNotEmpty(splitPin)) {
                        widgetListener.onServerAction(WriteValueAction.obtain(deviceId, tile.getDeviceId(), tiles, splitPin));
                    }
                }
            }
        }

        @Override
        public void onTemplateClick(TileTemplate tileTemplate) {
            if (tiles == null) {
                return;
            }
            if (widgetListener != null) {
                // The template is reported against the tiles widget id.
                widgetListener.onValueChanged(tiles.getId(), tileTemplate);
            }
        }

        @Override
        public void onTileClick(Tile tile) {
            if (tiles == null) {
                return;
            }
            if (widgetListener != null) {
                widgetListener.onValueChanged(tiles.getId(), tile);
            }
        }

        @Override
        public void onTilesSwapped(int fromPosition, int toPosition) {
            if (tiles == null) {
                return;
            }

            ArrayList<Tile> tilesList = tiles.getTiles();

            // The swap is skipped when either index is past the end of the list. When it runs, the
            // tile list and the tiles' device ids are swapped together so they stay in the same
            // order.
            if (fromPosition < tilesList.size() && toPosition < tilesList.size()) {
                Collections.swap(tilesList, fromPosition, toPosition);
                tiles.swapDeviceIds(fromPosition, toPosition);
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (tiles == null) {
                return;
            }

            GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();

            // The offset is the first attached child's top, measured from inside the top padding.
            // It is negative when that item is partly scrolled out of view, and 0 when no child
            // exists.
            int startOffset = 0;
            View firstVisChild = rv.getChildAt(0);
            if (firstVisChild != null) {
                startOffset = firstVisChild.getTop() - rv.getPaddingTop();
            }
            int startPosition = layoutManager.findFirstVisibleItemPosition();

            // This is saved on every scroll callback under the project id and tiles id, the same
            // keys onPostBind reads back.
            AppCache.getInstance().setTileSize(deviceId, tiles.getId(), startPosition, startOffset);
        }
    }

}
