/*
 * Opens every activity the manifest declares and reports everything that goes wrong in one
 * assertion. After a real login, it builds for each activity class name the intent the app itself
 * would send, using ids and widgets from the loaded projects. PackageInfoWalk starts each screen
 * through Host and catches whatever it throws. It records a problem when a screen fails to start,
 * finishes at once, has a window with no size, or shows a visible control of zero size inside a
 * parent that has a size. Each screen is also drawn to a PNG file, page by page when its content
 * scrolls.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.export.activity.WiFiScanActivity;
import cc.zenbefen.export.activity.settings.BluetoothEditActivity;
import cc.zenbefen.export.activity.settings.BluetoothSerialEditActivity;
import cc.zenbefen.export.activity.settings.MailEditActivity;
import cc.zenbefen.export.activity.settings.RTCEditActivity;
import cc.zenbefen.export.activity.settings.TwitterEditActivity;
import cc.zenbefen.export.activity.settings.VideoEditActivity;

import com.zenbefen.android.activity.DeviceMetaFieldEditActivity;
import com.zenbefen.android.activity.EraseDevicesActivity;
import com.zenbefen.android.activity.ReportActivity;
import com.zenbefen.android.activity.ReportsListActivity;
import com.zenbefen.android.activity.SuperGraphActionsActivity;
import com.zenbefen.android.activity.SuperGraphFullscreenActivity;
import com.zenbefen.android.activity.TimerActivity;
import com.zenbefen.android.activity.WebViewActivity;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.TextMetaField;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.themes.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every activity of the manifest, opened with the intent the app sends it, logged in to the
 * stand-in with the profile loaded: none may fail to open, finish at once, or show a control of
 * zero size. Each screen is drawn into target/screens/ for a look.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScreensTest {

    @Test
    public void everyManifestActivityOpens() throws Exception {
        // Each test gets its own server and service, and the try releases both even when the
        // assertion fails.
        try (Host host = new Host()) {
            App app = host.app;
            // Granted up front, as INTERNET is in Host, so screens that check the camera
            // permission find it granted.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            LoginActivity login = host.start(LoginActivity.class, null).get();
            // If the login fails, logIn returns the login screen and this cast throws a
            // ClassCastException.
            ProjectActivity dashboard = (ProjectActivity) Login.logIn(host, login, "demo@example.com", "demo1234");
            Project project = UserProfile.INSTANCE.getProjectById(1);
            // The meta field intent built later reads getMetaFields()[0], so device 0 needs at
            // least one field.
            if (project.getDevice(0).getMetaFields() == null || project.getDevice(0).getMetaFields().length == 0) {
                // The meta field editor opens for a field of the device; the stand-in's device may have none.
                TextMetaField serial = new TextMetaField();
                serial.setName("Serial");
                project.getDevice(0).setMetaFields(new MetaField[]{serial});
            }
            // Built only after the login, because the intents need ids and widgets from the loaded
            // projects.
            Map<String, Intent> intents = intentsTheAppSends(app, dashboard, project, host.port);

            PackageInfoWalk walk = new PackageInfoWalk();
            // Walks the activities the manifest declares, so an activity newly added to the
            // manifest fails this test until intentsTheAppSends has an intent for it.
            for (ActivityInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                // ActivityInfo.name holds the full class name, which is the key intentsTheAppSends
                // uses.
                Intent intent = intents.get(info.name);
                if (intent == null) {
                    walk.problems.add(info.name + ": no intent known for it");
                    continue;
                }
                walk.open(host, info.name, intent);
            }
            // All problems are joined into one message, so a single run reports every broken
            // screen.
            assertTrue(String.join("\n", walk.problems), walk.problems.isEmpty());
        }
    }

    private static Map<String, Intent> intentsTheAppSends(App app, ProjectActivity dashboard, Project project, int port)
            throws Exception {
        // Keyed by full class name; insertion order does not matter, because the walk follows the
        // manifest's order.
        Map<String, Intent> intents = new LinkedHashMap<>();
        int id = project.getId();
        intents.put(LoginActivity.class.getName(), new Intent(app, LoginActivity.class));
        // The launch intent that App itself builds.
        intents.put(ProjectActivity.class.getName(), app.createLaunchIntent());
        intents.put(cc.zenbefen.appexport.activity.AboutActivity.class.getName(),
                new Intent(app, cc.zenbefen.appexport.activity.AboutActivity.class));
        intents.put(cc.zenbefen.appexport.activity.DevicesActivity.class.getName(),
                cc.zenbefen.appexport.activity.DevicesActivity.createIntent(app, id));
        intents.put(cc.zenbefen.appexport.activity.ResetPasswordActivity.class.getName(),
                new Intent(app, cc.zenbefen.appexport.activity.ResetPasswordActivity.class));
        intents.put(cc.zenbefen.appexport.activity.SignUpActivity.class.getName(),
                new Intent(app, cc.zenbefen.appexport.activity.SignUpActivity.class));
        intents.put(com.zenbefen.android.activity.AcknowledgementsActivity.class.getName(),
                new Intent(app, com.zenbefen.android.activity.AcknowledgementsActivity.class));
        // Both graph screens take the project together with its enhanced graph widget.
        intents.put(SuperGraphActionsActivity.class.getName(), SuperGraphActionsActivity.createIntent(app, project,
                project.getWidgetByType(WidgetType.ENHANCED_GRAPH)));
        intents.put(SuperGraphFullscreenActivity.class.getName(), SuperGraphFullscreenActivity.createIntent(app, project,
                project.getWidgetByType(WidgetType.ENHANCED_GRAPH), 24f));
        // This intent is built by hand with the extras projectId and widgetId.
        Intent timeInput = new Intent(app, com.zenbefen.android.activity.TimeInputSetTimeActivity.class);
        timeInput.putExtra("projectId", id);
        timeInput.putExtra("widgetId", project.getWidgetByType(WidgetType.TIME_INPUT).getId());
        intents.put(timeInput.getComponent().getClassName(), timeInput);
        // TimerActivity's intent takes the dashboard activity as its context, not the application.
        intents.put(TimerActivity.class.getName(), TimerActivity.createIntent(dashboard, id,
                (Timer) project.getWidgetByType(WidgetType.TIMER)));
        intents.put(ReportsListActivity.class.getName(), ReportsListActivity.createIntent(app, id));
        // openUrl starts the activity itself instead of returning an intent; here it points at the
        // local server's port.
        WebViewActivity.openUrl(app, "http://127.0.0.1:" + port + "/", "Help",
                ThemeManager.getInstance().getDefaultTheme().getName(), 0xFF2196F3);
        // The intent openUrl started is taken back out of the app's record and used as the
        // WebViewActivity entry.
        Intent web = shadowOf(app).getNextStartedActivity();
        intents.put(WebViewActivity.class.getName(), web);
        intents.put(cc.zenbefen.appexport.activity.WiFiProvisioningActivity.class.getName(),
                app.createWidgetIntent(id, 0));
        // An empty network list, together with the app's own title and 5 GHz error strings.
        intents.put(WiFiScanActivity.class.getName(), WiFiScanActivity.createIntent(app, new ArrayList<>(),
                app.getString(R.string.title_wifi_network), app.getString(R.string.error_selection_5ghz)));
        intents.put(cc.zenbefen.appexport.activity.DeviceSetupActivity.class.getName(),
                cc.zenbefen.appexport.activity.DeviceSetupActivity.createSetupIntent(app, id, 0));
        // Device 0 has at least one meta field, which the test makes sure of before calling this.
        Device device = project.getDevice(0);
        intents.put(DeviceMetaFieldEditActivity.class.getName(), DeviceMetaFieldEditActivity.createIntent(app, id,
                device.getId(), device.getMetaFields()[0].getId()));
        // the Bluetooth widgets are on the demo's Bluetooth project (2): on project 1 they would
        // route its writes to Bluetooth instead of the server
        Project bluetoothProject = UserProfile.INSTANCE.getProjectById(2);
        intents.put(BluetoothEditActivity.class.getName(), BluetoothEditActivity.createIntent(app, 2,
                (Bluetooth) bluetoothProject.getWidgetByType(WidgetType.BLUETOOTH)));
        intents.put(BluetoothSerialEditActivity.class.getName(), BluetoothSerialEditActivity.createIntent(app, 2,
                (BluetoothSerial) bluetoothProject.getWidgetByType(WidgetType.BLUETOOTH_SERIAL)));
        intents.put(MailEditActivity.class.getName(), MailEditActivity.createIntent(app, id,
                (Mail) project.getWidgetByType(WidgetType.EMAIL)));
        intents.put(RTCEditActivity.class.getName(), RTCEditActivity.createIntent(app, id,
                (RTC) project.getWidgetByType(WidgetType.RTC)));
        intents.put(TwitterEditActivity.class.getName(), TwitterEditActivity.createIntent(app, id,
                (Twitter) project.getWidgetByType(WidgetType.TWITTER)));
        intents.put(VideoEditActivity.class.getName(), VideoEditActivity.createIntent(app, id,
                (Video) project.getWidgetByType(WidgetType.VIDEO)));
        // The tile screen's intent comes from the dashboard's own createTileIntent, for the
        // DEVICE_TILES widget.
        intents.put(cc.zenbefen.export.activity.DeviceTilesTileActivity.class.getName(),
                dashboard.createTileIntent(app, id, project.getWidgetByType(WidgetType.DEVICE_TILES).getId(), 0));
        // The action is kept, and setClass makes the intent explicit, so its component class name
        // can serve as the key.
        Intent qr = new Intent("cc.zenbefen.export.SHOW_QR_SCAN");
        qr.setClass(app, cc.zenbefen.appexport.activity.DeviceQrScanActivity.class);
        intents.put(qr.getComponent().getClassName(), qr);
        intents.put(cc.zenbefen.appexport.activity.ProjectQrScanActivity.class.getName(),
                new Intent(app, cc.zenbefen.appexport.activity.ProjectQrScanActivity.class));
        intents.put(ReportActivity.class.getName(), ReportActivity.createIntent(app, id));
        intents.put(EraseDevicesActivity.class.getName(), EraseDevicesActivity.newIntent(app, id));
        return intents;
    }

    /** Opens screens one by one and notes what is wrong with each. */
    private static final class PackageInfoWalk {

        /**
         * One line per problem, in the form "<class name>: <what>", read by the final assertion.
         */
        final List<String> problems = new ArrayList<>();

        /**
         * Records at most one problem that stops the screen and then returns; a screen that opens
         * may still add several zero-size entries and screenshot failures.
         */
        void open(Host host, String name, Intent intent) {
            Activity activity;
            // The catch takes Throwable, not only Exception, so an Error thrown while loading or
            // creating the activity is recorded instead of ending the walk.
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
                activity = host.start(type, intent).get();
            } catch (Throwable e) {
                Throwable cause = e;
                // Goes down to the innermost cause, which names the actual failure rather than a
                // wrapper around it.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                String where = "";
                // The first frame in a class whose name contains "zenbefen" points at the app code
                // that failed; if there is no such frame, the location stays empty.
                for (StackTraceElement frame : cause.getStackTrace()) {
                    if (frame.getClassName().contains("zenbefen")) {
                        where = " at " + frame;
                        break;
                    }
                }
                // For example: the class name, then ": ", then the exception's toString, then " at
                // " and that frame.
                problems.add(name + ": " + cause + where);
                return;
            }
            // A screen that finishes during setup counts as a problem even when nothing was
            // thrown.
            if (activity.isFinishing()) {
                problems.add(name + ": finished at once");
                return;
            }
            View root = activity.getWindow().getDecorView();
            findZeroSizeControls(name, root);
            saveScreenshot(name, root);
            // The window screenshot shows only what fits; scrolled content taller than the window
            // is saved again in pages.
            View content = scrolledContent(root);
            if (content != null && content.getHeight() > root.getHeight()) {
                // Pages are window-high slices: with content 1500 px high and a window 640 px
                // high, the tops are 0, 640 and 1280 and the heights 640, 640 and 220, saved as
                // name-1, name-2 and name-3.
                for (int top = 0, page = 1; top < content.getHeight(); top += root.getHeight(), page++) {
                    savePng(name + "-" + page, content, top, Math.min(root.getHeight(), content.getHeight() - top));
                }
            }
        }

        /** The child of the first scrolling container on the screen: all of it, also the part below. */
        private static View scrolledContent(View view) {
            // Searches depth-first and the first ScrollView or NestedScrollView found wins; an
            // empty one gives null, and the search goes on with the next sibling.
            if (view instanceof android.widget.ScrollView || view instanceof androidx.core.widget.NestedScrollView) {
                return ((ViewGroup) view).getChildCount() > 0 ? ((ViewGroup) view).getChildAt(0) : null;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = scrolledContent(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** A visible text or clickable control inside a laid-out parent must have a size. */
        private void findZeroSizeControls(String name, View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // && binds tighter than ||: a control is either an enabled clickable view or any view
            // with non-empty text.
            boolean control = view.isClickable() && view.isEnabled()
                    || view instanceof TextView && ((TextView) view).getText().length() > 0;
            View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
            // Only a parent with a size counts, so views inside a parent that is itself collapsed
            // are not reported; that parent is reported instead if it is a control.
            if (control && parent != null && parent.getWidth() > 0 && parent.getHeight() > 0
                    && (view.getWidth() == 0 || view.getHeight() == 0)) {
                // Views without an id are listed with an empty id.
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
                problems.add(name + ": zero-size " + view.getClass().getSimpleName() + " " + id
                        + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
            }
            // Children are checked even when their parent was already reported.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    findZeroSizeControls(name, group.getChildAt(i));
                }
            }
        }

        private void saveScreenshot(String name, View root) {
            // A window with no size is noted as a problem, and nothing is drawn, since a bitmap
            // cannot have zero width or height.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                problems.add(name + ": window not laid out");
                return;
            }
            savePng(name, root, 0, root.getHeight());
        }

        /** Draws the part of the view from top down, height pixels high, into target/screens/. */
        private void savePng(String name, View root, int top, int height) {
            // The bitmap uses ARGB_8888 at the view's width and the given height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Content drawn without its window shows on the dashboard's dark grey.
            canvas.drawColor(0xFF2A2E35);
            // Shifting up by top draws the slice from top to top + height into the bitmap; the
            // parts outside it fall off.
            canvas.translate(0, -top);
            root.draw(canvas);
            File dir = new File("target/screens");
            dir.mkdirs();
            // Files are named after the simple class name, so
            // "cc.zenbefen.export.activity.WiFiScanActivity-2" becomes "WiFiScanActivity-2.png",
            // and each run overwrites the previous files.
            try (FileOutputStream out = new FileOutputStream(new File(dir, name.substring(name.lastIndexOf('.') + 1) + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // A failed write is recorded as a problem instead of ending the walk.
                problems.add(name + ": screenshot " + e);
            }
        }
    }
}
