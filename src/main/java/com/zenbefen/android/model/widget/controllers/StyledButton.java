/*
 * Model of a one-pin button widget that keeps two sets of label and colors, one for its on state
 * and one for its off state, plus font, edge, style, push mode, size locking and a low/high pin
 * range serialized as "min" and "max". Theme colors reach the two states through initTheme.
 * changeTheme remaps them and queues one property-change action per color that moved, using the
 * same property keys that updateProperty accepts when colors arrive as strings. isChanged reports
 * whether any setting differs from the constructor defaults, and clear puts the pin value back to
 * low.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Styled Button widget model.
 *
 */
public class StyledButton extends OnePinWidget implements ThemableWidget {

    /**
     * Each widget owns its two state objects; copy writes into them instead of taking over the
     * source widget's instances.
     */
    private ButtonState onButtonState;
    private ButtonState offButtonState;

    private FontSize fontSize;
    private Edge edge;
    private ButtonStyle buttonStyle;
    private boolean lockSize = false;

    //push mode on by default
    private boolean pushMode = true;

    /**
     * Serialized as "min"/"max". low is the value clear writes back and is passed to the parser in
     * isButtonHigh; high is the value that counts as pressed.
     */
    @SerializedName("min")
    private float low;
    @SerializedName("max")
    private float high;

    /**
     * Parses the current pin value, with getLow() as the second argument, and truncates it to a
     * whole number before comparing it with high. With high 1, a value of "1.9" counts as high,
     * while "0.7" becomes 0 and does not. A non-integer high such as 0.5 can therefore never
     * match.
     */
    public static boolean isButtonHigh(StyledButton btnWidget) {
        float currentValue = (int) NumberParser.parseFloat(btnWidget.getValue(), btnWidget.getLow());
        return Float.compare(currentValue, btnWidget.getHigh()) == 0;
    }

    /**
     * These defaults are the baseline isChanged compares against: medium font, rounded edge, solid
     * style, range 0 to 1, push mode on and size locking off.
     */
    public StyledButton() {
        super(WidgetType.STYLED_BUTTON);
        this.onButtonState = new ButtonState();
        this.offButtonState = new ButtonState();
        this.fontSize = FontSize.MEDIUM;
        this.edge = Edge.ROUNDED;
        this.buttonStyle = ButtonStyle.SOLID;

        this.low = 0;
        this.high = 1;

        setWidth(4);
        setHeight(1);
    }

    @Override
    public void copy(Widget w) {
        // Base fields are copied first. The button fields follow only when w is also a
        // StyledButton; otherwise only what super.copy handles is taken over.
        super.copy(w);
        if (w instanceof StyledButton) {
            StyledButton btn = (StyledButton) w;
            // State contents are copied into this widget's existing ButtonState objects, so no
            // state instance ends up shared with the source.
            this.onButtonState.copy(btn.onButtonState);
            this.offButtonState.copy(btn.offButtonState);
            this.fontSize = btn.fontSize;
            this.edge = btn.edge;
            this.buttonStyle = btn.buttonStyle;
            this.lockSize = btn.lockSize;
            this.pushMode = btn.pushMode;
            this.low = btn.low;
            this.high = btn.high;
        }
    }

    @Override
    public void initTheme(AppTheme theme) {
        // Both states get the theme's default button color as background. Their text colors are
        // chosen opposite to each other: on a light theme the on label is dark and the off label
        // light, and the reverse on a dark theme.
        int defaultColor = theme.getDefaultColor(WidgetType.STYLED_BUTTON);
        onButtonState.setBackgroundColor(defaultColor);
        onButtonState.setTextColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
        offButtonState.setBackgroundColor(defaultColor);
        offButtonState.setTextColor(theme.isLight() ? theme.getLightColor() : theme.getDarkColor());
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors, List<ServerAction> actionList, int dashId) {
        // Stays false when updateColors is false; in that case nothing is remapped and actionList
        // is left untouched.
        boolean colorChanged = false;
        if (updateColors) {
            int widgetId = getId();

            //on button state
            int newColor = ThemableWidget.getColor(onButtonState.getBackgroundColor(), oldTheme, newTheme);
            // Each of the four colors goes through ThemableWidget.getColor. Only a color that
            // actually changed is stored and gets an action, keyed by the names updateProperty
            // understands ("onBackColor", "onColor", "offBackColor", "offColor").
            if (newColor != onButtonState.getBackgroundColor()) {
                colorChanged = true;
                onButtonState.setBackgroundColor(newColor);
                actionList.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "onBackColor", newColor));
            }

