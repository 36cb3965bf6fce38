/*
 * Connects a segmented text switch to a SegmentedControl model whose value is a 1-based segment
 * number. onBind creates the single SegmentedSelectionListener, setChangeListener gives it the
 * action listener, and onWidgetUpdate loads labels, selection and color and binds the model. A
 * user selection then stores the new number in the model and passes a WriteValueAction to
 * onServerAction. setChangeListener dereferences the listener created in onBind, so onBind must
 * run first.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.SegmentedControl;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.themed.SegmentedTextSwitch;

public class SegmentedControlController extends BaseWidget {

    private SegmentedTextSwitch switchView;
    private SegmentedSelectionListener listener;

    public SegmentedControlController() {
        super(R.layout.control_segmented_control);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        this.switchView = (SegmentedTextSwitch) view.findViewById(R.id.segmented_layout);

        this.listener = new SegmentedSelectionListener();
        this.switchView.setOnSelectionChangedListener(listener);
    }

    @Override
    public void setChangeListener(View root, WidgetActionListener listener) {
        super.setChangeListener(root, listener);
        this.listener.setActionListener(listener);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        SegmentedControl sw = (SegmentedControl) widget;

        switchView.setItems(sw.getLabels());
        // The model is 1-based and the switch 0-based: a stored value of 3 selects index 2, and
        // when parsing yields the fallback 0 the index passed is -1.
        switchView.setSelectedIndex(NumberParser.parseInt(sw.getValue(), 0) - 1);
        switchView.setColor(sw.getColor());

        listener.bind(project.getId(), sw);
    }

    @Override
    protected void onUnbind(View root) {
        // Unbinding drops the model so onSelectionChanged stops writing even if the switch still
        // calls the listener.
        listener.bind(-1, null);
        switchView.setOnSelectionChangedListener(null);
        listener = null;
        switchView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        switchView.onThemeChanged(appTheme);
        // The widget's own color is set again after the theme change.
        switchView.setColor(((SegmentedControl) widget).getColor());
    }

    private static final class SegmentedSelectionListener implements SegmentedTextSwitch.SelectionListener {

        /**
         * Receives project.getId() from onWidgetUpdate and -1 after unbinding; it is the id passed
         * to WriteValueAction.obtain.
         */
        private int pinIndex = -1;
        private SegmentedControl control;
        private WidgetActionListener actionListener;

        void bind(int pinIndex, SegmentedControl segmentedControl) {
            this.pinIndex = pinIndex;
            this.control = segmentedControl;
        }

        void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onSelectionChanged(int index) {
            // The model changes only when a write can be sent: index 0 stores "1", index 1 stores
            // "2". Without an action listener, a bound model or a pin, the selection changes only
            // in the view.
            if (actionListener != null && control != null && control.isPinNotEmpty()) {
                control.setValue(String.valueOf(index + 1));
                actionListener.onServerAction(WriteValueAction.obtain(control, pinIndex));
            }
        }
    }

}
