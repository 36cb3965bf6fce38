/*
 * Models a pin-bound drop-down menu widget whose option labels, hint, font size and icon colour
 * are set in the app or replaced by a hardware property message. The constructor and
 * updateProperty always leave at least two labels, matching MIN_COUNT, and isChanged compares
 * against that default of two empty labels. changeTheme recolours the icon and text and adds at
 * most one server action per call to the caller's list.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

import java.util.Arrays;
import java.util.List;

public class Menu extends ColorOnePinWidget {

    public static final String DEFAULT_HINT = "Choose...";

    public static final int MIN_COUNT = 2;

    private String[] labels;
    /**
     * Starts as null rather than DEFAULT_HINT, and isChanged counts any non-empty hint, even
     * DEFAULT_HINT itself, as a change.
     */
    private String hint;
    private FontSize fontSize = FontSize.MEDIUM;
    private Color iconColor = new Color();

    public Menu() {
        super(WidgetType.MENU);
        setWidth(4);
        setHeight(1);

        // Two empty labels are the unchanged default that isChanged looks for.
        labels = new String[] {"", ""};
    }

    @Override
    public void copy(Widget fromWidget) {
        super.copy(fromWidget);

        if (fromWidget instanceof Menu) {
            Menu menu = (Menu) fromWidget;
            // The labels are copied into a new array so that editing one widget's labels leaves
            // the other's unchanged.
            this.labels = Arrays.copyOf(menu.labels, menu.labels.length);
            this.hint = menu.hint;
            this.fontSize = menu.fontSize;
            this.iconColor.set(menu.iconColor);
        }
    }

    @Override
    public void initTheme(AppTheme theme) {
        setColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
        this.iconColor.set(theme.getDefaultColor(WidgetType.MENU));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors, List<ServerAction> actionList, int dashId) {
        boolean isColorChanged = false;
        boolean isIconColorChanged = false;

        // Both colours are updated before any action is queued, so the update action added at the
        // end is built after both colours are set.
        int newColor = ThemableWidget.getColor(this.iconColor.getInt(), oldTheme, newTheme);
        if (newColor != this.iconColor.getInt()) {
            isColorChanged = true;
            isIconColorChanged = true;
            this.iconColor.set(newColor);
        }

        if (ColorWidget.changeColor(this, oldTheme, newTheme, updateColors)) {
            // The colour-only property action is sent only when the icon colour stayed the same,
            // because otherwise the full update below is queued instead.
            if (!isIconColorChanged) {
                SetWidgetPropertyAction setProperty = SetWidgetPropertyAction.newColorChangeAction(dashId, getId(), this.getColor());
                actionList.add(setProperty);
            }
            isColorChanged = true;
        }

        if (isIconColorChanged) {
            ServerAction updateAction = new UpdateWidgetAction(dashId, this);
            actionList.add(updateAction);
        }

        return isColorChanged;
    }

    @Override
    public boolean isChanged(Project project) {
        // Any non-empty hint or a non-medium font counts as a change at once.
        if (!TextUtils.isEmpty(this.hint)) {
            return true;
        } else if (this.fontSize != FontSize.MEDIUM) {
            return true;
        }

        String[] labels = getLabels();
        // Only exactly two labels that are both empty or null fall through to the parent check;
        // e.g. {"", ""} defers, while {"A", ""} or three empty labels return true.
        if (labels != null && labels.length == MIN_COUNT) {
            if (TextUtils.isEmpty(labels[0]) && TextUtils.isEmpty(labels[1])) {
                return super.isChanged(project);
            }
        }

        return true;
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        if ("labels".equals(property)) {
            // A message with fewer than two parts is padded with empty strings, e.g. a single part
            // "Red" becomes {"Red", ""}, so MIN_COUNT entries remain.
            String[] labels = HardwareMessage.split(value);
            if (labels.length < 2) {
                this.labels = new String[]{"", ""};
                System.arraycopy(labels, 0, this.labels, 0, labels.length);
            } else {
                this.labels = labels;
            }
        }
    }

    /* Getters & Setters */

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public int getIconColor() {
        return iconColor.getInt();
    }

    public void setIconColor(int iconColor) {
        this.iconColor.set(iconColor);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String[] getLabels() {
        return labels;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }
}
