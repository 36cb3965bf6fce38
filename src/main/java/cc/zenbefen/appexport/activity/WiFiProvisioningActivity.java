/*
 * Drives the device Wi-Fi provisioning screen on top of a shared base flow, supplying app
 * resources, board vendor checks and the scan screens it opens with request code 300. When a
 * device response for the provisioned device arrives, it fills in initial meta fields, optionally
 * copies them from a source device, and sends them to the server. After the Wi-Fi step it opens
 * DeviceSetupActivity with request code 301, and that result either finishes the flow or starts
 * another device, maybe with a copy source. The copy source ids live in two fields, defaulting to
 * -1 for none, and survive activity recreation through the saved state bundle.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cc.zenbefen.appexport.AppPreferences;
import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.export.activity.BaseProvisioningActivity;
import cc.zenbefen.export.activity.WiFiScanActivity;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.MetaFieldHelper;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceMetaFieldAction;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProvisioningStyle;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class WiFiProvisioningActivity extends BaseProvisioningActivity {

    private int copyDeviceId = -1;
    private int copyDeviceProdId = -1;

    @Override
    protected void restoreState(Bundle savedState) {
        // The server manager is cast to AppPreferences so the provisioning flag is set before any
        // step runs; the cast fails if the application holds another manager type.
        AppPreferences appPreferences = (AppPreferences) getZenbefenApp().serverManager;
        appPreferences.setOnProvisioning(true);
        // On a fresh start the bundle is null and both ids stay at -1, meaning no source device to
        // copy from.
        if (savedState != null) {
            copyDeviceId = savedState.getInt("copyDeviceId", -1);
            copyDeviceProdId = savedState.getInt("copyDeviceProdId", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreState, or a pending copy source is lost
        // when the activity is recreated.
        outState.putInt("copyDeviceId", copyDeviceId);
        outState.putInt("copyDeviceProdId", copyDeviceProdId);
    }

    @Override
    protected String onAddEnergy() {
        return getString(R.string.contact_uri);
    }

    @Override
    protected String getIndicatorDescription() {
        return getString(R.string.device_indicator_decription);
    }

    @Override
    protected String getIndicatorText() {
        return getString(R.string.prompt_choose_device_helper);
    }

    @Override
    protected int showLocationDialog() {
        return ContextCompat.getColor(this, R.color.device_indicator_color);
    }

    @Override
    protected boolean isLocationEnabled() {
        return getResources().getBoolean(R.bool.verify_board);
    }

    // true only when board verification is on and the activity was started for any device
    @Override
    protected boolean getGatewayIp() {
        if (!isLocationEnabled()) {
            return false;
        }

        Intent startIntent = getIntent();
        if (startIntent == null) {
            return false;
        }

        return TextUtils.equals(startIntent.getAction(), "cc.zenbefen.appexport.ANY_DEVICE");
    }

    @Override
    protected boolean hasHardwareVersion(BoardInfo boardInfo) {
        // When vendor checking is on, a vendor that differs from company_name, ignoring case,
        // rejects the board before the base check runs; a null vendor also fails, since
        // equalsIgnoreCase(null) is false.
        if (getResources().getBoolean(R.bool.verify_company_info) && (!getString(R.string.company_name).equalsIgnoreCase(boardInfo.getVendor()))) {
            return false;
        }
        return super.hasHardwareVersion(boardInfo);
    }

    @Override
    protected void updateHeaderForStep(int state, AppTheme theme, ProvisioningStyle style) {
        // Only step 3 gets the app's own hardware-connect header; every other step keeps the base
        // header.
        switch (state) {
            case 3:
                switchHeaderLayout(R.layout.brewbot_provisioning_header_hardware_connect);
                break;
            default:
                super.updateHeaderForStep(state, theme, style);
                break;
        }
    }

    @Override
    protected void onStopProvisioning() {
        super.onStopProvisioning();

        // check if there is a need to store template mapping
        if (isAddTileMode() && templateId == null) {
            // This local templateId hides the field of the same name, so the null check above
            // tests the field while the lookup below uses the board's value.
            String templateId = boardInfo.getTemplateId();
            if (TextUtils.isEmpty(templateId)) {
                return;
            }

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                if (widget != null) {
                    DeviceTiles deviceTiles = (DeviceTiles) widget;
                    TileTemplate tileTemplate = deviceTiles.getTemplateByID(templateId);
                    if (tileTemplate != null) {
                        AppPreferences appPreferences = (AppPreferences) getZenbefenApp().serverManager;
                        // Stores the provisioned deviceId with the matching tile template's id;
                        // nothing is saved if the project, the DEVICE_TILES widget or the template
                        // is missing.
                        appPreferences.setDeviceId(deviceId, tileTemplate.getId());
                    }
                }
            }
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        if (response instanceof DeviceResponse) {
            // Only DeviceResponse instances with action id 50 for this activity's own deviceId
            // lead on to the meta field update; responses for other devices are ignored.
            if (response.getActionId() == 50) {
                DeviceResponse deviceResponse = (DeviceResponse) response;
                if (deviceResponse.getDeviceId() == deviceId) {
                    onContinueClicked();
                }
            }
        }
    }

    private void onContinueClicked() {
        BaseApplication app = getZenbefenApp();
        MetaFieldHelper helper = app.getMetaFieldHelper();
        // If meta field editing is not allowed, nothing is sent and the copy source ids are left
        // as they were.
        if (!helper.isAllowEdit()) {
            return;
        }

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project == null || !project.containsDevice(deviceId)) {
            return;
        }

        Device device = project.getDevice(deviceId);

        boolean needUpdate = false;
        List<MetaField> metaFields = helper.getInitialMetaFields(app, project, device, boardInfo);
        if (metaFields != null) {
            // A non-null list, even an empty one, marks the device for an update.
            needUpdate = true;
        }

        // A source device that has left the project is treated as none, and both ids are reset so
        // a stale source is not reused for the next device.
        if (copyDeviceId != -1 && project.containsDevice(copyDeviceId)) {
            Device copyDevice = project.getDevice(copyDeviceId);
            Collection<MetaField> provisionMetaFields = helper.getProvisionMetaFields(copyDevice.getMetaFields());
            device.copy(provisionMetaFields.toArray(new MetaField[]{}));
            needUpdate = true;
        } else {
            copyDeviceId = -1;
            copyDeviceProdId = -1;
        }

        // The update is sent only when something changed and the device ends up with at least one
        // meta field, so an empty array is never sent.
        if (needUpdate && device.getMetaFields().length > 0) {
            sendAction(new UpdateDeviceMetaFieldAction(deviceId, device.getMetaFields()));
        }
    }

    @Override
    protected void onWifiStateChanged() {
        // Skips device setup entirely when the device was already provisioned or meta fields
        // cannot be edited.
        if (deviceProvisioned || !getZenbefenApp().getMetaFieldHelper().isAllowEdit()) {
            finishWithResult();
            return;
        }

        // Without a copy source the setup screen opens; with one, the review screen opens, since
        // the fields were already copied.
        if (copyDeviceId == -1) {
            startActivityForResult(
                    DeviceSetupActivity.createSetupIntent(this, projectId, deviceId), 301);
        } else {
            startActivityForResult(
                    DeviceSetupActivity.createReviewIntent(this, projectId, deviceId), 301);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 301) {
            // Result 2 adds another device with no copy source. Result 3 takes the source from the
            // extras; with null data only copyDeviceId is reset, and copyDeviceProdId keeps its
            // old value.
            if (resultCode == 2) {
                copyDeviceId = -1;
                addAnotherDevice();
            } else if (resultCode == 3) {
                if (data != null) {
                    copyDeviceId = data.getIntExtra("deviceId", -1);
                    copyDeviceProdId = data.getIntExtra("deviceProductId", -1);
                } else {
                    copyDeviceId = -1;
                }
                addAnotherDevice();
            } else {
                // Any other result code, including a cancel, ends provisioning.
                finishWithResult();
            }
        }
    }

    @Override
    protected void startProvisioning(String ssid, boolean isNewDeviceSearch, ArrayList<ScanResult> results) {
        // A new-device search shows device networks with icons, matched by lookup names. Otherwise
        // the user picks a home network, and the configured filter names are excluded when
        // filtering is enabled.
        if (isNewDeviceSearch) {
            startActivityForResult(
                    WiFiScanActivity.createIntentWithIcons(this,
                            results,
                            getString(R.string.title_wifi_device),
                            getLookupNames(),
                            scheduleDeviceSearch()),
                    300);
        } else {
            Resources resources = getResources();
            if (resources.getBoolean(R.bool.wifi_points_filter_enabled)) {
                startActivityForResult(
                        WiFiScanActivity.createIntentWithExclude(this,
                                results,
                                getString(R.string.title_wifi_network),
                                getString(R.string.error_selection_5ghz),
                                resources.getStringArray(R.array.wifi_points_filter_names)),
                        300);
            } else {
                startActivityForResult(
                        WiFiScanActivity.createIntent(this,
                                results,
                                getString(R.string.title_wifi_network),
                                getString(R.string.error_selection_5ghz)),
                        300);
            }
        }
    }

    @Override
    protected HashMap<String, String> scheduleDeviceSearch() {
        // The base map may be null and is returned as is whenever template icons are disabled or
        // the project has no DEVICE_TILES widget.
        HashMap<String, String> schedule = super.scheduleDeviceSearch();
        if (isAddTileMode()) {
            Resources resources = getResources();
            if (!resources.getBoolean(R.bool.wifi_points_tmpl_enabled)) {
                return schedule;
            }

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null && project.containsWidgetType(WidgetType.DEVICE_TILES)) {
                DeviceTiles deviceTiles = (DeviceTiles) project.getWidgetByType(WidgetType.DEVICE_TILES);
                if (schedule == null) {
                    schedule = new HashMap<>();
                }
                String[] names = resources.getStringArray(R.array.wifi_points_filter_names);
                String[] templateIds = resources.getStringArray(R.array.wifi_points_tmpl_ids);
                // templateIds[i] pairs with names[i], so names needs at least as many entries.
                // With ids ["a","b"], names ["X","Y"], and only template "a" found with icon "ic",
                // the map gains {"X":"ic"}.
                for (int i = 0; i < templateIds.length; i++) {
                    String templateId = templateIds[i];
                    TileTemplate tileTemplate = deviceTiles.getTemplateByID(templateId);
                    if (tileTemplate != null && !TextUtils.isEmpty(tileTemplate.getIconName())) {
                        schedule.put(names[i], tileTemplate.getIconName());
                    }
                }
            }
        }
        return schedule;
    }

    @Override
    protected String[] getLookupNames() {
        String[] lookupNames = super.getLookupNames();
        Resources resources = getResources();
        if (resources.getBoolean(R.bool.wifi_points_filter_enabled)) {
            // The filter names are added after the base lookup names, so device networks with
            // those names are also found during a new-device search.
            return ArrayUtils.addAll(lookupNames, resources.getStringArray(R.array.wifi_points_filter_names));
        }
        return lookupNames;
    }
}
