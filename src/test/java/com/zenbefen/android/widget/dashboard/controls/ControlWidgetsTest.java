/*
 * Drives control widgets on a DashboardScreen with synthetic touches and checks the values the
 * host's server receives for each pin. It then pushes values back and checks what the view shows.
 * Each test opens its own screen in try-with-resources, so the screen is closed even when an
 * assertion fails. Widget models are changed in place, and refreshWidget is called where the view
 * has to pick up a change before it is touched. From the assertions, switch button 2 is on pin 1,
 * slider 4 on pin 3 and RGB 6 on pins 5 to 7.
 */
package com.zenbefen.android.widget.dashboard.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.DashboardScreen;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.widget.dashboard.views.button.ButtonWidgetLayout;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBView;
import com.zenbefen.android.widget.dashboard.views.styledbutton.StyledButtonWidgetLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Control widgets on the dashboard: a touch on the real view writes the pin; a pushed value shows. */
@RunWith(RobolectricTestRunner.class)
public class ControlWidgetsTest {

    /**
     * Separates the red, green and blue fields when the RGB widget writes all three to one pin.
     */
    private static final String SEP = "\0";

    @Test
    public void switchButtonTogglesAndShowsPushedState() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // getButtonStateView is the view that takes the touch and shows the ON text, so the
            // taps go to it and not to the layout.
            View button = ((ButtonWidgetLayout) screen.view(2)).getButtonStateView();
            screen.tapCenter(button);
            // waitForPin waits until the pin holds the value. Each tap flips the state, so the
            // second tap writes 0.
            screen.waitForPin(1, "1");
            assertEquals("ON", ((TextView) button).getText().toString());
            screen.tapCenter(button);
            screen.waitForPin(1, "0");

