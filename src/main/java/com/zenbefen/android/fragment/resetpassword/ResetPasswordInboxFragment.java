/*
 * Themed screen that tells the user to check their inbox, with a back button and a scan-QR button
 * that both forward to the host activity through ResetPasswordListener. onCreateView wires the
 * buttons and keeps the scan button in a field. onViewCreated then applies the theme's background,
 * cover tint and text styles, and tints that button.
 */
package com.zenbefen.android.fragment.resetpassword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.BaseFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Fragment displays message to check user email inbox.
 *
 */
public class ResetPasswordInboxFragment extends BaseFragment {

    /**
     * Kept as a field because onViewCreated tints it after onCreateView has assigned it.
     */
    private OffsetImageButton scanQrButton;

    public ResetPasswordInboxFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutRes.fr_reset_password_inbox, container, false);
        view.findViewById(AppResources.IdRes.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back passes null as the email; nothing happens if the activity does not
                // implement the listener.
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onBackRequested(null);
                }
            }
        });
        scanQrButton = (OffsetImageButton) view.findViewById(AppResources.IdRes.scan_qr_button);
        scanQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR scan request goes only to the host activity; this fragment does no
                // scanning itself.
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onScanQrRequested();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        // The background colour comes from the current theme's body widget settings, read when the
        // view is created.
        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ((ImageView) view.findViewById(AppResources.IdRes.cover)).setColorFilter(theme.getPrimaryColor());

        // The title style is fetched once here for the scan button's tint, so the button takes the
        // title's colour.
        TextStyle textStyle = theme.getTextStyle(theme.login.resetTitleTextStyle);

        TextView tv = (TextView) view.findViewById(AppResources.IdRes.title);
        ThemedTextView.applyStyle(tv, theme, theme.getTextStyle(theme.login.resetTitleTextStyle));

        tv = (TextView) view.findViewById(AppResources.IdRes.prompt);
        ThemedTextView.applyStyle(tv, theme, theme.getTextStyle(theme.login.resetMessageTextStyle));

        scanQrButton.setColorFilter(theme.parseColor(textStyle));
    }

}
