/*
 * Terminal widget model: a single-pin text console that keeps the received text in memory as a
 * bounded list of lines. Each incoming pin value is split on null characters, and each part either
 * clears the list, when it equals LCD.CLEAR, or is appended to it. setValues rebuilds the list
 * from scratch. The list is transient and copy leaves it out, so only the display flags travel
 * with the widget, and the theme hooks keep textLightOn matched to the widget colour.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

import java.util.LinkedList;
import java.util.List;

public final class Terminal extends ColorOnePinWidget
        implements MultipleValueWidget {

    /**
     * When a new line pushes the count past 500, the 50 oldest lines are dropped, so the 501st
     * line leaves 451 lines.
     */
    private static final int LINES_LIMIT = 500;
    private static final int LINES_REMOVE = 50;
    public static final String NEW_LINE = "\n";

    private boolean autoScrollOn = true;
    private boolean terminalInputOn = true;
    private boolean textLightOn;
    private boolean attachNewLine = false;

    /**
     * Not serialized and not copied; getLines hands out a copy of it.
     */
    private transient LinkedList<String> lines = new LinkedList<>();

    public Terminal() {
        super(WidgetType.TERMINAL);
        setWidth(8);
        setHeight(3);
        setColor(Color.WHITE);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        if (widget instanceof Terminal) {
            Terminal value = (Terminal) widget;
            this.autoScrollOn = value.autoScrollOn;
            this.terminalInputOn = value.terminalInputOn;
            this.textLightOn = value.textLightOn;
            this.attachNewLine = value.attachNewLine;
        }
    }

    /**
     * Sets the text colour. On a light theme the text is dark only when the widget colour equals
     * the theme's light colour. On a dark theme the text is light only when the widget colour
     * equals the theme's dark colour.
     */
    @Override
    public void initTheme(AppTheme theme) {
        super.initTheme(theme);
        if (theme.isLight()) {
            if (getColor() == theme.getLightColor()) {
                setTextLightOn(false);
            } else {
                setTextLightOn(true);
            }
        } else {
            if (getColor() == theme.getDarkColor()) {
                setTextLightOn(true);
            } else {
                setTextLightOn(false);
            }
        }
    }

    /**
     * Only when the superclass reports a change does text lightness follow the new theme and an
     * UpdateWidgetAction for dashId go into commands.
     */
    @Override
    public boolean changeTheme(AppTheme oldTheme,
                               AppTheme newTheme,
                               boolean updateColors,
                               List<ServerAction> commands,
                               int dashId) {
        boolean widgetChanged = super.changeTheme(oldTheme, newTheme, updateColors, commands, dashId);
        if (widgetChanged) {
            setTextLightOn(newTheme.isLight());
            commands.add(new UpdateWidgetAction(dashId, this));
            return true;
        }
        return false;
    }

    /**
     * The widget counts as changed unless auto scroll and input are both on and newline attach is
     * off; textLightOn plays no part in this check.
     */
    @Override
    public boolean isChanged(Project project) {
        if (autoScrollOn && terminalInputOn && !attachNewLine) {
            return super.isChanged(project);
        }

        return true;
    }

    /**
     * Returns a fresh list, so changes a caller makes to it do not reach the stored lines.
     */
    public List<String> getLines() {
        return new LinkedList<>(lines);
    }

    /**
     * A null value is ignored; an exact clr clears the lines and the inherited state, and any
     * other text becomes one new line.
     */
    @Override
    public void setValue(String value) {
        if (value == null) {
            return;
        }

        if (LCD.CLEAR.equals(value)) {
            clear();
        } else {
            addLine(value);
        }
    }

    /**
     * For example, a\0clr\0b adds a, clears, and then adds b, which leaves only b; String.split
     * drops any trailing empty parts.
     */
    @Override
    public void setValue(int targetId,
                         PinType pinType,
                         int pinIndex,
                         String value,
                         boolean compatible) {
        if (value == null) {
            return;
        }

        // split on null characters and add each part
        String[] split = value.split("\0");
        for (String valueSplitted : split) {
            setValue(valueSplitted);
        }
    }

    /**
     * Each line is stored as received and is not split on NEW_LINE.
     */
    public void addLine(String line) {
        lines.add(line);

        if (lines.size() > LINES_LIMIT) {
            for (int counter = 0; counter < LINES_REMOVE; counter++) {
                lines.removeFirst();
            }
        }
    }

    /**
     * Clears the inherited state before dropping all the lines.
     */
    @Override
    public void clear() {
        super.clear();
        lines.clear();
    }

    /**
     * Each clr entry wipes the lines collected so far, so only the entries after the last clr
     * remain.
     */
    @Override
    public void setValues(String... value) {
        // start from an empty list
        clear();

        for (String line : value) {
            if (LCD.CLEAR.equals(line)) {
                clear();
            } else {
                addLine(line);
            }
        }
    }

    public boolean isAutoScrollOn() {
        return autoScrollOn;
    }

    public void setAutoScrollOn(boolean autoScrollOn) {
        this.autoScrollOn = autoScrollOn;
    }

    public boolean isTerminalInputOn() {
        return terminalInputOn;
    }

    public void setTerminalInputOn(boolean terminalInputOn) {
        this.terminalInputOn = terminalInputOn;
    }

    public boolean isTextLightOn() {
        return textLightOn;
    }

    public void setTextLightOn(boolean textLightOn) {
        this.textLightOn = textLightOn;
    }

    public boolean isAttachNewLine() {
        return attachNewLine;
    }

    public void setAttachNewLine(boolean attachNewLine) {
        this.attachNewLine = attachNewLine;
    }

}
