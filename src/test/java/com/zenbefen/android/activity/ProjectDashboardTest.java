/*
 * Runs the project dashboard as the app shows it after start, through a DashboardScreen, and
 * checks grid layout, synced values, run state, tab choice and device notices. Server commands
 * pushed through the host drive state changes, and each test waits on a condition instead of a
 * fixed delay. Taps go through the window, so a disabled layout really blocks them. Pin values and
 * received messages confirm what reached the server.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zenbefen.appexport.DashboardScreen;
import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.google.android.material.tabs.TabLayout;
import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.widget.dashboard.views.button.ButtonWidgetLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project dashboard from the app's start: layout, run state, tabs and device notices. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDashboardTest {

    /**
     * Widget ids in the dashboard's project.
     */
    private static final int BUTTON = 2;
    private static final int SLIDER = 4;
    private static final int TEXT_INPUT = 43;
    private static final int REPORT = 51;
    private static final int LINK_BUTTON = 52;

    @Test
    public void showsTheProjectWithItsTabsAndSyncedValues() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // Widgets sit on the 8-column grid: the half-width slider starts at the middle.
            View button = screen.view(BUTTON);
            View slider = screen.view(SLIDER);
            assertTrue(button.getWidth() > 0);
            // The slider's left edge must lie within half a button width of the layout's middle.
            // For a 1080-pixel layout and a 270-pixel button, anything from 945/2 to 1215/2
            // passes, which leaves room for margins and rounding on the 8-column grid.
            assertEquals(screen.layout.getWidth() / 2f, slider.getLeft(), button.getWidth() / 2f);
            assertTrue(slider.getTop() == button.getTop());

            assertTrue(Host.visibleTexts(screen.activity).contains("Brewing"));
            assertTrue(Host.visibleTexts(screen.activity).contains("Fermenting"));
            // The values come from the sync (25) that follows the activation.
            assertEquals("IPA", ((TextView) screen.child(TEXT_INPUT, AppResources.IdRes.input)).getText().toString());
        }
    }

    @Test
    public void deactivatedProjectIgnoresTouchesUntilActivatedAgain() throws Exception {
        // Pushing command 8 disables interaction, and a tap then leaves pin 1 at "0". Pushing
        // command 7 enables it again, and the same tap sets pin 1 to "1". The button's state view
        // is looked up again after activation rather than reusing the earlier reference.
        try (DashboardScreen screen = new DashboardScreen()) {
            View button = ((ButtonWidgetLayout) screen.view(BUTTON)).getButtonStateView();
            screen.host.server.pushCommand(8, "1");
            screen.waitFor("deactivated", () -> screen.layout.isInteractionDisabled());
            assertFalse(screen.project().isActive());
            screen.tapThroughWindow(button);
            screen.settle();
            assertEquals("0", screen.pin(1));

            screen.host.server.pushCommand(7, "1");
            screen.waitFor("activated", () -> !screen.layout.isInteractionDisabled());
            assertTrue(screen.project().isActive());
            button = ((ButtonWidgetLayout) screen.view(BUTTON)).getButtonStateView();
            screen.tapThroughWindow(button);
            screen.waitForPin(1, "1");
        }
    }

    @Test
    public void theMenuStopsTheProjectAndRunsItAgain() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            Host host = screen.host;
            assertEquals(host.app.getString(R.string.action_stop), screen.menuItem(R.id.action_run).getTitle().toString());
            screen.pick(R.id.action_run);
            // The stop counts as accepted only when "8|1" was sent and a heard line shows the 200
            // reply for command 8.
            host.waitFor("stop accepted", () -> host.server.received.contains("8|1")
                    && host.heard.stream().anyMatch(line -> line.contains("|8|200|1|")));
            assertFalse(screen.project().isActive());
            assertTrue(screen.layout.isInteractionDisabled());
            assertEquals(host.app.getString(R.string.action_run), screen.menuItem(R.id.action_run).getTitle().toString());

            screen.pick(R.id.action_run);
            // The check that "7|1" was last sent after the first "8|1" makes sure the run message
            // belongs to this second pick.
            host.waitFor("run again", () -> host.server.received.lastIndexOf("7|1") > host.server.received.indexOf("8|1"));
            assertTrue(screen.project().isActive());
            assertFalse(screen.layout.isInteractionDisabled());
            assertEquals(host.app.getString(R.string.action_stop), screen.menuItem(R.id.action_run).getTitle().toString());
        }
    }

    @Test
    public void selectedTabIsKeptForTheProject() throws Exception {
        // After tab 1 is chosen, the button on the first tab has no view. The project is stopped,
        // run again and reloaded ("24|1"). The wait for the layout to hold the new project
        // instance comes before the tab check, and the failure message shows the stored tab and
        // the tabs widget's value.
        try (DashboardScreen screen = new DashboardScreen()) {
            TabLayout tabs = findTabs(screen.layout);
            tabs.getTabAt(1).view.performClick();
            screen.host.pump();
            assertEquals(1, screen.layout.getTabId());
            // Every widget is on the first tab.
            assertNull(screen.layout.findViewFor(screen.widget(BUTTON)));

            // Stopped and run again elsewhere: the project is loaded anew from the server, which
            // knows nothing of tabs, and opens on the tab chosen here.
            screen.host.server.pushCommand(8, "1");
            screen.waitFor("deactivated", () -> !screen.project().isActive());
            screen.host.server.pushCommand(7, "1");
            screen.waitFor("reloaded", () -> screen.host.server.received.contains("24|1"));
            screen.waitFor("active again", () -> screen.project().isActive() && screen.layout.getProject() == screen.project());
            assertEquals("stored " + AppCache.getInstance().getTab(1) + ", tabs value "
                    + ((Tabs) screen.widget(1)).getValue(), 1, screen.layout.getTabId());
            assertEquals(1, findTabs(screen.layout).getSelectedTabPosition());
        }
    }

    @Test
    public void aWidgetOffTheGridLeavesTheOtherWidgetsShown() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            screen.widget(BUTTON).setY(90);
            // Opening the reports fetches the report widget, and the dashboard is laid out anew.
            screen.view(REPORT).performClick();
            screen.waitFor("dashboard laid out anew", () -> screen.project().getWidget(BUTTON) == null);
            assertTrue(screen.view(SLIDER).getWidth() > 0);
            assertTrue(screen.view(LINK_BUTTON).getWidth() > 0);
            assertEquals("IPA", ((TextView) screen.child(TEXT_INPUT, AppResources.IdRes.input)).getText().toString());
        }
    }

    @Test
    public void deviceOnlineAndOfflineShowANotice() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            screen.host.server.pushStatus(1, 1, true);
            screen.waitFor("online notice",
                    () -> Host.visibleTexts(screen.activity).contains("Fermenter is online"));
            screen.host.server.pushStatus(1, 0, false);
            screen.waitFor("offline notice",
                    () -> Host.visibleTexts(screen.activity).contains("Kettle went offline"));
        }
    }

    /**
     * Depth-first search that returns the first TabLayout under the view, or null when there is
     * none.
     */
    private static TabLayout findTabs(View view) {
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabLayout found = findTabs(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
