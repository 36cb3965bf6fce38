/*
 * Drives the device and project QR scanners end to end by making a real QR image and feeding it to
 * the on-screen scanner as camera preview frames. Each test logs in or signs up through Host and
 * opens a scan screen, either from a menu action or with an explicit intent. It grants the camera
 * permission, then calls show, which keeps feeding frames until the scanner's own set of scanned
 * values holds the text. After that the tests check the messages the server received, the text the
 * screen shows and the model in UserProfile. The helpers reach private scanner fields by
 * reflection, so renaming those fields breaks every test here.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import cc.zenbefen.appexport.DashboardScreen;
import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.Login;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbefen.android.fragment.barcode.QrScanFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.qr.ZXingQRCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adding a device and getting a project by QR code: the camera is a device, so the scanner on
 * screen is fed preview frames of a QR image made here.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /** Logged in, with the device lists the login asks for heard: a device list arriving later closes the scanner. */
    private static void logIn(Host host) throws Exception {
        host.logIn("demo@example.com", "demo1234");
        // The login sends its own device list requests, so waiting for both replies first keeps a
        // late reply from reaching an open scanner and closing it.
        deviceLists(host);
    }

    private static void deviceLists(Host host) throws Exception {
        // Counts every heard line that starts with GetDevicesResponse| and waits until there are
        // two or more.
        host.waitFor("device lists", () -> host.heard.stream().filter(h -> h.startsWith("GetDevicesResponse|")).count() >= 2);
    }

    /** The camera of the scanner fragment the screen shows. */
    private static Camera camera(FragmentActivity activity) throws Exception {
        // The view is looked up on each call, because the scanner fragment replaces its views when
        // it is shown again.
        ZXingQRCameraView view = activity.findViewById(R.id.qrdecoderview);
        assertNotNull("the scanner is not shown", view);
        // Reads the private camera field by reflection. It is null until the view has opened the
        // camera, which is why show asserts on it.
        return (Camera) field(ZXingQRCameraView.class, "camera").get(view);
    }

    /** Holds a QR code of the text in front of the camera: one NV21 preview frame. */
    private static void show(Host host, FragmentActivity activity, String text) throws Exception {
        host.waitFor("the scanner", () -> activity.findViewById(R.id.qrdecoderview) != null);
        Camera camera = camera(activity);
        assertNotNull("the camera is not open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code gets three quarters of the shorter side, so a quiet zone is left around it. For
        // a 640×480 preview, side is 360.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane, so
        // 640×480 needs 460800 bytes. Only the first 307200 are drawn on here.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling the whole buffer, chroma included, with one light value gives a plain grey
        // background for the dark modules.
        Arrays.fill(frame, (byte) 0xE0);
        // Centres the code: for 640×480 with side 360, left is 140 and top is 60.
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Row-major index into the luminance plane. A set module becomes dark and an unset
                // one stays light.
                frame[(top + y) * size.width + left + x] = code.get(x, y) ? (byte) 0x10 : (byte) 0xE0;
            }
        }
        // the frame is held up again until the scanner has read it, as a camera keeps sending frames;
        // the next one only once the scanner is done with the one before, so none is read after the
        // code (the scanner keeps scanning, and a second read of a rejected code shows another message)
        QrScanFragment scanner = (QrScanFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(QrScanFragment.class::isInstance).findFirst().get();
        // The fragment's private set of decoded texts. It is the only sign that this text was
        // read, rather than any frame.
        Set<?> read = (Set<?>) field(QrScanFragment.class, "scannedValues").get(scanner);
        // The handler the view decodes frames on. Posting to it queues behind any frame already
        // handed over.
        Handler decoder = (Handler) field(ZXingQRCameraView.class, "decodeHandler").get(activity.findViewById(R.id.qrdecoderview));
        // Starts true so the first poll feeds a frame. It stays false while a frame is still being
        // decoded.
        AtomicBoolean done = new AtomicBoolean(true);
        host.waitFor("the code read", () -> {
            if (done.get() && !read.contains(text)) {
                done.set(false);
                // Hands the frame to the preview callback, which passes it on to the decode
                // handler.
                shadowOf(camera).invokePreviewCallback(frame);
                // The marker runs on the decoder after the frame, then hops back to the main
                // looper. So done turns true only once the decoder has finished with that frame
                // and any result has been posted.
                decoder.post(() -> new Handler(Looper.getMainLooper()).post(() -> done.set(true)));
            }
            // Finishing requires done as well as the read text, so no frame still queued is
            // decoded after the code was read.
            return done.get() && read.contains(text);
        });
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones, and
        // throws NoSuchFieldException when the name is gone.
        Field field = type.getDeclaredField(name);
        // The fields are private, so access must be opened before get.
        field.setAccessible(true);
        return field;
    }

    @Test
    public void scanningADeviceQrFromTheMenuAddsAndKeepsTheDevice() throws Exception {
        try (DashboardScreen screen = new DashboardScreen()) {
            Host host = screen.host;
            // The dashboard screen logs in by itself. Waiting for its device lists keeps a late
            // list from closing the scanner.
            deviceLists(host);
            // The server will answer the scanned token with a new device named Chiller, which the
            // test looks for below.
            host.server.offerDevice("newdevicetoken01", "Chiller");
            // Clearing device 1's token is what leaves one device not yet set up, which decides
            // the message checked below.
            UserProfile.INSTANCE.getProjectById(1).getDevice(1).setToken(null);
            screen.pick(R.id.action_scan_qr);
            // Only peeks at the started intent, so host.follow can still start the activity from
            // it.
            Intent intent = shadowOf(screen.activity).peekNextStartedActivity();
            assertEquals(1, intent.getIntExtra("projectId", -1));
            // the action the app opens the screen with
            assertEquals(DeviceQrScanActivity.class.getName(), host.app.getPackageManager()
                    .resolveActivity(new Intent(intent.getAction()).setPackage(host.app.getPackageName()), 0).activityInfo.name);
            // Starts the activity the dashboard asked for and returns it as the current screen.
            DeviceQrScanActivity activity = (DeviceQrScanActivity) host.follow(screen.activity);

            // one device set up, one not yet; no camera permission: "add another device" asks for it
            assertEquals(host.app.getString(R.string.alert_setuped_device_success),
                    ((TextView) activity.findViewById(R.id.message)).getText().toString());
            activity.findViewById(R.id.action_secondary).performClick();
            assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
            // Robolectric does not call back after a permission request, so the result is
            // delivered by hand with the request code the activity used.
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            // Lets the camera open and the scanner attach before show looks for the view.
            host.pump();

            show(host, activity, "newdevicetoken01");
            // The later 45|1 must come after the 39 line carrying the token, so the device list
            // checked next is the one reloaded after the token was sent.
            host.waitFor("token assigned, devices reloaded", () -> host.server.received.contains("39|1\0newdevicetoken01")
                    && host.server.received.lastIndexOf("45|1") > host.server.received.indexOf("39|1\0newdevicetoken01"));
            host.waitFor("set-up notice", () -> host.app.getString(R.string.alert_setuped_devices_success)
                    .equals(((TextView) activity.findViewById(R.id.message)).getText().toString()));
            // no tile template holds it yet, but provisioning keeps it: nothing is deleted (44)
            assertTrue(host.server.received.stream().noneMatch(line -> line.startsWith("44|")));
            // The model must hold the device the server offered, by the name given above.
            assertTrue(UserProfile.INSTANCE.getProjectById(1).getDevices().stream().anyMatch(d -> "Chiller".equals(d.getName())));

            activity.findViewById(R.id.action_primary).performClick();
            // The primary button closes the screen with RESULT_OK, so the dashboard knows
            // something changed.
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void anUnknownDeviceQrIsRejected() throws Exception {
        try (Host host = new Host()) {
            logIn(host);
            shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
            // The same explicit action and project extra the dashboard would send, without going
            // through the menu.
            Intent intent = new Intent("cc.zenbefen.export.SHOW_QR_SCAN").setClass(host.app, DeviceQrScanActivity.class)
                    .putExtra("projectId", 1);
            DeviceQrScanActivity activity = host.start(DeviceQrScanActivity.class, intent).get();

            show(host, activity, "not-a-device");
            host.waitFor("error shown", () -> Host.visibleTexts(activity).contains(host.app.getString(R.string.error_qr_not_valid)));
            // The token was sent to the server and refused there. The project keeps its two
            // devices, so nothing was added.
            assertTrue(host.server.received.contains("39|1\0not-a-device"));
            assertEquals(2, UserProfile.INSTANCE.getProjectById(1).getDevices().size());
        }
    }

    @Test
    public void aNewUserAddsAProjectByItsCloneCodeFromTheMenuAndTheMainScreenShowsIt() throws Exception {
        try (Host host = new Host()) {
            ProjectActivity main = Login.signUp(host, "new.brewer@example.com", "Mash&Sparge7");
            DashboardLayout layout = main.findViewById(R.id.dashboard);
            // A new account has no project yet, so the dashboard starts empty.
            assertNull(layout.getProject());

            shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
            // The server's clone code for project 1, which the scanned QR carries.
            String code = host.server.cloneCode(1);
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_project, 0);
            // Kept so the result can be delivered back to the main screen for this same request.
            Intent scan = shadowOf(main).peekNextStartedActivityForResult().intent;
            ProjectQrScanActivity activity = (ProjectQrScanActivity) host.follow(main);
            // Switches the screen from its start panel to the camera scanner.
            activity.findViewById(R.id.action_provisioning).performClick();
            host.pump();

            show(host, activity, code);
            host.waitFor("screen closed", activity::isFinishing);
            assertTrue(host.server.received.contains("63|" + code));
            // Robolectric does not deliver activity results on its own, so the scanner's code and
            // data are handed to the main screen here.
            shadowOf(main).receiveResult(scan, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            host.pump();

            Project added = layout.getProject();
            assertEquals("Brew kettle", added.getName());
            assertEquals("Brew kettle", main.getTitle().toString());
            // The project's third widget has a view, which shows the dashboard was built from the
            // added project.
            assertNotNull(layout.findViewFor(added.getWidgets().get(2)));
            // Once the project is shown, the app asks for that project's devices.
            host.waitFor("its devices", () -> host.server.received.contains("45|" + added.getId()));
        }
    }

    @Test
    public void anInvalidCloneCodeShowsTheError() throws Exception {
        try (Host host = new Host()) {
            logIn(host);
            shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
            int projects = UserProfile.INSTANCE.getProjects().size();
            ProjectQrScanActivity activity = host.start(ProjectQrScanActivity.class,
                    new Intent(host.app, ProjectQrScanActivity.class)).get();
            activity.findViewById(R.id.action_provisioning).performClick();
            host.pump();

            show(host, activity, "no-such-code");
            host.waitFor("error shown", () -> Host.visibleTexts(activity).contains(host.app.getString(R.string.error_qr_not_valid)));
            // An invalid code keeps the scanner open so the user can scan again, and the project
            // count stays unchanged.
            assertTrue(!activity.isFinishing());
            assertEquals(projects, UserProfile.INSTANCE.getProjects().size());
        }
    }
}
