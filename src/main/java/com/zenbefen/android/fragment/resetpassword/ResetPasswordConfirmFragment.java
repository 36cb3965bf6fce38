/*
 * Screen where the user enters a new password twice and sends it as a reset-confirm request
 * through CommunicationService, together with the email and token from its arguments. Two text
 * watchers keep the reset button disabled, at half opacity, until the input is valid. submitReset
 * checks that the fields match and that the network is up, sets resetPending, tells the host
 * activity that loading started and starts the service. Replies arrive in onServerResponse and
 * onError, which end the loading state, re-enable the button or show an error, and report success
 * to the host through ResetPasswordListener.
 */
package com.zenbefen.android.fragment.resetpassword;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.CommunicationFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.ServerErrorMessages;
import com.zenbefen.android.widget.themed.PasswordThemedEditText;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Fragment allows to choose new user password.
 *
 */
public class ResetPasswordConfirmFragment extends CommunicationFragment {

    private PasswordThemedEditText newPassword;
    private PasswordThemedEditText confirmPassword;
    private TextView errorText;
    private ThemedButton resetButton;

    /**
     * Read from the arguments in onViewCreated and sent with the request; email is also reported
     * to the host on success.
     */
    private String email;
    private String token;

    /**
     * Set by submitReset. Generic responses and transport errors are handled only while it is
     * true, and only the type 2 reset response clears it.
     */
    private boolean resetPending = false;

    public ResetPasswordConfirmFragment() {
    }

    public static ResetPasswordConfirmFragment newInstance(String email, String token) {
        ResetPasswordConfirmFragment fragment = new ResetPasswordConfirmFragment();
        Bundle args = new Bundle(2);
        args.putString("email", email);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutRes.fr_reset_password_confirm, container, false);

