/*
 * Renders a two-state button widget and turns taps into pin writes. onBind creates a
 * ButtonChangeListener and hooks it to the layout's StateButtonView, setChangeListener hands it
 * the WidgetActionListener, and each onWidgetUpdate rebinds it to the current Button model and
 * project id while copying style, color, labels and pin name onto the view. When the selection
 * changes, the listener stores the model's high or low value as the widget value and sends a
 * WriteValueAction. The listener exists only from onBind until onUnbind nulls it, so
 * setChangeListener and onWidgetUpdate rely on onBind having run first.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.button.ButtonWidgetLayout;
import com.zenbefen.android.widget.dashboard.views.button.StateButtonView;

/**
 * Button widget.
 */
public class ButtonWidget extends BaseWidget {

    /**
     * Carries the model, project id and action listener from the view's selection callback to the
     * server action; it is created per bind and dropped on unbind.
     */
    private ButtonChangeListener buttonListener;

    public ButtonWidget() {
        super(AppResources.LayoutRes.control_button, WidgetType.BUTTON.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        ButtonWidgetLayout widgetLayout = (ButtonWidgetLayout) view;
        // A fresh listener has no model yet, so taps before the first onWidgetUpdate change
        // nothing.
        this.buttonListener = new ButtonChangeListener();
        widgetLayout.getButtonStateView().setOnSelectedChangedListener(buttonListener);
    }

    @Override
    public void setChangeListener(View view, WidgetActionListener listener) {
        super.setChangeListener(view, listener);
        // The listener keeps this reference, so later selection changes report to the listener set
        // here.
        buttonListener.setWidgetListener(listener);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        ButtonWidgetLayout widgetLayout = (ButtonWidgetLayout) view;

        // update title
        setTextOrDefault(widgetLayout.getTitleView(), widget.getLabel());

        Button buttonModel = (Button) widget;

        // Rebinding on every update keeps taps writing through the latest model instance and
        // project id.
        buttonListener.bind(buttonModel, project.getId());

        // update button
        int style = buttonModel.getWidth() == 2 ? 0 : 1;
        StateButtonView stateButton = widgetLayout.getButtonStateView();
        // Width 2 picks style 0 and any other width style 1; the width is also passed on as the
        // column count.
        stateButton.setStyleAndColumns(style, buttonModel.getWidth());
        stateButton.setPushMode(buttonModel.isPushMode());
        stateButton.setColor(buttonModel.getColor());
        // Selection is taken from the model's stored value as judged by Button.isButtonHigh, so
        // the view shows the last written state.
        stateButton.setSelected(Button.isButtonHigh(buttonModel));
        // The button state follows whether the project is active here, while setEnabledRecursive
        // sets it from its enabled flag.
        stateButton.setState(project.isActive());

        FontSize textSize = buttonModel.getFontSize();
        // The font size is only pushed when it differs from what the view already has.
        if (textSize != stateButton.getFontSize()) {
            stateButton.setFontSize(textSize);
        }

        String pinName = "";
        // A negative pin index means no pin is chosen; a pin the hardware model cannot find also
        // leaves the text empty.
        if (buttonModel.getPinIndex() >= 0) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, buttonModel);
            pinName = pin == null ? "" : pin.getName();
        }
        stateButton.setValueText(pinName);

        Resources res = stateButton.getResources();

        String lowText = buttonModel.getOffLabel();
        // A null or empty label falls back to the off and on string resources.
        if (TextUtils.isEmpty(lowText)) {
            lowText = res.getString(AppResources.StringRes.off);
        }

        String highText = buttonModel.getOnLabel();
        if (TextUtils.isEmpty(highText)) {
            highText = res.getString(AppResources.StringRes.on);
        }

        stateButton.setLabels(lowText, highText);
    }


    /**
     * Turns selection changes into value writes for the model bound by the latest update; clear
     * drops only the model, so the action listener and project id stay until the next bind.
     */
    private static class ButtonChangeListener implements StateButtonView.OnSelectedChangedListener {

        private Button button;
        private WidgetActionListener widgetListener;
        private int projectId;

        void bind(Button button, int projectId) {
            this.button = button;
            this.projectId = projectId;
        }

        void setWidgetListener(WidgetActionListener widgetListener) {
            this.widgetListener = widgetListener;
        }

        void clear() {
            this.button = null;
        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
            // There is no model before the first update or after unbind, so nothing is written.
            if (button == null) {
                return;
            }

            float value;

            if (isSelected) {
                value = button.getHigh();
            } else {
                value = button.getLow();
            }

            // Whole numbers are stored without a fraction: a high of 255.0 becomes 255, while 1.5
            // stays 1.5.
            if (FormatUtils.isWholeNumber(value)) {
                button.setValue(String.valueOf((int) value));
            } else {
                button.setValue(String.valueOf(value));
            }

            // The model value changes even without a pin, but an action is sent only when a pin is
            // set and a listener is present.
            if (button.isPinNotEmpty()) {
                if (widgetListener != null) {
                    widgetListener.onServerAction(WriteValueAction.obtain(button, projectId));
                }
            }
        }

    }

    @Override
    protected void onUnbind(View view) {
        // Clearing the model before dropping the field makes the view's listener, if it is still
        // attached, ignore later taps.
        buttonListener.clear();
        buttonListener = null;
    }

    @Override
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean enabled) {
        super.setEnabledRecursive(view, project, widget, enabled);
        ButtonWidgetLayout widgetLayout = (ButtonWidgetLayout) view;
        StateButtonView stateButton = widgetLayout.getButtonStateView();
        stateButton.setState(enabled);
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ButtonWidgetLayout widgetLayout = (ButtonWidgetLayout) view;

        widgetLayout.applyTheme(appTheme);

        Button buttonModel = (Button) widget;
        StateButtonView stateButton = widgetLayout.getButtonStateView();
        // The model color is written after the theme is applied, so it is the last color set on
        // the button.
        stateButton.setColor(buttonModel.getColor());
    }

}
