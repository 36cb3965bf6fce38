/*
 * Returning true stops delivery of the value to later listeners.
 */
package com.zenbefen.android.fragment.barcode;

public interface QrScanListener {

    boolean onScanResult(String result);

}
