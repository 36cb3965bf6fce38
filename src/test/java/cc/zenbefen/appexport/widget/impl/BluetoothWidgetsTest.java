/*
 * Checks the Bluetooth and Bluetooth serial widgets on the dashboard of project 2, with
 * Robolectric's Bluetooth shadows standing in for the adapter and a linked board. The test logs in
 * through the login screen and reads the icon's colour filter while unlinked. It then links a GATT
 * device whose address matches the widget's name and checks the icon colour and opacity as the
 * adapter goes off and on. Finally it taps both widgets, checks the editor each one opens with its
 * widget id, and checks the serial editor's connect block.
 */
package cc.zenbefen.appexport.widget.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.export.activity.settings.BluetoothEditActivity;
import cc.zenbefen.export.activity.settings.BluetoothSerialEditActivity;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.widget.ConnectBlock;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The Bluetooth widgets on the dashboard of a project that talks to its board over Bluetooth: the
 * icon's colour shows whether the board is linked; a tap opens the widget's editor.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothWidgetsTest {

    /**
     * Both widgets are given this address as their name, which ties them to the shadow device.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void iconShowsTheLinkAndTapOpensTheEditors() throws Exception {
        try (Host host = new Host()) {
            // Puts project 2 first in the list, so the login opens its dashboard.
            host.server.putProjectFirst(2);
            ProjectActivity screen = logIn(host);
            DashboardLayout layout = screen.findViewById(R.id.dashboard);
            Project project = UserProfile.INSTANCE.getProjectById(2);
            Bluetooth bluetooth = (Bluetooth) project.getWidget(1);
            View ble = layout.findViewFor(bluetooth);
            ImageView icon = ble.findViewById(AppResources.IdRes.icon);
            // The filter while unlinked, kept so the linked colour can be compared against it.
            ColorFilter unlinked = icon.getColorFilter();

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
            shadowOf(device).setName("Fermenter");
            shadowOf((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            bluetooth.setName(ADDRESS);
            layout.refreshWidget(bluetooth.getId());
            // 250 ms of main-looper time lets the refresh and any short animation finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Linked: the icon takes the other colour and stays steady.
            assertNotEquals(unlinked, icon.getColorFilter());
            assertEquals(1f, icon.getAlpha(), 0.001f);
            // Bluetooth off: the icon pulses again; on again while it is mid-fade, the linked icon is opaque.
            ShadowChoreographer.setPaused(true); // frames come only as the clock is stepped
            shadowOf(adapter).setEnabled(false);
            layout.refreshWidget(bluetooth.getId());
            // At most 100 steps of 10 ms, so the fade has one second to drop below half opacity.
            for (int step = 0; step < 100 && icon.getAlpha() > 0.5f; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertTrue(icon.getAlpha() < 0.5f);
            shadowOf(adapter).setEnabled(true);
            layout.refreshWidget(bluetooth.getId());
            // No idling after re-enabling: the refresh itself must set the icon fully opaque, even
            // mid-fade.
            assertEquals(1f, icon.getAlpha(), 0.001f);

            ble.performClick();
            // Takes the started intent off Robolectric's queue, so the next check sees only the
            // serial editor.
            Intent editor = shadowOf(screen).getNextStartedActivity();
            assertEquals(BluetoothEditActivity.class.getName(), editor.getComponent().getClassName());
            // The editor is told which widget to edit through the id extra, which is the widget's
            // id.
            assertEquals(1, editor.getIntExtra("id", -1));

            ((BluetoothSerial) project.getWidget(2)).setName(ADDRESS);
            layout.findViewFor(project.getWidget(2)).performClick();
            editor = shadowOf(screen).getNextStartedActivity();
            assertEquals(BluetoothSerialEditActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(2, editor.getIntExtra("id", -1));
            // The serial editor shows the chosen device, with the button to disconnect it.
            BluetoothSerialEditActivity serialEditor = host.start(BluetoothSerialEditActivity.class, editor).get();
            ConnectBlock connect = serialEditor.findViewById(R.id.layout_connect);
            // The disconnect button is visible and connect is gone, as for a device already
            // chosen.
            assertEquals(View.VISIBLE, connect.getDisconnect().getVisibility());
            assertEquals(View.GONE, connect.getConnect().getVisibility());
        }
    }

    /** The login screen as a person uses it; the app then opens the first project's dashboard. */
    private static ProjectActivity logIn(Host host) throws Exception {
        // A null intent starts the login screen the way the launcher would.
        LoginActivity login = host.start(LoginActivity.class, null).get();
        ((EditText) login.findViewById(R.id.edit_login)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.edit_psw)).setText("demo1234");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes once login succeeds, then starts the dashboard that follow
        // returns.
        host.waitFor("login", login::isFinishing);
        ProjectActivity screen = (ProjectActivity) host.follow(login);
        // Waits until project 2 is loaded and its Bluetooth widget has a view. Before that,
        // findViewFor would find nothing.
        host.waitFor("dashboard of project 2", () -> UserProfile.INSTANCE.getProjectById(2) != null
                && ((DashboardLayout) screen.findViewById(R.id.dashboard))
                        .findViewFor(UserProfile.INSTANCE.getProjectById(2).getWidget(1)) != null);
        return screen;
    }
}
