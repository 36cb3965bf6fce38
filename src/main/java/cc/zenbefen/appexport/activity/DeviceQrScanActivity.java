package cc.zenbefen.appexport.activity;

import android.os.Bundle;

import cc.zenbefen.appexport.AppPreferences;
import cc.zenbefen.export.activity.QrScanActivity;

/**
 * Adds devices to a project by QR code; opened with the cc.zenbefen.export.SHOW_QR_SCAN action
 * and the "projectId" extra. Closing reports RESULT_OK once any device has a token. Like Wi-Fi
 * provisioning it sets the provisioning flag, so the devices it adds are kept.
 */
public class DeviceQrScanActivity extends QrScanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppPreferences) getZenbefenApp().serverManager).setOnProvisioning(true);
    }

    @Override
    protected void onCloseRequested(boolean hasDevices) {
        setResult(hasDevices ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
