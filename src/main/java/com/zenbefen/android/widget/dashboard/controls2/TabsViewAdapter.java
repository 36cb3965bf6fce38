/*
 * Keeps a material TabLayout in step with a tabs widget model. onBind creates a TabListener,
 * registers it on the layout and stores it in the view tag. onWidgetUpdate trims, relabels and
 * appends tabs to match the model's labels, selects the model's index without reporting it, and
 * pushes colors only when they differ from cached values. onApplyTheme reloads those cached colors
 * and the uppercase flag and restyles each custom tab view. setTabSelectedListener writes into the
 * listener made in onBind, so it needs onBind to have run first.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources.IdRes;
import com.zenbefen.android.AppResources.LayoutRes;
import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.tabs.TabLayout;

import org.apache.commons.lang3.StringUtils;

public class TabsViewAdapter extends BaseWidget {

    /**
     * The widget's bound root view, cast directly; it is set in onBind and nulled in onUnbind.
     */
    private TabLayout tabLayout;

    private TabListener tabListener;
    /**
     * These are the last colors pushed to the layout. onWidgetUpdate compares the model against
     * them so that unchanged colors are not reapplied.
     */
    private int textColor = 0;
    private int activeTextColor = 0;
    private int color = 0;
    private int underlineColor = 0;

    /**
     * Set from the theme's tab item text style in onApplyTheme. When true, custom tab views show
     * the label upper-cased while the Tab itself keeps the original text.
     */
    private boolean uppercase;

    public TabsViewAdapter() {
        super(LayoutRes.control_tabs);
    }

    /**
     * The view argument is unused. The listener is stored in the TabListener created in onBind, so
     * this must be called between onBind and onUnbind, while that field is non-null.
     */
    public void setTabSelectedListener(View view, DashboardLayout.TabSelectListener listener) {
        tabListener.setListener(listener);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        // The root view of this widget's layout is the TabLayout itself, not a container around
        // it.
        tabLayout = (TabLayout) view;

        tabListener = new TabListener();
        tabLayout.addOnTabSelectedListener(tabListener);
        // onWidgetUpdate finds the listener here to select a tab without reporting it.
        tabLayout.setTag(IdRes.tag_button_listener, tabListener);

        // Resetting on each bind keeps colors from an earlier bind from suppressing the change
        // checks in onWidgetUpdate.
        textColor = 0;
        activeTextColor = 0;
        color = 0;
        underlineColor = 0;
    }

    /**
     * Inflates a tab item without attaching it, since the Tab takes it as its custom view. It then
     * applies the theme text style and the cached colors, so a new tab matches the existing ones.
     */
    private TextView createTabView(TabLayout tabLayout, AppTheme appTheme) {
        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        TextView view = (TextView) inflater.inflate(LayoutRes.tabs_item, tabLayout, false);
        applyTabTextStyle(view, appTheme);
        setTabTextColors(view, textColor, activeTextColor);
        return view;
    }

    private void applyTabTextStyle(TextView textView, AppTheme theme) {
        TextStyle style = theme.getTextStyle(theme.widget.tabs.tabItemTextStyle);
        ThemedTextView.applyStyle(textView, theme, style);
    }

    /**
     * The selected state comes first because ColorStateList returns the first matching entry, and
     * the empty state set matches every state. In the reverse order, every tab would show
     * textColor.
     */
    private void setTabTextColors(TextView textView, int textColor, int activeTextColor) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        activeTextColor,
                        textColor
                }
        );

        textView.setTextColor(colorStateList);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        final Tabs tabs = (Tabs) widget;
        String[] tabLabels = tabs.getTabsLabels();

        int newTabCount = tabLabels.length;
        int selectTab = tabs.getSelectedIndex();

        Resources resources = tabLayout.getResources();

        int tabCount = tabLayout.getTabCount();

        // Clipping of children and of padding is turned on only when the model's y is nonzero.
        boolean hasDecor = tabs.getY() != 0;
        tabLayout.setClipChildren(hasDecor);
        tabLayout.setClipToPadding(hasDecor);

        // With no labels, all tabs are removed and no selection is attempted.
        if (newTabCount == 0) {
            if (tabCount > 0) {
                tabLayout.removeAllTabs();
            }
        } else {
            // Surplus tabs are always removed at index newTabCount, because each removal shifts
            // the next tab down; with 5 tabs and 3 labels, index 3 is removed twice.
            if (tabCount > newTabCount) {
                for (int i = newTabCount; i < tabCount; i++) {
                    tabLayout.removeTabAt(newTabCount);
                }
            }

            // Relabels the remaining tabs in order. tabCount still holds the count from before
            // trimming, so positions past the new count get null from getTabAt and are skipped.
            int tabIndex = 0;
            for (int j = 0; j < tabCount && j <= newTabCount; j++) {
                TabLayout.Tab tab = tabLayout.getTabAt(j);
                if (tab == null) {
                    continue;
                }

                // An empty label becomes a numbered hint built from the one-based position, so a
                // blank first tab gets 1.
                if (TextUtils.isEmpty(tabLabels[tabIndex])) {
                    tab.setText(resources.getString(StringRes.format_tabs_item_hint, (tabIndex + 1)));
                } else {
                    tab.setText(tabLabels[tabIndex]);
                }

                // Only the custom view gets the upper-cased text; the Tab's own text stays as
                // given.
                TextView tabView = (TextView) tab.getCustomView();
                if (tabView != null) {
                    CharSequence label = tab.getText();
                    tabView.setText(uppercase ? StringUtils.upperCase(label.toString()) : label);
                }

                tabIndex++;
            }

            // Appends one themed custom-view tab for each label beyond the existing tabs; with 2
            // tabs and 4 labels, tabs are added for labels at indices 2 and 3.
            if (tabIndex < newTabCount) {
                AppTheme appTheme = ThemeManager.getInstance().getProjectTheme(project);
                for (int j = tabIndex; j < newTabCount; j++) {
                    TabLayout.Tab tab = tabLayout.newTab();

                    if (TextUtils.isEmpty(tabLabels[j])) {
                        tab.setText(resources.getString(StringRes.format_tabs_item_hint, (j + 1)));
                    } else {
                        tab.setText(tabLabels[j]);
                    }

                    TextView textView = createTabView(tabLayout, appTheme);
                    CharSequence label = tab.getText();
                    textView.setText(uppercase ? StringUtils.upperCase(label.toString()) : label);
                    tab.setCustomView(textView);
                    tabLayout.addTab(tab);
                }
            }

            // setScrollPosition moves the indicator even when no tab exists at selectTab. The tab
            // itself is selected only if it exists and the view tag holds the TabListener from
            // onBind.
            if (tabLayout.getSelectedTabPosition() != selectTab) {
                tabLayout.setScrollPosition(selectTab, 0.0F, true);
                Object object = view.getTag(IdRes.tag_button_listener);
                TabLayout.Tab tab = tabLayout.getTabAt(selectTab);
                if (tab != null && object instanceof TabListener) {
                    // select the tab without notifying the tagged listener
                    TabListener tabListener = (TabListener) object;
                    tabLayout.removeOnTabSelectedListener(tabListener);
                    tab.select();
                    // Re-adding the listener after select makes later user taps report again.
                    tabLayout.addOnTabSelectedListener(tabListener);
                }
            }
        }

        // Each color is pushed to the layout only when the model's value differs from the cached
        // one.
        if (color != tabs.getColor()) {
            color = tabs.getColor();
            tabLayout.setBackgroundColor(color);
        }

        if (underlineColor != tabs.getUnderlineColor()) {
            underlineColor = tabs.getUnderlineColor();
            tabLayout.setSelectedTabIndicatorColor(underlineColor);
        }

        // Both the layout's tab text colors and each custom view's ColorStateList are refreshed.
        // tabCount is reread because tabs may have been added or removed above.
        if (textColor != tabs.getTextColor() || activeTextColor != tabs.getActiveTextColor()) {
            textColor = tabs.getTextColor();
            activeTextColor = tabs.getActiveTextColor();
            tabLayout.setTabTextColors(textColor, activeTextColor);

            tabCount = tabLayout.getTabCount();
            for (int j = 0; j < tabCount; j++) {
                TabLayout.Tab tab = tabLayout.getTabAt(j);
                if (tab == null) {
                    continue;
                }

                TextView textView = (TextView) tab.getCustomView();
                if (textView != null) {
                    setTabTextColors(textView, textColor, activeTextColor);
                }
            }
        }
    }

    @Override
    protected void onUnbind(View view) {
        // The dashboard callback is cleared before the references are dropped, so a tab event
        // after unbind reaches no dashboard code.
        tabListener.setListener(null);
        tabListener = null;
        tabLayout = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // Unlike onWidgetUpdate, this overwrites the cached colors from the model and applies them
        // unconditionally. It then restyles every custom tab view with the theme text style and
        // those colors.
        TextStyle style = appTheme.getTextStyle(appTheme.widget.tabs.tabItemTextStyle);
        uppercase = style.isUppercase();

        Tabs tabs = (Tabs) widget;
        textColor = tabs.getTextColor();
        activeTextColor = tabs.getActiveTextColor();
        color = tabs.getColor();
        underlineColor = tabs.getUnderlineColor();

        tabLayout.setTabTextColors(textColor, activeTextColor);
        tabLayout.setSelectedTabIndicatorColor(underlineColor);
        tabLayout.setBackgroundColor(color);

        int tabCount = tabLayout.getTabCount();
        for (int j = 0; j < tabCount; j++) {
            TabLayout.Tab tab = tabLayout.getTabAt(j);
            if (tab == null) {
                continue;
            }

            TextView textView = (TextView) tab.getCustomView();
            if (textView != null) {
                applyTabTextStyle(textView, appTheme);
                setTabTextColors(textView, textColor, activeTextColor);
            }
        }
    }

    @Override
    protected void applyProjectTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Project project) {
    }

    @Override
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean enable) {
        //no-op
    }

    /**
     * onTabSelected and onTabReselected both forward tab.getPosition() to the listener, so a select
     * and a reselect both report. onTabUnselected does nothing.
     */
    private static final class TabListener implements TabLayout.OnTabSelectedListener {

        /**
         * The dashboard callback is null before setTabSelectedListener and after onUnbind; while
         * it is null, tab events are dropped.
         */
        private DashboardLayout.TabSelectListener listener;

        void setListener(DashboardLayout.TabSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            if (listener != null) {
                listener.onTabSelected(position);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            //no-op
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (listener != null) {
                listener.onTabSelected(tab.getPosition());
            }
        }

    }
}
