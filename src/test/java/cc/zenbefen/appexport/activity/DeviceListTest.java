/*
 * Covers the devices screen reached from the dashboard menu. Each test opens a DashboardScreen,
 * which supplies a Host and an activity already on the dashboard, and devices() moves from there
 * to the list. Rows are tapped through DeviceSetupTest.tap, and results are checked on started
 * intents, the shared UserProfile model and the lines the server received.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.DashboardScreen;
import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The project's devices, opened from the dashboard's menu: their state, setting up another one,
 * and a device's review, where its icon is changed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * pick chooses the menu item and follow returns the activity it started; the cast fails fast
     * on a wrong screen.
     */
    private static DevicesActivity devices(DashboardScreen screen) {
        screen.pick(R.id.action_devices);
        return (DevicesActivity) screen.host.follow(screen.activity);
    }

    @Test
    public void theListShowsTheDevicesWithTheirStateItsFooterSetsUpAnotherAndARowOpensTheReview() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            Host host = screen.host;
            DevicesActivity devices = devices(screen);
            List<String> texts = Host.visibleTexts(devices);
            // The text list is the failure message, so a failing run shows what was on screen.
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                    "Kettle", host.app.getString(R.string.prompt_online),
                    "Fermenter", host.app.getString(R.string.prompt_offline_never))));

            RecyclerView list = devices.findViewById(R.id.list);
            // The footer starts provisioning for a result; Robolectric records the intent instead
            // of running it, and project 1 travels as projectId.
            DeviceSetupTest.tap(list, host.app.getString(R.string.action_setup_new), 0);
            Intent setup = shadowOf(devices).getNextStartedActivityForResult().intent;
            assertEquals(WiFiProvisioningActivity.class.getName(), setup.getComponent().getClassName());
            assertEquals(1, setup.getIntExtra("projectId", -1));

            DeviceSetupTest.tap(list, "Fermenter", 0);
            DeviceSetupActivity review = (DeviceSetupActivity) host.follow(devices);
            assertEquals(host.app.getString(R.string.title_review), review.getTitle().toString());
            // Fermenter arrives as device id 1; the Kettle, tapped in the next test, is device 0.
            assertEquals(1, review.getIntent().getIntExtra(DeviceSetupActivity.DEVICE_ID_EXTRA, -1));
        }
    }

    @Test
    public void anIconPickedInTheReviewIsSentAndStored() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            Host host = screen.host;
            DevicesActivity devices = devices(screen);
            DeviceSetupTest.tap(devices.findViewById(R.id.list), "Kettle", 0);
            DeviceSetupActivity review = (DeviceSetupActivity) host.follow(devices);

            review.findViewById(R.id.image).performClick();
            host.pump();
            DialogFragment picker = (DialogFragment) review.getSupportFragmentManager()
                    .findFragmentById(R.id.layout_fr).getChildFragmentManager().findFragmentByTag("icon");
            ViewGroup grid = picker.getDialog().findViewById(R.id.grid);
            // the second default icon, the fan
            grid.getChildAt(1).performClick();
            picker.getDialog().findViewById(R.id.action_close).performClick();
            host.pump();

            // The local model changes right after the close and pump, while the server's copy is
            // only checked once waitFor sees the "43|" line and the stored device.
            assertEquals("zenbefen://fan", UserProfile.INSTANCE.getProjectById(1).getDevice(0).getIconName());
            host.waitFor("icon stored", () -> host.server.received.stream().anyMatch(s -> s.startsWith("43|"))
                    && host.server.device(1, 0).contains("\"iconName\":\"zenbefen://fan\""));
        }
    }
}
