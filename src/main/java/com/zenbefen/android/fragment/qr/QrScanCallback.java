/*
 * Adapts RestoreLinkHandler to the reset-password screen. The handler's credential callback is
 * sealed and forwarded to onScanned, which each subclass implements.
 */
package com.zenbefen.android.fragment.qr;

import android.content.Context;

import com.zenbefen.android.fragment.barcode.RestoreLinkHandler;

/**
 * Scan listener of the reset-password screen: a scanned restore link of the given server that
 * carries a token and an email is passed to onScanned and consumed; anything else is left to
 * other listeners.
 */
public abstract class QrScanCallback extends RestoreLinkHandler {

    public QrScanCallback(Context context, String server) {
        super(context, server);
    }

    /**
     * Final, so a subclass cannot skip onScanned; every credential pair found goes through it
     * unchanged, token first.
     */
    @Override
    protected final void onCredentialsFound(String token, String email) {
        onScanned(token, email);
    }

    protected abstract void onScanned(String resetToken, String email);

}
