/*
 * Shows a non-cancelable, transparent progress spinner that closes itself once the application
 * reports the server connected. The layout is inflated here, the base class then calls applyTheme
 * on the new view, and onStart clears the window background after the base has sized the window.
 */
package com.zenbefen.android.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;

public final class ConnectingDialog extends ProjectThemedDialogFragment {

    private ProgressBar progressBar;

    public ConnectingDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close it, so only dismissal from code, such as the
        // check in onResume, removes it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutRes.dlg_progress, container, false);
        // Must be assigned here because the base onViewCreated calls applyTheme, which tints this
        // bar, right after this view is returned.
        progressBar = rootView.findViewById(AppResources.IdRes.progress);
        return rootView;
    }

    @Override
    protected void applyTheme(View contentView, AppTheme theme, ProjectStyle style) {
        contentView.setBackgroundColor(Color.TRANSPARENT);
        progressBar.getIndeterminateDrawable().setColorFilter(
                theme.parseColor(style.getLoaderIndicatorColor(), style.getLoaderIndicatorAlpha()),
                PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onStart() {
        // The base onStart runs first and sets the wrap-content window size; clearing the window
        // background afterwards leaves only the spinner visible.
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        BaseApplication application = (BaseApplication) activity.getApplication();
        // Closes itself when resumed while the application reports the server connected. The
        // state-loss variant avoids an exception if the state has already been saved.
        if (application.isServerConnected()) {
            dismissAllowingStateLoss();
        }
    }

}
