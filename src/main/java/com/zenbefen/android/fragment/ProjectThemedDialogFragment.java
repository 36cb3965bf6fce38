/*
 * Base for themed dialogs. onCreate picks a no-title style with the theme manager's dialog theme,
 * onViewCreated hands the new view and the current theme to applyTheme, and onStart sizes the
 * window to wrap its content. Subclasses must have the views that applyTheme touches ready by the
 * end of onCreateView.
 */
package com.zenbefen.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.themes.styles.ProjectStyle;

public abstract class ProjectThemedDialogFragment extends BaseDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, ThemeManager.getInstance().getDialogThemeRes());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        applyTheme(view, theme, theme.projectStyle);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Default look: theme-wide styling plus a rounded background in the picker widget's background
     * colour. A subclass that overrides this without calling super gets neither.
     */
    protected void applyTheme(View contentView, AppTheme appTheme, ProjectStyle style) {
        ThemeUtils.applyTheme(contentView);
        contentView.setBackground(
                ThemeUtils.createRoundedDrawable(contentView.getContext(),
                        appTheme.parseColor(appTheme.widgetSettings.picker.getBackgroundColor())));
    }

}
