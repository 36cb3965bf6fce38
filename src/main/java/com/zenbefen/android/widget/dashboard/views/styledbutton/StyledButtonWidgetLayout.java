/*
 * Stacks a title above a button state view in a vertical layout, with an empty spacer just before
 * and just after the button. Unlocked, the button spans the width and takes, by weight, the height
 * left after the title. setLockSize(true) shrinks it to its content and centres it, with the two
 * spacers sharing the leftover height; setLockSize(false) restores the stretched form. The title
 * can be hidden or shown, a theme is passed to both children, and the content height becomes the
 * button's minimum height.
 */
package com.zenbefen.android.widget.dashboard.views.styledbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.dashboard.WidgetGridLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class StyledButtonWidgetLayout extends WidgetLinearLayout implements WidgetGridLayout.ContentHeightAware {

    private ThemedTextView titleView;
    private ButtonStateView buttonStateView;
    private Space leftSpacer;
    private Space rightSpacer;

    public StyledButtonWidgetLayout(Context context) {
        super(context);
        init(context);
    }

    public StyledButtonWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StyledButtonWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        // A weight sum of 2 lets the button's weight of 2 take all the free height, or, once
        // locked, the spacers' 1 + 1.
        this.setWeightSum(2);

        titleView = new ThemedTextView(context);
        titleView.setId(AppResources.IdRes.title);
        titleView.setTextScaleOptions(1);
        titleView.setTextIsSelectable(false);
        titleView.setPaddingRelative(0, 0, 0, 0);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        LayoutParams titleLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        titleLP.bottomMargin = context.getResources().getDimensionPixelSize(
                AppResources.DimenIds.widget_title_bottom_margin);
        addView(titleView, titleLP);

        leftSpacer = new Space(context);
        // Spacers begin at height 0 and weight 0, so they take no room until the size is locked.
        LayoutParams leftSpacerLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        leftSpacerLP.weight = 0;
        addView(leftSpacer, leftSpacerLP);

        buttonStateView = createButtonStateView(context);
        buttonStateView.setGravity(Gravity.CENTER);
        // Sides start at 8 dp; locking switches them to 16 dp and unlocking to 4 dp.
        int padding = DimensionUtils.dpToPx(8, buttonStateView.getContext());
        buttonStateView.setPaddingRelative(padding, 0, padding, 0);

        // Height 0 with a weight makes the button's height come from the free space, not from its
        // content.
        LayoutParams buttonStateLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        buttonStateLP.weight = 1;
        buttonStateLP.weight = 2;
        addView(buttonStateView, buttonStateLP);

        rightSpacer = new Space(context);
        LayoutParams rightSpacerLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        rightSpacerLP.weight = 0;
        addView(rightSpacer, rightSpacerLP);
    }

    /**
     * The button view placed under the title; subclasses can supply a specialised one.
     */
    protected ButtonStateView createButtonStateView(Context context) {
        // Runs from init during the constructor, so an override runs before its own class's field
        // initializers.
        return new ButtonStateView(context);
    }

    public void applyTheme(AppTheme theme) {
        titleView.applyTheme(theme, theme.getTextStyle(theme.widget.getNameLabelTextStyle()));
        buttonStateView.onThemeChanged(theme);
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public ButtonStateView getButtonStateView() {
        return buttonStateView;
    }

    public void hideTitle() {
        // The layout is asked to relayout only when the visibility really changes.
        if (titleView.getVisibility() != View.GONE) {
            titleView.setVisibility(View.GONE);
            DimensionUtils.requestRelayout(this);
        }
    }

    public void showTitle() {
        if (titleView.getVisibility() != View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
            DimensionUtils.requestRelayout(this);
        }
    }

    public void setLockSize(boolean lock) {
        boolean layoutUpdated = false;
        // The button's width marks the current mode. Locking acts only on MATCH_PARENT and
        // unlocking only on WRAP_CONTENT, so a repeated call does nothing and skips the relayout.
        LayoutParams lp = (LayoutParams) buttonStateView.getLayoutParams();
        if (lock) {
            if (lp.width == LayoutParams.MATCH_PARENT) {
                layoutUpdated = true;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Centres the wrapped button across the width, while the spacers' equal weights
                // centre it vertically.
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.weight = 0;

                int padding = DimensionUtils.dpToPx(16, buttonStateView.getContext());
                buttonStateView.setPaddingRelative(padding, 0, padding, 0);

                buttonStateView.setLayoutParams(lp);

                LayoutParams leftSpacerLP = (LayoutParams) leftSpacer.getLayoutParams();
                // A spacer's weight, visibility and layout change only when its weight differs.
                // Unlocking also hides the spacers.
                if (Float.compare(1, leftSpacerLP.weight) != 0) {
                    leftSpacerLP.weight = 1;
                    leftSpacer.setVisibility(View.VISIBLE);
                    leftSpacer.requestLayout();
                }

                LayoutParams rightSpacerLP = (LayoutParams) rightSpacer.getLayoutParams();
                if (Float.compare(1, rightSpacerLP.weight) != 0) {
                    rightSpacerLP.weight = 1;
                    rightSpacer.setVisibility(View.VISIBLE);
                    rightSpacer.requestLayout();
                }
            }
        } else {
            if (lp.width == LayoutParams.WRAP_CONTENT) {
                layoutUpdated = true;
                lp.width = LayoutParams.MATCH_PARENT;
                // Height goes back to 0 so that weight 2 again sets it from the free space.
                lp.height = 0;
                lp.weight = 2;

                int padding = DimensionUtils.dpToPx(4, buttonStateView.getContext());
                buttonStateView.setPaddingRelative(padding, 0, padding, 0);

                buttonStateView.setLayoutParams(lp);

                LayoutParams leftSpacerLP = (LayoutParams) leftSpacer.getLayoutParams();
                if (Float.compare(0, leftSpacerLP.weight) != 0) {
                    leftSpacerLP.weight = 0;
                    leftSpacer.setVisibility(View.GONE);
                    leftSpacer.requestLayout();
                }

                LayoutParams rightSpacerLP = (LayoutParams) rightSpacer.getLayoutParams();
                if (Float.compare(0, rightSpacerLP.weight) != 0) {
                    rightSpacerLP.weight = 0;
                    rightSpacer.setVisibility(View.GONE);
                    rightSpacer.requestLayout();
                }
            }
        }

        // A single relayout of the whole layout follows the child changes.
        if (layoutUpdated) {
            DimensionUtils.requestRelayout(this);
        }
    }

    //----------- ContentHeightAware -----------

    @Override
    public void setContentHeight(int height) {
        buttonStateView.setMinHeight(height);
    }
}