        resetButton = (ThemedButton) view.findViewById(AppResources.IdRes.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReset();
            }
        });

        errorText = (TextView) view.findViewById(AppResources.IdRes.txt_error);

        newPassword = (PasswordThemedEditText) view.findViewById(AppResources.IdRes.reset_psw);
        newPassword.addTextChangedListener(passwordWatcher);
        confirmPassword = (PasswordThemedEditText) view.findViewById(AppResources.IdRes.reset_psw_confirm);
        confirmPassword.addTextChangedListener(passwordWatcher);

        // Starts disabled because both fields start empty; passwordWatcher enables it once both
        // have text.
        resetButton.setEnabled(false);
        resetButton.setAlpha(0.5f);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        TextView tv = (TextView) view.findViewById(AppResources.IdRes.prompt);
        ThemedTextView.applyStyle(tv, theme, theme.getTextStyle(theme.login.resetMessageTextStyle));

        // Read here, once the view exists, so both values are set before the button can be
        // clicked.
        Bundle arguments = getArguments();
        if (arguments != null) {
            email = arguments.getString("email");
            token = arguments.getString("token");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the new-password field only if neither field already has focus, so a restored
        // focus is kept; both branches toggle the soft keyboard.
        if (!newPassword.isFocused() && !confirmPassword.isFocused()) {
            newPassword.requestFocus();
            InputMethodManager imm = (InputMethodManager) newPassword.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) newPassword.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onConnectionStateChanged(boolean isOnline) {
        //do nothing
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        if (response instanceof ResetPasswordResponse) {
            ResetPasswordResponse resetPasswordResponse = (ResetPasswordResponse) response;
            // Only reset responses of type 2 are handled, whether or not a reset is pending; other
            // types are ignored.
            if (resetPasswordResponse.getType() == 2) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onLoadingFinished();
                }

                // Success hands the email to the host; failure re-enables the button and shows the
                // expired-token message.
                if (response.isSuccess()) {
                    if (getActivity() instanceof ResetPasswordListener) {
                        ((ResetPasswordListener) getActivity()).onPasswordResetDone(email);
                    }
                } else {
                    resetButton.setEnabled(true);
                    resetButton.setAlpha(1.0f);

                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(AppResources.StringRes.error_reset_token_expired);
                }

                resetPending = false;
            }
        } else {
            // Any other response while a reset is pending counts as its failure: loading ends, the
            // button is re-enabled and the server's error text is shown.
            if (resetPending) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onLoadingFinished();
                }

                if (response.getCode() == 6) {
                    if (getActivity() instanceof ResetPasswordListener) {
                        ((ResetPasswordListener) getActivity()).onLoadingFinished();
                    }
                }

                resetButton.setEnabled(true);
                resetButton.setAlpha(1.0f);

                errorText.setVisibility(View.VISIBLE);
                // ServerErrorMessages picks the message resource based on the response.
                errorText.setText(ServerErrorMessages.getErrorResId(this, response));
            }
        }
    }

    @Override
    public void onError(int transportId, int transportKind, int statusCode) {
        // Transport errors matter only while a reset is pending; every code re-enables the button
        // and shows the connection message.
        if (resetPending) {
            // these error codes also end the loading state
            if (statusCode == 1005
                    || statusCode == 1001
                    || statusCode == 1002
                    || statusCode == 2003) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onLoadingFinished();
                }
            }

            resetButton.setEnabled(true);
            resetButton.setAlpha(1.0f);

            errorText.setVisibility(View.VISIBLE);
            errorText.setText(AppResources.StringRes.error_connect_to_server);
        }
    }

    /**
     * Checks run in order, mismatch first and then network. Only when both pass does it clear the
     * error, mark the reset pending, notify the host and start the service.
     */
    private void submitReset() {
        String password = newPassword.getText().toString();
        if (!TextUtils.equals(password, confirmPassword.getText().toString())) {
            errorText.setText(AppResources.StringRes.error_password_match);
            errorText.setVisibility(View.VISIBLE);

            // From now on each edit re-checks equality, so the mismatch message clears as soon as
            // the fields match.
            newPassword.addTextChangedListener(matchWatcher);
            confirmPassword.addTextChangedListener(matchWatcher);

            return;
        }

        Context context = newPassword.getContext();

        if (!DimensionUtils.isNetworkAvailable(context)) {
            errorText.setText(AppResources.StringRes.error_network_is_off_try);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.GONE);

        // Set before the request starts so that any reply arriving is treated as belonging to this
        // submission.
        resetPending = true;

        Activity activity = getActivity();
        if (activity instanceof ResetPasswordListener) {
            ((ResetPasswordListener) activity).onLoadingStarted();
        }

        ((BaseApplication) activity.getApplication()).getCurrentUser().login = email;
        // The request carries the email, the token and the typed password; the button then stays
        // disabled until a reply or an error re-enables it.
        activity.startService(CommunicationService.createResetConfirmIntent(activity, email, token, password));

        resetButton.setEnabled(false);
        resetButton.setAlpha(0.5f);
    }

    /**
     * Enables the button only when both fields are non-empty; it does not compare them.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(newPassword.getText()) || TextUtils.isEmpty(confirmPassword.getText())) {
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.5f);
            } else {
                resetButton.setEnabled(true);
                resetButton.setAlpha(1.0f);
            }
        }
    };

    /**
     * Added after passwordWatcher, so it is called after it on each edit and its button state is
     * the one that remains. For example, "abc" against "abd" is enabled by passwordWatcher, then
     * disabled here.
     */
    private TextWatcher matchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Equal fields hide the error and enable the button when non-empty; unequal ones
            // disable it and show the mismatch message.
            if (TextUtils.equals(newPassword.getText(), confirmPassword.getText())) {
                boolean filled = !TextUtils.isEmpty(newPassword.getText());
                resetButton.setEnabled(filled);
                resetButton.setAlpha(filled ? 1.0f : 0.5f);

                errorText.setVisibility(View.GONE);
            } else {
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.5f);

                errorText.setText(AppResources.StringRes.error_password_match);
                errorText.setVisibility(View.VISIBLE);
            }
        }
    };

}
