/*
 * Robolectric tests of the Device Tiles widget (50) on a live dashboard. Small helpers find a grid
 * cell by adapter position and drive taps and long presses through the grid itself, then let the
 * main looper and the host run. Each test opens its own DashboardScreen in try-with-resources and
 * checks the effect through pin values the server saw, lines it received, started activities or
 * the widget model.
 */
package com.zenbefen.android.widget.dashboard.devicecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.DashboardScreen;
import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.activity.WiFiProvisioningActivity;
import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.export.activity.DeviceTilesTileActivity;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.views.button.ButtonWidgetLayout;
import com.zenbefen.android.widget.dashboard.views.devicetiles.ButtonTileLayout;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Device Tiles widget (50) on the dashboard: the Kettle's button tile (template with a Heater
 * button), the Fermenter's dimmer tile (step 30, 0..100, at 90) and the add-tile cell.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTilesTest {

    /**
     * Forces a measure and layout pass at the grid's current size so that view holders exist for
     * the positions callers look up; without it findViewHolderForAdapterPosition can return null.
     */
    private static RecyclerView tiles(DashboardScreen screen) {
        RecyclerView tiles = screen.child(50, R.id.tiles);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(tiles.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tiles.getHeight(), View.MeasureSpec.EXACTLY));
        tiles.layout(tiles.getLeft(), tiles.getTop(), tiles.getRight(), tiles.getBottom());
        return tiles;
    }

    private static View cell(DashboardScreen screen, int position) {
        // Holder is null when the position has no laid-out cell, which the assertion reports with
        // the position.
        RecyclerView.ViewHolder holder = tiles(screen).findViewHolderForAdapterPosition(position);
        assertNotNull("no tile at " + position, holder);
        return holder.itemView;
    }

    /** A tap at the cell's centre, made on the tiles grid that reads the gestures. */
    private static void tapCell(DashboardScreen screen, int position) {
        View cell = cell(screen, position);
        // Coordinates are in the grid's space, since the cell's left and top are relative to its
        // parent grid.
        screen.tap(tiles(screen), cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        // Idling 100 ms lets delayed tap handling on the main looper run before the host is
        // pumped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.host.pump();
    }

    private static void longPressCell(DashboardScreen screen, int position) {
        View cell = cell(screen, position);
        RecyclerView tiles = tiles(screen);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Down and up are split by 800 ms of idle looper time, longer than the platform's
        // long-press timeout, so the grid sees a hold rather than a tap.
        screen.down(tiles, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        screen.up(tiles, x, y);
        screen.host.pump();
    }

    private static DeviceTiles widget(DashboardScreen screen) {
        return screen.widget(50);
    }

    @Test
    public void aButtonTileSwitchesItsDevice() throws Exception {
        // Cell 0 is the Kettle's button tile; each tap toggles it, so pin 44 goes to "1" and then
        // back to "0".
        try (DashboardScreen screen = new DashboardScreen()) {
            tapCell(screen, 0);
            screen.waitForPin(44, "1");
            tapCell(screen, 0);
            screen.waitForPin(44, "0");
        }
    }

    @Test
    public void aStepDimmerTileWrapsPastItsMaximum() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            Tile fermenter = widget(screen).getTileByDeviceId(1);
            // The dimmer starts at 90 with step 30 and range 0..100: 90 + 30 = 120 passes 100, so
            // the first tap wraps to 0 and the second gives 0 + 30 = 30.
            assertEquals("90", fermenter.getSplitPin().getValue());
            tapCell(screen, 1);
            screen.waitFor("V47 of the Fermenter", () -> "0.0".equals(screen.host.server.pinValue(1, 1, 'v', 47)));
            // the tile is drawn again with the value it wrote
            assertEquals("0.00", ((TextView) cell(screen, 1).findViewById(AppResources.id.value)).getText().toString());
            tapCell(screen, 1);
            screen.waitFor("one step up", () -> "30.0".equals(screen.host.server.pinValue(1, 1, 'v', 47)));
        }
    }

    @Test
    public void holdingATileOpensItsScreenWithTheTemplatesWidgets() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            longPressCell(screen, 0);
            // Follows the activity the long press started, which must be the tile's own screen
            // titled after its device.
            Activity next = screen.host.follow(screen.activity);
            assertTrue(String.valueOf(next), next instanceof DeviceTilesTileActivity);
            DeviceTilesTileActivity tile = (DeviceTilesTileActivity) next;
            assertEquals("Kettle", tile.getTitle().toString());
            DashboardLayout layout = tile.findViewById(R.id.dashboard);
            screen.host.waitFor("template widgets", () -> Host.visibleTexts(tile).contains("Heater"));

            // the template's button works on this tile's device
            View heater = layout.findViewFor(widget(screen).getTemplateById(1).getWidgets().get(501));
            assertNotNull(heater);
            screen.tapCenter(((ButtonWidgetLayout) heater).getButtonStateView());
            screen.waitForPin(46, "1");

            tile.onBackPressed();
            assertTrue(tile.isFinishing());
            Intent result = shadowOf(tile).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(tile).getResultCode());
            // Going back finishes the tile screen with RESULT_OK and the widget id 50 as extra,
            // which the dashboard receives next.
            assertEquals(50, result.getIntExtra("widget_id", -1));
            // back on the dashboard the project is synced again
            long syncs = screen.host.server.received.stream().filter(line -> line.equals("25|1")).count();
            shadowOf(screen.activity).receiveResult(tile.getIntent(), Activity.RESULT_OK, result);
            screen.waitFor("project synced", () -> screen.host.server.received.stream()
                    .filter(line -> line.equals("25|1")).count() > syncs);
        }
    }

    @Test
    public void aTilesScreenGetsItsDevicesValuesAfterAWidgetLeftTheDashboard() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // the Button, off the grid, leaves the project when the dashboard is laid out anew
            screen.widget(2).setY(90);
            screen.view(51).performClick();
            screen.waitFor("dashboard laid out anew", () -> screen.project().getWidget(2) == null);
            // Consumes the activity the click on view 51 started, so the following follow picks up
            // the tile screen.
            shadowOf(screen.activity).getNextStartedActivity(); // the reports list that the tap opened
            longPressCell(screen, 0);
            assertTrue(screen.host.follow(screen.activity) instanceof DeviceTilesTileActivity);

            OnePinWidget heater = (OnePinWidget) widget(screen).getTemplateById(1).getWidgets().get(501);
            // A value pushed for device 0, pin V46, must reach the template's Heater model even
            // after the project lost widget 2.
            screen.host.server.push(1, 0, 'v', 46, "1");
            screen.waitFor("Heater pushed", () -> "1".equals(heater.getValue()));
        }
    }

    @Test
    public void sortingTheTilesReordersThemAndSavesTheWidget() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // Save lines are counted first so the final wait needs one more after the sort.
            long saves = screen.host.server.received.stream().filter(line -> line.startsWith("34|1\0")).count();
            screen.pick(R.id.action_sort);

            DialogFragment picker = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("sort");
            assertNotNull(picker);
            View sheet = picker.getDialog().getWindow().getDecorView();
            WheelRecyclerView wheel = sheet.findViewById(AppResources.IdRes.wheel);
            @SuppressWarnings("unchecked")
            WheelAdapter<SortType> sorts = (WheelAdapter<SortType>) wheel.getAdapter();
            // Looks up the wanted sort in the wheel's own adapter rather than assuming its
            // position; closing the sheet applies the selection.
            int index = sorts.indexOf(SortType.DEVICE_NAME_ASC);
            wheel.setSelection(index);
            screen.host.pump();
            assertTrue("no such sort", index >= 0);
            sheet.findViewById(AppResources.IdRes.action_close).performClick();
            screen.host.pump();

            List<Integer> order = new ArrayList<>();
            for (Tile tile : widget(screen).getTiles()) {
                order.add(tile.getDeviceId());
            }
            // By device name ascending the Fermenter (device 1) comes before the Kettle (device
            // 0).
            assertEquals(Arrays.asList(1, 0), order);
            assertEquals(SortType.DEVICE_NAME_ASC, widget(screen).getSortType());
            screen.waitFor("widget saved", () -> screen.host.server.received.stream()
                    .filter(line -> line.startsWith("34|1\0")).count() > saves);
        }
    }

    @Test
    public void aPaddedGridShowsAnAddedTileAndATilesNewValue() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            DeviceTiles deviceTiles = widget(screen);
            // Three rows pad the grid to 6 cells, while the default shown below has 3: two tiles
            // and the add cell.
            deviceTiles.setRows(3);
            screen.layout.refreshWidget(50);
            assertEquals(6, tiles(screen).getAdapter().getItemCount());

            // A copy of the Kettle tile is appended, so position 2 now holds a button tile instead
            // of padding.
            deviceTiles.getTiles().add(new Tile(deviceTiles.getTiles().get(0)));
            screen.layout.refreshWidget(50);
            assertEquals(ButtonTileLayout.class, cell(screen, 2).getClass());

            // The Fermenter tile is replaced by a copy set to 60, and after refreshing, its cell
            // shows "60.00".
            Tile fermenter = new Tile(deviceTiles.getTiles().get(1));
            fermenter.getSplitPin().setValue("60");
            deviceTiles.getTiles().set(1, fermenter);
            screen.layout.refreshWidget(50);
            assertEquals("60.00", ((TextView) cell(screen, 1).findViewById(AppResources.id.value)).getText().toString());
        }
    }

    @Test
    public void theAddCellStartsSettingUpANewDevice() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            RecyclerView tiles = tiles(screen);
            assertEquals(3, tiles.getAdapter().getItemCount());
            // Drains every activity started earlier so the next one read is the add cell's.
            while (shadowOf(screen.activity).getNextStartedActivity() != null) {
                // what the log-in path started before
            }
            cell(screen, 2).performClick();
            Intent next = shadowOf(screen.activity).getNextStartedActivity();
            assertNotNull("the add cell opened nothing", next);
            assertEquals(WiFiProvisioningActivity.class.getName(), next.getComponent().getClassName());
            // The provisioning screen is started for project 1, the project shown on the
            // dashboard.
            assertEquals(1, next.getIntExtra("projectId", -1));
        }
    }
}
