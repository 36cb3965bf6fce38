/*
 * Models a tab-strip widget that keeps an array of tab labels, stores the selected tab index as
 * its pin value, and holds three colors beside the inherited background color. A new instance
 * starts with two empty tabs and the NOT_TABS_ID tab id. initTheme fills every color from a light
 * or dark theme, and checkAndFixTheme reruns it when any color reads as zero. isChanged compares
 * the widget against that fresh state: first the labels, then whether neighbouring widgets sit on
 * a non-default tab, then the parent's checks.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

public class Tabs extends ColorOnePinWidget {

    /**
     * Also the number of empty tabs the constructor creates and the label count isChanged treats
     * as untouched.
     */
    public static final int MIN_COUNT = 2;
    public static final int MAX_COUNT = 10;

    public static final int NOT_TABS_ID = -1;

    private Color activeTxtColor = new Color();
    private Color underlineColor = new Color();
    private Color textColor = new Color();

    private Tab[] tabs;

    public Tabs() {
        super(WidgetType.TABS);
        setWidth(8);
        setHeight(1);
        setTabId(NOT_TABS_ID);

        tabs = new Tab[MIN_COUNT];
        for (int i = 0; i < MIN_COUNT; i++) {
            tabs[i] = new Tab();
        }
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors, List<ServerAction> actions, int dashId) {
        return false;
    }

    @Override
    public boolean checkAndFixTheme(AppTheme theme) {
        // A zero from any of the four getters counts as an unset color, so initTheme resets all
        // four together rather than only the missing one.
        if (getColor() == 0 || getActiveTextColor() == 0
                || getUnderlineColor() == 0 || getTextColor() == 0) {
            initTheme(theme);
            return true;
        }
        return false;
    }

    @Override
    public void initTheme(AppTheme theme) {
        // Background and text take opposite ends of the theme so the text contrasts with the
        // strip, for example light background with dark text on a light theme.
        if (theme.isLight()) {
            setColor(theme.getLightColor());
            textColor.set(theme.getDarkColor());
        } else {
            setColor(theme.getDarkColor());
            textColor.set(theme.getLightColor());
        }

        activeTxtColor.set(theme.getPrimaryColor());
        underlineColor.set(theme.getPrimaryColor());
    }

    public int getActiveTextColor() {
        return activeTxtColor.getInt();
    }

    public void setActiveTextColor(int color) {
        this.activeTxtColor.set(color);
    }

    public int getUnderlineColor() {
        return underlineColor.getInt();
    }

    public void setUnderlineColor(int color) {
        this.underlineColor.set(color);
    }

    public int getTextColor() {
        return textColor.getInt();
    }

    public void setTextColor(int color) {
        this.textColor.set(color);
    }

    @Override
    public boolean isChanged(Project project) {
        String[] labels = getTabsLabels();
        // Any label count other than two means the tabs were edited, including arrays of another
        // length passed to setTabs.
        if (labels == null || labels.length != MIN_COUNT) {
            return true;
        }
        if (!TextUtils.isEmpty(labels[0]) || !TextUtils.isEmpty(labels[1])) {
            return true;
        } else {
            // Widgets sharing this widget's parent are searched; when that lookup returns null,
            // the project's own widget list is searched instead.
            WidgetList children = project.getAllChildrenFromParentOf(this);
            if (children == null) {
                children = project.getWidgets();
            }

            // Widgets placed on a tab other than the default count as a change even when both
            // labels are still empty.
            if (children.hasWidgetsOnNotDefaultTab()) {
                return true;
            }

            return super.isChanged(project);
        }
    }

    public int getTabsCount() {
        // A null array or one shorter than MIN_COUNT reports 1, so a one-element array from
        // setTabs gives the same count as null.
        return tabs != null && tabs.length >= MIN_COUNT ? tabs.length : 1;
    }

    public int getSelectedIndex() {
        // The selected tab is kept as the widget's string value and parsed here, with 0 passed as
        // the fallback.
        return NumberParser.parseInt(getValue(), 0);
    }

    public Tab[] getTabs() {
        return tabs;
    }

    public void setTabs(String[] tabsNames) {
        // The whole array is replaced and its length follows tabsNames, so this method itself
        // enforces neither MIN_COUNT nor MAX_COUNT.
        this.tabs = new Tab[tabsNames.length];
        for (int i = 0; i < tabsNames.length; i++) {
            this.tabs[i] = new Tab();
            tabs[i].label = tabsNames[i];
        }
    }

    public void setTabs(Tab[] tabs) {
        this.tabs = tabs;
    }

    public String[] getTabsLabels() {
        String[] result = new String[tabs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = tabs[i].label;
        }
        return result;
    }

    public static class Tab {
        String label;
    }
}
