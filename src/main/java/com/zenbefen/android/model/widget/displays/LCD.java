/*
 * LCD widget model for a multi-pin display that works in one of two modes. In simple mode each pin
 * holds its own value, and a single message whose parts match the pin count is spread over all the
 * pins. In advanced mode each message is also read as a command that clears the 16x2 character
 * buffer or writes into it, and getText returns that buffer as one 32-character string. The theme
 * hooks keep textLight in step with the widget colour, and isChanged tests the settings against
 * the constructor defaults.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;
import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

public class LCD extends ColorMultiPinWidget implements FrequencyWidget {

    /**
     * Command word that blanks the whole buffer; Terminal reuses it to clear its lines.
     */
    public static final String CLEAR = "clr";

    /**
     * First part of a print command, followed by the column, the row and the text.
     */
    public static final String PRINT = "p";

    /**
     * Characters per row of the buffer; the constructor also halves it to get the default widget
     * width of 8.
     */
    public static final int WIDTH = 16;
    public static final int HEIGHT = 2;
    /**
     * Buffer length of 32; putText maps column x and row y to the index y * WIDTH + x.
     */
    public static final int SIZE = WIDTH * HEIGHT;

    private int frequency;

    private boolean textLight;
    /**
     * Transient, so it is left out of serialized widget state.
     */
    private transient long lastRequestTS;

    private boolean advancedMode = false;
    /**
     * Character buffer that getText reads; until clearSymbols runs it holds zero chars, not
     * spaces.
     */
    private char[] symbols = new char[SIZE];

    private String textFormatLine1;
    private String textFormatLine2;

    public LCD() {
        this(Color.WHITE);
    }

    /**
     * Width 8 and height 2 are grid cells here and are separate from the character buffer size;
     * frequency defaults to 1000.
     */
    public LCD(int color) {
        super(WidgetType.LCD, 2);
        setWidth(WIDTH / 2);
        setHeight(HEIGHT); // default height is 2
        setColor(color);
        setFrequency(1000);
    }

    /**
     * Copies the mode, the line formats, the text colour flag and the frequency from another LCD;
     * the symbol buffer and lastRequestTS stay as they are.
     */
    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        if (widget instanceof LCD) {
            LCD lcd = (LCD) widget;

            this.advancedMode = lcd.advancedMode;

            this.textFormatLine1 = lcd.textFormatLine1;
            this.textFormatLine2 = lcd.textFormatLine2;

            this.textLight = lcd.textLight;
            this.frequency = lcd.frequency;
        }
    }

    /**
     * Picks the text colour after the inherited theme setup. On a light theme the text is dark
     * only when the widget colour equals the theme's light colour. On a dark theme the text is
     * light only when the widget colour equals the theme's dark colour.
     */
    @Override
    public void initTheme(AppTheme theme) {
        super.initTheme(theme);
        if (theme.isLight()) {
            if (getColor() == theme.getLightColor()) {
                setTextLight(false);
            } else {
                setTextLight(true);
            }
        } else {
            if (getColor() == theme.getDarkColor()) {
                setTextLight(true);
            } else {
                setTextLight(false);
            }
        }
    }

    /**
     * When the superclass reports a change, text lightness follows the new theme and an
     * UpdateWidgetAction for dashId is queued in commands; otherwise nothing is added and the
     * method returns false.
     */
    @Override
    public boolean changeTheme(AppTheme oldTheme,
                               AppTheme newTheme,
                               boolean updateColors,
                               List<ServerAction> commands,
                               int dashId) {
        boolean widgetChanged = super.changeTheme(oldTheme, newTheme, updateColors, commands, dashId);
        if (widgetChanged) {
            setTextLight(newTheme.isLight());
            commands.add(new UpdateWidgetAction(dashId, this));
            return true;
        }
        return false;
    }

    /**
     * The checks stop at the first non-default setting: a frequency other than 1000, advanced mode
     * on, or either text format line non-empty; only when none applies does the superclass decide.
     */
    @Override
    public boolean isChanged(Project project) {
        if (frequency != 1000) {
            return true;
        }

        if (isAdvancedMode()) {
            return true;
        }

        if (!TextUtils.isEmpty(getTextFormatLine1()) || !TextUtils.isEmpty(getTextFormatLine2())) {
            return true;
        }

        return super.isChanged(project);
    }

    /**
     * True exactly when advanced mode is off.
     */
    @Override
    public boolean isSplit() {
        return advancedMode == false;
    }

    /**
     * A null value clears the value of every pin that matches pinType and pinIndex, in either
     * mode.
     */
    @Override
    public void setValue(int targetId,
                         PinType pinType, int pinIndex, String value, boolean compatible) {
        if (value == null) {
            setOnePinValue(pinType, pinIndex, null, compatible);
            return;
        }

        // Advanced mode stores the raw message on the matching pin and then applies it as a buffer
        // command.
        if (advancedMode == true) {
            setOnePinValue(pinType, pinIndex, value, compatible);
            updateOnAdvancedModeValue(value);
        } else {
            int pinsCount = getPinsCount();
            String[] values = HardwareMessage.split(value);
            // For example, with two pins and a message that splits into two parts, part 0 goes to
            // pin 0 and part 1 goes to pin 1. This happens only if the incoming pin is one of this
            // widget's pins; otherwise the message is dropped.
            if (values.length == pinsCount) { // matching value and pin count
                boolean matchWithPins = false;
                for (int i = 0; i < pinsCount; i++) {
                    if (pinType == getPinType(i) && pinIndex == getPinIndex(i)) {
                        matchWithPins = true;
                        break;
                    }
                }

                if (matchWithPins) {
                    for (int i = 0; i < pinsCount; i++) {
                        setValue(i, values[i]);
                    }
                }
            } else {
                // When the part count differs from the pin count, the whole message is stored on
                // the matching pin.
                setOnePinValue(pinType, pinIndex, value, compatible);
            }
        }
    }

    /**
     * Writes to every pin slot whose type and index both match; if none match, nothing changes.
     */
    private void setOnePinValue(PinType pinType, int pinIndex, String value, boolean compatible) {
        int pinsCount = getPinsCount();
        for (int i = 0; i < pinsCount; i++) {
            if (pinType == getPinType(i) && pinIndex == getPinIndex(i)) {
                setValue(i, value);
            }
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    @Override
    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

    public boolean isTextLight() {
        return textLight;
    }

    public void setTextLight(boolean textLight) {
        this.textLight = textLight;
    }

    public boolean isAdvancedMode() {
        return advancedMode;
    }

    public void setAdvancedMode(boolean advanced) {
        this.advancedMode = advanced;
    }

    public String getTextFormatLine1() {
        return textFormatLine1;
    }

    public void setTextFormatLine1(String textFormatLine1) {
        this.textFormatLine1 = textFormatLine1;
    }

    public String getTextFormatLine2() {
        return textFormatLine2;
    }

    public void setTextFormatLine2(String textFormatLine2) {
        this.textFormatLine2 = textFormatLine2;
    }

    /**
     * Null or clr blanks the buffer. Any other value must split into at least four parts, start
     * with p, and have a digit-only column and row, or it is ignored; parts after the fourth are
     * not used. For example, the parts p, 2, 1, Hi put H at index 18 and i at index 19.
     */
    private void updateOnAdvancedModeValue(String value) {
        if (value == null || CLEAR.equals(value)) {
            clearSymbols();
        } else {
            String[] split = HardwareMessage.split(value);
            if (split.length < 4) {
                return;
            }
            if (PRINT.equals(split[0])) {
                if (!TextUtils.isDigitsOnly(split[1])) return;
                if (!TextUtils.isDigitsOnly(split[2])) return;

                putText(NumberParser.parseInt(split[1], 0), NumberParser.parseInt(split[2], 0), split[3]);
            }
        }
    }

    private void clearSymbols() {
        for (int i = 0; i < SIZE; i++) {
            symbols[i] = ' ';
        }
    }

    /**
     * A position above SIZE is ignored. Otherwise writing is clipped to the space between position
     * and the end of the buffer, so text runs from row 0 into row 1 but never past index 31. For
     * example, x 14 and y 1 give position 30 and maxCount 2, so only the first two characters are
     * written.
     */
    private void putText(int x, int y, String text) {
        int position = y * WIDTH + x;

        if (position < -text.length() || position > SIZE) {
            return;
        }

        String visible = text;
        if (position < 0) {
            visible = text.substring(Math.abs(position));
            position = 0;
        }

        int maxCount = SIZE - position;
        visible.getChars(0, Math.min(text.length(), maxCount), symbols, position);
    }

    /**
     * Builds a new 32-character string on each call, with row 0 followed by row 1 and no separator
     * between them.
     */
    public String getText() {
        return new String(symbols);
    }

}
