/*
 * Themed error screen that shows a message chosen by the caller, with a retry button that forwards
 * to the host activity through ResetPasswordListener. newInstance stores the message's string
 * resource id, and onViewCreated applies the theme and then puts that message into the prompt.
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
import androidx.annotation.StringRes;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.BaseFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * View gets shown if no 'internet connectivity' error occurs.
 *
 */
public class ResetPasswordNoInternetFragment extends BaseFragment {

    public ResetPasswordNoInternetFragment() {
    }

    /**
     * errorId must be a string resource id; it is stored under "message" for onViewCreated to
     * read.
     */
    public static ResetPasswordNoInternetFragment newInstance(@StringRes int errorId) {
        ResetPasswordNoInternetFragment fragment = new ResetPasswordNoInternetFragment();
        Bundle args = new Bundle();
        args.putInt("message", errorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutRes.fr_reset_password_no_internet, container, false);
        view.findViewById(AppResources.IdRes.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if the hosting activity does not implement ResetPasswordListener.
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onRetryRequested();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ((ImageView) view.findViewById(AppResources.IdRes.cover)).setColorFilter(theme.getPrimaryColor());

        TextView tv = (TextView) view.findViewById(AppResources.IdRes.prompt);
        // The style is applied before the message text is set, so the caller's message is shown in
        // the reset message style.
        ThemedTextView.applyStyle(tv, theme, theme.getTextStyle(theme.login.resetMessageTextStyle));

        Bundle arguments = getArguments();
        // Without a "message" argument the layout's own prompt text stays. With one, the
        // error_unknown fallback applies only if the stored value is not an int.
        if (arguments != null && arguments.containsKey("message")) {
            tv.setText(arguments.getInt("message", AppResources.StringRes.error_unknown));
        }
    }

}
