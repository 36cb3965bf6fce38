/*
 * ZXing-based scanner that restarts the camera after every scan and ignores connection changes and
 * server responses.
 */
package com.zenbefen.android.fragment.barcode;

import com.zenbefen.android.model.protocol.ServerResponse;

public class DefaultQrScannerFragment extends QrScannerFragment {

    public DefaultQrScannerFragment() {
    }

    @Override
    public void onScanned(String result) {
        // Base handling and listener delivery finish before the camera is restarted for the next
        // code.
        super.onScanned(result);
        qrCameraView.startCamera();
    }

    @Override
    public void onConnectionStateChanged(boolean connected) {
    }

    @Override
    public void onServerResponse(ServerResponse response) {
    }

}
