/*
 * Builds a vertical linear layout in code with two children. A themed title sits on top, and a
 * font-size-dependent value view below takes every remaining pixel through a zero height and
 * weight 1. The constructors build the children; hideTitle and showTitle toggle the title;
 * applyTheme styles both views, and applyThemeWithStyle lets a caller pick the value style.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Widget root with a one-line title above a value that fills the rest of the widget. The title
 * can be hidden, which gives its space to the value.
 */
public class WidgetValueLayout extends WidgetLinearLayout {

    /**
     * Created in initLayout and never replaced, so the getters always return the same views.
     */
    private ThemedTextView titleView;
    private FontSizeDependentTextView valueView;

    public WidgetValueLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public WidgetValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public WidgetValueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Runs once from every constructor, so both children exist before applyTheme or the getters
     * are used.
     */
    protected void initLayout(Context context) {
        // Vertical, so the title stacks above the value.
        setOrientation(LinearLayout.VERTICAL);

        titleView = new ThemedTextView(context);
        titleView.setId(R.id.title);
        titleView.setTextIsSelectable(false);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setTextScaleOptions(1);

        // The same horizontal padding goes on both views, so the title and the value line up at
        // the edges.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.widget_padding);
        titleView.setPaddingRelative(padding, 0, padding, 0);
        titleView.setMaxLines(1);

        // Full width, with the height of one text line, because setMaxLines(1) is applied.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_title_bottom_margin);
        addView(titleView, params);

        valueView = new FontSizeDependentTextView(context);
        valueView.setId(AppResources.IdRes.value);
        valueView.setGravity(Gravity.CENTER);
        valueView.setPaddingRelative(padding, 0, padding, 0);

        // Zero height plus weight 1 makes the value take all space the title leaves. When the
        // title is gone, that is the whole widget.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        addView(valueView, params);
    }

    public ThemedTextView getTitleView() {
        return titleView;
    }

    public FontSizeDependentTextView getValueView() {
        return valueView;
    }

    public void hideTitle() {
        // GONE rather than INVISIBLE, so the title's height and margin are released to the value.
        titleView.setVisibility(View.GONE);
    }

    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Title in the widget name label style, value in the value display style of the theme.
     */
    @Override
    public void applyTheme(AppTheme appTheme) {
        applyThemeWithStyle(appTheme, appTheme.getTextStyle(appTheme.widget.valueDisplay.getValueTextStyle()));
    }

    /**
     * The title always uses the widget name-label style, whatever value style is passed in.
     */
    public void applyThemeWithStyle(AppTheme appTheme, TextStyle valueStyle) {
        titleView.applyTheme(appTheme, appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle()));
        valueView.applyTheme(appTheme, valueStyle);
    }

}
