/*
 * Lays out a vertical level widget, placing the pin label below the title or beside it depending
 * on the widget's grid width and whether the title is visible. The width is cached on bind and on
 * each update. layoutTitle rewires the ConstraintLayout constraints when the width changes or
 * updateTitle toggles the title's visibility.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;

/**
 * Vertical Level ui widget implementation.
 */
public class VerticalLevelWidget extends LevelWidget {

    /**
     * Last widget width used for layout, 0 until onBind; compared on each update to avoid
     * redundant relayouts.
     */
    private int width = 0;


    public VerticalLevelWidget() {
        super(AppResources.LayoutRes.control_vertical_level, WidgetType.VERTICAL_LEVEL_DISPLAY.getEmptyTitleResId());
    }

    @Override
    public void onBind(Context context, View root, Project activeProject, Widget widget) {
        super.onBind(context, root, activeProject, widget);

        width = widget.getWidth();
        layoutTitle(width);
    }

    @Override
    protected void configureLevelView(LevelView levelView) {
        levelView.setOrientation(2);
    }

    @Override
    public void onWidgetUpdate(View root, Project activeProject, Widget widget) {
        super.onWidgetUpdate(root, activeProject, widget);
        int newWidth = widget.getWidth();
        // Constraints are only rebuilt when the width actually changes.
        if (width != newWidth) {
            width = newWidth;
            layoutTitle(width);
        }
    }

    @Override
    public void updateTitle(View root, Widget widget) {
        TextView titleView = getTitleView();
        // Without a title view there is nothing to update or lay out.
        if (titleView == null) {
            return;
        }

        final String title = widget.getLabel();
        if (TextUtils.isEmpty(title)) {
            WidgetType type = widget.getType();
            // An empty label hides the title only for types whose title is optional, and the
            // layout is redone because the title no longer counts as present.
            if (type.isTitleOptional() && titleView.getVisibility() != View.GONE) {
                titleView.setVisibility(View.GONE);

                width = widget.getWidth();
                layoutTitle(width);
            }
        } else {
            WidgetType type = widget.getType();
            // The text is set on every call, but visibility and layout change only for
            // optional-title types whose title is not already visible.
            titleView.setText(title);
            if (type.isTitleOptional() && titleView.getVisibility() != View.VISIBLE) {
                titleView.setVisibility(View.VISIBLE);
                width = widget.getWidth();
                layoutTitle(width);
            }
        }
    }

    private void layoutTitle(int width) {
        TextView titleView = getTitleView();
        TextView valueView = getPinLabelView();

        int titleId = titleView.getId();
        boolean hasTitle = titleView.getVisibility() == View.VISIBLE;

        int align;
        // Width 1 or no visible title stacks the views: the title runs to the parent's end, and
        // the label sits below it at full width, with the title margin only when a title is shown.
        if (width == 1 || !hasTitle) {
            align = Gravity.CENTER;

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            titleView.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) valueView.getLayoutParams();
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.topToBottom = titleId;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = hasTitle ? valueView.getResources().getDimensionPixelSize(AppResources.DimenRes.widget_title_bottom_margin) : 0;
            valueView.setLayoutParams(layoutParams);
        } else {
            align = Gravity.START | Gravity.CENTER_VERTICAL;

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.endToStart = valueView.getId();
            titleView.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) valueView.getLayoutParams();
            layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.startToEnd = titleId;
            layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.topToTop = titleId;
            layoutParams.bottomToBottom = titleId;
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = 0;
            valueView.setLayoutParams(layoutParams);
        }

        // Both views share one gravity, centred when stacked and start-aligned when side by side,
        // so their text lines up.
        titleView.setGravity(align);
        valueView.setGravity(align);
    }

}
