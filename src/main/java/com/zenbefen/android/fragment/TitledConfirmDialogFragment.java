/*
 * Extends the confirm dialog with a title. newTitledInstance puts the tag, title, message and a
 * continue label into the arguments. onCreateDialog reads the tag, title and message from saved
 * state or arguments and builds an alert whose positive and negative buttons notify the activity
 * and parent fragment as the parent class does. onSaveInstanceState adds the title to what the
 * parent saves.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.ThemedAlertDialog;

public class TitledConfirmDialogFragment extends ConfirmDialogFragment {


    protected String title;

    public static TitledConfirmDialogFragment newTitledInstance(String tag, String title, String message) {
        TitledConfirmDialogFragment titledConfirmDialogFragment = new TitledConfirmDialogFragment();

        Bundle arguments = new Bundle(4);
        arguments.putString("tag", tag);
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putInt("positiveText", AppResources.StringRes.action_continue);
        titledConfirmDialogFragment.setArguments(arguments);

        return titledConfirmDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // Only the tag, title and message are read here; the button labels use positiveTextRes and
        // negativeTextRes as held in the fields.
        if (savedInstanceState != null) {
            tag = savedInstanceState.getString("tag");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message", getString(AppResources.StringRes.alert_default_confirm));
        }

        return new ThemedAlertDialog.Builder().setTitle(title).setMessage(message).setPositiveButton(positiveTextRes, new ThemedAlertDialog.PositiveClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (getActivity() instanceof ConfirmPositiveListener) {
                    ((ConfirmPositiveListener) getActivity()).onConfirmed(tag);
                }
                if (getParentFragment() instanceof ConfirmPositiveListener) {
                    ((ConfirmPositiveListener) getParentFragment()).onConfirmed(tag);
                }
            }
        }).setNegativeButton(negativeTextRes, new ThemedAlertDialog.NegativeClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (getActivity() instanceof ConfirmNegativeListener) {
                    ((ConfirmNegativeListener) getActivity()).onDeclined(tag);
                }
                if (getParentFragment() instanceof ConfirmNegativeListener) {
                    ((ConfirmNegativeListener) getParentFragment()).onDeclined(tag);
                }
            }
        }).setCancelable(true, false).create(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parent saves the tag, message and button ids; only the title is added here.
        super.onSaveInstanceState(outState);

        outState.putString("title", title);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (getActivity() instanceof ConfirmCancelListener) {
            ((ConfirmCancelListener) getActivity()).onCancelled(tag);
        }
        if (getParentFragment() instanceof ConfirmCancelListener) {
            ((ConfirmCancelListener) getParentFragment()).onCancelled(tag);
        }
    }
}
