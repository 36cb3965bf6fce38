/*
 * Reuses the styled button widget layout but swaps in a link button face through the
 * createButtonStateView hook. The getter is narrowed, so callers reach setButton without casting.
 */
package com.zenbefen.android.widget.dashboard.views.linkbutton;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonStateView;
import com.zenbefen.android.widget.dashboard.views.styledbutton.StyledButtonWidgetLayout;

/**
 * Title above a link button face, with the same lock-size behaviour as the styled button.
 */
public class LinkButtonWidgetLayout extends StyledButtonWidgetLayout {

    public LinkButtonWidgetLayout(Context context) {
        super(context);
    }

    public LinkButtonWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkButtonWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Factory hook: the face is a LinkButtonStateView instead of the styled button's own view.
     */
    @Override
    protected ButtonStateView createButtonStateView(Context context) {
        return new LinkButtonStateView(context);
    }

    /**
     * The cast holds as long as the face comes from createButtonStateView above.
     */
    @Override
    public LinkButtonStateView getButtonStateView() {
        return (LinkButtonStateView) super.getButtonStateView();
    }

}
