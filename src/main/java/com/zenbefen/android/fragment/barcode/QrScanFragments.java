/*
 * Picks the scanner implementation: BarcodeChecker when Play Services is usable and
 * BarcodeChecker.canDetectBarcodes accepts the requested formats, otherwise the ZXing-based
 * DefaultQrScannerFragment. The one-argument createScanner, create and newInstance all make the
 * same call with QR on and Code 128 off.
 */
package com.zenbefen.android.fragment.barcode;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class QrScanFragments {

    public static QrScanFragment createScanner(Context context) {
        return createScanner(context, true, false);
    }

    public static QrScanFragment create(Context context) {
        return createScanner(context);
    }

    public static QrScanFragment newInstance(Context context) {
        return createScanner(context);
    }

    public static QrScanFragment createScanner(Context context, boolean qrEnabled, boolean barcodeEnabled) {
        GoogleApiAvailability gmsApiAvailbility = GoogleApiAvailability.getInstance();

        int gmsCode = gmsApiAvailbility.isGooglePlayServicesAvailable(context);
        // A user-resolvable error, such as an outdated Play Services install, still counts as
        // available.
        boolean gmsAvailable = gmsCode == ConnectionResult.SUCCESS || gmsApiAvailbility.isUserResolvableError(gmsCode);
        if (gmsAvailable && BarcodeChecker.canDetectBarcodes(context, qrEnabled, barcodeEnabled)) {
            return new BarcodeChecker();
        }
        return new DefaultQrScannerFragment();
    }

}
