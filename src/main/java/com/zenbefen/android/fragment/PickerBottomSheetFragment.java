/*
 * Paints the sheet background with the theme's picker background colour and tints the optional
 * overlay image with the same colour.
 */
package com.zenbefen.android.fragment;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;

public abstract class PickerBottomSheetFragment extends ThemedBottomSheetFragment {

    @Override
    protected void styleView(@NonNull View rootView, @NonNull AppTheme appTheme) {
        int bgColor = appTheme.parseColor(appTheme.widgetSettings.picker.getBackgroundColor());
        rootView.setBackgroundColor(bgColor);
        ImageView overlayImageView = (ImageView) rootView.findViewById(AppResources.IdRes.overlay);
        // Layouts without an overlay view skip the tint.
        if (overlayImageView != null) {
            overlayImageView.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

}
