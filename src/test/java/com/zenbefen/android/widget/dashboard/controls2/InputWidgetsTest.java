/*
 * Drives dashboard input widgets through a DashboardScreen and checks both directions. A user
 * action on a widget's view must make a matching value reach its pin, which waitForPin waits for.
 * A value pushed to the pin must change what the view shows. Every test opens the screen in
 * try-with-resources, so it is closed even when an assertion fails. The table tests first fill the
 * table from the server side and wait until the model holds the rows, then lay out the
 * RecyclerView until the row views exist before touching them.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.DashboardScreen;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Input widgets on the dashboard: what the user enters or picks is written to the pin. */
@RunWith(RobolectricTestRunner.class)
public class InputWidgetsTest {

    /**
     * NUL separates the fields of multi-part pin values, both in the table commands pushed here
     * and in the selection and order values the table writes back.
     */
    private static final String SEP = "\0";

    @Test
    public void textInputSendsTheTypedTextAndShowsPushedText() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // Widget 43's input field; the done editor action below submits the typed text, which
            // must then arrive as the value of pin 37.
            EditText input = screen.child(43, AppResources.IdRes.input);
            input.setText("Stout");
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            screen.waitForPin(37, "Stout");

            // A value pushed to pin 37 for widget 43 must replace the field's text, so the text is
            // read back right after the push.
            screen.push(37, "Lager", 43);
            assertEquals("Lager", input.getText().toString());
        }
    }

    @Test
    public void numberInputSendsTypedValuesAndSteps() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            EditText input = screen.child(44, AppResources.IdRes.input);
            input.setText("70");
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // Waiting here puts the typed value on the pin before the stepping starts, so each
            // step counts from 70.
            screen.waitForPin(38, "70");

            // One plus step goes from 70 to 71, and the two minus steps then go 71, 70, 69; only
            // the last value is waited for.
            screen.child(44, AppResources.IdRes.button_plus).performClick();
            screen.waitForPin(38, "71");
            screen.child(44, AppResources.IdRes.button_minus).performClick();
            screen.child(44, AppResources.IdRes.button_minus).performClick();
            screen.waitForPin(38, "69");
        }
    }

    @Test
    public void segmentedControlWritesTheOneBasedSegment() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ViewGroup segments = screen.child(45, com.zenbefen.android.R.id.segmented_layout);
            // Segments are zero-based as children but one-based on the pin, so the third child, at
            // index 2, writes "3".
            segments.getChildAt(2).performClick();
            screen.waitForPin(39, "3");

            // The reverse holds for pushes: "2" selects the child at index 1.
            screen.push(39, "2", 45);
            assertTrue(segments.getChildAt(1).isSelected());
        }
    }

    @Test
    public void menuPicksALabelAndWritesItsOneBasedIndex() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // Tapping the menu widget shows a picker dialog tagged "menu"; pump runs the posted
            // fragment work so findFragmentByTag can see it.
            screen.view(41).performClick();
            screen.host.pump();
            DialogFragment picker = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("menu");
            assertNotNull(picker);
            View sheet = picker.getDialog().getWindow().getDecorView();
            WheelRecyclerView wheel = sheet.findViewById(AppResources.IdRes.wheel);
            // Wheel position 1 is the second label, which the pin gets as "2" once the close
            // action confirms the pick; the picked label "Boil" then shows on the dashboard.
            wheel.setSelection(1);
            screen.host.pump();
            sheet.findViewById(AppResources.IdRes.action_close).performClick();
            screen.waitForPin(36, "2");
            assertTrue(cc.zenbefen.appexport.Host.visibleTexts(screen.activity).contains("Boil"));
        }
    }

    @Test
    public void tableRowTapWritesTheSelection() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // The table is emptied with "clr" and given two rows with "add", their fields joined
            // by SEP; the second row is named Boil.
            screen.host.server.push(1, 0, 'v', 41, "clr");
            screen.host.server.push(1, 0, 'v', 41, "add" + SEP + "1" + SEP + "Mash" + SEP + "65");
            screen.host.server.push(1, 0, 'v', 41, "add" + SEP + "2" + SEP + "Boil" + SEP + "100");
            Table table = screen.widget(47);
            // Pushes reach the model asynchronously, so the test waits for both rows, with Boil
            // second, before reading any views.
            screen.waitFor("rows in the table", () -> table.getRows().size() == 2
                    && "Boil".equals(table.getRows().get(1).getName()));
            RecyclerView rows = findRecycler(screen.view(47));
            // A one-slot array lets the lambda below hand the found row view back to the test
            // body.
            View[] boil = new View[1];
            screen.waitFor("the Boil row shown", () -> {
                // Measuring and laying out at the view's own bounds makes the RecyclerView create
                // and attach its row views now, so each retry sees the current adapter contents as
                // children.
                rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
                rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
                for (int i = 0; i < rows.getChildCount(); i++) {
                    if (findText(rows.getChildAt(i), "Boil") != null) {
                        boil[0] = rows.getChildAt(i);
                    }
                }
                return boil[0] != null;
            });
            boil[0].performClick();
            // New rows start selected, so the tap deselects row 2.
            screen.waitForPin(41, "deselect" + SEP + "2");
        }
    }

    @Test
    public void tableRowDraggedDownWritesTheNewOrder() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            screen.host.server.push(1, 0, 'v', 41, "clr");
            screen.host.server.push(1, 0, 'v', 41, "add" + SEP + "1" + SEP + "Mash" + SEP + "65");
            screen.host.server.push(1, 0, 'v', 41, "add" + SEP + "2" + SEP + "Boil" + SEP + "100");
            Table table = screen.widget(47);
            screen.waitFor("rows in the table", () -> table.getRows().size() == 2
                    && "Boil".equals(table.getRows().get(1).getName()));
            RecyclerView rows = findRecycler(screen.view(47));
            screen.waitFor("both rows shown", () -> {
                rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
                rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
                return rows.getChildCount() == 2 && findText(rows.getChildAt(1), "Boil") != null;
            });
            // The finger starts at the centre of the first row and ends at 90% of the second row's
            // height, past its middle. With rows 100 px tall at tops 0 and 100, from is 50 and to
            // is 190.
            View first = rows.getChildAt(0);
            View second = rows.getChildAt(1);
            float x = first.getWidth() / 2f;
            float from = first.getTop() + first.getHeight() / 2f;
            float to = second.getTop() + second.getHeight() * 0.9f;
            // A long press picks the row up; moving it over the other one reorders them.
            screen.down(rows, x, from);
            // The main looper's clock advances 600 ms while the finger is still down, so the long
            // press that picks the row up can fire before any move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Ten moves split the path evenly; in the example above the finger goes to 64, 78 and
            // so on up to 190, crossing the second row in small steps.
            for (int i = 1; i <= 10; i++) {
                screen.move(rows, x, from + (to - from) * i / 10f);
            }
            screen.up(rows, x, to);
            // After the drop the pin gets the order value shown, fields joined by SEP, and the
            // model then lists Boil first.
            screen.waitForPin(41, "order" + SEP + "0" + SEP + "1");
            assertEquals("Boil", table.getRows().get(0).getName());
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView in pre-order, the given view
     * included, or null when the tree holds none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first search, for a TextView whose whole text equals the given string; a text
     * that only contains it does not match, and null means no view matched.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
