/*
 * Drives a number-input widget made of an edit field between minus and plus step buttons. onBind
 * finds the views and installs one NumberInputListener as the field's editor-action and
 * value-changed listener and as both buttons' click listener. That listener is kept only on the
 * edit text, and setChangeListener and onWidgetUpdate fetch it back from there. onWidgetUpdate
 * copies range, format, value, color and font size from the NumberInput model into the views and
 * binds the listener to the model. After that, step clicks and IME confirmations update the model
 * and pass a WriteValueAction to the action listener's onServerAction.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.NumberInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;
import com.zenbefen.android.widget.dashboard.views.step.StepButton;
import com.zenbefen.android.widget.pin.NumberEditText;

public class NumberInputController extends BaseWidget {

    /**
     * Set in onBind and nulled in onUnbind; every other method dereferences these views, so each
     * of them needs onBind to have run first.
     */
    private NumberInputEditText editText;
    private StepButton minusButton, plusButton;

    public NumberInputController() {
        super(R.layout.control_number_input);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        editText = (NumberInputEditText) view.findViewById(R.id.input);
        plusButton = (StepButton) view.findViewById(R.id.button_plus);
        minusButton = (StepButton) view.findViewById(R.id.button_minus);

        // One listener instance serves all four callbacks, so the buttons and the field share the
        // same bound model, project id and action listener.
        NumberInputListener listener = new NumberInputListener(editText);
        editText.setOnEditorActionListener(listener);
        editText.setOnValueChangedListener(listener);

        plusButton.setOnClickListener(listener);
        minusButton.setOnClickListener(listener);

        NumberInput numberInput = (NumberInput) widget;
        editText.setMinValue(numberInput.getMin());
        editText.setMaxValue(numberInput.getMax());
        editText.setForcedMinMax(true);
        editText.setupFormat(numberInput);
    }

    @Override
    public void setChangeListener(View root, WidgetActionListener listener) {
        super.setChangeListener(root, listener);

        // The listener is recovered from the edit text rather than from a field; the instanceof
        // check skips the update when the field holds no NumberInputListener.
        NumberEditText.ValueChangedListener changedListener = editText.getOnValueChangedListener();
        if (changedListener instanceof NumberInputListener) {
            ((NumberInputListener) changedListener).setActionListener(listener);
        }
    }

    /**
     * Bridges user input to the model. It holds the edit field, the project id and NumberInput set
     * by bind, and the action listener set separately. While widget is null, before bind or after
     * clear, every callback does nothing.
     */
    private static class NumberInputListener implements View.OnClickListener, TextView.OnEditorActionListener, NumberEditText.ValueChangedListener {

        private NumberEditText editText;
        private NumberInput widget;
        private WidgetActionListener actionListener;
        private int projectId;

        NumberInputListener(NumberEditText numberInput) {
            this.editText = numberInput;
        }

        public void bind(int projectId, NumberInput widget) {
            this.projectId = projectId;
            this.widget = widget;
        }

        /**
         * Called from onUnbind so that callbacks arriving after the views are released return
         * early; the action listener and project id are kept.
         */
        public void clear() {
            this.widget = null;
        }

        public void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onClick(View v) {
            if (widget == null) {
                return;
            }
            // The step starts from the model's stored value, not from the field's text; getMin is
            // passed as the fallback argument for parsing.
            float value = NumberParser.parseFloat(widget.getValue(), widget.getMin());

            // Any clicked view other than the plus button is treated as the minus button.
            if (v.getId() == R.id.button_plus) {
                value = value + widget.getStep();
                // With looping, overshooting the top jumps to the bottom instead of clamping: min
                // 0, max 10, step 2 and value 9 give 11, which is above 10, so the result is 0;
                // without looping it is clamped to 10.
                if (widget.isLoopOn()) {
                    if (Float.compare(value, widget.getMax()) > 0) {
                        value = widget.getMin();
                    }
                } else {
                    value = Math.min(widget.getMax(), value);
                }
            } else {
                // Mirror case: min 0, max 10, step 2 and value 1 give -1; looping wraps it to 10,
                // otherwise it is clamped to 0.
                value = value - widget.getStep();
                if (widget.isLoopOn()) {
                    if (Float.compare(value, widget.getMin()) < 0) {
                        value = widget.getMax();
                    }
                } else {
                    value = Math.max(widget.getMin(), value);
                }
            }

            // The model takes the field's string form after setValue, so it stores the value as
            // the field formats it.
            editText.setValue(value);
            widget.setValue(editText.getValueAsString());

            // The local value changes even when no write is sent; a write needs both a non-empty
            // pin and an action listener from setChangeListener.
            if (widget.isPinNotEmpty() && actionListener != null) {
                WriteValueAction action = WriteValueAction.obtain(widget, projectId);
                actionListener.onServerAction(action);
            }
        }

        @Override
        public void onValueChanged(NumberEditText editText, float value) {
            if (widget == null) {
                return;
            }
            // Keeps the model in step with typed text without writing to the server; a write
            // happens only on an accepted editor action or a step click.
            widget.setValue(editText.getValueAsString());
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (widget == null || !(textView instanceof NumberEditText)) {
                return false;
            }

            // IME_ACTION_UNSPECIFIED is accepted as well, so a confirmation that carries no
            // specific action still commits the value.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                String value = ((NumberEditText) textView).getValueAsString();
                widget.setValue(value);

                if (widget.isPinNotEmpty() && actionListener != null) {
                    WriteValueAction action = WriteValueAction.obtain(widget, projectId);
                    actionListener.onServerAction(action);
                }

                // The keyboard is hidden only for the accepted actions. Returning true marks the
                // event as handled, while false for other actions leaves default handling in
                // place.
                InputMethodManager inputMethodManager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                return true;
            }

            return false;
        }
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        updateTitle(view, widget);

        NumberInput numberInput = (NumberInput) widget;
        editText.setMinValue(numberInput.getMin());
        editText.setMaxValue(numberInput.getMax());

        editText.resetFormat();
        editText.updateFormat(numberInput);

        if (editText.shouldResetDigitsAfterZero()) {
            editText.setDigitsAfterZero(-1);
        }

        float min = numberInput.getMin();
        String suffix = numberInput.getSuffix();
        // An empty model value shows the minimum with the suffix, for example min 5 and suffix %
        // give the value 5 with that suffix. A non-empty value is shown as its raw text instead.
        if (TextUtils.isEmpty(numberInput.getValue())) {
            editText.setValueWithSuffix(min, suffix);
        } else {
            editText.setTextWithSuffix(numberInput.getValue(), suffix);
        }

        // Cast without a check, so it relies on the listener installed in onBind still being set.
        // Binding here is what activates the callbacks, which ignore input until then.
        NumberInputListener listener = (NumberInputListener) editText.getOnValueChangedListener();
        listener.bind(project.getId(), numberInput);

        int color = numberInput.getColor();
        // Both step buttons are tinted with the widget color; SRC_ATOP keeps each button's shape
        // while replacing its color.
        plusButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        minusButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        FontSize fontSize = numberInput.getFontSize();
        // The font size is changed only when it differs from the field's current one.
        if (fontSize != editText.getFontSize()) {
            editText.setFontSize(fontSize);
        }
    }

    @Override
    protected void onUnbind(View root) {
        // Clearing the listener's model makes any later click on the step buttons, whose click
        // listeners stay attached, return early.
        NumberEditText.ValueChangedListener valueChangedListener = editText.getOnValueChangedListener();
        if (valueChangedListener instanceof NumberInputListener) {
            ((NumberInputListener) valueChangedListener).clear();
        }
        editText.setOnValueChangedListener(null);
        editText.setOnEditorActionListener(null);

        this.editText = null;
        this.plusButton = null;
        this.minusButton = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // The theme is applied first, then the model's font size is set again, unconditionally
        // unlike in onWidgetUpdate.
        editText.applyTheme(appTheme);

        NumberInput numberInput = (NumberInput) widget;
        editText.setFontSize(numberInput.getFontSize());
    }

}
