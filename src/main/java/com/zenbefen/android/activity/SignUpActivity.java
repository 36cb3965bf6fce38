/*
 * Registers a new account and then signs in with the same credentials. Subclasses bind the login
 * field, password field and sign-up button, and supply progress, error display and onLoginSuccess.
 * submitRegistration validates input, stores a new User on the application and starts the REGISTER
 * service. A RegisterResponse then triggers a LoginAction, and a LoadProfileResponse leads through
 * onProfileLoaded to onAddEnergy, which opens the next screen and closes this one. accountTaken
 * and errorShown are reset on each submit and decide which error shows and where the user lands.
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
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.util.ServerErrorMessages;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedEditText;

import org.apache.commons.validator.routines.EmailValidator;

public abstract class SignUpActivity extends AbstractActivity {

    /**
     * Set only through the bind methods. onPostCreate, onSaveInstanceState, submitRegistration and
     * hideKeyboard dereference these fields, so subclasses must bind them before those run.
     */
    private ThemedEditText loginField;
    private ThemedEditText passwordField;
    private ThemedButton signupButton;
    /**
     * Set when registration fails with code 4. A failed follow-up login then reports a taken
     * account, and a successful one leads to the launch intent instead of home.
     */
    protected boolean accountTaken;
    /**
     * Set once a specific error has been shown for the current attempt, so the generic branch in
     * handleResponse does not show a second one.
     */
    private boolean errorShown = false;

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //refresh user fields
        if (savedInstanceState != null) {
            loginField.setText(savedInstanceState.getString("login"));
            passwordField.setText(savedInstanceState.getString("psw"));
        }

        // Puts the cursor at the end of each restored or prefilled text.
        loginField.setSelection(loginField.getText().toString().length());
        passwordField.setSelection(passwordField.getText().toString().length());
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The password is saved along with the login, so both fields survive recreation.
        state.putString("login", loginField.getText().toString());
        state.putString("psw", passwordField.getText().toString());
    }

    @Override
    protected boolean isConnectRequired() {
        return false;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        enableBackNavigation();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        LoginStyle loginStyle = appTheme.login;

        // Background comes from the theme's login style drawable, not a plain colour.
        View topLayout = findViewById(R.id.layout_top);
        topLayout.setBackground(loginStyle.getBackgroundDrawable(appTheme));
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        handleResponse(response);
    }

    protected void handleResponse(ServerResponse response) {
        boolean isSuccess = response.isSuccess();
        BaseApplication app = (BaseApplication) getApplication();

        if (response instanceof LoginResponse) {
            // A failed login refreshes the application's user, then names a taken account when
            // registration reported one and otherwise shows the server's message.
            if (isSuccess) {
                onLoginSuccess();
            } else {
                app.refreshUser();

                hideProgress();
                errorShown = true;
                if (accountTaken) {
                    showErrorResource(R.string.error_account_taken);
                } else {
                    showErrorMessage(
                            ServerErrorMessages.getErrorMessage(app, response));
                }
            }
        } else if (response instanceof RegisterResponse) {
            if (response.isSuccess()) {
                User user = app.getCurrentUser();
                sendAction(new LoginAction(user.login, user.password, app.getAppName()));
            } else {
                // Code 4 is handled as the account already existing: the same credentials are
                // still tried as a login, and accountTaken shapes the outcome.
                if (response.getCode() == 4) {
                    accountTaken = true;
                    User user = app.getCurrentUser();
                    sendAction(new LoginAction(user.login, user.password, app.getAppName()));
                } else {
                    errorShown = true;
                    hideProgress();
                    showErrorMessage(
                            ServerErrorMessages.getErrorMessage(app, response));
                    app.refreshUser();
                }
            }
        } else if (response instanceof LoadProfileResponse) {
            // onProfileLoaded runs even when loading failed, and the error message shows after it.
            onProfileLoaded((LoadProfileResponse) response);
            if (!response.isSuccess()) {
                showErrorMessage(ServerErrorMessages.getErrorMessage(app, response));
            }
        } else {
            // Other failures show a message only if none was shown for this attempt; when offline,
            // the network-off message is used instead.
            if (!isSuccess && !errorShown) {
                hideProgress();
                if (app.isConnected()) {
                    showErrorMessage(
                            ServerErrorMessages.getErrorMessage(app, response));
                } else {
                    showErrorResource(R.string.error_network_is_off);
                }
            }
        }
    }

    @Override
    public void onError(int transportId, int transportKind, int statusCode) {
        // Only transport kind 0 (the server socket) is handled. statusCode 1005 returns early,
        // without hiding progress or showing anything.
        if (transportKind == 0) {
            if (statusCode == 1005) {
                return;
            }
            hideProgress();

            BaseApplication app = getZenbefenApp();
            if (app.isConnected()) {
                // The code is narrowed to short for the lookup, so values above 32767 wrap.
                showErrorResource(ServerErrorMessages.getErrorResIdForCode(app, (short)statusCode));
            } else {
                showErrorResource(R.string.error_network_is_off);
            }
        }
    }

    /**
     * By default moves straight on; subclasses can override to use the loaded profile.
     */
    protected void onProfileLoaded(LoadProfileResponse response) {
        onAddEnergy();
    }

    public void bindLoginField(ThemedEditText field) {
        this.loginField = field;
        // Requests the email-address keyboard for the login.
        loginField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void bindPasswordField(ThemedEditText field) {
        this.passwordField = field;

        // The keyboard's Go key, labelled as sign-up, submits the same way as the button.
        passwordField.setImeActionLabel(getString(R.string.action_signup), EditorInfo.IME_ACTION_GO);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO ) {
                    submitRegistration();
                    return true;
                }
                return false;
            }
        });
    }

    public void bindSignupButton(ThemedButton button) {
        this.signupButton = button;
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
    }

    /**
     * Only valid input goes further. Both flags reset for the new attempt, and the new User with
     * the server URL becomes the current user that the REGISTER service and the later LoginAction
     * read. Progress then shows while the keyboard hides.
     */
    protected void submitRegistration() {
        BaseApplication zenbefenApp = (BaseApplication) getApplication();
        String login = loginField.getText().toString();
        String password = passwordField.getText().toString();

        if (validateInput(login, password)) {
            errorShown = false;
            accountTaken = false;
            zenbefenApp.setCurrentUser(new User(login, password, true, zenbefenApp.serverManager.getServerUrl()));

            Intent intent = new Intent(SignUpActivity.this, CommunicationService.class);
            intent.setAction("com.zenbefen.android.service.REGISTER");
            startService(intent);

            showProgress();
            hideKeyboard();
        }
    }

    /**
     * Checks run in order and stop at the first failure with one message: connectivity, empty
     * email, email format, empty password. For login "" the empty-email message shows and the
     * format check is never reached. The password is checked only for being non-empty.
     */
    protected boolean validateInput(String login, String password) {
        BaseApplication app = (BaseApplication) getApplication();

        if (!app.isConnected()) {
            showErrorResource(R.string.error_network_is_off);
            return false;
        }

        if (TextUtils.isEmpty(login)) {
            showErrorResource(R.string.error_email_empty);
            return false;
        }

        if (!EmailValidator.getInstance().isValid(login)) {
            showErrorResource(R.string.error_email_validation_failed);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showErrorResource(R.string.error_password_empty);
            return false;
        }

        return true;
    }

    /**
     * Syncs the analytics user, then opens the launch intent after a taken-account login or the
     * home intent otherwise, and closes with a slide transition.
     */
    protected void onAddEnergy() {
        BaseApplication app = getZenbefenApp();
        app.analytics.syncUser();

        if (accountTaken) {
            startActivity(app.createLaunchIntent());
        } else {
            startActivity(app.getHomeIntent());
        }

        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Uses the password field's window token, so the password field must be bound.
     */
    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
    }

    protected abstract void onLoginSuccess();

    protected abstract void showProgress();

    protected abstract void hideProgress();

    protected abstract void showErrorResource(@StringRes int textResId);

    protected abstract void showErrorMessage(String errorMessage);
}
