/*
 * Builds a vertical widget layout with a one-line themed title on top and a two-state button view
 * below it. Every constructor creates both children in code, and theme changes are passed on to
 * each of them.
 */
package com.zenbefen.android.widget.dashboard.views.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenbefen.android.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * LinearLayout for Button Widget.
 * Consists of TitleView & {@link com.zenbefen.android.widget.themed.FontSizeDependentTextView}.
 */
public class ButtonWidgetLayout extends WidgetLinearLayout {

    private StateButtonView buttonStateView;
    private ThemedTextView titleView;

    public ButtonWidgetLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public ButtonWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ButtonWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Each constructor calls this once, after super. The title is added first so it sits above the
     * button in vertical order. The button's MATCH_PARENT height then lets it take whatever height
     * the title leaves.
     */
    protected void initLayout(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        titleView = new ThemedTextView(context);
        titleView.setId(R.id.title);
        titleView.setTextIsSelectable(false);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setTextScaleOptions(1);

        // The same widget padding goes on both sides of the title at full size and on both sides
        // of the button at half size. For example, 16 px becomes 8 px for the button.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.widget_padding);
        titleView.setPaddingRelative(padding, 0, padding, 0);
        titleView.setMaxLines(1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_title_bottom_margin);
        addView(titleView, params);

        buttonStateView = new StateButtonView(context);
        buttonStateView.setGravity(Gravity.CENTER);
        // StateButtonView measures its drawing bounds inside these paddings, so they shrink the
        // circle or rectangle it draws.
        buttonStateView.setPaddingRelative(padding / 2, 0, padding / 2, 0);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(buttonStateView, params);
    }

    @Override
    public void applyTheme(AppTheme appTheme) {
        // The button's onThemeChanged returns early when the theme name matches the one it last
        // applied, so passing the same theme again leaves the button unchanged.
        titleView.applyTheme(appTheme, appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle()));
        buttonStateView.onThemeChanged(appTheme);
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public StateButtonView getButtonStateView() {
        return buttonStateView;
    }

}
