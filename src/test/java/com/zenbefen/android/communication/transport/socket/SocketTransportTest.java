/*
 * Exercises SocketTransport through a logged-in Host. The test server pushes lines to the app, and
 * two lists record the traffic. host.heard collects what the app's listeners received as
 * bar-separated lines. host.server.received collects what the app sent. Checks poll with waitFor
 * and then match line prefixes such as a response name followed by codes.
 */
package com.zenbefen.android.communication.transport.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.zenbefen.appexport.Host;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.widget.OnePinWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Frames read by the app's socket transport reach the right handler and listener; the keep-alive
 * ping goes out. The stand-in server is the other end of a loopback TLS socket.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketTransportTest {

    /**
     * Counts lines that start with the prefix. The result is cast to int because a stream count is
     * a long.
     */
    static int count(List<String> lines, String prefix) {
        return (int) lines.stream().filter(line -> line.startsWith(prefix)).count();
    }

    /**
     * True once any line the listeners heard starts with the prefix.
     */
    static boolean heard(Host host, String prefix) {
        return count(host.heard, prefix) > 0;
    }

    @Test
    public void statusFrameWithProjectIdReachesTheListenerAndReloadsTheDevices() throws Exception {
        try (Host host = new Host()) {
            host.logIn("demo@example.com", "demo1234");
            // the login's own device lists are back, so a 45 from here on is the reload
            host.waitFor("the login's device lists", () -> count(host.heard, "GetDevicesResponse|") >= 2);
            // Records how many "45|1" lines were sent before the push. The wait below can
            // therefore only end on a request sent after the push.
            int asked = count(host.server.received, "45|1");
            // Pushes status 18 for project 1. The heard line must carry both 18 and 1, and the app
            // must ask for the device list again.
            host.server.pushStatusCode(18, 1);
            host.waitFor("device list asked again", () -> count(host.server.received, "45|1") > asked);
            assertTrue(host.heard.toString(), heard(host, "ServerResponse|0|18|1|"));
        }
    }

    @Test
    public void hardwareMessagePushUpdatesOnlyTheWidgetOnThatDeviceAndPin() throws Exception {
        try (Host host = new Host()) {
            host.logIn("demo@example.com", "demo1234");
            Project project = UserProfile.INSTANCE.getProjectById(1);
            OnePinWidget slider = (OnePinWidget) project.getWidget(4);
            // The first push targets device 1 on V3 and the second targets device 0 on V3. The
            // slider is on device 0, so only "77" may reach it.
            host.server.push(1, 1, 'v', 3, "5");
            host.server.push(1, 0, 'v', 3, "77");
            host.waitFor("slider value", () -> "77".equals(slider.getValue()));
            assertTrue(host.heard.toString(), heard(host, "SyncValueResponse|25|200|1|"));
            // No heard line ends with "|4=5", so widget 4 never took the device-1 value. Widget 5
            // keeps its "50".
            assertFalse(host.heard.toString(), host.heard.stream().anyMatch(line -> line.endsWith("|4=5")));
            assertEquals("50", ((OnePinWidget) project.getWidget(5)).getValue());
        }
    }

    @Test
    public void zlibBodyIsInflatedForItsHandler() throws Exception {
        try (Host host = new Host()) {
            host.logIn("demo@example.com", "demo1234");
            // Clearing heard means the wait below matches only the reload, not the profile
            // response from the login.
            host.heard.clear();
            CommunicationService.startSendAction(host.app, new LoadProfileAction(1));
            host.waitFor("project reloaded", () -> heard(host, "LoadProfileResponse|24|200|"));
            // The project name is read from the reloaded body, so it has to have been inflated and
            // parsed.
            assertEquals("Brew kettle", UserProfile.INSTANCE.getProjectById(1).getName());
        }
    }

    @Test
    public void unknownCommandGetsTheDefaultHandler() throws Exception {
        try (Host host = new Host()) {
            host.logIn("demo@example.com", "demo1234");
            // Command 99 has no handler of its own. The heard line shows the default reply: it
            // carries 99, 200 and -1, and echoes the body "hello".
            host.server.pushCommand(99, "hello");
            host.waitFor("default reply", () -> heard(host, "ServerResponse|99|200|-1|hello"));
        }
    }

    @Test
    public void keepAlivePingGoesOutAndAnUnansweredOneMakesANewLogin() throws Exception {
        try (Host host = new Host()) {
            host.logIn("demo@example.com", "demo1234");
            // Reads the private mainTransport field of the running service by reflection. Renaming
            // that field or changing its type breaks this test.
            Field field = CommunicationService.class.getDeclaredField("mainTransport");
            field.setAccessible(true);
            SocketTransport transport = (SocketTransport) field.get(host.service());

            // what PingTask does every 40 s
            transport.postAction(PingAction.obtain());
            host.waitFor("ping", () -> count(host.server.received, "6|") == 1);

            // From here on, the server leaves pings unanswered. Idling the main looper for 5 s
            // then has to lead to a second login, with the same transport connected again.
            host.server.answerPings = false;
            transport.postAction(PingAction.obtain());
            host.waitFor("second ping", () -> count(host.server.received, "6|") == 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            host.waitFor("new login", () -> count(host.server.received, "2|demo@example.com") == 2
                    && transport.isConnected());
        }
    }
}
