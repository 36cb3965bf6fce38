/*
 * Immutable holder of one int id, fixed in the constructor and read back through getActionId.
 */
package com.zenbefen.android.widget.dashboard;

/**
 * A tap on one of a graph widget's action buttons, passed to the dashboard as the widget's value;
 * the action id is the id of the tapped view (more, fullscreen, sort).
 */
public final class SuperGraphAction {

    private final int actionId;

    public SuperGraphAction(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

}
