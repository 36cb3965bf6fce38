/*
 * Describes a button tile with separate on and off appearances, each a State holding tile, icon
 * and text colors along with an icon name and a text. The copy constructor copies the parent's
 * fields and then copies each State's values into this template's own State objects, so the two
 * templates do not share them. The tile color exposed through the parent's getter and setter is
 * the off state's color. isChanged reports a change when labels are visible, push mode is off, or
 * either state has an icon name or a text.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.text.TextUtils;

import com.zenbefen.android.model.additional.Color;

public class ButtonTileTemplate extends TileTemplate {

    private boolean labelsVisibility = false;
    private State stateOn = new State();
    private State stateOff = new State();
    private boolean pushMode = false;

    public ButtonTileTemplate() {
        super(TileMode.BUTTON);
    }

    public ButtonTileTemplate(int id) {
        super(id, TileMode.BUTTON);
    }

    public ButtonTileTemplate(ButtonTileTemplate copy) {
        super(copy);
        this.pushMode = copy.pushMode;
        this.labelsVisibility = copy.labelsVisibility;
        stateOn.copy(copy.stateOn);
        stateOff.copy(copy.stateOff);
    }

    @Override
    public boolean isChanged() {
        if (labelsVisibility
                || !pushMode
                || !TextUtils.isEmpty(stateOn.getIconName())
                || !TextUtils.isEmpty(stateOn.getText())
                || !TextUtils.isEmpty(stateOff.getIconName())
                || !TextUtils.isEmpty(stateOff.getText())) {
            return true;
        }

        return super.isChanged();
    }

    @Override
    public int getTileColor() {
        // The generic tile color maps to the off state, so the on state's tile color can only be
        // reached through getStateOn.
        return stateOff.getTileColor();
    }

    @Override
    public void setTileColor(int color) {
        // Writes only the off state; the on state's color is left as it was.
        stateOff.setTileColor(color);
    }

    /**
     * Returns the live State, so edits made through it change this template directly.
     */
    public State getStateOn() {
        return stateOn;
    }

    public State getStateOff() {
        return stateOff;
    }


    public boolean isLabelsVisibility() {
        return labelsVisibility;
    }

    public void setLabelsVisibility(boolean labelsVisibility) {
        this.labelsVisibility = labelsVisibility;
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    public static final class State {
        private Color tileColor = new Color();
        private String iconName;
        private Color iconColor = new Color();
        private String text;
        private Color textColor = new Color();

        /**
         * The colors are written into this State's existing Color objects through set rather than
         * reassigned, so each State keeps its own Color instances, while the strings are shared as
         * the same immutable values.
         */
        public void copy(State copy) {
            this.tileColor.set(copy.tileColor);
            this.iconName = copy.iconName;
            this.iconColor.set(copy.iconColor);
            this.text = copy.text;
            this.textColor.set(copy.textColor);
        }

        public int getTileColor() {
            return tileColor.getInt();
        }

        public void setTileColor(int color) {
            this.tileColor.set(color);
        }

        public String getIconName() {
            return iconName;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }

        public int getIconColor() {
            return iconColor.getInt();
        }

        public void setIconColor(int color) {
            this.iconColor.set(color);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getTextColor() {
            return textColor.getInt();
        }

        public void setTextColor(int color) {
            this.textColor.set(color);
        }
    }

}
