/*
 * Shows the confirmation screen after a reset email has been submitted, themed from the current
 * AppTheme, with a back button that returns the submitted address to the host activity. The
 * address travels in the "email" argument set by newInstance. It is read when the view is created
 * and passed to ResetPasswordListener.onBackRequested.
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
import com.zenbefen.android.fragment.BaseFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ResetPasswordSuccessFragment extends BaseFragment {

    private String email;

    public static ResetPasswordSuccessFragment newInstance(String email) {
        ResetPasswordSuccessFragment fragment = new ResetPasswordSuccessFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fr_reset_password_success, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, email stays null, and that null is what onBackRequested receives.
            email = args.getString("email");
        }

        View button = view.findViewById(IdRes.back_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // If the fragment is detached or the host does not implement
                // ResetPasswordListener, the click does nothing.
                if (activity instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) activity).onBackRequested(email);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();

        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ((ImageView) view.findViewById(IdRes.cover)).setColorFilter(theme.getPrimaryColor());
        // The title uses the same resetMessageTextStyle as the prompt on the start screen.
        ThemedTextView.applyStyle((TextView) view.findViewById(IdRes.title), theme,
                theme.getTextStyle(theme.login.resetMessageTextStyle));
    }
}
