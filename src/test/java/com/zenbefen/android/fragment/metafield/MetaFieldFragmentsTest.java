/*
 * Drives each meta field editor through DeviceMetaFieldEditActivity. kettle logs in and replaces
 * device 0's meta fields with the JSON below. open starts the editor for one field id, and the
 * test types or picks a value. back then presses Back and checks both the activity result and the
 * "11|" line the server received. Picker fields go through pick, which finds the fragment's dialog
 * by tag and turns its wheel. Editors open one after another on the same Host and device.
 */
package com.zenbefen.android.fragment.metafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cc.zenbefen.appexport.Host;

import com.zenbefen.android.R;
import com.zenbefen.android.activity.DeviceMetaFieldEditActivity;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AddressMetaField;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.device.metafields.EmailMetaField;
import com.zenbefen.android.model.device.metafields.ListMetaField;
import com.zenbefen.android.model.device.metafields.NumberMetaField;
import com.zenbefen.android.model.device.metafields.TimeZoneMetaField;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The meta field editors, each hosted by DeviceMetaFieldEditActivity for one field of the
 * stand-in's Kettle: what a person enters or picks is stored on the device and sent (11).
 */
@RunWith(RobolectricTestRunner.class)
public class MetaFieldFragmentsTest {

    /**
     * Field definitions read with the app's Gson: "type" selects the subclass, and "id" is what
     * open and back use. Volume starts at 20 with a step of 0.5, so one press of plus gives 20.5.
     * The Address field enables both street and city.
     */
    private static final String FIELDS = "["
            + "{\"type\":\"Number\",\"id\":2,\"name\":\"Volume\",\"min\":0,\"max\":50,\"step\":0.5,\"value\":20},"
            + "{\"type\":\"List\",\"id\":4,\"name\":\"Style\",\"options\":[\"Lager\",\"Ale\",\"Stout\"]},"
            + "{\"type\":\"Email\",\"id\":5,\"name\":\"Brewer email\",\"value\":\"\"},"
            + "{\"type\":\"Tz\",\"id\":6,\"name\":\"Time zone\",\"value\":\"Europe/Berlin\"},"
            + "{\"type\":\"Address\",\"id\":7,\"name\":\"Brewery\",\"isStreetAddressEnabled\":true,\"isCityEnabled\":true},"
            + "{\"type\":\"DeviceReference\",\"id\":8,\"name\":\"Fermenter link\"},"
            + "{\"type\":\"Location\",\"id\":9,\"name\":\"Site\",\"isLocationEnabled\":true}]";

    /**
     * Logs in, then overwrites the meta fields of device 0 in project 1. The field ids used below
     * are therefore the ones in FIELDS, whatever the server's profile carried.
     */
    private static Device kettle(Host host) throws Exception {
        host.logIn("demo@example.com", "demo1234");
        Device device = UserProfile.INSTANCE.getProjectById(1).getDevice(0);
        device.setMetaFields(GsonFactory.getGson().fromJson(FIELDS, MetaField[].class));
        return device;
    }

    /**
     * createIntent takes project 1, device 0 and the field id. get returns the activity once it
     * has started.
     */
    private static DeviceMetaFieldEditActivity open(Host host, int fieldId) {
        return host.start(DeviceMetaFieldEditActivity.class, DeviceMetaFieldEditActivity.createIntent(host.app, 1, 0, fieldId)).get();
    }

    /** Back saves the field: it returns its id and the stand-in hears the new value. */
    private static void back(Host host, DeviceMetaFieldEditActivity editor, int fieldId, String sentText) throws Exception {
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // -1 is the default, so an intent without the metaFieldId extra fails this check.
        assertEquals(fieldId, shadowOf(editor).getResultIntent().getIntExtra("metaFieldId", -1));
        // Matches a substring of any line starting with "11|". sentText can therefore be the field
        // name when the value's written form is not fixed, as for the number and the time zone.
        host.waitFor("field " + fieldId + " saved", () -> host.server.received.stream()
                .anyMatch(s -> s.startsWith("11|") && s.contains(sentText)));
    }

