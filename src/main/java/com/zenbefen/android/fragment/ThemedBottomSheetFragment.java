/*
 * Base for bottom sheet dialogs whose content subclasses build in createView and style in
 * styleView. onCreateDialog creates a BottomSheetDialog with the theme manager's bottom sheet
 * theme, builds the content, applies the theme and only then sets it as the dialog content, so the
 * view is styled before it is shown.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.ThemeUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class ThemedBottomSheetFragment extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = getContext();
        BottomSheetDialog dialog =
                new BottomSheetDialog(context,
                        ThemeManager.getInstance().getBottomSheetThemeRes());

        View contentView = createView(LayoutInflater.from(context));
        applyTheme(contentView);
        dialog.setContentView(contentView);

        return dialog;
    }

    protected final void applyTheme(@NonNull View rootView) {
        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        // Generic theming runs first, so subclass styling in styleView can override it using the
        // current theme.
        ThemeUtils.applyTheme(rootView);

        styleView(rootView, appTheme);
    }

    @NonNull
    protected abstract View createView(@NonNull LayoutInflater inflater);

    protected abstract void styleView(@NonNull View rootView, @NonNull AppTheme appTheme);
}
