/*
 * Exercises drag and swipe on three RecyclerView-based lists by dispatching synthetic MotionEvents
 * and advancing Robolectric's paused main looper. Table rows and device tiles are inflated
 * straight from their controllers into a bare Activity, with a listener recording every
 * ServerAction, and are dragged through the list's ItemTouchHelper. The reports list is reached
 * through a full login on a Host and swiped to remove a report behind a confirmation dialog. Every
 * helper sends events to the RecyclerView itself, and the looper must be idled after moves so
 * animations and posted callbacks run.
 */
package com.zenbefen.android.widget.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.Login;
import cc.zenbefen.appexport.activity.LoginActivity;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.R;
import com.zenbefen.android.activity.ReportsListActivity;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.model.widget.other.reporting.sources.DeviceReportSource;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.widget.dashboard.controls2.TableController;
import com.zenbefen.android.widget.dashboard.devicecontrols.DeviceTilesWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drag and swipe on the dashboard's lists: table rows, device tiles, reports. */
@RunWith(RobolectricTestRunner.class)
public class ListGesturesTest {

    /**
     * Filled by the listener in the order actions arrive; the table test expects exactly one
     * action for one whole drag.
     */
    private final List<ServerAction> sent = new ArrayList<>();

    /**
     * onValueChanged is left empty, so only server actions are observed.
     */
    private final WidgetActionListener listener = new WidgetActionListener() {
        @Override
        public void onValueChanged(int widgetId, Object value) {
        }

        @Override
        public void onServerAction(ServerAction serverAction) {
            sent.add(serverAction);
        }
    };

    private static void idle(long millis) {
        // The paused main looper does not run on its own; idleFor moves its clock forward so
        // delayed runnables and animations due within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A fixed 600-pixel height gives the RecyclerView bounded room so it lays out children with
     * real positions; the 100 ms idle lets that layout pass run before positions are read.
     */
    private static Activity hostActivity(View content) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(root);
        idle(100);
        return activity;
    }

    /**
     * ItemTouchHelper adds itself as an item decoration when attached to a RecyclerView, which is
     * how it is found from outside; null means no helper was attached.
     */
    private static ItemTouchHelper touchHelperOf(RecyclerView list) {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event goes back to the pool once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Picks up the item at one position as a long press would, moves the finger in small steps
     * until the picked item lies a little past the item at the other position, lets go and lets
     * the drop animation end.
     */
    static void drag(RecyclerView list, int from, int to) {
        ItemTouchHelper helper = touchHelperOf(list);
        assertNotNull("no touch helper on the list", helper);
        View picked = list.getLayoutManager().findViewByPosition(from);
        View target = list.getLayoutManager().findViewByPosition(to);
        float x = picked.getLeft() + picked.getWidth() / 2f;
        float y = picked.getTop() + picked.getHeight() / 2f;
        // The end point overshoots the target's centre by a quarter of the picked item in the
        // direction of travel, so the drop lands past that centre; signum is 0 on an axis where
        // both items share an edge, so no overshoot there. Example: picked top 0, target top 200,
        // both 100 high gives endY 250 + 25 = 275.
        float endX = target.getLeft() + target.getWidth() / 2f + Math.signum(target.getLeft() - picked.getLeft()) * picked.getWidth() / 4f;
        float endY = target.getTop() + target.getHeight() / 2f + Math.signum(target.getTop() - picked.getTop()) * picked.getHeight() / 4f;
        // The down event comes first so the helper has a recorded starting touch, then startDrag
        // selects the holder as a long press would.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        helper.startDrag(list.getChildViewHolder(picked));
        int steps = 20;
        // Twenty moves, each followed by 20 ms of idle, let the helper's swap checks run along the
        // path instead of seeing one jump.
        for (int i = 1; i <= steps; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x + (endX - x) * i / steps, y + (endY - y) * i / steps);
            idle(20);
        }
        touch(list, MotionEvent.ACTION_UP, endX, endY);
        // A second of idle lets the drop animation finish before the test reads order or scale.
        idle(1000);
    }

