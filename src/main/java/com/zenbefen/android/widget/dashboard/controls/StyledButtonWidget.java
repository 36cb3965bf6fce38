/*
 * Connects a two-state styled button view to a StyledButton model. onBind attaches a state
 * listener built from the model and the project id, setChangeListener later gives that listener
 * the action listener, and onWidgetUpdate sets the title, style, selected state, enabled state and
 * lock size from the model. When the view's selected state changes, the listener stores the
 * model's high or low value and sends a write action if a pin is set. onUnbind clears the
 * listener's model reference so that later state changes are ignored.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonStateView;
import com.zenbefen.android.widget.dashboard.views.styledbutton.StyledButtonWidgetLayout;

public class StyledButtonWidget extends BaseWidget {

    public StyledButtonWidget() {
        super(AppResources.LayoutRes.control_styled_button);
    }

    @Override
    protected void onBind(Context context, View widgetRoot, Project project, Widget widget) {
        // The root view is expected to be a StyledButtonWidgetLayout; every method here casts it
        // the same way.
        StyledButtonWidgetLayout widgetLayout = (StyledButtonWidgetLayout) widgetRoot;
        StyledButton button = (StyledButton) widget;

        // The project id is stored as the channel id that write actions are sent with.
        StyledButtonStateListener buttonLayout = new StyledButtonStateListener(button, project.getId());
        widgetLayout.getButtonStateView().setOnSelectedChangedListener(buttonLayout);
    }

    @Override
    public void setChangeListener(View widgetRoot, WidgetActionListener actionListener) {
        super.setChangeListener(widgetRoot, actionListener);
        ButtonStateView.OnSelectedChangedListener changedListener = ((StyledButtonWidgetLayout) widgetRoot)
                .getButtonStateView().getOnSelectedChangedListener();
        // The instanceof check also skips the call when no listener is set.
        if (changedListener instanceof StyledButtonStateListener) {
            ((StyledButtonStateListener) changedListener).setActionListener(actionListener);
        }
    }

    @Override
    public void onWidgetUpdate(View widgetRoot, Project project, Widget widget) {
        StyledButtonWidgetLayout widgetLayout = (StyledButtonWidgetLayout) widgetRoot;

        String title = widget.getLabel();
        // A null or empty label hides the title row instead of showing empty text.
        if (TextUtils.isEmpty(title)) {
            widgetLayout.hideTitle();
        } else {
            widgetLayout.showTitle();
            widgetLayout.getTitleView().setText(title);
        }

        //applying styling of the widget
        StyledButton button = (StyledButton) widget;
        ButtonStateView buttonStateView = widgetLayout.getButtonStateView();
        buttonStateView.bind(project, button);

        // The selected state follows whether the model currently holds its high value, according
        // to isButtonHigh.
        boolean selected = StyledButton.isButtonHigh(button);
        buttonStateView.setSelected(selected);
        // The button is enabled only while the project is active; setEnabledRecursive sets the
        // same state directly.
        buttonStateView.setState(project.isActive());

        //applying lock mode
        widgetLayout.setLockSize(button.isLockSize());
    }

    @Override
    public void onUnbind(View widgetRoot) {
        ButtonStateView.OnSelectedChangedListener changedListener = ((StyledButtonWidgetLayout) widgetRoot)
                .getButtonStateView().getOnSelectedChangedListener();
        // Only the model reference is cleared; the listener stays attached to the view and returns
        // early from then on.
        if (changedListener instanceof StyledButtonStateListener) {
            ((StyledButtonStateListener) changedListener).clear();
        }
    }

    @Override
    public void setEnabledRecursive(View widgetRoot, Project project, Widget widget, boolean enabled) {
        super.setEnabledRecursive(widgetRoot, project, widget, enabled);
        StyledButtonWidgetLayout widgetLayout = (StyledButtonWidgetLayout) widgetRoot;
        // Keeps the button's enabled look in step with the enabled flag given to the whole widget.
        widgetLayout.getButtonStateView().setState(enabled);
    }

    @Override
    protected void onApplyTheme(Context context, View widgetRoot,
                                ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        StyledButtonWidgetLayout widgetLayout = (StyledButtonWidgetLayout) widgetRoot;
        widgetLayout.applyTheme(appTheme);
    }

    /**
     * Custom listener to process changing of Button's selected state.
     */
    private static class StyledButtonStateListener implements ButtonStateView.OnSelectedChangedListener {
        private StyledButton button;
        private WidgetActionListener actionListener;
        /**
         * Holds the project id passed in by onBind, not an id taken from the button.
         */
        private int channelId;

        StyledButtonStateListener(StyledButton button, int channelId) {
            this.button = button;
            this.channelId = channelId;
        }

        public void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        public void clear() {
            button = null;
        }

        @Override
        public void onSelectedChanged(boolean selected) {
            if (button == null) {
                return;
            }

            // Selected maps to the model's high value and unselected to its low value.
            float value = selected ? button.getHigh() : button.getLow();
            //whole numbers are stored without a fraction part
            if (FormatUtils.isWholeNumber(value)) {
                int v = (int) value;
                button.setValue(String.valueOf(v));
            } else {
                button.setValue(String.valueOf(value));
            }

            // The new value is always stored in the model, but it is sent only when a pin is set
            // and an action listener has been given.
            if (button.isPinNotEmpty() && actionListener != null) {
                actionListener.onServerAction(WriteValueAction.obtain(button, channelId));
            }
        }
    }
}
