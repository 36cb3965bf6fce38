/*
 * Binds a LinkButton model to a LinkButtonWidgetLayout, which is the widget's root view itself.
 * Theming is delegated to the layout's applyTheme. Each update hands the model to the layout's
 * button state view and passes on the lock-size flag. No view reference is held between calls, so
 * bind and unbind do no work.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.linkbutton.LinkButtonStateView;
import com.zenbefen.android.widget.dashboard.views.linkbutton.LinkButtonWidgetLayout;

public class LinkButtonWidget extends BaseWidget {

    public LinkButtonWidget() {
        super(AppResources.LayoutRes.control_link_button);
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme theme, Widget widget) {
        LinkButtonWidgetLayout layout = (LinkButtonWidgetLayout) root;
        layout.applyTheme(theme);
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        LinkButtonWidgetLayout layout = (LinkButtonWidgetLayout) root;
        LinkButtonStateView buttonStateView = layout.getButtonStateView();

        LinkButton button = (LinkButton) widget;
        buttonStateView.setButton(button);

        // This runs on every update, so the layout follows any change to the model's lock-size
        // setting.
        layout.setLockSize(button.isLockSize());
    }

    @Override
    public void onUnbind(View root) {
    }

}
