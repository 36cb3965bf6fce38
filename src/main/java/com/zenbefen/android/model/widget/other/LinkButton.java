/*
 * Pinless, themable widget of type LINK_BUTTON that stores a url, two styled button states for its
 * on and off look, text and edge styling, and four display flags. copy transfers all of them from
 * another LinkButton, and isChanged compares the flags, the styling and both button states against
 * their field defaults. initTheme sets the four button colours outright from a theme, whereas
 * changeTheme maps the existing colours from an old theme to a new one and records a property
 * action for each colour that moved.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class LinkButton extends NoPinWidget implements ThemableWidget {

    public static final String DEFAULT_TITLE = "Link";

    private String url;

    /**
     * Each state belongs to this widget for its whole life: copy calls copy on the existing
     * objects instead of reassigning these fields, so a reference from getOnButtonState or
     * getOffButtonState stays attached to this widget.
     */
    private StyledButton.ButtonState onButtonState = new StyledButton.ButtonState();
    private StyledButton.ButtonState offButtonState = new StyledButton.ButtonState();

    /**
     * These three defaults are the values isChanged compares against, so changing one here also
     * changes what counts as unchanged.
     */
    private FontSize fontSize = FontSize.MEDIUM;
    private StyledButton.Edge edge = StyledButton.Edge.ROUNDED;
    private StyledButton.ButtonStyle buttonStyle = StyledButton.ButtonStyle.SOLID;

    private boolean lockSize = false;

    /**
     * showNavigationBar is the only flag that defaults to true, which is why isChanged tests it
     * negated.
     */
    private boolean showAddressBar = false;
    private boolean showNavigationBar = true;

    private boolean allowInBrowser = false;

    public LinkButton() {
        super(WidgetType.LINK_BUTTON);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof LinkButton) {
            LinkButton srcLinkButton = (LinkButton) src;

            // url is copied but is not among the fields isChanged inspects, so a differing url
            // alone falls through to the superclass check.
            this.url = srcLinkButton.url;

            this.onButtonState.copy(srcLinkButton.onButtonState);
            this.offButtonState.copy(srcLinkButton.offButtonState);

            this.fontSize = srcLinkButton.fontSize;
            this.edge = srcLinkButton.edge;
            this.buttonStyle = srcLinkButton.buttonStyle;

            this.lockSize = srcLinkButton.lockSize;

            this.showAddressBar = srcLinkButton.showAddressBar;
            this.showNavigationBar = srcLinkButton.showNavigationBar;

            this.allowInBrowser = srcLinkButton.allowInBrowser;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // The flags are checked first; any one of the four away from its default ends the check
        // with true.
        if (showAddressBar || !showNavigationBar || lockSize || allowInBrowser) {
            return true;
        }
        if (fontSize != FontSize.MEDIUM || edge != StyledButton.Edge.ROUNDED || buttonStyle != StyledButton.ButtonStyle.SOLID) {
            return true;
        }
        if (onButtonState.isChanged() || offButtonState.isChanged()) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void initTheme(AppTheme theme) {
        // Both states get the same background, but their text colours are swapped: on a light
        // theme the on state uses the dark colour and the off state the light one, and the reverse
        // holds on a dark theme. Any earlier colours are overwritten.
        final int defaultWidgetColor = theme.getDefaultColor(WidgetType.LINK_BUTTON);
        onButtonState.setBackgroundColor(defaultWidgetColor);
        onButtonState.setTextColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
        offButtonState.setBackgroundColor(defaultWidgetColor);
        offButtonState.setTextColor(theme.isLight() ? theme.getLightColor() : theme.getDarkColor());
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors, List<ServerAction> actions, int dashId) {
        // When updateColors is false, nothing is recoloured, no action is added and false is
        // returned.
        boolean isChanged = false;

        if (updateColors) {
            // Read once, so all four possible actions name the same widget.
            int widgetId = getId();

            // Each of the four colours is mapped from the old theme to the new one. Only a colour
            // that actually differs is stored and sent as a property action. The keys are
            // "onBackColor", "onColor", "offBackColor" and "offColor", and all use the same
            // dashId.
            int onBackgroundColor = ThemableWidget.getColor(onButtonState.getBackgroundColor(), oldTheme, newTheme);
            // For example, if only the on background maps to a new colour, one action keyed
            // onBackColor is appended, the other three colours stay as they were, and the method
            // returns true.
            if (onBackgroundColor != onButtonState.getBackgroundColor()) {
                isChanged = true;
                onButtonState.setBackgroundColor(onBackgroundColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "onBackColor", onBackgroundColor));
            }

            int onTextColor = ThemableWidget.getColor(onButtonState.getTextColor(), oldTheme, newTheme);
            if (onTextColor != onButtonState.getTextColor()) {
                isChanged = true;
                onButtonState.setTextColor(onTextColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "onColor", onTextColor));
            }

            int offBackgroundColor = ThemableWidget.getColor(offButtonState.getBackgroundColor(), oldTheme, newTheme);
            if (offBackgroundColor != offButtonState.getBackgroundColor()) {
                isChanged = true;
                offButtonState.setBackgroundColor(offBackgroundColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "offBackColor", offBackgroundColor));
            }

            int offTextColor = ThemableWidget.getColor(offButtonState.getTextColor(), oldTheme, newTheme);
            if (offTextColor != offButtonState.getTextColor()) {
                isChanged = true;
                offButtonState.setTextColor(offTextColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(dashId, widgetId, "offColor", offTextColor));
            }
        }

        // Actions are only appended; entries already in the caller's list are left in place.
        return isChanged;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the live object, so edits made through it change this widget and its isChanged
     * result.
     */
    public StyledButton.ButtonState getOnButtonState() {
        return onButtonState;
    }

    public StyledButton.ButtonState getOffButtonState() {
        return offButtonState;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public StyledButton.Edge getEdge() {
        return edge;
    }

    public void setEdge(StyledButton.Edge edge) {
        this.edge = edge;
    }

    public StyledButton.ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(StyledButton.ButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public boolean isLockSize() {
        return lockSize;
    }

    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }

    public boolean isShowAddressBar() {
        return showAddressBar;
    }

    public void setShowAddressBar(boolean showAddressBar) {
        this.showAddressBar = showAddressBar;
    }

    public boolean isShowNavigationBar() {
        return showNavigationBar;
    }

    public void setShowNavigationBar(boolean showNavigationBar) {
        this.showNavigationBar = showNavigationBar;
    }

    public boolean isAllowInBrowser() {
        return allowInBrowser;
    }

    public void setAllowInBrowser(boolean allowInBrowser) {
        this.allowInBrowser = allowInBrowser;
    }

}
