/*
 * Collects an email address to start a password reset, sends it through CommunicationService and
 * reports the outcome to the host activity through ResetPasswordListener. The send button is
 * enabled only while the field holds a valid email. A click checks connectivity, sets the sending
 * flag, stores the email as the current user's login and starts the reset intent. Replies arrive
 * in onServerResponse and transport failures in onError, and the sending flag decides whether an
 * unrelated response or error should change this screen.
 */
package com.zenbefen.android.fragment.resetpassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.AppResources.IdRes;
import com.zenbefen.android.AppResources.LayoutRes;
import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.CommunicationFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.ServerErrorMessages;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;

import org.apache.commons.validator.routines.EmailValidator;

public class ResetPasswordStartFragment extends CommunicationFragment {

    private ThemedEditText loginField;
    private ThemedButton resetButton;
    private TextView errorText;
    private TextView scanQrLink;

    /**
     * True from the send click until a ResetPasswordResponse or a kind-0 transport error arrives.
     * Other responses and errors act on loading and the service only while it is set.
     */
    private boolean sending = false;
    /**
     * Holds the address captured at send time, so the success callback reports what was submitted
     * even if the field is edited afterwards.
     */
    private String email;

    /**
     * The email is stored under the "email" argument key and copied into the field in
     * onViewCreated, which also lets the text watcher set the button state for it.
     */
    public static ResetPasswordStartFragment newInstance(String email) {
        ResetPasswordStartFragment fragment = new ResetPasswordStartFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fr_reset_password_start, container, false);

        loginField = (ThemedEditText) view.findViewById(IdRes.reset_login);
        loginField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        loginField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit, including the prefilled text set in onViewCreated, by which time
            // resetButton is assigned. An empty or malformed address disables the button and sets
            // it to half opacity.
            @Override
            public void afterTextChanged(Editable s) {
                String etLogin = s.toString();
                if (EmailValidator.getInstance().isValid(etLogin)) {
                    resetButton.setEnabled(true);
                    resetButton.setAlpha(1F);
                } else {
                    resetButton.setEnabled(false);
                    resetButton.setAlpha(0.5F);
                }
            }
        });

        scanQrLink = (TextView) view.findViewById(IdRes.action_scan_qr);
        scanQrLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) activity).onScanQrRequested();
                }
            }
        });

        errorText = (TextView) view.findViewById(IdRes.txt_error);

        resetButton = (ThemedButton) view.findViewById(IdRes.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // When offline, the error text is set but its visibility is left unchanged, and no
                // request is sent, so sending stays false.
                if (!DimensionUtils.isNetworkConnected(context)) {
                    errorText.setText(StringRes.error_network_is_off_try);
                    return;
                }

                // Hides any earlier error before the new request starts.
                errorText.setVisibility(View.GONE);

                sending = true;
                email = loginField.getText().toString();

                Activity activity = getActivity();

                if (activity instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) activity).onLoadingStarted();
                }

                ((BaseApplication) activity.getApplication()).getCurrentUser().login = email;

                Intent intent = CommunicationService.createResetStartIntent(activity, email);
                activity.startService(intent);

                // The button stays disabled until showSendButton restores it on a reply or an
                // error, which blocks duplicate requests while one is pending.
                resetButton.setText(StringRes.action_sending);
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.5F);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();

        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ThemedTextView.applyStyle((TextView) view.findViewById(IdRes.prompt), theme,
                theme.getTextStyle(theme.login.resetMessageTextStyle));
        ThemedTextView.applyStyle(scanQrLink, theme,
                theme.getTextStyle(theme.login.forgotPasswordLinkTextStyle));
        scanQrLink.setTextColor(theme.getPrimaryColor());

        Bundle args = getArguments();
        if (args != null) {
            loginField.setText(args.getString("email"));
            // Places the cursor after the prefilled address.
            loginField.setSelection(loginField.getText().length());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        InputMethodManager imm = (InputMethodManager) loginField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        loginField.requestFocus();
        if (imm != null) {
            // Requesting focus and forcing the soft input opens the keyboard each time the screen
            // resumes.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        if (response instanceof ResetPasswordResponse) {
            if (getActivity() instanceof ResetPasswordListener) {
                ((ResetPasswordListener) getActivity()).onLoadingFinished();
            }
            // Loading ends for every reset response, but the screen reacts only to type 0. For
            // example, a failed type 0 response with code 6 re-enables the button and shows
            // error_reset_token_sent, and any other failed code shows error_unknown.
            if (((ResetPasswordResponse) response).getType() == 0) {
                if (response.isSuccess()) {
                    if (getActivity() instanceof ResetPasswordListener) {
                        ((ResetPasswordListener) getActivity()).onEmailSubmitted(email);
                    }
                } else {
                    showSendButton();

                    errorText.setVisibility(View.VISIBLE);
                    if (response.getCode() == 6) {
                        errorText.setText(StringRes.error_reset_token_sent);
                    } else {
                        errorText.setText(StringRes.error_unknown);
                    }
                }
            }
            // The flag is cleared for every reset response, including types other than 0.
            sending = false;
        } else {
            // Any other response restores the button. Only while a request is pending does it also
            // end loading, show the mapped error on failure and stop CommunicationService.
            showSendButton();
            if (sending) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onLoadingFinished();
                }
                if (!response.isSuccess()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(ServerErrorMessages.getErrorResId(this, response));
                }
                getActivity().stopService(new Intent(getActivity(), CommunicationService.class));
            }
        }
    }

    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        //ignore
    }

    @Override
    public void onError(int transportId, int transportKind, int statusCode) {
        if (sending) {
            // During a pending request, only errors from transport kind 0 (the server socket) are
            // shown as a connection failure.
            if (transportKind == 0) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(StringRes.error_connect_to_server);

                showSendButton();
                // Clearing the flag means later transport errors and unrelated responses no longer
                // end loading or stop the service.
                sending = false;

                Activity activity = getActivity();
                if (activity instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) activity).onLoadingFinished();
                }
                getActivity().stopService(new Intent(activity, CommunicationService.class));
            }
        }
    }

    /**
     * Every path that ends a request calls this, so the button returns to its idle label, enabled
     * state and full opacity.
     */
    private void showSendButton() {
        resetButton.setText(StringRes.action_send);
        resetButton.setEnabled(true);
        resetButton.setAlpha(1F);
    }
}