            // A value the device pushes for pin 1 selects the button without any touch.
            screen.push(1, "1", 2);
            assertTrue(button.isSelected());
        }
    }

    @Test
    public void pushButtonWritesHighWhileHeldAndLowOnRelease() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((Button) screen.widget(2)).setPushMode(true);
            // refreshWidget lets the view pick up push mode before it is touched.
            screen.layout.refreshWidget(2);
            View button = ((ButtonWidgetLayout) screen.view(2)).getButtonStateView();
            float x = button.getWidth() / 2f;
            float y = button.getHeight() / 2f;
            screen.down(button, x, y);
            // The press is held for 300 ms of main-looper time before the write is checked; the
            // release must then write 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            screen.waitForPin(1, "1");
            screen.up(button, x, y);
            screen.waitForPin(1, "0");
        }
    }

    @Test
    public void styledButtonWritesHighAndLow() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // Widget 3 is a styled button on pin 2 that writes 1 on press and 0 on release without
            // any mode change.
            View button = ((StyledButtonWidgetLayout) screen.view(3)).getButtonStateView();
            float x = button.getWidth() / 2f;
            float y = button.getHeight() / 2f;
            screen.down(button, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            screen.waitForPin(2, "1");
            screen.up(button, x, y);
            screen.waitForPin(2, "0");
        }
    }

    @Test
    public void sliderWritesWhileDraggedAndShowsPushedValue() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            View seek = screen.child(4, AppResources.IdRes.seek);
            float y = seek.getHeight() / 2f;
            // The touch starts where the handle sits for 100 on a 0..255 track, and pin 3 reads
            // 100 at the start, as the send-on-release test shows. Moving to twice the width goes
            // past the end, which gives 255.
            float handleX = seek.getWidth() * 100f / 255f;
            screen.down(seek, handleX, y);
            screen.move(seek, seek.getWidth() * 0.75f, y);
            screen.move(seek, seek.getWidth() * 2f, y);
            // Written during the drag, before the finger lifts.
            screen.waitForPin(3, "255");
            screen.up(seek, seek.getWidth() * 2f, y);

            // Pushing 20 on pin 3 updates the slider's value text.
            screen.push(3, "20", 4);
            assertTrue(((TextView) screen.child(4, AppResources.IdRes.pin)).getText().toString().contains("20"));
        }
    }

    @Test
    public void sliderSendingOnReleaseWritesOnlyTheFinalValue() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((Slider) screen.widget(4)).setSendOnReleaseOn(true);
            View seek = screen.child(4, AppResources.IdRes.seek);
            float y = seek.getHeight() / 2f;
            screen.down(seek, seek.getWidth() * 100f / 255f, y);
            screen.move(seek, seek.getWidth() * 2f, y);
            // pump runs pending work, yet pin 3 must still read 100 because nothing goes out
            // before the release.
            screen.host.pump();
            assertEquals("100", screen.pin(3));
            screen.up(seek, seek.getWidth() * 2f, y);
            screen.waitForPin(3, "255");
        }
    }

    @Test
    public void sliderHoldsBackWritesWithinItsFrequency() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((Slider) screen.widget(4)).setFrequency(1000);
            View seek = screen.child(4, AppResources.IdRes.seek);
            float y = seek.getHeight() / 2f;
            screen.down(seek, seek.getWidth() * 100f / 255f, y);
            // The first move goes out at once: 0 at the left edge.
            screen.move(seek, 0, y);
            screen.waitForPin(3, "0");
            // Within the second the next value waits; then the latest one goes out.
            screen.move(seek, seek.getWidth() * 2f, y);
            screen.host.pump();
            assertEquals("0", screen.pin(3));
            screen.waitForPin(3, "255");
            screen.up(seek, seek.getWidth() * 2f, y);
        }
    }

    @Test
    public void sliderHeldBackWhenTheConnectionDropsStillWritesAfterTheAppLogsInAgain() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((Slider) screen.widget(4)).setFrequency(1000);
            View seek = screen.child(4, AppResources.IdRes.seek);
            float y = seek.getHeight() / 2f;
            screen.down(seek, seek.getWidth() * 100f / 255f, y);
            screen.move(seek, 0, y);
            screen.waitForPin(3, "0");
            // This 255 is held back by the one-second frequency when the connection is dropped.
            screen.move(seek, seek.getWidth() * 2f, y);
            screen.host.server.dropConnections();
            // The app must notice the drop before the test waits for the new login.
            screen.host.waitFor("the connection to drop", () -> !screen.host.app.isServerConnected());
            screen.waitFor("second login", () -> screen.host.server.received.stream()
                    .filter(line -> line.startsWith("2|demo@example.com")).count() == 2);
            screen.move(seek, seek.getWidth() / 2f, y);
            // Half of a 0..255 track is 127.5, which the slider writes as 128.
            screen.waitForPin(3, "128");
            screen.up(seek, seek.getWidth() / 2f, y);
        }
    }

    @Test
    public void verticalSliderTapAtTheTopWritesTheMaximum() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            View seek = screen.child(5, AppResources.IdRes.seek);
            // Widget 5 is vertical with its maximum at the top, so a tap at y = 0 writes 255 to
            // pin 4.
            screen.tap(seek, seek.getWidth() / 2f, 0);
            screen.waitForPin(4, "255");
        }
    }

    @Test
    public void stepButtonsWriteTheNextValue() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // The plus button of widget 9 moves pin 11 to 6, and the minus button of widget 10
            // moves pin 12 to 2.
            screen.child(9, AppResources.IdRes.button_plus).performClick();
            screen.waitForPin(11, "6");
            screen.child(10, AppResources.IdRes.button_minus).performClick();
            screen.waitForPin(12, "2");

            // A pushed 9 replaces the value the step widget shows.
            screen.push(11, "9", 9);
            assertEquals("9", ((TextView) screen.child(9, AppResources.IdRes.pin)).getText().toString());
        }
    }

    @Test
    public void rgbWritesThreeSplitPinsOrOneMergedPin() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // select_color is the colour picker view, and y = 1 keeps each tap inside its top row.
            View colors = screen.child(6, AppResources.IdRes.select_color);
            // Along the top edge hue runs left to right at full brightness: the middle is cyan.
            screen.tap(colors, colors.getWidth() / 2f, 1);
            // In split mode red goes to pin 5 and green to pin 6; cyan has no red and full green.
            screen.waitFor("cyan on three pins", () -> "0".equals(screen.pin(5)) && "255".equals(screen.pin(6)));

            ((RGB) screen.widget(6)).setSplit(false);
            // After switching to merged mode the widget is refreshed, so the next tap writes all
            // three colours to pin 5.
            screen.layout.refreshWidget(6);
            // width - 1 is the last pixel inside the view.
            screen.tap(colors, colors.getWidth() - 1, 1);
            // Red, as near as the right edge's pixel gets.
            screen.waitFor("red on one pin", () -> screen.pin(5).startsWith("255" + SEP + "0" + SEP));
        }
    }

    @Test
    public void rgbStillShowingTheDefaultColourShowsAPushedColour() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            RGB rgb = screen.widget(6);
            // The widget only takes a pushed colour while its own colour is still
            // RGB.DEFAULT_COLOR.
            rgb.setColor(RGB.DEFAULT_COLOR);
            screen.host.server.push(1, 0, 'v', 5, "255");
            screen.host.server.push(1, 0, 'v', 6, "0");
            screen.host.server.push(1, 0, 'v', 7, "0");
            // Waits for all three pushed values; red 255 with green and blue at 0 must show on the
            // picker as Color.RED.
            screen.waitFor("pushed colour", () -> "0".equals(rgb.getValue(1)) && "0".equals(rgb.getValue(2)));
            assertEquals(Color.RED, ((RGBView) screen.child(6, AppResources.IdRes.select_color)).getSelectedColor());
        }
    }

    @Test
    public void rgbSendsWhileDraggedUnlessSendOnRelease() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            View colors = screen.child(6, AppResources.IdRes.select_color);
            float right = colors.getWidth() - 1;
            float middle = colors.getWidth() / 2f;
            RGB rgb = screen.widget(6);

            // A long press starts a drag anywhere; without send-on-release the colour goes out
            // while the finger is still down.
            rgb.setSendOnReleaseOn(false);
            screen.down(colors, middle, 1);
            // 800 ms of main-looper time lets the long press start the drag before the finger
            // moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            screen.move(colors, middle + 1, 1);
            screen.waitFor("cyan while the finger is down", () -> "0".equals(screen.pin(5)));
            screen.up(colors, middle + 1, 1);

            rgb.setSendOnReleaseOn(true);
            screen.down(colors, right, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            screen.move(colors, right - 1, 1);
            // settle runs pending work; pin 5 must still hold the cyan 0 from before, since
            // nothing goes out during this drag.
            screen.settle();
            assertEquals("0", screen.pin(5));
            screen.up(colors, right - 1, 1);
            // The release writes the colour near the right edge, whose red is 255.
            screen.waitForPin(5, "255");
        }
    }

    @Test
    public void twoAxisJoystickWritesItsPositionAndReturnsToTheCenter() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            View stick = screen.child(8, AppResources.IdRes.joystick);
            float cx = stick.getWidth() / 2f;
            float cy = stick.getHeight() / 2f;
            screen.down(stick, cx, cy);
            // The move goes a full width right of the centre, past the stick's edge. The x value
            // on pin 9 must read above 240 while the y value on pin 10 stays at the centre value
            // 128.
            screen.move(stick, cx + stick.getWidth(), cy);
            screen.waitFor("pushed right", () -> Integer.parseInt(screen.pin(9)) > 240 && "128".equals(screen.pin(10)));
            screen.up(stick, cx + stick.getWidth(), cy);
            // The release returns the stick to the centre, which is 128 on pin 9.
            screen.waitForPin(9, "128");
        }
    }

    @Test
    public void oneAxisJoystickWritesItsPositionAndReturnsToTheCenter() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            View stick = screen.child(7, AppResources.IdRes.joystick);
            float cx = stick.getWidth() / 2f;
            float cy = stick.getHeight() / 2f;
            screen.down(stick, cx, cy);
            screen.move(stick, cx + stick.getWidth(), cy);
            // The one-axis stick on pin 8 is parsed as a float, which accepts both whole and
            // decimal text; the null check covers the time before the first write.
            screen.waitFor("pushed right", () -> screen.pin(8) != null && Float.parseFloat(screen.pin(8)) == 255f);
            screen.up(stick, cx + stick.getWidth(), cy);
            // No null check is needed here because pin 8 has already been written.
            screen.waitFor("back in the middle", () -> Float.parseFloat(screen.pin(8)) == 128f);
        }
    }
}
