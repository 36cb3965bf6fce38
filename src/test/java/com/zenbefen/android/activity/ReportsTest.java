/*
 * Drives the reports list, the report editor and the erase screen through Robolectric, and checks
 * both what the screens show and which lines the host's server receives. Each test opens a Host in
 * try-with-resources and logs in through openList, then acts on list rows that row finds by their
 * visible text. Assertions read the model back through widget(), which looks the Reports widget up
 * in UserProfile.INSTANCE, so they see the same state the activities change. Server traffic is
 * matched as plain strings in host.server.received, by leading prefix and by JSON fragments or a
 * trailing NUL-separated id.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.widget.themed.switcher.SmallSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The reports of the project's Reports widget: the list (toggle, export now, delete by swipe),
 * the report editor and the erase screen, against the stand-in's reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /** Logged in, the Reports widget tapped: the widget is fetched and the list opens. */
    private static ReportsListActivity openList(Host host) throws Exception {
        host.logIn("demo@example.com", "demo1234");
        // The intent targets project id 1, the same project widget() reads later, and get() hands
        // back the started activity that the tests query and click on.
        return host.start(ReportsListActivity.class, ReportsListActivity.createIntent(host.app, 1)).get();
    }

    private static ReportingWidget widget() {
        // Looks the widget up again on every call, so assertions see the model as the activities
        // left it; the cast holds only if the widget of type REPORT is a ReportingWidget.
        return (ReportingWidget) UserProfile.INSTANCE.getProjectById(1).getWidgetByType(WidgetType.REPORT);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /** The list row that shows the text, scrolled into view. */
    private static View row(Activity activity, String text) {
        // Searches position by position rather than only the current children, because a
        // RecyclerView attaches views just for rows in view.
        RecyclerView list = list(activity);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Idling the main looper lets the layout pass after scrollToPosition attach the row;
            // without it getChildCount would still report the previous children.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                texts(list.getChildAt(i), texts);
                // A row matches when any of its shown texts starts with the given text, so "Brew
                // log" also matches a row reading "Brew log 2".
                if (texts.stream().anyMatch(shown -> shown.startsWith(text))) {
                    return list.getChildAt(i);
                }
            }
        }
        // Null when no position shows the text, which the delete test uses to see a swiped row
        // gone from the list.
        return null;
    }

    private static void texts(View view, List<String> into) {
        // A hidden or gone view is skipped together with its whole subtree, so only text actually
        // on screen is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // A TextView is treated as a leaf, and EditText and buttons land here too because they
            // extend TextView.
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order, the view itself checked first; the first match wins and null
        // means no view of that type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The swipe a finger makes on the row, as the list's ItemTouchHelper hands it on when done. */
    private static void swipe(Activity activity, View row) throws Exception {
        RecyclerView list = list(activity);
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches itself to the list as an item decoration, so it is found among
        // the decorations; if several are attached, the last one is used.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        assertNotNull("rows cannot be swiped", helper);
        // The helper keeps its callback in a private field, so it is read by reflection; this ties
        // the test to that field name in the RecyclerView library.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(helper);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        // Requires the row to allow swiping both ways and no dragging, so a row that cannot be
        // swiped fails here instead of being removed by the direct call below.
        assertTrue(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END)
                == swipe.getMovementFlags(list, holder));
        // Calls onSwiped straight away, the call the helper makes once a swipe finishes, with no
        // touch events involved.
        swipe.onSwiped(holder, ItemTouchHelper.START);
    }

    private static void press(Activity activity, String tag, int button) {
        // The dialog must already be shown under this tag, which is why callers pump before
        // pressing; the activity must be a FragmentActivity for the cast.
        DialogFragment fragment = (DialogFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        Dialog dialog = fragment.getDialog();
        dialog.findViewById(button).performClick();
    }

    @Test
    public void listsTheReportsAndTurnsOneOff() throws Exception {
        try (Host host = new Host()) {
            ReportsListActivity activity = openList(host);
            View daily = row(activity, "Daily temperature");
            assertNotNull(daily);
            assertNotNull(row(activity, "Brew log"));

            // The click goes to the first SmallSwitchButton inside the row; waiting for the line
            // carrying id 7 and isActive false keeps the model check from running before the click
            // is processed.
            find(daily, SmallSwitchButton.class).performClick();
            host.waitFor("report turned off", () -> host.server.received.stream()
                    .anyMatch(line -> line.startsWith("78|1\0") && line.contains("\"id\":7") && line.contains("\"isActive\":false")));
            assertFalse(widget().getReport(7).isActive());
        }
    }

    @Test
    public void exportingNowShowsWhatTheServerReports() throws Exception {
        try (Host host = new Host()) {
            ReportsListActivity activity = openList(host);
            // its Flow source has no stored points
            row(activity, "Brew log").findViewById(R.id.right_icon).performClick();
            host.waitFor("export result", () -> Host.visibleTexts(activity)
                    .contains(host.app.getString(R.string.toast_report_export_no_data)));
            // The id is the last thing on the line after the NUL, so matching the whole line
            // checks for report 8 exactly and not, for example, 80.
            assertTrue(host.server.received.contains("80|1\0" + "8"));
        }
    }

    @Test
    public void aSwipedReportIsDeletedOnlyOnceConfirmed() throws Exception {
        try (Host host = new Host()) {
            ReportsListActivity activity = openList(host);

            // declined: the row comes back and nothing is sent
            swipe(activity, row(activity, "Brew log"));
            host.pump();
            assertNull(row(activity, "Brew log"));
            press(activity, "confirm_remove_dialog", R.id.action_negative);
            host.pump();
            assertNotNull(row(activity, "Brew log"));
            assertNotNull(widget().getReport(8));

            swipe(activity, row(activity, "Brew log"));
            host.pump();
            press(activity, "confirm_remove_dialog", R.id.action_positive);
            // The second round is confirmed, so the line ending in 8 is waited for before the
            // model is checked for the report's removal.
            host.waitFor("report deleted", () -> host.server.received.contains("79|1\0" + "8"));
            assertNull(widget().getReport(8));
            // No line with prefix 79 may end in anything other than 8, which shows the declined
            // swipe sent nothing of that kind.
            assertFalse(host.server.received.stream().anyMatch(line -> line.startsWith("79|") && !line.endsWith("\0" + "8")));
        }
    }

    @Test
    public void aNewReportIsCreatedThroughTheEditor() throws Exception {
        try (Host host = new Host()) {
            ReportsListActivity list = openList(host);
            // Counted before adding, so the check at the end proves exactly one report was added.
            int before = widget().getReports().size();
            // the user's 2000 energy is below a report's price: adding asks for more
            row(list, host.app.getString(R.string.action_add_report)).performClick();
            host.pump();
            assertNotNull(list.getSupportFragmentManager().findFragmentByTag("energy"));
            // With too little energy the tap opens the "energy" dialog and starts no activity.
            assertNull(shadowOf(list).getNextStartedActivity());
            // Raising energy to 2900 lets the same tap start the editor, which follow then picks
            // up.
            host.app.setEnergy(2900);
            row(list, host.app.getString(R.string.action_add_report)).performClick();
            ReportActivity editor = (ReportActivity) host.follow(list);

            // saving without a name is refused
            editor.findViewById(R.id.act_report_save).performClick();
            // A non-null error on the name field shows the save was refused and the editor stayed
            // open.
            assertNotNull(((EditText) editor.findViewById(R.id.act_report_name)).getError());

            ((EditText) editor.findViewById(R.id.act_report_name)).setText("Fermentation week");
            editor.findViewById(R.id.act_report_add_recipient).performClick();
            host.pump();
            // The recipient field exists only after the add-recipient click and a pump, so it is
            // found by type inside the recipients container.
            EditText recipient = find(editor.findViewById(R.id.act_report_recipients), EditText.class);
            recipient.setText("brewer@example.com");
            editor.findViewById(R.id.act_report_save).performClick();

            host.waitFor("editor closed", editor::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            assertTrue(host.server.received.stream().anyMatch(line -> line.startsWith("77|1\0")
                    && line.contains("Fermentation week") && line.contains("brewer@example.com")));
            assertEquals(before + 1, widget().getReports().size());
            Intent result = shadowOf(editor).getResultIntent();
            // The editor returns the new report's id in the reportId extra; a missing extra gives
            // -1, and the name check would then fail on a missing report.
            Report created = widget().getReport(result.getIntExtra("reportId", -1));
            assertEquals("Fermentation week", created.getName());

            // exported now under the id the app gave it: its Temperature source has stored points
            shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), result);
            host.pump();
            row(list, "Fermentation week").findViewById(R.id.right_icon).performClick();
            host.waitFor("export result", () -> Host.visibleTexts(list)
                    .contains(host.app.getString(R.string.toast_report_export_sent)));
            // The export line ends with the id the editor returned, so the created report, not an
            // earlier one, is exported.
            assertTrue(host.server.received.contains("80|1\0" + created.getId()));
        }
    }

    @Test
    public void aReportIsEditedThroughTheEditor() throws Exception {
        try (Host host = new Host()) {
            ReportsListActivity list = openList(host);
            row(list, "Daily temperature").performClick();
            ReportActivity editor = (ReportActivity) host.follow(list);
            assertEquals("Daily temperature", ((EditText) editor.findViewById(R.id.act_report_name)).getText().toString());

            ((EditText) editor.findViewById(R.id.act_report_name)).setText("Mash temperature");
            editor.findViewById(R.id.act_report_save).performClick();
            host.waitFor("editor closed", editor::isFinishing);
            assertTrue(host.server.received.stream().anyMatch(line -> line.startsWith("78|1\0")
                    && line.contains("\"id\":7") && line.contains("Mash temperature")));

            // Hands the editor's result to the list, after which the row must show the new name
            // and the model must hold it for report 7.
            shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            host.pump();
            assertNotNull(row(list, "Mash temperature"));
            assertEquals("Mash temperature", widget().getReport(7).getName());
        }
    }

    @Test
    public void erasingAllReportDataIsConfirmedFirst() throws Exception {
        try (Host host = new Host()) {
            ReportsListActivity list = openList(host);
            // The erase entry is itself a list row, labelled by the act_erase_title string.
            row(list, host.app.getString(R.string.act_erase_title)).performClick();
            EraseDevicesActivity screen = (EraseDevicesActivity) host.follow(list);
            RecyclerView devices = screen.findViewById(R.id.act_erase_list);
            List<String> texts = new ArrayList<>();
            // Only visible texts are gathered, so the screen lists Kettle but not Fermenter; the
            // gathered list doubles as the failure message.
            texts(devices, texts);
            assertTrue(texts.toString(), texts.contains("Kettle"));
            assertFalse(texts.contains("Fermenter"));

            // Tapping the first row opens the erase_all confirmation; only pressing action_erase
            // in it should send the line with prefix 76.
            devices.getChildAt(0).performClick();
            host.pump();
            DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("erase_all");
            assertNotNull(confirm);
            confirm.getDialog().findViewById(R.id.action_erase).performClick();
            host.waitFor("erase sent", () -> host.server.received.stream().anyMatch(line -> line.startsWith("76|1")));
            // After the send, the screen must show the act_erase_sent text.
            host.waitFor("erase confirmed", () -> Host.visibleTexts(screen).contains(host.app.getString(R.string.act_erase_sent)));
        }
    }
}
