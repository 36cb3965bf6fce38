/*
 * Checks on a dashboard built by DashboardScreen, closed by try-with-resources, that tapping the
 * reports widget both sends the server a request naming its id and starts ReportsListActivity,
 * that the seven icon-only widgets are laid out with a drawable in their icon view, and that a
 * widget of an unknown type is modelled as NOT_SUPPORTED and shows the not-supported prompt.
 */
package com.zenbefen.android.widget.dashboard.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.appexport.DashboardScreen;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.activity.ReportsListActivity;
import com.zenbefen.android.model.enums.WidgetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Widgets whose work runs elsewhere: the reports entry, the icon-only widgets and types this app does not know. */
@RunWith(RobolectricTestRunner.class)
public class IconWidgetsTest {

    /**
     * Ids in the dashboard DashboardScreen builds; the tests need 51 to be the reports entry and
     * 53 a widget whose type resolves to NOT_SUPPORTED.
     */
    private static final int REPORTS = 51;
    private static final int UNKNOWN = 53;

    @Test
    public void reportsTapAsksForTheWidgetAndOpensTheReportsList() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            screen.view(REPORTS).performClick();
            // Waits until the server's received log holds the request ending in the reports id, so
            // the click's network work has run before the started activity is read.
            screen.host.waitFor("widget request", () -> screen.host.server.received.contains("70|1\0" + REPORTS));
            // getNextStartedActivity removes and returns the oldest intent Robolectric recorded,
            // so this is the first activity the click started; with none started it is null and
            // the next line throws.
            Intent list = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(ReportsListActivity.class.getName(), list.getComponent().getClassName());
        }
    }

    @Test
    public void iconOnlyWidgetsShowTheirIconAndAnUnknownTypeShowsTheNotice() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // Twitter, email, notification, eventor, RTC, bridge, webhook
            for (int id : new int[] {20, 21, 22, 24, 25, 27, 28}) {
                View view = screen.view(id);
                // Width and height above zero show the widget was measured and placed, not only
                // created.
                assertTrue("widget " + id + " laid out", view.getWidth() > 0 && view.getHeight() > 0);
                ImageView icon = view.findViewById(AppResources.IdRes.icon);
                assertNotNull("icon of widget " + id, icon.getDrawable());
            }

            // widget() gives the model, so this checks the data while the next lines check the
            // text on screen.
            assertEquals(WidgetType.NOT_SUPPORTED, screen.widget(UNKNOWN).getType());
            TextView notice = screen.child(UNKNOWN, AppResources.IdRes.value);
            assertEquals(screen.host.app.getString(AppResources.StringRes.prompt_not_supported), notice.getText().toString());
        }
    }
}
