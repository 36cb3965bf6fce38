/*
 * Binds a terminal widget's scrolling output text and its input line, and keeps the shown text in
 * step with the model's list of lines. onBind finds and resets both views and creates the
 * editor-action listener, which shares the `lines` list with the widget. setChangeListener relies
 * on that listener existing, so it must follow onBind. onWidgetUpdate compares the model's lines
 * with `lines` and either appends the new tail or rewrites the whole text, then scrolls and
 * applies input visibility, background colour and light or dark text using colours stored by
 * onApplyTheme. onUnbind detaches the listener and drops the view references.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TerminalStyle;
import com.zenbefen.android.widget.dashboard.factory.PinNameWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

import java.util.ArrayList;
import java.util.List;

public class TerminalWidget extends PinNameWidget {

    /**
     * Scratch rectangle reused by scrollToBottom so that scrolling does not allocate a new Rect
     * each time.
     */
    private final Rect scrollBounds = new Rect();

    private TextView outputView;
    private ThemedEditText inputView;
    private TerminalInputListener inputListener;

    /**
     * Cached background colour: the two background drawables are only recoloured when the model
     * colour differs from this value.
     */
    private int color;
    /**
     * Cached input-line visibility, starting true, so a model with input on causes no visibility
     * call on the first update.
     */
    private boolean inputOn = true;
    /**
     * Cached light-text flag; onApplyTheme overwrites it with the model's value, and
     * onWidgetUpdate recolours only when it flips.
     */
    private boolean textLightOn = false;

    /**
     * Lines currently shown in the output view, in order; the same list object is given to
     * TerminalInputListener, which appends typed commands to it.
     */
    private ArrayList<String> lines = new ArrayList<>();

    /**
     * Text colours parsed from the theme in onApplyTheme; they stay 0 until that runs.
     */
    private int lightColor;
    private int darkColor;

    public TerminalWidget() {
        super(AppResources.LayoutRes.control_terminal, WidgetType.TERMINAL.getEmptyTitleResId());
    }

    /**
     * Scrolls so the last line sits at the bottom edge: with 500 px of text, a 200 px view and 8
     * px top padding, top is 500 - 200 + 8 = 308; text shorter than the view gives a negative top
     * and scrolls to 0 instead.
     */
    private static void scrollToBottom(TextView outputView, Rect scrollBounds) {
        Layout layout = outputView.getLayout();
        if (layout != null) {
            int top = layout.getLineTop(outputView.getLineCount()) - outputView.getHeight() + outputView.getPaddingTop();
            if (top > 0) {
                outputView.scrollTo(0, top);
            } else {
                outputView.scrollTo(0, 0);
            }
        } else {
            // No layout yet: scroll by the last line bounds and retry once the view is laid out
            outputView.getLineBounds(outputView.getLineCount() - 1, scrollBounds);
            outputView.scrollTo(0, scrollBounds.bottom - outputView.getHeight() + outputView.getPaddingTop());

            // A zero-height bound means the view has not been measured, so a one-shot listener
            // waits for a layout with positive height, repeats the scroll with a fresh Rect and
            // then removes itself.
            if (scrollBounds.height() == 0) {
                outputView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (bottom - top > 0) {
                            scrollToBottom((TextView) v, new Rect());
                            v.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onBind(Context context, View root, Project activeProject, Widget widget) {
        super.onBind(context, root, activeProject, widget);

        // Cleared so lines from an earlier binding are not mistaken for a prefix of the new
        // model's lines.
        lines.clear();

        outputView = root.findViewById(AppResources.IdRes.terminal_output);
        outputView.setBackground(new EditTextBackgroundDrawable());
        outputView.setMovementMethod(new ScrollingMovementMethod());
        outputView.setTag(0);
        outputView.setGravity(Gravity.NO_GRAVITY);
        outputView.setText("");

        inputView = root.findViewById(AppResources.IdRes.terminal_input);
        inputView.setBackground(new EditTextBackgroundDrawable());

        // The listener keeps this terminal model, project id, output view and shared list until
        // clear() is called in onUnbind.
        inputListener = new TerminalInputListener((Terminal) widget, activeProject.getId(), outputView, lines);
        inputView.setOnEditorActionListener(inputListener);
    }

    @Override
    public void setChangeListener(View root, WidgetActionListener changeListener) {
        super.setChangeListener(root, changeListener);

        // inputListener is created in onBind, so this call fails if made before binding.
        inputListener.setWidgetListener(changeListener);
    }

    @Override
    public void onWidgetUpdate(View root, Project activeProject, Widget newWidget) {
        setTitle(newWidget.getLabel());

        updatePinName(activeProject, newWidget);

        final Terminal terminal = (Terminal) newWidget;
        final List<String> newLines = terminal.getLines();
        final int newSize = newLines.size();

        String text = outputView.getText().toString();
        boolean attachNewLine = terminal.isAttachNewLine();

        boolean needScroll;
        // An empty model list clears the output, but asks for a scroll only if there was text to
        // remove.
        if (newLines.isEmpty()) {
            if (!TextUtils.isEmpty(text)) {
                outputView.setText("");
                needScroll = true;
            } else {
                needScroll = false;
            }
            lines.clear();
        } else {
            String newLineSymbol = attachNewLine ? "\n" : "";
            final int size = lines.size();
            // The model has fewer lines than are shown, so the text cannot be extended and is
            // rebuilt from the model.
            if (newSize < size) {
                needScroll = true;
                outputView.setText(TextUtils.join(newLineSymbol, newLines));
                lines.clear();
                lines.addAll(newLines);
            } else {
                // Checks that the shown lines are an exact prefix of the model's lines; the loop
                // keeps scanning after a mismatch, but the result is the same.
                boolean same = true;
                for (int i = 0; i < size; i++) {
                    boolean equals = TextUtils.equals(newLines.get(i), lines.get(i));
                    if (!equals) {
                        same = false;
                    }
                }

                // Shown [a, b] and model [a, b, c] appends only c; equal sizes with matching
                // content change nothing and need no scroll.
                if (same) {
                    needScroll = newSize > size;
                    if (needScroll) { // Have some new lines. Add them
                        for (int i = size; i < newSize; i++) {
                            String line = newLines.get(i);

                            // With attachNewLine, a newline goes between entries but never before
                            // the first text in the view.
                            if (attachNewLine && outputView.getText().length() > 0) {
                                outputView.append("\n");
                            }
                            outputView.append(line);
                            lines.add(line);
                        }
                    }
                } else {
                    needScroll = true;
                    outputView.setText(TextUtils.join(newLineSymbol, newLines));
                    lines.clear();
                    lines.addAll(newLines);
                }
            }
        }

        // With auto-scroll the view jumps to the newest line; without it, an inactive project
        // resets to the top, and an active project keeps the user's scroll position.
        if (needScroll) {
            if (terminal.isAutoScrollOn()) {
                scrollToBottom(outputView, scrollBounds);
            } else if (!activeProject.isActive())
                outputView.scrollTo(0, 0);
        }

        if (terminal.isTerminalInputOn() != inputOn) {
            inputOn = terminal.isTerminalInputOn();
            if (inputOn) {
                inputView.setVisibility(View.VISIBLE);
            } else {
                inputView.setVisibility(View.GONE);
            }
        }

        if (color != terminal.getColor()) {
            color = terminal.getColor();
            ((EditTextBackgroundDrawable) outputView.getBackground()).setColor(color);
            ((EditTextBackgroundDrawable) inputView.getBackground()).setColor(color);
        }

        if (textLightOn != terminal.isTextLightOn()) {
            textLightOn = terminal.isTextLightOn();
            if (textLightOn) {
                inputView.setTextColor(lightColor);
                // The hint uses the same colour at alpha 125 of 255, about half opacity.
                inputView.setHintTextColor(ColorUtils.setAlphaComponent(lightColor, 125));
                outputView.setTextColor(lightColor);
            } else {
                inputView.setTextColor(darkColor);
                inputView.setHintTextColor(ColorUtils.setAlphaComponent(darkColor, 125));
                outputView.setTextColor(darkColor);
            }
        }
    }

    @Override
    protected void onUnbind(View root) {
        super.onUnbind(root);
        // Clearing the listener's terminal makes any later editor action on the detached input
        // return false without sending anything.
        inputListener.clear();

        lines.clear();

        outputView = null;
        inputView = null;
        inputListener = null;
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, root, themeManager, appTheme, widget);

        final Terminal terminal = (Terminal) widget;
        final TerminalStyle style = appTheme.widget.terminal;
        TextStyle inputTextStyle = appTheme.getTextStyle(style.getInputLineTextStyle());
        ThemedTextView.applyStyle(inputView, appTheme, inputTextStyle);

        // The output view is deliberately given the input line's text style as well.
        ThemedTextView.applyStyle(outputView, appTheme, inputTextStyle);

        // Stores the colour here so the next onWidgetUpdate does not repaint an unchanged
        // background.
        color = terminal.getColor();
        EditTextBackgroundDrawable drawable1 = ((EditTextBackgroundDrawable) outputView.getBackground());
        drawable1.applyTheme(context, appTheme, appTheme.widgetSettings.inputField);
        drawable1.setColor(color);

        EditTextBackgroundDrawable drawable2 = ((EditTextBackgroundDrawable) inputView.getBackground());
        drawable2.applyTheme(context, appTheme, appTheme.widgetSettings.inputField);
        drawable2.setColor(color);

        lightColor = appTheme.parseColor(style.getLightColor());
        darkColor = appTheme.parseColor(style.getDarkColor());

        // Only the text colours are set here; the hint colour changes only when onWidgetUpdate
        // sees the flag flip.
        textLightOn = terminal.isTextLightOn();
        if (textLightOn) {
            inputView.setTextColor(lightColor);
            outputView.setTextColor(lightColor);
        } else {
            inputView.setTextColor(darkColor);
            outputView.setTextColor(darkColor);
        }
    }

    /**
     * Turns an Enter, Send or Done action on the input line into a write to the widget's pin and a
     * local "> command" echo in the output.
     */
    private static class TerminalInputListener implements TextView.OnEditorActionListener {

        private WidgetActionListener widgetListener;
        private Terminal terminal;
        private int projectId;
        /**
         * This listener's own scratch Rect, passed to scrollToBottom when echoing a command.
         */
        private android.graphics.Rect scrollBounds = new Rect();
        private TextView outputView;
        private ArrayList<String> lines;

        TerminalInputListener(Terminal widget, int projectId, TextView outputView, ArrayList<String> lines) {
            this.terminal = widget;
            this.projectId = projectId;
            this.outputView = outputView;
            this.lines = lines;
        }

        public void setWidgetListener(WidgetActionListener changeListener) {
            this.widgetListener = changeListener;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // terminal is null after clear(), so actions after unbinding are not consumed.
            if (terminal == null) {
                return false;
            }

            // IME_NULL is the action id reported for an Enter key press rather than an IME button.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL) {

                String command = v.getText().toString();
                if (!TextUtils.isEmpty(command)) {
                    // The server write needs both a pin and a listener, while the local echo below
                    // happens even when neither is present.
                    if (terminal.isPinNotEmpty() && widgetListener != null) {
                        widgetListener.onServerAction(
                                WriteValueAction.obtain(terminal, command, projectId)
                        );
                    }

                    v.setText("");
                    // Typing "ls" echoes "> ls\n" into the output.
                    String message = String.format("> %s\n", command);
                    if (outputView != null) {
                        outputView.append(message);
                        scrollToBottom(outputView, scrollBounds);
                    }
                    // The model receives the formatted echo line, while the shared list receives
                    // the bare command.
                    terminal.addLine(message);
                    lines.add(command);
                }
                // These actions are consumed even when the text is empty, so Enter on an empty
                // line does nothing.
                return true;
            }
            return false;
        }

        public void clear() {
            this.terminal = null;
            this.outputView = null;
            this.lines = null;
        }
    }
}
