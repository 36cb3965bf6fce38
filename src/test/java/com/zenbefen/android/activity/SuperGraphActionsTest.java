/*
 * Exercises the chart's actions screen for widget 16 of project 1: editing a delta, clearing the
 * history and asking for an export, each checked by the lines the host's server receives. open
 * logs in and starts the activity with the project and widget, and count tallies received lines by
 * prefix so a test can compare before and after an action. Dialog-backed actions go through press,
 * which needs the dialog fragment already shown under its tag, so every click that opens a dialog
 * is followed by host.pump.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The chart's "more" screen: its delta fields, clearing the history and exporting the data. */
@RunWith(RobolectricTestRunner.class)
public class SuperGraphActionsTest {

    /** Logged in, "more" pressed on the dashboard's chart (widget 16). */
    private static SuperGraphActionsActivity open(Host host) throws Exception {
        host.logIn("demo@example.com", "demo1234");
        Project project = UserProfile.INSTANCE.getProjectById(1);
        return host.start(SuperGraphActionsActivity.class,
                SuperGraphActionsActivity.createIntent(host.app, project, project.getWidget(16))).get();
    }

    private static long count(Host host, String prefix) {
        // Counts every received line with the prefix, including lines sent while the screen was
        // opening.
        return host.server.received.stream().filter(line -> line.startsWith(prefix)).count();
    }

    private static void press(SuperGraphActionsActivity activity, String tag, int button) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        dialog.getDialog().findViewById(button).performClick();
    }

    @Test
    public void aChangedDeltaIsSavedToTheWidget() throws Exception {
        try (Host host = new Host()) {
            SuperGraphActionsActivity activity = open(host);
            // only the user-modifiable delta stream ("Flow") gets a field
            assertEquals(View.VISIBLE, activity.findViewById(R.id.title_delta_1).getVisibility());
            assertTrue(((TextView) activity.findViewById(R.id.title_delta_1)).getText().toString().contains("Flow"));
            assertEquals(View.GONE, activity.findViewById(R.id.edit_delta_2).getVisibility());
            // The baseline lets the wait below tell a new save apart from lines with the same
            // prefix sent earlier.
            long updates = count(host, "34|1\0");

            ((EditText) activity.findViewById(R.id.edit_delta_1)).setText("12");
            // Advancing the main looper clock by a second lets work that the text change posted
            // with a delay run before the wait starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.waitFor("widget saved", () -> count(host, "34|1\0") > updates);
            SuperGraph graph = (SuperGraph) UserProfile.INSTANCE.getProjectById(1).getWidget(16);
            // Index 1 is the data stream shown as edit_delta_1, named Flow in the title; the delta
            // must equal 12 exactly, with no tolerance.
            assertEquals(12f, graph.getDataStreams().get(1).getDelta(), 0f);
            assertTrue(host.server.received.stream().anyMatch(line -> line.startsWith("34|1\0")
                    && line.contains("\"title\":\"Flow\"") && line.contains("\"delta\":12")));
        }
    }

    @Test
    public void historyIsClearedOnlyOnceConfirmedThenReloaded() throws Exception {
        try (Host host = new Host()) {
            SuperGraphActionsActivity activity = open(host);

            activity.findViewById(R.id.action_clear_history).performClick();
            host.pump();
            press(activity, "clear", R.id.action_negative);
            host.pump();
            // Declining must send no line with prefix 61 at all.
            assertEquals(0, count(host, "61|"));

            activity.findViewById(R.id.action_clear_history).performClick();
            host.pump();
            press(activity, "clear", R.id.action_positive);
            // a 60 of the chart's opening may still come in; the reload is a 60 after the 61 of widget 16
            host.waitFor("cleared, then reloaded", () -> {
                List<String> sent = new ArrayList<>(host.server.received);
                int clear = -1;
                for (int i = 0; i < sent.size(); i++) {
                    if (sent.get(i).startsWith("61|") && sent.get(i).endsWith("\0" + "16")) {
                        clear = i;
                    }
                }
                return clear >= 0 && sent.subList(clear, sent.size()).stream().anyMatch(line -> line.startsWith("60|"));
            });
        }
    }

    @Test
    public void exportedDataIsRequestedAfterTheNotice() throws Exception {
        try (Host host = new Host()) {
            SuperGraphActionsActivity activity = open(host);
            activity.findViewById(R.id.action_export_data).performClick();
            host.pump();
            // Before the notice is accepted no line with prefix 28 exists, so the export request
            // is tied to the positive button.
            assertFalse(host.server.received.stream().anyMatch(line -> line.startsWith("28|")));
            press(activity, "export", R.id.action_positive);
            host.waitFor("export sent", () -> host.server.received.stream()
                    .anyMatch(line -> line.startsWith("28|1") && line.endsWith("\0" + "16")));
        }
    }
}