    @Test
    public void draggingATableRowReordersTheTableAndTellsTheDevice() {
        Project project = new Project();
        project.setId(1);
        Table table = new Table();
        table.setPin(41, PinType.VIRTUAL, false);
        table.setReoderingAllowed(true);
        // A clr followed by three adds gives rows Mash, Boil, Cool at positions 0, 1, 2.
        table.setValues(HardwareMessage.create("clr"),
                HardwareMessage.create("add", "1", "Mash", "65"),
                HardwareMessage.create("add", "2", "Boil", "100"),
                HardwareMessage.create("add", "3", "Cool", "20"));

        TableController controller = new TableController();
        View view = controller.inflateView(Robolectric.buildActivity(Activity.class).setup().get(), project, table);
        controller.setChangeListener(view, listener);
        // onWidgetUpdate binds the rows from the table; the listener set just before is where the
        // drag's action is reported.
        controller.onWidgetUpdate(view, project, table);
        hostActivity(view);
        RecyclerView list = view.findViewById(R.id.table);
        assertEquals(3, list.getChildCount());

        // Moving position 0 to position 2 takes Mash to the end: Mash, Boil, Cool becomes Boil,
        // Cool, Mash.
        drag(list, 0, 2);

        List<String> names = new ArrayList<>();
        for (Table.Row row : table.getRows()) {
            names.add(row.getName());
        }
        assertEquals(Arrays.asList("Boil", "Cool", "Mash"), names);
        assertEquals(1, sent.size());
        // One order message carries the start and end positions of the whole drag, 0 and 2, rather
        // than one message per step.
        assertEquals(HardwareMessage.create("order", 0, 2), ((com.zenbefen.android.model.protocol.action.widget.WriteValueAction) sent.get(0)).getValue());
    }

    /** The stand-in's project: two devices and a two-column tile grid with a tile for each. */
    private static final String TILES_PROJECT = "{'id':1,'name':'Brew kettle','theme':'AppTheme','isActive':true,"
            + "'devices':[{'id':0,'name':'Kettle','boardType':'ESP8266','connectionType':'ETHERNET','status':'ONLINE'},"
            + "{'id':1,'name':'Fermenter','boardType':'ESP8266','connectionType':'ETHERNET','status':'ONLINE'}],"
            + "'widgets':[{'type':'DEVICE_TILES','id':50,'width':8,'height':4,'rows':1,'columns':2,"
            + "'templates':[{'id':1,'templateId':'TMPL1','name':'Brewer','mode':'BUTTON','boardType':'ESP8266',"
            + "'pin':{'pin':44,'pinType':'VIRTUAL','min':0,'max':1},'widgets':[],'deviceIds':[0,1]}],"
            + "'tiles':[{'deviceId':0,'templateId':1,'pin':{'pin':44,'pinType':'VIRTUAL','min':0,'max':1,'value':'0'}},"
            + "{'deviceId':1,'templateId':1,'pin':{'pin':44,'pinType':'VIRTUAL','min':0,'max':1,'value':'1'}}]}]}";

    @Test
    public void draggingATileSwapsItWithTheTileItIsDroppedOn() {
        // The JSON is written with single quotes and turned into double quotes before Gson parses
        // it.
        Project project = GsonFactory.getGson().fromJson(TILES_PROJECT.replace('\'', '"'), Project.class);
        DeviceTiles tiles = (DeviceTiles) project.getWidget(50);

        DeviceTilesWidget control = new DeviceTilesWidget();
        View view = control.inflateView(Robolectric.buildActivity(Activity.class).setup().get(), project, tiles);
        control.setChangeListener(view, listener);
        control.setEnabledRecursive(view, project, tiles, true);
        control.onWidgetUpdate(view, project, tiles);
        hostActivity(view);
        RecyclerView grid = view.findViewById(R.id.tiles);

        // Tiles for devices 0 and 1 sit side by side in the two-column grid; dropping the first on
        // the second gives the order 1, 0.
        drag(grid, 0, 1);

        List<Integer> order = new ArrayList<>();
        for (Tile tile : tiles.getTiles()) {
            order.add(tile.getDeviceId());
        }
        assertEquals(Arrays.asList(1, 0), order);
        // The tile that was held is back to its size once dropped.
        View first = grid.getLayoutManager().findViewByPosition(1);
        assertEquals(1f, first.getScaleX(), 0.01f);
    }