            newColor = ThemableWidget.getColor(onButtonState.getTextColor(), oldTheme, newTheme);
            if (newColor != onButtonState.getTextColor()) {
                colorChanged = true;
                onButtonState.setTextColor(newColor);
                actionList.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "onColor", newColor));
            }

            //off button state
            newColor = ThemableWidget.getColor(offButtonState.getBackgroundColor(), oldTheme, newTheme);
            if (newColor != offButtonState.getBackgroundColor()) {
                colorChanged = true;
                offButtonState.setBackgroundColor(newColor);
                actionList.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "offBackColor", newColor));
            }

            newColor = ThemableWidget.getColor(offButtonState.getTextColor(), oldTheme, newTheme);
            if (newColor != offButtonState.getTextColor()) {
                colorChanged = true;
                offButtonState.setTextColor(newColor);
                actionList.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "offColor", newColor));
            }
        }
        return colorChanged;
    }

    @Override
    public boolean isChanged(Project project) {
        // Any setting away from its constructor default counts as a change; push mode turned off
        // or size locking turned on returns true at once.
        if (!pushMode) return true;
        if (lockSize) return true;

        //in case of unsupported properties
        if (fontSize != FontSize.MEDIUM
                || edge != Edge.ROUNDED
                || buttonStyle != ButtonStyle.SOLID) {
            return true;
        }

        // Exact float comparison against the default range 0..1; for example, low 0.5 or high 255
        // each report a change.
        if (Float.compare(low, 0) != 0) {
            return true;
        }
        if (Float.compare(high, 1) != 0) {
            return true;
        }

        // Custom label text or an icon on either state counts as a change; the state colors take
        // no part in this check.
        if (onButtonState.isChanged()
                || offButtonState.isChanged()) {
            return true;
        }

        // Only when every button setting is at its default does the answer come from the base
        // widget.
        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String value) {
        // The base widget sees every property first. The switch then handles only the button's own
        // keys and ignores any other name.
        super.updateProperty(property, value);

        int color;
        switch (property) {
            case "onLabel":
                onButtonState.text = value;
                break;
            case "offLabel":
                offButtonState.text = value;
                break;
            case "onColor":
                // Starts from the current color so an unparsable value leaves it as it was:
                // Color.parseColor throws IllegalArgumentException for an unknown color string,
                // and the catch keeps the old value. Parsed colors are forced opaque, e.g.
                // "#80FF0000" (alpha 128) is stored as "#FFFF0000".
                color = onButtonState.textColor.getInt();
                try {
                    color = Color.parseColor(value);
                    try {
                        if (Color.alpha(color) < 255) {
                            color = ColorUtils.setAlphaComponent(color, 255);
                        }
                    } catch (IllegalArgumentException e) {
                        //ignore
                    }
                } catch (IllegalArgumentException e) {
                    //ignore
                }
                onButtonState.textColor.set(color);
                break;
            case "offColor":
                // Same parse-or-keep and force-opaque rule as onColor, applied to the off-state
                // text color.
                color = offButtonState.textColor.getInt();
                try {
                    color = Color.parseColor(value);
                    try {
                        if (Color.alpha(color) < 255) {
                            color = ColorUtils.setAlphaComponent(color, 255);
                        }
                    } catch (IllegalArgumentException e) {
                        //ignore
                    }
                } catch (IllegalArgumentException e) {
                    //ignore
                }
                offButtonState.textColor.set(color);
                break;
            case "onBackColor":
                // Same parse-or-keep and force-opaque rule, applied to the on-state background.
                color = onButtonState.backgroundColor.getInt();
                try {
                    color = Color.parseColor(value);
                    try {
                        if (Color.alpha(color) < 255) {
                            color = ColorUtils.setAlphaComponent(color, 255);
                        }
                    } catch (IllegalArgumentException e) {
                        //ignore
                    }
                } catch (IllegalArgumentException e) {
                    //ignore
                }
                onButtonState.backgroundColor.set(color);
                break;
            case "offBackColor":
                // Same parse-or-keep and force-opaque rule, applied to the off-state background.
                color = offButtonState.backgroundColor.getInt();
                try {
                    color = Color.parseColor(value);
                    try {
                        if (Color.alpha(color) < 255) {
                            color = ColorUtils.setAlphaComponent(color, 255);
                        }
                    } catch (IllegalArgumentException e) {
                        //ignore
                    }
                } catch (IllegalArgumentException e) {
                    //ignore
                }
                offButtonState.backgroundColor.set(color);
                break;
        }
    }

    @Override
    public void clear() {
        // After the base reset, the pin value is set to the text form of low. For example, low 0
        // gives "0.0", which isButtonHigh with high 1 reads as not high.
        super.clear();
        //setting original state of the pin, low
        setValue(String.valueOf(low));
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public ButtonState getOnButtonState() {
        return onButtonState;
    }

    /**
     * Stores the given object itself, so later changes made through the caller's reference show up
     * in this widget.
     */
    public void setOnButtonState(ButtonState onButtonState) {
        this.onButtonState = onButtonState;
    }

    public ButtonState getOffButtonState() {
        return offButtonState;
    }

    /**
     * As with setOnButtonState, the instance is kept, not copied.
     */
    public void setOffButtonState(ButtonState offButtonState) {
        this.offButtonState = offButtonState;
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public Edge getEdge() {
        return edge;
    }

    public void setEdge(Edge edge) {
        this.edge = edge;
    }

    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(ButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public boolean isLockSize() {
        return lockSize;
    }

    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }

    public enum ButtonStyle {
        SOLID, OUTLINE
    }

    public enum Edge {
        ROUNDED, SHARP, PILL, TEXT
    }

    /**
     * Holds the label text, icon name, and text and background colors for one button state. The
     * colors are mutable holders written through set and never replaced.
     */
    public static final class ButtonState {
        private String text;
        private com.zenbefen.android.model.additional.Color textColor;
        private com.zenbefen.android.model.additional.Color backgroundColor;
        private String iconName;

        /**
         * Creates both color holders up front so the color getters, the setters and copy never
         * meet a null holder.
         */
        public ButtonState() {
            this.textColor = new com.zenbefen.android.model.additional.Color();
            this.backgroundColor = new com.zenbefen.android.model.additional.Color();
        }

        public ButtonState(ButtonState newState) {
            // this() must run first so the color holders exist before copy calls set on them.
            this();
            copy(newState);
        }

        public void copy(ButtonState newState) {
            // Text and icon name are taken as references; the colors are written into this state's
            // own holders.
            this.text = newState.text;
            this.iconName = newState.iconName;
            this.textColor.set(newState.textColor);
            this.backgroundColor.set(newState.backgroundColor);
        }

        public boolean isChanged() {
            // True when an icon is set or the text is neither null nor empty; an empty label ""
            // counts as unchanged.
            return iconName != null
                    || !TextUtils.isEmpty(text); //was custom text set
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @ColorInt
        public int getTextColor() {
            return textColor.getInt();
        }

        public void setTextColor(@ColorInt int textColor) {
            this.textColor.set(textColor);
        }

        @ColorInt
        public int getBackgroundColor() {
            return backgroundColor.getInt();
        }

        public void setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor.set(backgroundColor);
        }

        public String getIconName() {
            return iconName;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }

        @Override
        public String toString() {
            return "ButtonState{"
                    + "text='" + text + '\''
                    + ", textColor=" + textColor
                    + ", backgroundColor=" + backgroundColor
                    + ", iconName='" + iconName + '\''
                    + '}';
        }
    }
}
