/*
 * Runs the password reset flow by swapping fragments in layout_fr in answer to user callbacks,
 * server responses and transport errors. A token and email come from a viewed link's query or a QR
 * scan. requestPasswordReset then asks CommunicationService to verify the token, and a type 1
 * ResetPasswordResponse opens the change-password form or the expired-token screen. resetPending
 * marks an outstanding verify, so other failures and socket errors show only while one is in
 * flight. Opening the scanner first passes the camera permission check.
 */
package com.zenbefen.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.qr.QrScanCallback;
import com.zenbefen.android.fragment.barcode.QrScanFragment;
import com.zenbefen.android.fragment.barcode.QrScanFragments;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordConfirmFragment;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordExpiredFragment;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordInboxFragment;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordListener;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordNoInternetFragment;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordStartFragment;
import com.zenbefen.android.fragment.resetpassword.ResetPasswordSuccessFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ServerErrorMessages;

public abstract class ResetPasswordActivity extends AbstractActivity implements ResetPasswordListener,
                                                                                ConfirmDialogFragment.ConfirmPositiveListener {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera request made
     * here.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 104;
    /**
     * Tag of the camera rationale dialog; onConfirmed acts only on this tag.
     */
    private static final String CONFIRM_CAM_REQ = "cam_req";
    /**
     * Tag searched for an earlier dialog, which is removed in the same transaction that shows the
     * new one.
     */
    private static final String CONFIRM_CAM_PERM = "cam_pem";

    /**
     * Token and email to verify; onRetryRequested sends a request only when both are non-null. The
     * email can also come alone from an "email" extra, where it only prefills the form.
     */
    private String resetToken;
    private String resetEmail;
    /**
     * True from sending a verify request until a type 1 reset response arrives or another failed
     * response is reported.
     */
    private boolean resetPending = false;
    /**
     * Set when camera permission is granted while the screen is not resumed; refreshState then
     * opens the scanner and clears it.
     */
    private boolean pendingQrScreen = false;
    /**
     * Set once the server has accepted the held token, so refreshState no longer re-sends it.
     */
    private boolean resetVerified = false;

    @Override
    protected boolean isConnectRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_reset_password);

        enableBackNavigation();

        // A viewed link with data supplies both token and email and shows no form here, leaving
        // the request to refreshState, which calls onRetryRequested while the token is unverified.
        // A viewed link without data, or any other launch, opens the forgot-password form.
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                resetToken = data.getQueryParameter("token");
                resetEmail = data.getQueryParameter("email");
            } else {
                onRefreshRequested();
            }
        } else {
            resetEmail = intent.getStringExtra("email");
            onRefreshRequested();
        }

    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        // Uses the app-wide current theme rather than a project theme, painting layout_top with
        // the widget settings body colour.
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        int color = appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor());

        View topLayout = findViewById(R.id.layout_top);
        topLayout.setBackgroundColor(color);
    }

    @CallSuper
    @Override
    protected void refreshState() {
        super.refreshState();
        // Re-sends verification on every refresh while both token and email are held, until the
        // token has been verified.
        if (!resetVerified) {
            onRetryRequested();
        }

        if (pendingQrScreen) {
            showQrScanner();
            pendingQrScreen = false;
        }
    }

    /**
     * When connected, marks the request pending, clears any earlier verification, stores the email
     * as the current user's login, starts the verify service with the token and shows progress.
     * Offline, it shows the no-network screen and leaves both flags unchanged.
     */
    private void requestPasswordReset(String resetToken, String resetEmail) {
        BaseApplication zenbefenApp = getZenbefenApp();
        if (zenbefenApp.isConnected()) {
            resetPending = true;
            resetVerified = false;
            zenbefenApp.getCurrentUser().login = resetEmail;
            startService(CommunicationService.createResetVerifyIntent(this, resetToken));
            showConnectProgress();
        } else {
            showNoNetwork();
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        if (response instanceof ResetPasswordResponse) {
            // Reset responses of any other type are ignored here. For type 1, success opens the
            // change-password form and failure the expired-token screen; either way the request
            // stops being pending.
            if (((ResetPasswordResponse) response).getType() == 1) {
                hideConnectProgress();
                if (response.isSuccess()) {
                    resetVerified = true;
                    showChangePassword();
                } else {
                    showTokenExpired();
                }
                resetPending = false;
            }
        } else {
            // Any other failed response is reported only while a verify is pending, and clearing
            // the flag keeps it to one error screen per request.
            if (!response.isSuccess() && resetPending) {
                showServerError(response);
                resetPending = false;
            }
        }
    }

    @Override
    public void onPasswordResetDone(String newPassword) {
        showCheckInbox(newPassword);
    }

    @Override
    public void onEmailSubmitted(String email) {
        showCheckInboxMessage();
    }

    @Override
    public void onRefreshRequested() {
        showForgotPasswordForm();
    }

    @Override
    public void onRetryRequested() {
        if (resetToken != null && resetEmail != null) {
            requestPasswordReset(resetToken, resetEmail);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        BaseApplication zenbefenApp = getZenbefenApp();
        // Undoes the login that requestPasswordReset stored on the current user.
        zenbefenApp.getCurrentUser().login = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // showQrScanner uses a plain commit, which cannot run once state is saved, so
                // while not resumed the scanner waits for refreshState through the flag. A denied
                // request does nothing.
                if (resumed) {
                    showQrScanner();
                } else {
                    pendingQrScreen = true;
                }
            }
        }
    }

    @Override
    public void onConfirmed(String tag) {
        // Only the camera rationale dialog is handled; confirming it asks for the permission.
        if (CONFIRM_CAM_REQ.equals(tag)) {
            ActivityCompat.requestPermissions(this,
                                              new String[]{Manifest.permission.CAMERA},
                                              PERMISSION_REQUEST_CAMERA);
        }
    }

    @Override
    public void onLoadingStarted() {
        showConnectProgress();
        hideKeyboard();
    }

    @Override
    public void onLoadingFinished() {
        hideConnectProgress();
    }

    /**
     * Without permission, shows a rationale dialog when the system says one is due and otherwise
     * requests the permission at once. With permission already held, it opens the scanner
     * directly.
     */
    @Override
    public void onScanQrRequested() {
        //handle perms here
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(CONFIRM_CAM_PERM);

                FragmentTransaction ft = fm.beginTransaction();
                if (fragment != null) {
                    ft.remove(fragment);
                }

                ConfirmDialogFragment.newInstanceWithButtons(CONFIRM_CAM_REQ,
                                                             getString(R.string.error_permission_camera),
                                                             R.string.action_ok,
                                                             R.string.action_cancel)
                    .show(ft, CONFIRM_CAM_REQ);

            } else {
                ActivityCompat.requestPermissions(this,
                                                  new String[]{Manifest.permission.CAMERA},
                                                  PERMISSION_REQUEST_CAMERA);
            }
        } else {
            showQrScanner();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when the keyboard is taking text and some view holds focus, since the focused
        // view supplies the window token.
        if (imm != null && imm.isAcceptingText()) {
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Subclasses supply this value, which showQrScanner passes to each new QrScanCallback.
     */
    protected abstract String onAddEnergy();

    public void showQrScanner() {
        setTitle(R.string.title_forgot_password);

        QrScanFragment qrScanFragment = QrScanFragments.newInstance(this);
        // On a scan both values are stored first so later retries reuse them, then verification is
        // requested and the scanner is popped.
        qrScanFragment.setCallback(new QrScanCallback(getBaseContext(), onAddEnergy()) {
            @Override
            protected void onScanned(String resetToken, String email) {
                ResetPasswordActivity.this.resetToken = resetToken;
                ResetPasswordActivity.this.resetEmail = email;

                requestPasswordReset(resetToken, email);
                getSupportFragmentManager().popBackStack();
            }
        });

        // The scanner is added on top under back stack entry "qr" rather than replacing the
        // current fragment, so popBackStack after a scan returns to the screen underneath.
        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.layout_fr, qrScanFragment)
            .addToBackStack("qr")
            .commit();

    }

    public void showForgotPasswordForm() {
        hideConnectProgress();

        setTitle(R.string.title_forgot_password);
        // These show methods commit with commitAllowingStateLoss because they also run from server
        // callbacks, which can come after state is saved, where a plain commit throws.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.layout_fr,
                     ResetPasswordStartFragment.newInstance(resetEmail))
            .commitAllowingStateLoss();
    }

    public void showCheckInbox(String newPassword) {
        hideConnectProgress();

        setTitle(R.string.title_check_inbox);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.layout_fr,
                     ResetPasswordSuccessFragment.newInstance(newPassword))
            .commitAllowingStateLoss();

        hideKeyboard();
    }

    public void showCheckInboxMessage() {
        hideConnectProgress();

        setTitle(R.string.title_check_inbox);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.layout_fr, new ResetPasswordInboxFragment())
            .commitAllowingStateLoss();

        hideKeyboard();
    }

    public void showTokenExpired() {
        hideConnectProgress();

        setTitle(R.string.title_reset_token_expired);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.layout_fr, new ResetPasswordExpiredFragment())
            .commitAllowingStateLoss();

        hideKeyboard();
    }

    public void showChangePassword() {
        hideConnectProgress();

        setTitle(R.string.title_change_password);
        // The confirm form receives both the email and the token that was just verified.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.layout_fr,
                     ResetPasswordConfirmFragment.newInstance(resetEmail, resetToken))
            .commitAllowingStateLoss();
    }

    public void showNoNetwork() {
        hideConnectProgress();

        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.layout_fr,
                     ResetPasswordNoInternetFragment.newInstance(
                         R.string.error_network_is_off))
            .commitAllowingStateLoss();

        hideKeyboard();
    }

    /**
     * Reuses the no-internet fragment with a message resource chosen from the failed response, so
     * network and server errors share one screen.
     */
    public void showServerError(ServerResponse response) {
        hideConnectProgress();

        @StringRes
        int stringRes = ServerErrorMessages.getErrorResId(getZenbefenApp(), response);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.layout_fr,
                     ResetPasswordNoInternetFragment.newInstance(
                         stringRes))
            .commitAllowingStateLoss();

        hideKeyboard();
    }

    @Override
    public void onError(int transportId, int transportKind, int statusCode) {
        // Only while a verify request is pending, and only for transport kind 0 (the server
        // socket). resetPending stays set, so later failures are still reported.
        if (resetPending) {
            if (transportKind == 0) {
                hideConnectProgress();

                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_fr,
                             ResetPasswordNoInternetFragment.newInstance(
                                 R.string.error_connect_to_server))
                    .commitAllowingStateLoss();

                hideKeyboard();
            }
        }
    }
}
