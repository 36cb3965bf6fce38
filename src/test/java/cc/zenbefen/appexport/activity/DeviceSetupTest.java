/*
 * Walks DeviceSetupActivity's setup and review flows for device 0 of project 1. kettle() logs in
 * and overwrites that device's meta fields with FIELDS, so every test starts from the same two
 * steps; next() presses continue and pumps. Each step is checked by title, step counter, "11|"
 * lines the server received and the local model. Saved setups live in AppPreferences, reached by
 * casting serverManager. find, collect and tap also serve DeviceListTest for finding and tapping
 * list rows by text.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.AppPreferences;
import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.activity.DeviceMetaFieldEditActivity;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.TextMetaField;
import com.zenbefen.android.util.GsonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device setup wizard for the stand-in's Kettle, whose provisioning meta fields the test gives
 * it (a text and a number field; the device name field is not a setup step).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DeviceSetupTest {

    /**
     * With the name field left out, the counter reads 1 of 2 for Batch and 2 of 2 for Volume;
     * Volume starts at 20 in 0 to 50 with step 1, so one plus press gives 21.
     */
    private static final String FIELDS = "[{\"type\":\"Text\",\"id\":1,\"name\":\"Batch\",\"value\":\"\"},"
            + "{\"type\":\"Number\",\"id\":2,\"name\":\"Volume\",\"min\":0,\"max\":50,\"step\":1,\"value\":20},"
            + "{\"type\":\"DeviceName\",\"id\":3,\"name\":\"Device name\",\"value\":\"Kettle\"}]";

    private static Device kettle(Host host) throws Exception {
        host.logIn("demo@example.com", "demo1234");
        Device device = UserProfile.INSTANCE.getProjectById(1).getDevice(0);
        // Set on the live model object after login has loaded it, so the wizard sees these fields
        // instead of the server's.
        device.setMetaFields(GsonFactory.getGson().fromJson(FIELDS, MetaField[].class));
        return device;
    }

    /**
     * The pump lets the next step's fragment and title settle before the test reads them.
     */
    private static void next(Host host, Activity setup) {
        setup.findViewById(R.id.action_continue).performClick();
        host.pump();
    }

    /**
     * Matches on containment, so "Batch" also finds "Batch 4"; depth-first, first match, null if
     * none.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Keeps every non-empty text in tree order; here it only builds tap's failure message.
     */
    private static void collect(View view, java.util.List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the list row that shows the text, or the control of that row with the given id. */
    static void tap(ViewGroup list, String text, int controlId) {
        View row = find(list, text);
        if (row == null) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            // Collects from the whole window, not just the list, so the message shows which screen
            // was up.
            collect(list.getRootView(), texts);
            throw new AssertionError(text + " is not shown: " + texts);
        }
        View view = row;
        // Climbs from the matching view to the list's direct child, which is taken as the row.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        row = view;
        // With a control id, only that control inside the row is clicked, e.g. R.id.action on a
        // recent-setup row.
        if (controlId != 0) {
            row.findViewById(controlId).performClick();
            return;
        }
        // Otherwise the click goes to the nearest view with a click listener from the text up to
        // the row, and to the row itself if none below has one.
        view = find(row, text);
        while (!view.hasOnClickListeners() && view != row) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void setupHasOneStepPerFieldThenReviewThanksAndExit() throws Exception {
        try (Host host = new Host()) {
            Device device = kettle(host);
            DeviceSetupActivity setup = host.start(DeviceSetupActivity.class,
                    DeviceSetupActivity.createSetupIntent(host.app, 1, 0)).get();
            assertEquals(host.app.getString(R.string.title_setup_device), setup.getTitle().toString());

            // The first continue leaves the intro; Batch is step 1 of 2.
            next(host, setup);
            assertEquals(host.app.getString(R.string.title_device_info), setup.getTitle().toString());
            assertEquals(host.app.getString(R.string.prompt_setup_device_steps, 1, 2),
                    ((TextView) setup.findViewById(R.id.steps_counter)).getText().toString());
            ((EditText) setup.findViewById(R.id.layout_fr).findViewById(R.id.edit)).setText("IPA 12");
            next(host, setup);
            // Leaving a step sends its field, so the wait is for an "11|" line carrying the typed
            // text.
            host.waitFor("text field saved", () -> host.server.received.stream()
                    .anyMatch(s -> s.startsWith("11|") && s.contains("IPA 12")));
            setup.findViewById(R.id.layout_fr).findViewById(R.id.button_plus).performClick();
            next(host, setup);
            host.waitFor("number field saved", () -> host.server.received.stream()
                    .anyMatch(s -> s.startsWith("11|") && s.contains("\"Volume\"") && s.contains("21")));

            assertEquals(host.app.getString(R.string.title_review), setup.getTitle().toString());
            assertNotNull(Host.visibleTexts(setup).toString(), find(setup.findViewById(R.id.layout_fr), "IPA 12"));
            next(host, setup);
            assertEquals(host.app.getString(R.string.title_thanks), setup.getTitle().toString());
            next(host, setup);
            // Leaving the thanks step is what stores the setup, keyed by the device's product id.
            assertEquals(host.app.getString(R.string.title_setup_device_next), setup.getTitle().toString());
            // leaving the thanks step keeps the fields as a recent setup of the product
            AppPreferences.MetaTemplate[] recent = ((AppPreferences) host.app.serverManager).getMetaTemplates(device.getProductId());
            assertEquals(1, recent.length);

            setup.findViewById(R.id.action_add_new_device_with_metadata).performClick();
            assertTrue(setup.isFinishing());
            assertEquals(DeviceSetupActivity.OPEN_RESULT, shadowOf(setup).getResultCode());
            assertEquals(0, shadowOf(setup).getResultIntent().getIntExtra(DeviceSetupActivity.DEVICE_ID_EXTRA, -1));
        }
    }

    @Test
    public void aFieldTypedAfterGoingBackAStepIsTheOneSaved() throws Exception {
        try (Host host = new Host()) {
            Device device = kettle(host);
            DeviceSetupActivity setup = host.start(DeviceSetupActivity.class,
                    DeviceSetupActivity.createSetupIntent(host.app, 1, 0)).get();
            next(host, setup);
            next(host, setup);
            // Back from Volume returns to Batch, and the text typed there replaces the earlier
            // empty value.
            setup.onBackPressed();
            host.pump();
            assertEquals(host.app.getString(R.string.prompt_setup_device_steps, 1, 2),
                    ((TextView) setup.findViewById(R.id.steps_counter)).getText().toString());
            ((EditText) setup.findViewById(R.id.layout_fr).findViewById(R.id.edit)).setText("Porter");
            next(host, setup);
            host.waitFor("text field saved", () -> host.server.received.stream()
                    .anyMatch(s -> s.startsWith("11|") && s.contains("Porter")));
            // The local model holds the new value too, not only the server.
            assertEquals("Porter", ((TextMetaField) device.getMetaField(1)).getValue());
        }
    }

    @Test
    public void twoSetupsDifferingOnlyInVolumeAreBothKeptAsRecent() throws Exception {
        try (Host host = new Host()) {
            Device device = kettle(host);
            // Batch stays empty and each run presses plus on Volume once, so the two saved setups
            // differ only in Volume, and both are kept.
            for (int i = 0; i < 2; i++) {
                DeviceSetupActivity setup = host.start(DeviceSetupActivity.class,
                        DeviceSetupActivity.createSetupIntent(host.app, 1, 0)).get();
                // Continues from intro to Batch, then to Volume; after plus, three more continues
                // pass review and thanks to the final step.
                next(host, setup);
                next(host, setup);
                setup.findViewById(R.id.layout_fr).findViewById(R.id.button_plus).performClick();
                next(host, setup);
                next(host, setup);
                next(host, setup);
                assertEquals(host.app.getString(R.string.title_setup_device_next), setup.getTitle().toString());
            }
            AppPreferences.MetaTemplate[] recent = ((AppPreferences) host.app.serverManager).getMetaTemplates(device.getProductId());
            assertEquals(2, recent.length);
        }
    }

    @Test
    public void recentSetupsKeepTheLastFiveAndPickingOneGoesToReview() throws Exception {
        try (Host host = new Host()) {
            Device device = kettle(host);
            AppPreferences preferences = (AppPreferences) host.app.serverManager;
            // Six templates saved straight into preferences; only the last five are kept, so
            // Kettle 1 is dropped and recent[0] is Kettle 2.
            for (int i = 1; i <= 6; i++) {
                TextMetaField batch = (TextMetaField) GsonFactory.getGson().fromJson(
                        "{\"type\":\"Text\",\"id\":1,\"name\":\"Batch\",\"value\":\"Batch " + i + "\"}", MetaField.class);
                preferences.saveMetaTemplate(device.getProductId(), new AppPreferences.MetaTemplate("Kettle " + i, new MetaField[]{batch}));
            }
            AppPreferences.MetaTemplate[] recent = preferences.getMetaTemplates(device.getProductId());
            assertEquals(5, recent.length);
            assertEquals("Kettle 2", recent[0].getName());

            DeviceSetupActivity setup = host.start(DeviceSetupActivity.class,
                    DeviceSetupActivity.createSetupIntent(host.app, 1, 0)).get();
            // Once recent setups exist, the continue button reads as setting up a new one, and a
            // separate button opens the recent list.
            assertEquals(host.app.getString(R.string.action_setup_new),
                    ((TextView) setup.findViewById(R.id.action_continue)).getText().toString());
            setup.findViewById(R.id.action_setup_recent).performClick();
            host.pump();
            // Picking Kettle 4 fills Batch with Batch 4 and jumps straight to review.
            tap(setup.findViewById(R.id.templates), "Kettle 4", R.id.action);
            host.pump();
            assertEquals(host.app.getString(R.string.title_review), setup.getTitle().toString());
            assertEquals("Batch 4", ((TextMetaField) device.getMetaField(1)).getValue());
        }
    }

    @Test
    public void aFieldEditedFromTheReviewComesBackToIt() throws Exception {
        try (Host host = new Host()) {
            Device device = kettle(host);
            // createReviewIntent opens straight at the review step, with no intro or field steps.
            DeviceSetupActivity review = host.start(DeviceSetupActivity.class,
                    DeviceSetupActivity.createReviewIntent(host.app, 1, 0)).get();
            assertEquals(host.app.getString(R.string.title_review), review.getTitle().toString());
            tap(review.findViewById(R.id.list_metafields), "Batch", 0);

            // The edit screen is captured as a started-for-result intent and launched by hand with
            // it.
            Intent intent = shadowOf(review).getNextStartedActivityForResult().intent;
            DeviceMetaFieldEditActivity edit = host.start(DeviceMetaFieldEditActivity.class, intent).get();
            assertEquals("Batch", edit.getTitle().toString());
            ((EditText) edit.findViewById(R.id.edit)).setText("Stout 3");
            // Back from the edit screen both sends the field and sets RESULT_OK.
            edit.onBackPressed();
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
            host.waitFor("field saved", () -> host.server.received.stream()
                    .anyMatch(s -> s.startsWith("11|") && s.contains("Stout 3")));
            // Robolectric does not deliver results between activities by itself, so receiveResult
            // hands the edit screen's result to the review under the same intent.
            shadowOf(review).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            host.pump();
            assertEquals("Stout 3", ((TextMetaField) device.getMetaField(1)).getValue());
            assertNotNull(find(review.findViewById(R.id.list_metafields), "Stout 3"));

            review.onBackPressed();
            assertEquals(DeviceSetupActivity.BACK_RESULT, shadowOf(review).getResultCode());
        }
    }
}
