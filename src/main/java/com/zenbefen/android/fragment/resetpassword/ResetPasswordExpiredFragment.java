/*
 * Shows the expired-link screen of the password reset flow, themed from the current AppTheme, with
 * a single button that asks the hosting activity for a fresh link. The host is reached only
 * through ResetPasswordListener, so an activity that does not implement it gets no callback.
 * Server responses and connection changes are ignored here.
 */
package com.zenbefen.android.fragment.resetpassword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.AppResources.IdRes;
import com.zenbefen.android.AppResources.LayoutRes;
import com.zenbefen.android.fragment.CommunicationFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

public class ResetPasswordExpiredFragment extends CommunicationFragment {

    private TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fr_reset_password_expired, container, false);

        errorText = (TextView) view.findViewById(IdRes.txt_error);

        View button = view.findViewById(IdRes.new_link_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // getActivity() is null once the fragment is detached, which makes the instanceof
                // check false, so a late click does nothing instead of throwing.
                if (activity instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) activity).onRefreshRequested();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();

        // The body background colour is stored in the theme as a string and converted through
        // parseColor before it is applied.
        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ((ImageView) view.findViewById(IdRes.cover)).setColorFilter(theme.getPrimaryColor());
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        //ignore
    }

    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        //ignore
    }
}
