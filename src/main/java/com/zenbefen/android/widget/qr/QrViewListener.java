package com.zenbefen.android.widget.qr;

/**
 * Receives what a scanner view finds. Both calls arrive on the main thread.
 */
public interface QrViewListener {

    /**
     * The text of a decoded code.
     */
    void onScanned(String data);

    /**
     * The camera could not be opened or started.
     */
    void onCameraFailed();

}
