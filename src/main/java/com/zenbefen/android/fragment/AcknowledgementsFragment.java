/*
 * Builds an acknowledgements screen: one license_item row per library from LibraryList.getAll(),
 * added to the layout_top container and styled with the current theme. onCreateView inflates the
 * root and hands the container to addLibraryViews. That method sets the background, looks up the
 * title and subtitle text styles once and reuses them for every row. One extra row holding only
 * additional text is appended for a single package name. startActivity is overridden so that view
 * intents carrying a URI open in WebViewActivity with the default theme rather than being started
 * as given.
 */
package com.zenbefen.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.activity.WebViewActivity;
import com.zenbefen.android.model.license.Library;
import com.zenbefen.android.model.license.LibraryList;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.List;

public final class AcknowledgementsFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View rootView = inflater.inflate(AppResources.LayoutRes.fr_acknowledgements, container, false);

        // The cast expects layout_top to be a LinearLayout in fr_acknowledgements.
        LinearLayout listLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.layout_top);
        addLibraryViews(inflater, listLayout, LibraryList.getAll());

        return rootView;
    }

    private void addLibraryViews(@NonNull LayoutInflater inflater,
                                 @NonNull LinearLayout listLayout,
                                 @NonNull List<Library> libraryList) {

        // The theme is read once per call, so the rows keep the colours of the theme current when
        // the view was created.
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        listLayout.setBackgroundColor(theme.parseColor(theme.export.getProjectMenuStyle().getBackgroundColor()));

        // Row styles reuse the devices name and description text styles, shared by every row
        // below.
        TextStyle titleStyle = theme.getTextStyle(theme.devices.getNameTextStyle());
        TextStyle subtitleStyle = theme.getTextStyle(theme.devices.getDescriptionTextStyle());

        for (Library library : libraryList) {
            // The parent is passed only to resolve layout params; the row is attached by addView
            // at the end of the loop.
            View itemView = inflater.inflate(AppResources.LayoutRes.license_item, listLayout, false);

            TextView libraryTitleView = (TextView) itemView.findViewById(AppResources.IdRes.library_title);
            libraryTitleView.setText(library.getTitle());
            ThemedTextView.applyStyle(libraryTitleView, theme, titleStyle);

            StringBuilder builder = new StringBuilder();
            builder.append(getString(library.getLicenseTitle())).append("\n");

            if (!TextUtils.isEmpty(library.getCopyright())) {
                builder.append(library.getCopyright()).append('\n');
            }

            builder.append('\n').append(getString(library.getLicenseText()));

            TextView licenseView = (TextView) itemView.findViewById(AppResources.IdRes.library_license);
            licenseView.setText(builder);
            // The full text is set, but the view is limited to one line through DimensionUtils.
            DimensionUtils.setMaxLines(licenseView, 1);
            ThemedTextView.applyStyle(licenseView, theme, subtitleStyle);

            listLayout.addView(itemView);
        }

        // extra acknowledgement text shown only in the main application build
        if ("cc.zenbefen".equals(getContext().getPackageName())) {
            // This row reuses license_item, but only its license view is filled; the title view is
            // left as inflated.
            View itemView = inflater.inflate(AppResources.LayoutRes.license_item, listLayout, false);

            TextView licenseView = (TextView) itemView.findViewById(AppResources.IdRes.library_license);
            licenseView.setText(AppResources.StringRes.acks_additional_text);
            ThemedTextView.applyStyle(licenseView, theme, subtitleStyle);
            DimensionUtils.setMaxLines(licenseView, 1);

            listLayout.addView(itemView);
        }
    }

    // links with a URI are opened inside the application's web view
    @Override
    public void startActivity(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            // A view intent without a URI has nothing to load, so it goes through the normal
            // activity start.
            if (data == null) {
                super.startActivity(intent);
            } else {
                // The URI is shown in the in-app web view with the default theme, and the original
                // intent is never started.
                WebViewActivity.openUrlWithTheme(getContext(), data.toString(), ThemeManager.getInstance().getDefaultTheme());
            }
        } else {
            super.startActivity(intent);
        }
    }
}
