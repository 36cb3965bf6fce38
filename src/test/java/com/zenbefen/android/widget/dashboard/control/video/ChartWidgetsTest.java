/*
 * Drives the super chart widget on a DashboardScreen. Picking a period in its picker sends a data
 * request to the host's server, and the points that come back must end up in both the model and
 * the drawn chart. The same test then long-presses a point to show its value and drags right to
 * make the chart ask for older data. A second test allows full screen, refreshes the widget and
 * clicks the header buttons to see which activities start. Helpers walk the view tree to find
 * tagged views, collect visible texts and render a view to a bitmap.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zenbefen.appexport.DashboardScreen;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.zenbefen.android.activity.SuperGraphActionsActivity;
import com.zenbefen.android.activity.SuperGraphFullscreenActivity;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphChart;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphPeriodPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/**
 * The super chart on the dashboard: a picked period asks the server for its points (60) and draws
 * them, a drag back asks for the older page, and the header buttons open the chart's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartWidgetsTest {

    /**
     * Id of the super chart widget on the screen's dashboard; it also appears as a field in the
     * request line the server receives.
     */
    private static final int CHART = 16;
    /**
     * Separates the fields inside the request lines.
     */
    private static final String SEP = "\0";

    @Test
    public void pickedPeriodDrawsTheServersPointsThatHighlightAndDraggingBackAsksForTheOlderPage() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            pick(screen, GraphPeriod.ONE_HOUR);
            // The request carries the widget id and the period code 1h, separated by SEP; waitFor
            // polls until the server has received it.
            screen.host.waitFor("graph data request", () -> screen.host.server.received.contains("60|1" + SEP + CHART + SEP + "1h"));
            SuperGraphChart chart = screen.child(CHART, com.zenbefen.android.R.id.graph);
            // the hour's three points; the one stored 3 hours ago is left out
            screen.host.waitFor("points drawn", () -> chart.getData() != null && chart.getData().getEntryCount() == 3);
            // The model keeps the points it received, with 20.5 as the first value and 22.5 as the
            // third.
            SuperGraph graph = screen.widget(CHART);
            assertEquals(20.5f, graph.getDataStreams().get(0).getValues().get(0).y, 0.001f);
            assertEquals(22.5f, graph.getDataStreams().get(0).getValues().get(2).y, 0.001f);
            // Drawn in time order, each point higher than the one before.
            IDataSet<? extends Entry> drawn = chart.getData().getDataSetByIndex(0);
            // Entries 1 and 2 are each compared with the one before, so all three points are
            // covered.
            for (int i = 1; i < 3; i++) {
                assertTrue(drawn.getEntryForIndex(i).getX() > drawn.getEntryForIndex(i - 1).getX());
                assertTrue(drawn.getEntryForIndex(i).getY() > drawn.getEntryForIndex(i - 1).getY());
            }

            // The chart draws them: its picture differs from the one with the stream hidden.
            Bitmap shown = picture(chart);
            // Hiding the only data set changes the picture, which shows the bitmap was drawn from
            // the points and not from an empty chart.
            chart.setDataSetVisible(0, false);
            assertTrue(!shown.sameAs(picture(chart)));
            // The set is shown again so the long press below has a point to highlight.
            chart.setDataSetVisible(0, true);

            // A long press highlights the point under the finger and shows its value.
            float y = chart.getHeight() / 2f;
            Entry last = drawn.getEntryForIndex(2);
            // The transformer turns the last entry's chart values into pixels, so the press lands
            // on that point's x; y is just the vertical middle of the view.
            float lastX = (float) chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(last.getX(), last.getY()).x;
            screen.down(chart, lastX, y);
            // A second of main-looper time passes while the finger is still down, so the press
            // counts as a long press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View values = screen.child(CHART, com.zenbefen.android.R.id.values);
            List<String> valueTexts = new ArrayList<>();
            // The values row may hold several texts, so every visible one is gathered and the last
            // point's 22.5 must be among them.
            texts(values, valueTexts);
            assertTrue("values shown: " + valueTexts, valueTexts.contains("22.5"));
            // The finger is lifted before the separate drag gesture starts.
            screen.up(chart, lastX, y);

            // A rightward drag of 190 px is the drag back that should ask for older data.
            screen.down(chart, 10, y);
            screen.move(chart, 60, y);
            screen.move(chart, 200, y);
            screen.up(chart, 200, y);
            // The request for older data is the first request with one more field, 1, after the
            // period.
            screen.host.waitFor("older page", () -> screen.host.server.received.contains("60|1" + SEP + CHART + SEP + "1h" + SEP + "1"));
        }
    }

    @Test
    public void moreAndFullscreenButtonsOpenTheChartScreens() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((SuperGraph) screen.widget(CHART)).setAllowFullScreen(true);
            // Refreshing lets the widget's view pick up allowFullScreen, so the fullscreen button
            // can be clicked.
            screen.layout.refreshWidget(CHART);

            screen.child(CHART, com.zenbefen.android.R.id.action_more).performClick();
            // Robolectric records the intent passed to startActivity instead of launching it, and
            // getNextStartedActivity returns that intent.
            Intent more = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(SuperGraphActionsActivity.class.getName(), more.getComponent().getClassName());

            screen.child(CHART, com.zenbefen.android.R.id.action_fullscreen).performClick();
            // host.follow gives back the activity for the intent the dashboard started, and it
            // must be the fullscreen chart.
            Activity fullscreen = screen.host.follow(screen.activity);
            assertTrue(fullscreen instanceof SuperGraphFullscreenActivity);
            assertNotNull(fullscreen.findViewById(com.zenbefen.android.R.id.graph));
            // A width above zero shows that the chart view in the fullscreen activity has been
            // laid out.
            assertTrue(fullscreen.findViewById(com.zenbefen.android.R.id.graph).getWidth() > 0);
        }
    }

    /**
     * Collects TextView texts depth-first. Only each view's own visibility is checked, so a
     * visible text inside a hidden group is still collected.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because createBitmap rejects a zero width or height.
     */
    private static Bitmap picture(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    /**
     * Each period item in the picker is found by its tag, which holds the GraphPeriod. After the
     * click, pump runs pending work before the caller starts waiting.
     */
    private static void pick(DashboardScreen screen, GraphPeriod period) {
        SuperGraphPeriodPickerView picker = screen.child(CHART, com.zenbefen.android.R.id.period_picker);
        View item = findTagged(picker, period);
        assertNotNull("period " + period + " offered", item);
        item.performClick();
        screen.host.pump();
    }

    /**
     * Returns the first view, depth-first, whose tag equals the given one. The given tag must not
     * be null, while views with no tag are simply skipped.
     */
    private static View findTagged(View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
