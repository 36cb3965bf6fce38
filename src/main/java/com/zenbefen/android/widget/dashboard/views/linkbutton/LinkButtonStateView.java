/*
 * Shows a link button with the styled-button face. Each setButton copies the link button's states,
 * edge, style and font size into one reused StyledButton, forces push mode, and rebinds.
 */
package com.zenbefen.android.widget.dashboard.views.linkbutton;

import android.content.Context;

import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonStateView;

/**
 * Button face of a link button. It looks and presses like a styled push button without a pin: the
 * off state is shown at rest and the on state while held.
 */
public class LinkButtonStateView extends ButtonStateView {

    // The link button's look, kept in the form the styled button view binds.
    private final StyledButton buttonLook = new StyledButton();

    public LinkButtonStateView(Context context) {
        super(context);
    }

    public void setButton(LinkButton button) {
        // States are copied into the look's own state objects, so one StyledButton serves every
        // setButton call.
        buttonLook.getOnButtonState().copy(button.getOnButtonState());
        buttonLook.getOffButtonState().copy(button.getOffButtonState());
        buttonLook.setEdge(button.getEdge());
        buttonLook.setButtonStyle(button.getButtonStyle());
        buttonLook.setFontSize(button.getFontSize());
        // Push mode makes the face show the on state only while pressed and fall back to off on
        // release.
        buttonLook.setPushMode(true);
        // The look has no pin, so bind shows the state texts and never reads the project.
        bind(null, buttonLook);
    }

}
