package com.zenbefen.android.fragment.resetpassword;

/**
 * Callbacks from the fragments of this package to their hosting activity.
 *
 */
public interface ResetPasswordListener {

    /**
     * The email may be null; the inbox screen passes null.
     */
    void onBackRequested(String email);

    void onEmailSubmitted(String email);

    void onPasswordResetDone(String email);

    void onLoadingStarted();

    void onLoadingFinished();

    void onRefreshRequested();

    void onRetryRequested();

    void onScanQrRequested();

}
