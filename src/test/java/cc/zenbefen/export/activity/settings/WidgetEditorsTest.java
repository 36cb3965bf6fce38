/*
 * Tests the widget settings editors for mail, video, RTC time zone and Twitter, and the dashboard
 * taps that open them. Each editor is started for a widget of project 1 after logging in. The test
 * changes its inputs, then presses back through a shared helper that checks the result intent and
 * waits for the server to receive the update. Assertions look both at the widget model object,
 * which the editor changes in place, and at the text of the "34|" message.
 */
package cc.zenbefen.export.activity.settings;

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
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import cc.zenbefen.appexport.DashboardScreen;
import cc.zenbefen.appexport.Host;
import cc.zenbefen.export.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The widget settings editors, logged in to the stand-in: back applies the change, sends
 * UpdateWidgetAction (34) and returns the widget id.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetEditorsTest {

    /**
     * Logs in with the demo account and takes project 1, matching the project id every editor here
     * is created with.
     */
    private static Project project(Host host) throws Exception {
        host.logIn("demo@example.com", "demo1234");
        return UserProfile.INSTANCE.getProjectById(1);
    }

    /** Presses back and checks what every editor returns and sends; waits for the stand-in. */
    private static void back(Host host, Activity editor, int widgetId, String sentText) throws Exception {
        // Back must both finish the editor and set RESULT_OK with the widget id under "id"; the
        // sent text only needs to appear somewhere in a message starting with "34|".
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(widgetId, shadowOf(editor).getResultIntent().getIntExtra("id", -1));
        host.waitFor("update of widget " + widgetId, () -> host.server.received.stream()
                .anyMatch(s -> s.startsWith("34|") && s.contains(sentText)));
    }

    @Test
    public void mailEditorStoresAValidAddressAndDropsAnInvalidOne() throws Exception {
        try (Host host = new Host()) {
            Mail mail = (Mail) project(host).getWidget(21);
            MailEditActivity editor = host.start(MailEditActivity.class, MailEditActivity.createIntent(host.app, 1, mail)).get();
            EditText edit = editor.findViewById(R.id.edit);
            assertEquals("brewer@example.com", edit.getText().toString());
            edit.setText("cook@example.com");
            back(host, editor, 21, "cook@example.com");
            assertEquals("cook@example.com", mail.getTo());

            editor = host.start(MailEditActivity.class, MailEditActivity.createIntent(host.app, 1, mail)).get();
            ((EditText) editor.findViewById(R.id.edit)).setText("cook at example");
            editor.onBackPressed();
            assertNull(mail.getTo());
            assertEquals(host.app.getString(R.string.error_email_validation_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the widget on the dashboard; returns what that started. */
    private static Intent tap(DashboardScreen screen, int widgetId) {
        // Earlier started intents are dropped first, so the next started activity is the one
        // opened by this tap.
        screen.dropStarted();
        screen.view(widgetId).performClick();
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        assertNotNull("widget " + widgetId + " opened nothing", next);
        assertEquals(widgetId, next.getIntExtra("id", -1));
        return next;
    }

    @Test
    public void theDashboardsMailTwitterAndRtcWidgetsOpenTheirEditors() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            assertEquals(TwitterEditActivity.class.getName(), tap(screen, 20).getComponent().getClassName());
            assertEquals(RTCEditActivity.class.getName(), tap(screen, 25).getComponent().getClassName());
            Intent intent = tap(screen, 21);
            MailEditActivity editor = (MailEditActivity) screen.host.start(MailEditActivity.class, intent).get();
            ((EditText) editor.findViewById(R.id.edit)).setText("cook@example.com");
            back(screen.host, editor, 21, "cook@example.com");
            assertEquals("cook@example.com", ((Mail) screen.widget(21)).getTo());
        }
    }

    @Test
    public void videoEditorStoresTheTrimmedUrl() throws Exception {
        try (Host host = new Host()) {
            Video video = (Video) project(host).getWidget(23);
            VideoEditActivity editor = host.start(VideoEditActivity.class, VideoEditActivity.createIntent(host.app, 1, video)).get();
            ((EditText) editor.findViewById(R.id.edit)).setText(" http://127.0.0.1/cam.mjpg ");
            back(host, editor, 23, "http://127.0.0.1/cam.mjpg");
            assertEquals("http://127.0.0.1/cam.mjpg", video.getUrl());
        }
    }

    @Test
    public void rtcEditorTakesTheZonePickedOnTheWheel() throws Exception {
        try (Host host = new Host()) {
            RTC rtc = (RTC) project(host).getWidget(25);
            RTCEditActivity editor = host.start(RTCEditActivity.class, RTCEditActivity.createIntent(host.app, 1, rtc)).get();
            android.widget.Button button = editor.findViewById(R.id.button_timezone);
            assertEquals(FormatUtils.formatZoneOffset("Europe/Berlin"), button.getText().toString());
            button.performClick();
            host.pump();
            DialogFragment picker = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("tz_dialog");
            Dialog dialog = picker.getDialog();
            WheelRecyclerView wheel = dialog.findViewById(R.id.wheel);
            @SuppressWarnings("unchecked")
            com.zenbefen.android.widget.wheel.WheelAdapter<String> zones =
                    (com.zenbefen.android.widget.wheel.WheelAdapter<String>) wheel.getAdapter();
            String tokyo = FormatUtils.formatZoneOffset("Asia/Tokyo");
            wheel.setSelection(zones.indexOf(tokyo));
            dialog.findViewById(R.id.action_close).performClick();
            host.pump();
            assertEquals(tokyo, button.getText().toString());
            assertEquals(tokyo, FormatUtils.formatZoneOffset(rtc.getTzName()));
            back(host, editor, 25, rtc.getTzName());
        }
    }

    @Test
    public void twitterConnectFailsWithoutTheSignInServiceAndDisconnectClears() throws Exception {
        try (Host host = new Host()) {
            Twitter twitter = (Twitter) project(host).getWidget(20);
            twitter.setToken("t");
            twitter.setSecret("s");
            twitter.setUsername("brewer");
            TwitterEditActivity editor = host.start(TwitterEditActivity.class, TwitterEditActivity.createIntent(host.app, 1, twitter)).get();
            View connected = editor.findViewById(R.id.twitter_connected_text);
            assertEquals(View.VISIBLE, connected.getVisibility());
            assertTrue(Host.visibleTexts(editor).stream().anyMatch(t -> t.contains("@brewer")));

            editor.findViewById(R.id.button_twitter_disconnect).performClick();
            assertEquals(View.GONE, connected.getVisibility());
            assertNull(twitter.getSecret());
            assertNull(twitter.getToken());

            com.zenbefen.android.widget.ConnectBlock block = editor.findViewById(R.id.layout_connect);
            block.getConnect().performClick();
            assertNull(twitter.getSecret());
            assertEquals(View.GONE, connected.getVisibility());
            assertFalse(editor.isFinishing());
            back(host, editor, 20, "\"id\":20");
        }
    }
}
