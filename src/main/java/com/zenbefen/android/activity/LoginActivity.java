/*
 * Abstract login screen. Subclasses hand over the form views through the setters and implement the
 * feedback hooks. attemptLogin validates the entered email and password, stores them as the
 * current user and starts CommunicationService with a LOGIN action. Responses then return through
 * onServerResponse: a LoginResponse leads to onLoginAccepted or an error message, and a
 * LoadProfileResponse finishes the flow by launching the main screen. Typed credentials survive
 * recreation, and the base class's connect dialog is turned off.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.util.ServerErrorMessages;
import com.zenbefen.android.widget.themed.ThemedEditText;

/**
 * User credentials screen
 *
 */

@SuppressWarnings("unused")
public abstract class LoginActivity extends AbstractActivity {

    /**
     * String resources accepted from the launching intent's message extra. Any other value in that
     * extra is ignored.
     */
    private static final int[] errorCodes = new int[] {
            AppResources.StringRes.error_network_is_off,
            AppResources.StringRes.error_server_error,
            AppResources.StringRes.error_user_not_registered,
            AppResources.StringRes.error_user_not_logined,
            AppResources.StringRes.error_account_taken
    };

    /**
     * A linear scan over the resource ids above.
     */
    static boolean isErrorCode(int code) {
        for (int i : errorCodes) {
            if (i == code) {
                return true;
            }
        }
        return false;
    }

    //View layout/bindings
    private ThemedEditText loginField;
    /**
     * All three views are set by subclasses through the setters and must be set before
     * onPostCreate, which reads both fields.
     */
    private ThemedEditText passwordField;
    private Button loginButton;

    //Internal flags
    private boolean loginPending = false;
    /**
     * loginPending is true from attemptLogin until a profile response arrives or one other failure
     * is shown. loginFailed blocks a second error message after a failed LoginResponse.
     */
    private boolean loginFailed = false;

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // -1 means the extra is absent.
        int code = getIntent().getIntExtra("message", -1);
        if (code != -1) {
            if (isErrorCode(code)) {
                showErrorResource(code);
            }
        }

        BaseApplication app = (BaseApplication) getApplication();
        // After recreation both fields are restored from the saved state. On a fresh start only
        // the login is filled, from the intent extra or else from the current user.
        if (savedInstanceState != null) {
            loginField.setText(savedInstanceState.getString("login"));
            passwordField.setText(savedInstanceState.getString("psw"));
        } else {
            String login = getIntent().getStringExtra("login");
            if (login == null) {
                login = app.getCurrentUser().login;
            }
            loginField.setText(login);
        }

