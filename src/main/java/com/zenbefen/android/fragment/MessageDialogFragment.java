/*
 * Shows a themed alert with a message, an optional title and an OK button. Its dismissal is
 * forwarded to the host activity or parent fragment if either implements
 * DialogInterface.OnDismissListener. Text comes from saved state or, on first creation, the
 * arguments. newInstance sets only a plain message, but title and messageResId are read whenever
 * present.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.themes.ThemedAlertDialog;

public final class MessageDialogFragment extends BaseDialogFragment {

    public static MessageDialogFragment newInstance(String message) {
        MessageDialogFragment dialogFragment = new MessageDialogFragment();

        Bundle arguments = new Bundle(1);
        arguments.putString("message", message);
        dialogFragment.setArguments(arguments);

        return dialogFragment;
    }

    private String message;
    private String title;
    /**
     * -1 means no message resource, so the plain message string is shown instead.
     */
    private int messageResId = -1;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
            title = savedInstanceState.getString("title");
            messageResId = savedInstanceState.getInt("messageResId", -1);
        }

        Context context = getContext();

        ThemedAlertDialog.Builder builder = new ThemedAlertDialog.Builder()
                .setPositiveButton(android.R.string.ok);
        if (messageResId != -1) {
            // The resource text is flattened with toString, which drops any styling, and newlines
            // become <br/> so they survive HTML parsing, which would otherwise collapse them.
            builder.setMessage(Html.fromHtml(context.getText(messageResId).toString().replace("\n", "<br/>")));
        } else {
            builder.setMessage(message);
        }
        // A null or empty title leaves the alert without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        return builder.create(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("message", message);
        outState.putInt("messageResId", messageResId);
        outState.putString("title", title);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The activity and the parent fragment are both notified when both implement the listener.
        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
        if (getParentFragment() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getParentFragment()).onDismiss(dialog);
        }
    }
}
