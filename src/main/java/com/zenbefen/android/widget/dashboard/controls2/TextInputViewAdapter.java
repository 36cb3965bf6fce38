/*
 * Binds a text input widget model to an EditText and sends the entered value when the user
 * finishes editing. onBind creates an EditorActionHandler and installs it on the input, and
 * setChangeListener hands it the action listener. Each onWidgetUpdate rebinds the handler to the
 * current project id and model, then copies color, hint, length limit, text and font size into the
 * view. onUnbind detaches the handler and clears its model, so later editor events are ignored.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.AppResources.IdRes;
import com.zenbefen.android.AppResources.LayoutRes;
import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TextInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.themed.FontSizeDependentEditText;

public class TextInputViewAdapter extends BaseWidget {

    private FontSizeDependentEditText inputView;

    private EditorActionHandler editorActionHandler;

    public TextInputViewAdapter() {
        super(LayoutRes.control_text_input);
    }

    /**
     * Replaces the first LengthFilter in the array from getFilters with one for max and returns.
     * Otherwise it copies the filters into an array one longer with the new filter last, so
     * repeated calls do not pile up limits; for example, [A] becomes [A, Length(max)].
     */
    private static void setMaxLength(EditText editText, int max) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(max);

        InputFilter[] filters = editText.getFilters();
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] instanceof InputFilter.LengthFilter) {
                    filters[i] = lengthFilter;
                    return;
                }
            }

            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[filters.length] = lengthFilter;
            editText.setFilters(newFilters);
        } else {
            editText.setFilters(new InputFilter[]{lengthFilter});
        }
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        inputView = (FontSizeDependentEditText) view.findViewById(IdRes.input);

        editorActionHandler = new EditorActionHandler();
        inputView.setOnEditorActionListener(editorActionHandler);
    }

    @Override
    public void setChangeListener(View view, WidgetActionListener listener) {
        super.setChangeListener(view, listener);
        editorActionHandler.setActionHandler(listener);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        updateTitle(view, widget);

        TextInput textInput = (TextInput) widget;
        // Rebinding on every update keeps the handler writing to the model currently shown.
        editorActionHandler.bindInput(project.getId(), textInput);

        inputView.setTextColor(textInput.getColor());
        // A blank model hint falls back to a default string resource.
        inputView.setHint(TextUtils.isEmpty(textInput.getHint()) ? inputView.getResources().getString(StringRes.hint_input_hint) : textInput.getHint());
        // The limit is installed before setText so that the new limit, not the previous one,
        // filters the incoming value.
        setMaxLength(inputView, textInput.getLimit());
        inputView.setText(textInput.getValue());

        FontSize fontSize = textInput.getFontSize();
        // Font size is reapplied only when it differs from the view's current size.
        if (inputView.getFontSize() != fontSize) {
            inputView.setFontSize(fontSize);
        }
    }

    @Override
    protected void onUnbind(View view) {
        // Removing the listener and clearing the model together make any editor action after
        // unbind do nothing.
        inputView.setOnEditorActionListener(null);
        editorActionHandler.clearInput();
        editorActionHandler = null;

        inputView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // Uses the theme's text input style when one is defined, and otherwise the shared input
        // field settings.
        InputField inputField = appTheme.widget.textInput == null ? appTheme.widgetSettings.inputField : appTheme.widget.textInput;
        inputView.applyTheme(appTheme, inputField);

        TextInput textInput = (TextInput) widget;
        // Setting the size after applyTheme leaves the model's font size in effect.
        inputView.setFontSize(textInput.getFontSize());
    }


    private static class EditorActionHandler implements TextView.OnEditorActionListener {

        /**
         * Model and project id come from the last onWidgetUpdate. While the model is null,
         * onEditorAction declines every event.
         */
        private TextInput textInput;
        private int projectId;

        private WidgetActionListener actionListener;

        public void bindInput(int projectId, TextInput textInput) {
            this.projectId = projectId;
            this.textInput = textInput;
        }

        public void clearInput() {
            this.textInput = null;
        }

        public void setActionHandler(WidgetActionListener actionHandler) {
            this.actionListener = actionHandler;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (textInput == null) {
                return false;
            }

            // Send, Done and IME_NULL (the enter key case) commit the value. Any other action
            // returns false so default handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                String value = v.getText().toString();

                // The model always takes the new value. A write action goes out only when the
                // model reports a pin and a listener is set; otherwise the value stays in the
                // model.
                textInput.setValue(value);
                if (textInput.isPinNotEmpty() && actionListener != null) {
                    actionListener.onServerAction(WriteValueAction.obtain(textInput, value, projectId));
                }

                // Hides the keyboard after a commit, and returning true marks the action as
                // handled.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                return true;
            }

            return false;
        }
    }

}