        // Moves the cursor to the end of the prefilled text.
        loginField.setSelection(loginField.getText().toString().length());
        passwordField.setSelection(passwordField.getText().toString().length());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both fields are saved here so that onPostCreate can restore them.
        outState.putString("login", loginField.getText().toString());
        outState.putString("psw", passwordField.getText().toString());
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // Back navigation is enabled on every toolbar setup, so each new layout gets it.
        enableBackNavigation();
    }

    @Override
    protected void applyTheme() {
        // The layout must contain layout_top, because its background is taken from the login
        // style.
        super.applyTheme();

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();

        LoginStyle loginStyle = appTheme.login;
        findViewById(AppResources.IdRes.layout_top).setBackground(loginStyle.getBackgroundDrawable(appTheme));
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // The base class runs first, so listeners and widget callbacks see the response before the
        // login flow may finish this activity.
        super.onServerResponse(response);
        handleResponse(response);
    }

    protected void handleResponse(ServerResponse response) {
        boolean requestSuccess = response.isSuccess();
        BaseApplication application = ((BaseApplication) getApplication());

        if (response instanceof LoginResponse) {
            if (requestSuccess) {
                onLoginAccepted();
            } else {
                // On a rejected login, the user is refreshed and loginFailed is set, so failures
                // that follow do not show another error.
                application.refreshUser();
                loginFailed = true;
                handleError(response, application);
            }
        } else if (response instanceof LoadProfileResponse) {
            // The activity finishes even when loading the profile failed, and the error then
            // appears only as a toast.
            onLoginSuccess();
            if (!response.isSuccess()) {
                showToast(ServerErrorMessages.getErrorMessage(application, response));
            }
            loginPending = false;
        } else {
            // Example: while a login is pending and has not been rejected, the first failed
            // response of another type shows its error and clears loginPending, so the next such
            // failure stays silent.
            if (!requestSuccess && !loginFailed) {
                //only on login we need to print error
                if (loginPending) {
                    handleError(response, application);

                    loginPending = false;
                }
            }
        }
    }

    @Override
    public void onError(int transportId, int transportKind, int statusCode) {
        // Only errors from transport kind 0 (the server socket) are shown, and code 1005 is
        // excluded.
        if (transportKind == 0 && statusCode != 1005) {
            hideProgress();
            BaseApplication app = getZenbefenApp();
            if (app.isConnected()) {
                // The status code is narrowed to short before the lookup.
                int errorResource = ServerErrorMessages.getErrorResIdForCode(getZenbefenApp(), (short) statusCode);
                showErrorResource(errorResource);
            } else {
                showErrorResource(AppResources.StringRes.error_network_is_off);
            }
        }
    }

    /**
     * When offline, the network-off message replaces the server's own error message.
     */
    private void handleError(ServerResponse response, BaseApplication app) {
        hideProgress();

        if (app.isConnected()) {
            showMessage(ServerErrorMessages.getErrorMessage((app), response));
        } else {
            showErrorResource(AppResources.StringRes.error_network_is_off);
        }
    }

    public ThemedEditText getLoginField() {
        return loginField;
    }

    /**
     * Sets the email-address input type on every field passed in.
     */
    public void setLoginField(ThemedEditText loginField) {
        this.loginField = loginField;
        loginField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setPasswordField(ThemedEditText passwordField) {
        this.passwordField = passwordField;

        // Only IME_ACTION_GO starts a login. Other editor actions return false and keep their
        // default handling.
        passwordField.setImeActionLabel(getString(AppResources.StringRes.action_login), EditorInfo.IME_ACTION_GO);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    public void setLoginButton(Button loginButton) {
        this.loginButton = loginButton;

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Attempts to sign in with the credentials from the login form.
     * If validation fails, an error is shown and no login attempt is made.
     */
    protected void attemptLogin() {
        BaseApplication app = ((BaseApplication) getApplication());

        String email = loginField.getText().toString();
        String password = passwordField.getText().toString();

        if (!validateCredentials(email, password)) {
            return;
        }

        // Cleared so that errors from this new attempt are shown again.
        loginFailed = false;

        // The current user is replaced before the service is started.
        app.setCurrentUser(new User(email, password, true, app.serverManager.getServer()));

        loginPending = true;

        Intent intent = new Intent(this, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.LOGIN");
        // The login goes out as a started-service command with the LOGIN action, not through
        // sendAction.
        startService(intent);

        onLoginStarted();

        hideKeyboard();
    }

    /**
     * Checks run in this order: network, empty email, email format, empty password. Only the first
     * failure is shown. Example: the email "abc" passes the empty check and fails the format
     * check.
     */
    protected boolean validateCredentials(String email, String password) {
        boolean isConnected = ((BaseApplication) getApplication()).isConnected();
        if (!isConnected) {
            showErrorResource(AppResources.StringRes.error_network_is_off);
            return false;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            showErrorResource(AppResources.StringRes.error_email_empty);
            return false;
        } else if (!org.apache.commons.validator.routines.EmailValidator.getInstance().isValid(email)) {
            showErrorResource(AppResources.StringRes.error_email_validation_failed);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            showErrorResource(AppResources.StringRes.error_password_empty);
            return false;
        }
        return true;
    }

    /**
     * Records the login, opens the launch screen, finishes this activity and applies the slide
     * transition for the switch.
     */
    protected void onLoginSuccess() {
        BaseApplication app = getZenbefenApp();
        app.analytics.trackLogin();
        startActivity(app.createLaunchIntent());
        finish();
        overridePendingTransition(AppResources.AnimRes.slide_from_right, AppResources.AnimRes.slide_to_left);
    }

    /**
     * Uses the password field's window token, so the password field must already be set.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
    }

    /**
     * Shows a server error message that has already been resolved to text.
     */
    protected abstract void showMessage(String message);

    protected abstract void showToast(String message);

    /**
     * Shows an error given as a string resource id.
     */
    protected abstract void showErrorResource(int errorId);

    /**
     * Called right after the login request is started.
     */
    protected abstract void onLoginStarted();

    /**
     * The login screen never shows the connect dialog.
     */
    @Override
    protected boolean isConnectRequired() {
        return false;
    }

    /**
     * Called when the server accepts the login, before the profile arrives.
     */
    protected abstract void onLoginAccepted();

    /**
     * Called before any error is shown.
     */
    protected abstract void hideProgress();
}
