/*
 * Clicks the music player widget (id 49) and types into the terminal widget (id 19) on a
 * DashboardScreen, waiting for the server to record each value written to pins 43 and 22. It also
 * pushes device values the other way, checking the player's play state and the lines the terminal
 * appends.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.DashboardScreen;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.other.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music player's buttons and the terminal's command line on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAndTerminalWidgetsTest {

    @Test
    public void playerButtonsWriteTheirCommands() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            screen.child(49, AppResources.IdRes.action_playpause).performClick();
            screen.waitForPin(43, "play");
            screen.child(49, AppResources.IdRes.action_next).performClick();
            screen.waitForPin(43, "next");
            screen.child(49, AppResources.IdRes.action_previous).performClick();
            screen.waitForPin(43, "prev");
            // This second play/pause tap writes stop where the first wrote play, so the button
            // toggles from the widget's own state, and next and prev in between do not reset it.
            screen.child(49, AppResources.IdRes.action_playpause).performClick();
            screen.waitForPin(43, "stop");

            // A "play" pushed for pin 43 sets the model's play state, not only the button's look.
            screen.push(43, "play", 49);
            assertTrue(((Player) screen.widget(49)).isOnPlay());
        }
    }

    @Test
    public void terminalSendsALineAndAppendsIncomingLines() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            EditText input = screen.child(19, AppResources.IdRes.terminal_input);
            input.setText("boil 60");
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            screen.waitForPin(22, "boil 60");
            // Sending clears the input so the next command starts empty.
            assertEquals("", input.getText().toString());

            TextView output = screen.child(19, AppResources.IdRes.terminal_output);
            // A line arriving from the device on pin 22 is appended, and the output still holds
            // the earlier sent command prefixed with "> ".
            screen.host.server.push(1, 0, 'v', 22, "Mash done");
            screen.waitFor("incoming line", () -> output.getText().toString().contains("Mash done"));
            assertTrue(output.getText().toString().contains("> boil 60"));
        }
    }
}
