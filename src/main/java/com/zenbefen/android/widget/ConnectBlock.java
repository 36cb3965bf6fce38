/*
 * Shows one of three child views as the connect control: a connect view, a connecting view and a
 * disconnect view, all found by id once inflation is done. onFinishInflate hides all three, so
 * nothing shows until setState picks one. setState maps 0, 1 and 2 to those children, hides the
 * one shown before and shows the new one. The connect and disconnect views are exposed so callers
 * can attach listeners to them.
 */
package com.zenbefen.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenbefen.android.AppResources;

public class ConnectBlock extends FrameLayout {

    /**
     * Each of the three child views is null until onFinishInflate runs, so setState must not be
     * called before inflation finishes.
     */
    private View connectView;
    private View connectingView;
    private View disconnectView;

    /**
     * The child shown now; it is null until the first valid setState call.
     */
    private View currentView = null;

    public ConnectBlock(Context context) {
        super(context);
    }

    public ConnectBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ConnectBlock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain all three ids, because a missing child makes
        // findViewById return null and the next setVisibility call throws NullPointerException.
        this.connectView = findViewById(AppResources.IdRes.connect);
        this.connectView.setVisibility(GONE);

        this.connectingView = findViewById(AppResources.IdRes.connecting);
        this.connectingView.setVisibility(GONE);

        this.disconnectView = findViewById(AppResources.IdRes.disconnect);
        this.disconnectView.setVisibility(GONE);
    }

    public void setState(int state) {
        setState(state, true);
    }

    /**
     * If the state is already shown, the method returns early, so enabled is not applied again:
     * setState(1, false) while state 1 is showing leaves the view's enabled flag as it was.
     */
    public void setState(int state, boolean enabled) {
        View nextView = getViewForState(state);
        // A state other than 0, 1 or 2 maps to null and leaves the display unchanged.
        if (nextView == null || nextView == currentView) {
            return;
        }

        if (currentView != null) {
            currentView.setVisibility(GONE);
        }
        nextView.setVisibility(VISIBLE);
        nextView.setEnabled(enabled);
        currentView = nextView;
    }

    // 0 = connect, 1 = connecting, 2 = disconnect
    private View getViewForState(int state) {
        switch (state) {
            case 0:
                return this.connectView;
            case 1:
                return this.connectingView;
            case 2:
                return this.disconnectView;
            default:
                return null;
        }
    }

    public View getConnect() {
        return connectView;
    }

    public View getDisconnect() {
        return disconnectView;
    }
}