    /** Turns the wheel of the picker the field's fragment shows to the item and closes it. */
    private static void pick(Host host, DeviceMetaFieldEditActivity editor, String tag, String item) {
        // Pumps first so the dialog opened by the previous click exists before the fragment
        // managers are searched.
        host.pump();
        // The field's fragment sits in R.id.layout_fr. Its picker is a child DialogFragment found
        // by the tag passed in.
        Fragment field = editor.getSupportFragmentManager().findFragmentById(R.id.layout_fr);
        Dialog dialog = ((DialogFragment) field.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
        WheelRecyclerView wheel = dialog.findViewById(R.id.wheel);
        @SuppressWarnings("unchecked")
        WheelAdapter<String> items = (WheelAdapter<String>) wheel.getAdapter();
        // indexOf gives -1 for an item the adapter does not hold. The assertion fails with a
        // readable message before setSelection would receive -1.
        assertTrue(item + " is not offered", items.indexOf(item) >= 0);
        wheel.setSelection(items.indexOf(item));
        // Closing applies the selection. The second pump lets the fragment handle it before back
        // is called.
        dialog.findViewById(R.id.action_close).performClick();
        host.pump();
    }

    @Test
    public void simpleFieldsStoreWhatIsTypedOrPicked() throws Exception {
        try (Host host = new Host()) {
            Device device = kettle(host);

            DeviceMetaFieldEditActivity editor = open(host, 2);
            // One press of plus raises 20 by the 0.5 step to 20.5. The saved line is matched by
            // the field name "Volume".
            editor.findViewById(R.id.button_plus).performClick();
            back(host, editor, 2, "\"Volume\"");
            // A delta of 0 demands exactly 20.5, which a float holds exactly.
            assertEquals(20.5f, ((NumberMetaField) device.getMetaField(2)).getValue(), 0f);

            editor = open(host, 4);
            // action_list opens the options dialog, which pick finds under the tag "options".
            editor.findViewById(R.id.action_list).performClick();
            pick(host, editor, "options", "Ale");
            back(host, editor, 4, "Ale");
            // The selected option is stored as the text picked, not as an index.
            assertEquals("Ale", ((ListMetaField) device.getMetaField(4)).getSelectedOption());

            editor = open(host, 5);
            ((EditText) editor.findViewById(R.id.edit)).setText("brewer@example.com");
            back(host, editor, 5, "brewer@example.com");
            assertEquals("brewer@example.com", ((EmailMetaField) device.getMetaField(5)).getValue());

            editor = open(host, 6);
            editor.findViewById(R.id.action_list).performClick();
            // The wheel lists zones by their formatted offset, so the item is built with the same
            // FormatUtils call.
            pick(host, editor, "tz_dialog", com.zenbefen.android.util.FormatUtils.formatZoneOffset("Asia/Tokyo"));
            back(host, editor, 6, "\"Time zone\"");
            // Only offsets are compared, so any stored zone with Tokyo's offset passes.
            assertEquals(com.zenbefen.android.util.FormatUtils.formatZoneOffset("Asia/Tokyo"),
                    com.zenbefen.android.util.FormatUtils.formatZoneOffset(((TimeZoneMetaField) device.getMetaField(6)).getValue()));

            editor = open(host, 7);
            ((EditText) editor.findViewById(R.id.edit_street)).setText("1 Malt Lane");
            ((EditText) editor.findViewById(R.id.edit_city)).setText("Hopton");
            // Both inputs exist because the field enables street and city in FIELDS. The saved
            // line is matched on the street.
            back(host, editor, 7, "1 Malt Lane");
            AddressMetaField address = (AddressMetaField) device.getMetaField(7);
            assertEquals("1 Malt Lane", address.getStreetAddress());
            assertEquals("Hopton", address.getCity());
        }
    }

    @Test
    public void deviceReferenceOffersTheDevicesTheServerLists() throws Exception {
        try (Host host = new Host()) {
            Device device = kettle(host);
            DeviceMetaFieldEditActivity editor = open(host, 8);
            // Opening the reference editor sends a "130|" request to the server. Its answer must
            // be heard before the button is pressed, so the picker is filled from it.
            host.waitFor("device list", () -> host.server.received.stream().anyMatch(s -> s.startsWith("130|")));
            host.waitFor("device list answer", () -> host.heard.stream().anyMatch(s -> s.contains("|130|")));
            editor.findViewById(R.id.action_reference).performClick();
            pick(host, editor, "options", "Fermenter");
            back(host, editor, 8, "\"Fermenter link\"");
            // Picking "Fermenter" stores that device's id, 1.
            assertEquals(1, ((DeviceReferenceMetaField) device.getMetaField(8)).getSelectedDeviceId());
        }
    }

    @Test
    public void locationFieldTakesTheFixOfTheLocationService() throws Exception {
        try (Host host = new Host()) {
            Device device = kettle(host);
            // Both location permissions are granted before the editor opens, so the fragment
            // starts with them in place.
            shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);
            DeviceMetaFieldEditActivity editor = open(host, 9);
            Fragment field = editor.getSupportFragmentManager().findFragmentById(R.id.layout_fr);
            // The fused location service has no fix to give here: the fix it would report is handed
            // to the callback the fragment registered with it.
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.137);
            fix.setLongitude(11.575);
            // Reads the private locationCallback field of the fragment by reflection. Renaming
            // that field breaks this test.
            java.lang.reflect.Field callback = LocationFragment.class.getDeclaredField("locationCallback");
            callback.setAccessible(true);
            ((com.google.android.gms.location.LocationCallback) callback.get(field))
                    .onLocationResult(com.google.android.gms.location.LocationResult.create(java.util.Collections.singletonList(fix)));
            // The saved line must contain the latitude 48.137. The longitude is checked on the
            // model afterwards.
            back(host, editor, 9, "48.137");
            // A tolerance of 1e-9 accepts only the longitude that was given.
            assertEquals(11.575, ((com.zenbefen.android.model.device.metafields.LocationMetaField) device.getMetaField(9)).getLongitude(), 1e-9);
        }
    }
}
