/*
 * Tests WheelRecyclerView fed by a WheelAdapter of the integers 0 to n-1 shown as "Item n", laid
 * out at the picker height in a bare Activity. After each scroll or setSelection the main looper
 * is idled so snapping and selection callbacks run. The tests then take the child nearest the
 * wheel's centre and compare it with getSelection, the adapter's item, the listener's reports and
 * each child's selected state and alpha.
 */
package com.zenbefen.android.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenbefen.android.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The picker wheel the time, range, format and device dialogs choose with. */
@RunWith(RobolectricTestRunner.class)
public class WheelRecyclerViewTest {

    /**
     * Every position the selection callback reports, in order; after a scroll only the last one is
     * checked, so intermediate reports do not matter.
     */
    private final List<Integer> reported = new ArrayList<>();
    private WheelRecyclerView wheel;
    private WheelAdapter<Integer> adapter;
    private int itemHeight;

    private void showWheel(int items) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelRecyclerView(activity);
        adapter = new WheelAdapter<>(item -> "Item " + item);
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            values.add(i);
        }
        adapter.setItems(values);
        wheel.setAdapter(adapter);
        wheel.setOnSelectionChanged((position, scrolled) -> reported.add(position));
        // Scroll distances in the tests are multiples of this height, so each scroll moves a whole
        // number of items.
        itemHeight = activity.getResources().getDimensionPixelSize(AppResources.DimenIds.picker_item_height);
        int height = activity.getResources().getDimensionPixelSize(AppResources.DimenIds.picker_height);
        FrameLayout root = new FrameLayout(activity);
        root.addView(wheel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of the child whose centre is nearest the wheel's centre, as the user sees it. */
    private String textAtCentre() {
        // Children are compared by the distance from their vertical midpoint to half the wheel's
        // height; on a tie the earlier child is kept, since the comparison is strict.
        int centre = wheel.getHeight() / 2;
        View best = null;
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            if (best == null || Math.abs((child.getTop() + child.getBottom()) / 2 - centre)
                    < Math.abs((best.getTop() + best.getBottom()) / 2 - centre)) {
                best = child;
            }
        }
        // The cast holds only if each wheel child is itself a TextView.
        return ((TextView) best).getText().toString();
    }

    @Test
    public void scrollingPicksTheItemUnderTheCentre() {
        showWheel(10);
        assertEquals("Item 0", textAtCentre());

        // Three item heights: item 3 comes under the centre, and shown text, selection, last
        // report and adapter item must all agree on it.
        wheel.scrollBy(0, 3 * itemHeight);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Item 3", textAtCentre());
        assertEquals(Integer.valueOf(3), reported.get(reported.size() - 1));
        assertEquals(3, wheel.getSelection());
        assertEquals(Integer.valueOf(3), adapter.getItem(wheel.getSelection()));
        // Scrolling back past the first item stops at it: the first item can sit under the centre.
        wheel.scrollBy(0, -10 * itemHeight);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Item 0", textAtCentre());
        assertEquals(0, wheel.getSelection());
    }

    @Test
    public void setSelectionCentresAndMarksTheItem() {
        showWheel(10);
        // 9 is the last of ten items, so this also checks the wheel can bring the end item to the
        // centre.
        wheel.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Item 9", textAtCentre());
        assertEquals(9, wheel.getSelection());
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            // Only the child at adapter position 9 must be selected and fully opaque; every other
            // visible child is unselected and drawn with alpha below 1.
            boolean last = wheel.getChildAdapterPosition(child) == 9;
            assertEquals(last, child.isSelected());
            assertTrue(last ? child.getAlpha() == 1f : child.getAlpha() < 1f);
        }
        // Selecting from code leaves reported empty, whereas scrolling filled it in the first
        // test.
        assertTrue("setSelection must not report", reported.isEmpty());
    }
}
