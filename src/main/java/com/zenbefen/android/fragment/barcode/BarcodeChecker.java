/*
 * Builds a Google Mobile Vision barcode detector, with QR code and PDF417 formats chosen by two
 * flags, to report whether detection can run on this device. The fragment callbacks it must
 * implement are left empty.
 */
package com.zenbefen.android.fragment.barcode;

import android.content.Context;

import com.zenbefen.android.model.protocol.ServerResponse;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class BarcodeChecker extends GoogleQrScannerFragment {

    /**
     * The result is the detector's isOperational value, which stays false while the Mobile Vision
     * native components are not available on the device. The built detector and processor are not
     * used for anything else.
     */
    static boolean canDetectBarcodes(Context context, boolean qrcode, boolean pdf417) {
        final BarcodeDetector.Builder builder = new BarcodeDetector.Builder(context);
        if (qrcode) {
            builder.setBarcodeFormats(Barcode.QR_CODE);
        }
        if (pdf417) {
            builder.setBarcodeFormats(Barcode.PDF417);
        }

        // Each barcode gets a bare Tracker whose callbacks do nothing, so no detection result is
        // ever consumed.
        MultiProcessor.Factory<Barcode> factory = new MultiProcessor.Factory<Barcode>() {
            @Override
            public Tracker<Barcode> create(Barcode barcode) {
                return trackBarcode(barcode);
            }

            public Tracker<Barcode> trackBarcode(Barcode barcode) {
                return new Tracker<>();
            }
        };

        final BarcodeDetector barcodeDetector = builder.build();
        final MultiProcessor<Barcode> processor = new MultiProcessor.Builder<>(factory).build();
        barcodeDetector.setProcessor(processor);
        return barcodeDetector.isOperational();
    }

    /**
     * Connection and server events are ignored by this fragment.
     */
    @Override
    public void onConnectionStateChanged(boolean connected) {
    }

    @Override
    public void onServerResponse(ServerResponse serverResponse) {
    }

}
