/*
 * Shows a themed alert asking for confirmation and reports the choice, keyed by a string tag, to
 * the hosting activity and to the parent fragment, whichever implements the matching listener.
 * Factory methods put the tag, message and button text resources into the arguments bundle.
 * onCreateDialog reads them back from saved state when present, otherwise from the arguments.
 * onSaveInstanceState writes the current fields, so a recreated dialog shows the same text.
 * Positive, negative and cancel events each go to their own interface; ConfirmListener bundles the
 * two button callbacks.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.themes.ThemedAlertDialog;

public class ConfirmDialogFragment extends BaseDialogFragment {

    protected String tag;
    protected String message;
    /**
     * These defaults apply whenever the bundle has no positiveText or negativeText key.
     */
    protected int positiveTextRes = AppResources.StringRes.action_ok;
    protected int negativeTextRes = AppResources.StringRes.action_cancel;

    public static ConfirmDialogFragment newInstance(String tag) {
        // The calls chain newInstance → newInstanceWithMessage → newInstanceWithPositive, so a
        // bare tag gives the default message with OK and Cancel.
        return newInstanceWithMessage(tag, null);
    }

    public static ConfirmDialogFragment newInstanceWithMessage(String tag, String message) {
        return newInstanceWithPositive(tag, message, AppResources.StringRes.action_ok);
    }

    public static ConfirmDialogFragment newInstanceWithPositive(String tag, String message, int positiveText) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

        Bundle arguments = new Bundle(1);
        arguments.putString("tag", tag);
        arguments.putInt("positiveText", positiveText);
        // With no message key, onCreateDialog falls back to alert_default_confirm.
        if (message != null) {
            arguments.putString("message", message);
        }
        confirmDialogFragment.setArguments(arguments);

        return confirmDialogFragment;
    }

    public static ConfirmDialogFragment newInstanceWithButtons(String tag, String message, int positiveText, int negativeText) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

        Bundle arguments = new Bundle(1);
        arguments.putString("tag", tag);
        arguments.putInt("positiveText", positiveText);
        // Passing -1 as negativeText yields a dialog with only the positive button.
        arguments.putInt("negativeText", negativeText);
        if (message != null) {
            arguments.putString("message", message);
        }
        confirmDialogFragment.setArguments(arguments);

        return confirmDialogFragment;
    }

    /**
     * The text depends on hasSharedToken: true gives the shared-app message with an exit button,
     * false gives the logout message and button. The fixed tag "logout" lets listeners tell this
     * dialog apart.
     */
    public static ConfirmDialogFragment newLogoutInstance(BaseApplication application) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

        Bundle arguments = new Bundle(3);
        arguments.putString("tag", "logout");
        arguments.putString("message",
                application.getString(application.hasSharedToken() ? AppResources.StringRes.alert_confirm_shared_app_logout
                        : AppResources.StringRes.alert_logout_confirm));
        arguments.putInt("positiveText", application.hasSharedToken() ? AppResources.StringRes.action_exit : AppResources.StringRes.action_logout);
        confirmDialogFragment.setArguments(arguments);

        return confirmDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments, so values written by
        // onSaveInstanceState survive recreation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            tag = savedInstanceState.getString("tag");
            message = savedInstanceState.getString("message", getString(AppResources.StringRes.alert_default_confirm));
            positiveTextRes = savedInstanceState.getInt("positiveText", positiveTextRes);
            negativeTextRes = savedInstanceState.getInt("negativeText", negativeTextRes);
        }

        ThemedAlertDialog.Builder builder = new ThemedAlertDialog.Builder().setMessage(message).setPositiveButton(positiveTextRes, new ThemedAlertDialog.PositiveClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // Both the activity and the parent fragment are notified when both implement the
                // listener, with the activity first.
                if (getActivity() instanceof ConfirmPositiveListener) {
                    ((ConfirmPositiveListener) getActivity()).onConfirmed(tag);
                }
                if (getParentFragment() instanceof ConfirmPositiveListener) {
                    ((ConfirmPositiveListener) getParentFragment()).onConfirmed(tag);
                }
            }
        });

        // -1 hides the negative button
        if (negativeTextRes != -1) {
            builder.setNegativeButton(negativeTextRes, new ThemedAlertDialog.NegativeClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    if (getActivity() instanceof ConfirmNegativeListener) {
                        ((ConfirmNegativeListener) getActivity()).onDeclined(tag);
                    }
                    if (getParentFragment() instanceof ConfirmNegativeListener) {
                        ((ConfirmNegativeListener) getParentFragment()).onDeclined(tag);
                    }
                }
            });
        }

        return builder.create(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("tag", tag);
        outState.putString("message", message);
        outState.putInt("positiveText", positiveTextRes);
        outState.putInt("negativeText", negativeTextRes);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling without pressing a button is reported through onCancelled, separate from
        // onDeclined.
        if (getActivity() instanceof ConfirmCancelListener) {
            ((ConfirmCancelListener) getActivity()).onCancelled(tag);
        }
        if (getParentFragment() instanceof ConfirmCancelListener) {
            ((ConfirmCancelListener) getParentFragment()).onCancelled(tag);
        }
    }

    public interface ConfirmListener extends ConfirmPositiveListener, ConfirmNegativeListener {

    }

    public interface ConfirmPositiveListener {
        void onConfirmed(String tag);
    }

    public interface ConfirmNegativeListener {
        void onDeclined(String tag);
    }

    public interface ConfirmCancelListener {
        void onCancelled(String tag);
    }

}
