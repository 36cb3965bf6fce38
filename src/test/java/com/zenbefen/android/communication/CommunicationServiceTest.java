/*
 * Drives CommunicationService end to end through a Host that has logged in. Each test queues an
 * action with startSendAction and then polls with host.waitFor. The test ends when the server's
 * record of received lines, or the widget model, shows the effect. Polling is needed because the
 * service does its work off the test thread.
 */
package com.zenbefen.android.communication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.zenbefen.appexport.Host;

import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.OnePinWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The service against the server stand-in: log in, profile, write and sync, staying connected. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {

    private static long count(Host host, String prefix) {
        return host.server.received.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void widgetWriteIsStoredAndReadBackBySync() throws Exception {
        try (Host host = new Host()) {
            host.logIn("demo@example.com", "demo1234");
            OnePinWidget slider = (OnePinWidget) UserProfile.INSTANCE.getProjectById(1).getWidget(4);

            slider.setValue("77");
            CommunicationService.startSendAction(host.app, WriteValueAction.obtain(slider, 1));
            // Waits until pin 3 of device 0 in project 1 holds "77" on the server, because the
            // write arrives asynchronously. Only then is the exact line checked.
            host.waitFor("write stored", () -> "77".equals(host.server.pinValue(1, 0, 'v', 3)));
            // The expected line is code 20 followed by four NUL-separated parts: project and
            // device "1-0", "vw", pin 3 and the value.
            assertTrue(host.server.received.contains("20|1-0\0vw\0" + "3\0" + "77"));

            // The local value is reset first. After that, only the server's answer to the
            // SyncAction can bring "77" back.
            slider.setValue("0");
            CommunicationService.startSendAction(host.app, new SyncAction(1));
            host.waitFor("value synced back", () -> "77".equals(slider.getValue()));
        }
    }

    @Test
    public void logsInAgainAfterTheServerDropsTheConnection() throws Exception {
        try (Host host = new Host()) {
            host.logIn("demo@example.com", "demo1234");
            host.server.dropConnections();
            host.waitFor("second login and profile", () -> {
                // Each poll advances the main looper by 500 ms so that delayed main-thread work
                // can run. The wait ends once both the login and the profile load have each been
                // received twice.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return count(host, "2|demo@example.com") == 2 && count(host, "24|") == 2;
            });
        }
    }
}