    /** Moves a finger across the item at the position, from its centre past its right edge. */
    private static void swipe(RecyclerView list, int position) {
        // Unlike drag there is no startDrag call, so the helper must pick up the swipe from the
        // moves alone; the finger ends one item width right of the centre, which is half a width
        // past the right edge.
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x + item.getWidth() * i / 20f, y);
            idle(20);
        }
        touch(list, MotionEvent.ACTION_UP, x + item.getWidth(), y);
        idle(1000);
    }

    private static DialogFragment confirmDialog(FragmentActivity activity) {
        // A null result means no confirmation dialog was shown under this tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_remove_dialog");
    }

    @Test
    public void swipingAReportAsksBeforeDeletingIt() throws Exception {
        try (Host host = new Host()) {
            // The rest of the test relies on this login filling UserProfile.INSTANCE with project
            // 1 and its reporting widget.
            Login.logIn(host, host.start(LoginActivity.class, null).get(), "demo@example.com", "demo1234");
            ReportingWidget reporting = (ReportingWidget) UserProfile.INSTANCE.getProjectById(1)
                    .getWidgetByType(WidgetType.REPORT);
            // When the widget has no source, one device source for device 0 is added; a source
            // already there is kept.
            if (reporting.getSources().isEmpty()) {
                DeviceReportSource source = new DeviceReportSource();
                source.setDeviceIds(new int[]{0});
                reporting.getSources().add(source);
            }
            // The delete check at the end matches a server command ending in this id, 901.
            Report report = new Report(901);
            report.setName("Mash log");
            report.setReportType(new OneTimeReportType());
            reporting.getReports().add(report);
            // count includes the new report, appended last; with two earlier reports count is 3
            // and the new one sits at row 3, just after the header at row 0.
            int count = reporting.getReports().size();
            // Row 0 is the how-to header; the reports follow it.
            int row = count;
            ReportsListActivity screen = host.start(ReportsListActivity.class,
                    ReportsListActivity.createIntent(host.app, 1)).get();
            RecyclerView list = screen.findViewById(R.id.list);
            // Scrolling first makes the row laid out, since swipe reads it through
            // findViewByPosition, which gives null for a position that is not laid out.
            list.scrollToPosition(row);
            idle(100);

            // Declining keeps the report and puts its row back.
            swipe(list, row);
            DialogFragment dialog = confirmDialog(screen);
            assertNotNull("no confirmation asked", dialog);
            // The swipe alone only asks: the report is still in the model while the dialog is up.
            assertEquals(count, reporting.getReports().size());
            dialog.getDialog().findViewById(AppResources.IdRes.action_negative).performClick();
            idle(1000);
            assertEquals(count, reporting.getReports().size());
            assertTrue(Host.visibleTexts(screen).contains("Mash log"));
            // No command starting with 79| reached the server, so declining sent nothing.
            assertFalse(host.server.received.stream().anyMatch(c -> c.startsWith("79|")));

            swipe(list, row);
            // This second swipe works only because the declined row was put back and can be swiped
            // again.
            confirmDialog(screen).getDialog().findViewById(AppResources.IdRes.action_positive).performClick();
            host.waitFor("report deleted on the server", () -> host.server.received.stream()
                    .anyMatch(c -> c.startsWith("79|") && c.endsWith("901")));
            // After the server command the report is gone from the model, from getReport and from
            // the screen.
            assertEquals(count - 1, reporting.getReports().size());
            assertEquals(null, reporting.getReport(901));
            assertFalse(Host.visibleTexts(screen).contains("Mash log"));
        }
    }
}
