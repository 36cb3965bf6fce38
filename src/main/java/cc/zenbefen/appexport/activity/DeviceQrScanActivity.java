package cc.zenbefen.appexport.activity;

import cc.zenbefen.export.activity.QrScanActivity;

/**
 * Adds devices to a project by QR code; opened with the cc.zenbefen.export.SHOW_QR_SCAN action
 * and the "projectId" extra. Closing reports RESULT_OK once any device has a token.
 */
public class DeviceQrScanActivity extends QrScanActivity {

    @Override
    protected void onCloseRequested(boolean hasDevices) {
        setResult(hasDevices ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
