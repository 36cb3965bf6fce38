/*
 * Pushes pin values from the host's server to display widgets on a DashboardScreen and checks what
 * each view then holds. The checks cover LED alpha and colour, value text and its colour, a
 * labeled format, gauge progress, LCD cells and level fill. Each push passes the pin, the value
 * and the widget id. Several views keep their state in private fields, which field reads by
 * reflection. Models are changed before the push, so the view has to use the new settings when it
 * shows the value.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import cc.zenbefen.appexport.DashboardScreen;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.views.gauge.GaugeView;
import com.zenbefen.android.widget.dashboard.views.lcd.LCDView;
import com.zenbefen.android.widget.dashboard.views.led.LEDStateView;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/** Value displays on the dashboard: a value the device pushes shows with the widget's colour and range. */
@RunWith(RobolectricTestRunner.class)
public class DisplayWidgetsTest {

    /**
     * Set as the colour, it makes the value display take its text colour from the project theme's
     * warm palette according to the value.
     */
    private static final int WARM = Integer.MAX_VALUE;
    /**
     * Separates the fields of an advanced LCD command.
     */
    private static final char SEP = '\0';

    @Test
    public void ledShowsThePushedBrightnessInItsColour() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((ColorOnePinWidget) screen.widget(11)).setColor(0xFF00C000);
            // Widget 11 on pin 13: a pushed 64 becomes the LED's alpha, and the colour set on the
            // model is kept.
            screen.push(13, "64", 11);
            LEDStateView view = screen.child(11, AppResources.IdRes.led_state);
            assertEquals(64, (int) field(view, "alpha"));
            assertEquals(0xFF00C000, (int) field(view, "color"));
            // A negative brightness ends up as alpha 0.
            screen.push(13, "-5", 11);
            assertEquals(0, (int) field(view, "alpha"));
        }
    }

    @Test
    public void valueDisplayColoursThePushedValueByItsPlaceInTheRange() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((ColorRangedOnePinWidget) screen.widget(12)).setColor(WARM);
            // The palette is read from the theme of the dashboard's project, the same theme the
            // widget takes its colours from.
            int[] warm = ThemeManager.getInstance().getProjectTheme(screen.project()).getPalette().getWarmColors();
            TextView value = screen.child(12, AppResources.IdRes.value);
            // 1023 shows as pushed in the first warm colour. 3.14159 below shows with two decimals
            // in the last warm colour.
            screen.push(14, "1023", 12);
            assertEquals("1023", value.getText().toString());
            assertEquals(warm[0], value.getCurrentTextColor());
            screen.push(14, "3.14159", 12);
            assertEquals("3.14", value.getText().toString());
            assertEquals(warm[warm.length - 1], value.getCurrentTextColor());
        }
    }

    @Test
    public void labeledValuePutsTheFormattedValueIntoItsLabel() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((LabeledValueDisplay) screen.widget(15)).setValueFormatting("Temp /pin.#/ C");
            // The /pin.#/ placeholder is replaced by the value with one decimal, so 21.46 shows as
            // 21.5.
            screen.push(18, "21.46", 15);
            assertEquals("Temp 21.5 C", ((TextView) screen.child(15, AppResources.IdRes.value)).getText().toString());
        }
    }

    @Test
    public void gaugeMovesToThePushedValue() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            ((ColorRangedOnePinWidget) screen.widget(13)).setColor(0xFFFF0000);
            screen.push(15, "200", 13);
            // A second of main-looper time passes before the gauge's progress is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            GaugeView gauge = screen.child(13, AppResources.IdRes.gauge);
            assertEquals(200f, gauge.getProgress(), 0.01f);
            // The cast to Object makes String.valueOf use its Object overload, so the generic
            // result is never cast to char[].
            assertEquals("200", String.valueOf((Object) field(gauge, "text")));
            assertEquals(0xFFFF0000, ((Paint) field(gauge, "progressPaint")).getColor());
        }
    }

    @Test
    public void lcdFillsTwoLinesOrDrawsAdvancedCommands() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            LCDView lcd = screen.child(14, AppResources.IdRes.lcd);
            // Sets the LCD widget's first value; waitFor holds until the model has it.
            screen.host.server.push(1, 0, 'v', 16, "Boil 100C");
            screen.host.waitFor("line 1", () -> "Boil 100C".equals(((LCD) screen.widget(14)).getValue(0)));
            // The simple LCD holds 16 cells per line: the first line padded to 16 characters, then
            // the second line, which already reads Step 2/4.
            assertEquals(String.format("%-16s%s", "Boil 100C", "Step 2/4"), new String((char[]) field(lcd, "chars")).trim());

            ((LCD) screen.widget(14)).setAdvancedMode(true);
            // In advanced mode clr empties the display, and the test waits for it before sending
            // the print command.
            screen.host.server.push(1, 0, 'v', 16, "clr");
            screen.host.waitFor("clear", () -> "clr".equals(((LCD) screen.widget(14)).getValue(0)));
            // A print command with p, column 3, row 1 and the text Hi, with SEP between the
            // fields.
            screen.host.server.push(1, 0, 'v', 16, "p" + SEP + "3" + SEP + "1" + SEP + "Hi");
            screen.host.waitFor("print", () -> ((LCD) screen.widget(14)).getValue(0).startsWith("p"));
            char[] cells = (char[]) field(lcd, "chars");
            // A cell's index is row × 16 + column, so Hi starts at 1 × 16 + 3 = 19, while cell 0
            // stays blank after the clear.
            assertEquals("Hi", new String(cells, 19, 2));
            assertEquals(' ', cells[0]);
        }
    }

    @Test
    public void levelsFillToThePushedValue() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // Widget 17 on pin 20 fills to the pushed 100, which is also its maximum.
            screen.push(20, "100", 17);
            LevelView level = screen.child(17, AppResources.IdRes.level);
            assertEquals(100f, level.getProgress(), 0.01f);
            assertEquals(100f, level.getMax(), 0.01f);

            screen.push(21, "25", 18);
            LevelView vertical = screen.child(18, AppResources.IdRes.level);
            assertEquals(25f, vertical.getProgress(), 0.01f);
            // Widget 18 on pin 21 has the other orientation, so its orientation field differs from
            // widget 17's.
            assertNotEquals(field(level, "orientation"), field(vertical, "orientation"));
        }
    }

    /**
     * Reads a field by name from the target's class or the nearest superclass that declares it,
     * opening private access. Because the cast is unchecked, a wrong type only fails as a
     * ClassCastException where the caller uses the value. If no class declares the name, the test
     * fails with an AssertionError.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the parent
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }
}
