/*
 * Shows an alert with a title, a message and an OK button, and plays a sound while the dialog is
 * in the foreground. newInstance stores the inputs as arguments. onCreateDialog reads saved state
 * in preference to them and fills in defaults, and onSaveInstanceState writes the resolved values
 * back so a recreated dialog shows the same text. The sound starts in onResume and stops in
 * onPause.
 */
package com.zenbefen.android.fragment;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.app.Dialog;
import android.text.TextUtils;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.ThemedAlertDialog;

public final class NotificationDialog extends BaseDialogFragment {

    public static NotificationDialog newInstance(String title,
                                                 String message,
                                                 Uri sound) {
        NotificationDialog fragment = new NotificationDialog();

        Bundle args = new Bundle(3);
        args.putString("title", title);
        args.putString("message", message);
        args.putParcelable("soundUri", sound);

        fragment.setArguments(args);
        return fragment;
    }

    private String message;
    private String title;
    private Ringtone ringtone;
    private Uri soundUri;

    public NotificationDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state holds the values with defaults already applied, so it takes priority over
        // the original arguments.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }

        if (args != null) {
            title = args.getString("title");
            message = args.getString("message");
            soundUri = args.getParcelable("soundUri");
        }

        // A missing sound falls back to the system default notification sound, so onResume still
        // has a URI to play.
        if (soundUri == null) {
            soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        }

        // A null or empty message gets the empty-push prompt; a null or empty title gets the
        // project title.
        if (TextUtils.isEmpty(message)) {
            message = getString(AppResources.StringRes.prompt_empty_push);
        }
        if (TextUtils.isEmpty(title)) {
            title = getString(AppResources.StringRes.title_project);
        }

        Dialog alertDialog;
        Context context = getContext();

        alertDialog = new ThemedAlertDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok)
                .create(context);

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
        outState.putString("title", title);
        outState.putParcelable("soundUri", soundUri);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (soundUri != null) {
            Context context = getContext();

            // A new Ringtone is created on every resume; getRingtone returns null when the URI
            // cannot be played, and then no sound plays.
            ringtone = RingtoneManager.getRingtone(context, soundUri);
            if (ringtone != null) {
                // Playback errors are printed and the dialog stays up.
                try {
                    ringtone.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the sound when the dialog leaves the foreground; the next resume creates and
        // starts a fresh one.
        if (ringtone != null) {
            try {
                ringtone.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
