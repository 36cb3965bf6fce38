/*
 * Checks push notifications and the outdated-app notice against the app's real services. push
 * builds a message bundle and delivers it straight to a new PushService, after checking that the
 * manifest routes the messaging intent there. It then idles the main looper so posted work runs.
 * With no screen open, a push must become exactly one system notification. With the dashboard
 * open, it must become an in-app dialog instead and make the app ask again for data. The token
 * test reads the registration back from the lines the server received.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.google.firebase.messaging.RemoteMessage;
import com.zenbefen.android.notifications.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Push notifications (token registration, system notification, in-app dialog) and the outdated-app notice. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** A push as the push service hands it to the app's messaging service, found by its intent filter. */
    private static void push(String message) {
        Context app = RuntimeEnvironment.getApplication();
        // Fails if the manifest's filter for the messaging event resolves to any service other
        // than PushService.
        assertEquals(PushService.class.getName(), app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name);
        Bundle data = new Bundle();
        data.putString("title", "Brew kettle");
        data.putString("message", message);
        data.putString("projectId", "1");
        // A new service instance is made for each push, and onMessageReceived is called on it
        // directly.
        Robolectric.buildService(PushService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Runs what the service posted to the main thread, so the notification or dialog the tests
        // look for exists when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> posted(Host host) {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Unlike Host.visibleTexts, this also takes hidden views and empty texts.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void thePushTokenIsRegisteredForTheProjectWithANotificationWidget() throws Exception {
        try (Host host = new Host()) {
            // A fixed device id is set before login, so it can be found again in the registration
            // the app sends.
            Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a6c0d2b7e5a41");
            host.logIn("demo@example.com", "demo1234");
            // Waits for a line starting with "27|1" followed by a NUL separator.
            host.waitFor("push token", () -> host.server.received.stream().anyMatch(line -> line.startsWith("27|1\0")));
            // Drops the 3-character prefix and splits on NUL: "27|1\0" + id + "\0" + token gives
            // ["1", id, token], so fields[1] is the device id and fields[2] the token.
            String[] fields = host.server.received.stream().filter(line -> line.startsWith("27|")).findFirst().get()
                    .substring(3).split("\0");
            assertEquals("3f9a6c0d2b7e5a41", fields[1]);
            // The token's exact value is not checked, only that a value longer than 20 characters
            // was sent.
            assertTrue(fields[2].length() > 20);

            // a new token from the push service is registered again
            Robolectric.buildService(PushService.class).create().get().onNewToken("renewed:token");
            // The renewed token must arrive as a whole line with the same project and device id.
            host.waitFor("renewed token", () -> host.server.received.contains("27|1\0" + "3f9a6c0d2b7e5a41\0renewed:token"));
        }
    }

    @Test
    public void aPushWithNoScreenOpenPostsANotificationThatOpensTheDashboard() throws Exception {
        try (Host host = new Host()) {
            // a push without a message is dropped
            push("");
            assertTrue(posted(host).isEmpty());

            push("Mash done");

            assertEquals(1, posted(host).size());
            Notification notification = posted(host).get(0);
            assertEquals("Mash done", shadowOf(notification).getContentText().toString());
            // The title is the app's name, not the "Brew kettle" title carried in the push.
            assertEquals(host.app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
            // getSavedIntent returns the intent the notification's PendingIntent was built from.
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ProjectActivity.class.getName(), opens.getComponent().getClassName());
        }
    }

    @Test
    public void aPushWhileTheDashboardIsOpenShowsTheDialogAndRefreshesTheDevices() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            // Counts the "45|1" lines already sent, so the wait below needs at least one more
            // after the push.
            long reloads = screen.host.server.received.stream().filter(line -> line.equals("45|1")).count();
            push("Mash done");

            // The dialog is found by its fragment tag in the open dashboard.
            DialogFragment dialog = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("notif_dialog");
            assertTrue(dialog != null && dialog.getDialog().isShowing());
            List<String> texts = new ArrayList<>();
            texts(dialog.getDialog().getWindow().getDecorView(), texts);
            // The failure message lists every text found, so a failing run shows what the dialog
            // did display.
            assertTrue(texts.toString(), texts.contains("Brew kettle") && texts.contains("Mash done"));
            // While a screen is open, no system notification is posted.
            assertTrue(posted(screen.host).isEmpty());
            screen.waitFor("devices reloaded", () -> screen.host.server.received.stream()
                    .filter(line -> line.equals("45|1")).count() > reloads);
        }
    }

    @Test
    public void theServersOutdatedNoticeTellsTheUserToUpdate() throws Exception {
        try (Host host = new Host()) {
            host.logIn("demo@example.com", "demo1234");
            // The server sends this to the logged-in app without being asked; the app must answer
            // with a toast of its outdated-app string.
            host.server.pushCommand(72, "2.27.1");
            host.waitFor("outdated notice", () -> host.app.getString(R.string.error_app_outdated)
                    .equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
