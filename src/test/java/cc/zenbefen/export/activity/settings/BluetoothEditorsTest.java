/*
 * Drives the Bluetooth and Bluetooth serial widget editors end to end against Robolectric's
 * Bluetooth shadows, then checks both the widget model and the messages the server receives. Each
 * test logs in through a Host, turns the shadow adapter and location on or off, starts an editor
 * for a widget of project 2, and plays the far device itself. For BLE, that means feeding scan
 * results into the registered scan callbacks, offering a UART service on the shadow GATT link, and
 * answering the app's login frame. For classic serial, it means broadcasting ACTION_FOUND.
 * Recorder, waitForFrame and textsIn are helpers that capture bytes and dialog texts for the
 * assertions.
 */
package cc.zenbefen.export.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cc.zenbefen.appexport.Host;
import cc.zenbefen.export.R;

import com.zenbefen.android.communication.transport.bluetooth.connection.BluetoothTransport;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

/**
 * The Bluetooth editors with Robolectric's Bluetooth shadows as the radio: the shadow adapter is
 * the phone's Bluetooth, a scan result or a discovery broadcast the test makes is the far device
 * seen by the radio, and the shadow GATT connection is the link to it (the test answers for the
 * device's firmware).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothEditorsTest {

    /**
     * MAC of the simulated far device; a connection counts as stored when the widget's name equals
     * it and a "34|" message carrying it reaches the server.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Logs in with the demo account and takes project 2 from the profile, which is why every
     * editor here is created with project id 2.
     */
    private static Project project(Host host) throws Exception {
        host.logIn("demo@example.com", "demo1234");
        return UserProfile.INSTANCE.getProjectById(2);
    }

    /**
     * Sets both the enabled flag and the adapter state on the shadow, so isEnabled() and
     * getState() agree. It sends no broadcast, so a test that switches Bluetooth on while an
     * editor is open must also send ACTION_STATE_CHANGED itself.
     */
    private static BluetoothAdapter adapter(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        shadowOf(adapter).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        return adapter;
    }

    /**
     * Enables the GPS provider on the shadow LocationManager, so any check of the editor for an
     * enabled location provider passes.
     */
    private static void locationOn(Host host) {
        LocationManager manager = (LocationManager) host.app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Fails with the tag in the message when no fragment is registered under it; otherwise hands
     * back the dialog of that DialogFragment.
     */
    private static Dialog dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag + " is not shown", fragment);
        return fragment.getDialog();
    }

    /** An advertisement with a complete local name and the Nordic UART service. */
    private static ScanRecord advertisement(String name) {
        // Builds raw advertising data as length-type-value structures, where each length byte
        // counts the type byte plus the data. For "Brew BLE" (8 ASCII bytes), that is 9, 0x09,
        // then the 8 name bytes, followed by 17, 0x07 and 16 UUID bytes: 28 bytes in all.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = name.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes.length + 1);
        out.write(0x09);
        out.write(bytes, 0, bytes.length);
        UUID uart = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        // Advertising data stores a 128-bit UUID little-endian, so the low 64 bits are written
        // first and the buffer's byte order reverses each half.
        java.nio.ByteBuffer uuid = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(uart.getLeastSignificantBits()).putLong(uart.getMostSignificantBits());
        out.write(17);
        out.write(0x07);
        out.write(uuid.array(), 0, 16);
        return ScanRecord.parseFromBytes(out.toByteArray());
    }

    @Test
    public void bleEditorScansConnectsAndStoresTheDevice() throws Exception {
        try (Host host = new Host()) {
            Project project = project(host);
            Bluetooth widget = (Bluetooth) project.getWidget(1);
            // the project's device is the one on the far end of the BLE link
            project.getDevice(0).setConnectionType(com.zenbefen.android.model.enums.ConnectionType.BLE);
            String token = project.getDevice(0).getToken();
            // BLE support and the BLUETOOTH permission are granted up front, but location is not,
            // so the first connect tap has to ask for it.
            shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH);
            // Bluetooth is off when the editor opens; the user turns it on there
            BluetoothAdapter adapter = adapter(false);
            locationOn(host);
            ActivityController<BluetoothEditActivity> controller = host.start(BluetoothEditActivity.class,
                    BluetoothEditActivity.createIntent(host.app, 2, widget));
            BluetoothEditActivity editor = controller.get();
            // Switches the shadow adapter on and then tells the editor through the same broadcast
            // the system would send; pump lets the receiver run.
            adapter(true);
            editor.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            host.pump();

            // no location permission yet: the app asks for it, then scans once it is granted
            editor.findViewById(R.id.button_bluetooth_connect).performClick();
            assertEquals(100, shadowOf(editor).getLastRequestedPermission().requestCode);
            shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Robolectric does not deliver the permission result by itself, so it is passed in by
            // hand with request code 100 and two grant results of 0 (PERMISSION_GRANTED).
            editor.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0, 0});
            // The editor is taken through pause and resume after the grant; the scan dialog is
            // only looked up after this cycle.
            controller.pause().resume();
            host.pump();

            Dialog scan = dialog(editor, "bluetooth_scan");
            BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
            ScanResult result = new ScanResult(device, advertisement("Brew BLE"), -50, 0);
            // Every callback registered with the shadow LE scanner receives the result, so
            // whichever callback the scan dialog started gets the device with its advertised name.
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
            host.pump();
            assertTrue(textsIn(scan).toString(), textsIn(scan).contains("Brew BLE"));
            // Closing the scan dialog with the device listed is the step after which the test
            // expects exactly one GATT connection to that device.
            scan.findViewById(R.id.action_close).performClick();
            host.pump();

            // the shadow GATT link: the device offers the UART service and answers the login
            assertEquals(1, shadowOf(device).getBluetoothGatts().size());
            BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
            ShadowBluetoothGatt link = shadowOf(gatt);
            // The service layout the app is given: a UART service with a notify characteristic
            // (rx) carrying the standard client configuration descriptor 0x2902, and a writable
            // characteristic (tx).
            BluetoothGattService uart = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            rx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            uart.addCharacteristic(rx);
            uart.addCharacteristic(tx);
            link.addDiscoverableService(uart);
            // Allows notifications on rx, so the app's request to enable them on the shadow link
            // is accepted.
            link.allowCharacteristicNotification(rx);
            // what the app writes to the device's transmit characteristic, in the pieces the link carries
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            // The recorder wraps the callback the app registered and must be installed before the
            // connection change below, or the first writes would bypass it.
            link.setGattCallback(new Recorder(link.getGattCallback(), tx, frame));
            // Reports the link as connected, which runs the app's onConnectionStateChange through
            // the recorder and starts the exchange that ends in the login write.
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

            // the login frame: command 2, id, length, the project's token
            waitForFrame(host, frame, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                byte[] bytes;
                synchronized (frame) {
                    bytes = frame.toByteArray();
                }
                return bytes.length >= 5 && bytes.length >= 5 + ((bytes[3] & 0xff) << 8 | (bytes[4] & 0xff));
            });
            byte[] login = frame.toByteArray();
            assertEquals(java.util.Arrays.toString(login), 2, login[0]);
            assertEquals(token, new String(login, 5, login.length - 5, StandardCharsets.UTF_8));
            // The reply has command 0, reuses the two id bytes of the login frame, and carries 200
            // in its two-byte last field.
            rx.setValue(new byte[]{0, login[1], login[2], 0, (byte) 200});
            // the device notifies its answer on the receive characteristic
            link.getGattCallback().onCharacteristicChanged(gatt, rx);
            host.waitFor("connected device stored", () -> ADDRESS.equals(widget.getName()));
            assertEquals(View.VISIBLE, editor.findViewById(R.id.connected_text).getVisibility());
            // Back sends the update of the widget; the wait succeeds only when a "34|" message
            // containing the address arrives.
            editor.onBackPressed();
            host.waitFor("update of the BLE widget", () -> host.server.received.stream()
                    .anyMatch(s -> s.startsWith("34|") && s.contains(ADDRESS)));

            editor.findViewById(R.id.button_bluetooth_disconnect).performClick();
            assertNull(widget.getName());
        }
    }

    @Test
    public void bleEditorBlocksConnectWhileBluetoothIsOff() throws Exception {
        try (Host host = new Host()) {
            Bluetooth widget = (Bluetooth) project(host).getWidget(1);
            adapter(false);
            shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            locationOn(host);
            BluetoothEditActivity editor = host.start(BluetoothEditActivity.class,
                    BluetoothEditActivity.createIntent(host.app, 2, widget)).get();
            TextView error = editor.findViewById(R.id.text_error);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(host.app.getString(R.string.error_bluetooth_off), error.getText().toString());
            editor.findViewById(R.id.button_bluetooth_connect).performClick();
            host.pump();
            assertNull(editor.getSupportFragmentManager().findFragmentByTag("bluetooth_scan"));
            error.performClick();
            assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());

            adapter(true);
            editor.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            host.pump();
            assertEquals(View.GONE, error.getVisibility());
        }
    }

    @Test
    public void serialEditorDiscoversStoresAndActivatesTheLink() throws Exception {
        try (Host host = new Host()) {
            Project project = project(host);
            BluetoothSerial widget = (BluetoothSerial) project.getWidget(2);
            BluetoothAdapter adapter = adapter(true);
            shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION);
            locationOn(host);
            BluetoothSerialEditActivity editor = host.start(BluetoothSerialEditActivity.class,
                    BluetoothSerialEditActivity.createIntent(host.app, 2, widget)).get();
            editor.findViewById(R.id.button_bluetooth_connect).performClick();
            host.pump();
            Dialog scan = dialog(editor, "bluetooth_scan");
            assertTrue(adapter.isDiscovering());

            BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
            editor.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_NAME, "Brew serial").putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
            host.pump();
            assertTrue(textsIn(scan).toString(), textsIn(scan).contains("Brew serial"));
            scan.findViewById(R.id.action_close).performClick();
            host.pump();
            assertEquals(ADDRESS, widget.getName());

            editor.onBackPressed();
            host.waitFor("update of the serial widget", () -> host.server.received.stream()
                    .anyMatch(s -> s.startsWith("34|") && s.contains(ADDRESS)));
            BluetoothTransport transport = host.service().getBluetoothTransport(project);
            assertTrue(transport.running);
        }
    }

    /** Passes every GATT event on to the app and keeps what it writes to the characteristic. */
    private static final class Recorder extends android.bluetooth.BluetoothGattCallback {
        /**
         * The app's own callback; every event is forwarded to it after any recording.
         */
        private final android.bluetooth.BluetoothGattCallback app;
        /**
         * Only writes to this characteristic instance are recorded; it is compared by identity, so
         * it must be the same object that was added to the offered service.
         */
        private final BluetoothGattCharacteristic written;
        /**
         * Shared with the waiting loop, which reads it under the same lock.
         */
        private final ByteArrayOutputStream bytes;

        Recorder(android.bluetooth.BluetoothGattCallback app, BluetoothGattCharacteristic written, ByteArrayOutputStream bytes) {
            this.app = app;
            this.written = written;
            this.bytes = bytes;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == written) {
                synchronized (bytes) {
                    // The characteristic's value at callback time is the piece just written, so
                    // appending each piece rebuilds the frame in the order the link carried it.
                    bytes.write(characteristic.getValue(), 0, characteristic.getValue().length);
                }
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * Waits for the supplied condition; on a timeout it rethrows with the bytes captured so far,
     * which shows how far the exchange got.
     */
    private static void waitForFrame(Host host, ByteArrayOutputStream frame, java.util.function.BooleanSupplier done) throws Exception {
        try {
            host.waitFor("login frame", done);
        } catch (AssertionError e) {
            throw new AssertionError("the link carried " + java.util.Arrays.toString(frame.toByteArray()), e);
        }
    }

    /**
     * Collects the text of every non-empty TextView in the dialog's window, depth-first from the
     * decor view.
     */
    private static java.util.List<String> textsIn(Dialog dialog) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        // Buttons are TextViews too, so their labels appear in the list alongside plain texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
